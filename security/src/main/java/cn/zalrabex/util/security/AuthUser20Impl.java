/*
 * Holds an authenticated user's profile together with the memberships and system grants that came
 * with it. From these it derives the current organization, the current system, the Spring Security
 * authorities and a flat session-parameter map. Setting memberOf or roles picks a current
 * membership or system at once through changeOU and changeSystem, which copy the chosen entry into
 * the flat organization, department, role and system fields. readHeader lets request headers
 * switch that selection for each request and can copy other srf headers into the extension
 * parameters. getAuthorities and getSessionParams build their results lazily and cache them in
 * fields: the session map is discarded whenever the membership or system is switched, while the
 * authority set is kept once built.
 */
package cn.zalrabex.util.security;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 获取用户信息返回
 * 带有租户信息的用户详情
 */
@JsonIgnoreProperties("handler")
@ApiModel(value="AUTH_USER",description="认证用户for UAA2.0")
public class AuthUser20Impl implements AuthenticationUser {

    /**
     * Used only by changeOU, to warn when no membership matches the requested ids.
     */
    private static final Logger log = LoggerFactory.getLogger(AuthUser20Impl.class);
    private static final long serialVersionUID = 1L;

    /**
     * Marked as the Spring Data identifier and serialized as id by both Jackson and fastjson, the
     * same key getSessionParams uses for it.
     */
    @Id
    @JsonProperty("id")
    @JSONField(name = "id")
    @ApiModelProperty(value="id",notes="标识")
    private String id;

    /**
     * Also published as srfpersonname and srfusername in the session map.
     */
    @JsonProperty("display_name")
    @JSONField(name = "display_name")
    @ApiModelProperty(value="display_name",notes="名称")
    private String displayName;

    /**
     * Appears in the changeOU warning and as srfloginname in the session map.
     */
    @JsonProperty("username")
    @JSONField(name = "username")
    @ApiModelProperty(value="username",notes="username/uid")
    private String username;

    /**
     * setCurMemberOf overwrites this only when the chosen membership carries a non-empty dc. It
     * becomes srfdcid in the session map when the extension parameters don't supply one.
     */
    @JsonProperty("dc")
    @JSONField(name = "dc")
    @ApiModelProperty(value="dc",notes="DC")
    private String dc;

    /**
     * This field and the department and team fields below are overwritten from curMemberOf
     * whenever a membership is chosen. setMemberOf also reads them back to decide which membership
     * to choose.
     */
    @JsonProperty("organization_id")
    @JSONField(name = "organization_id")
    @ApiModelProperty(value="organization_id",notes="组织机构标识")
    private String organizationId;

    @JsonProperty("organization_number")
    @JSONField(name = "organization_number")
    @ApiModelProperty(value="organization_number",notes="机构编号")
    private String organizationNumber;

    @JsonProperty("organization_name")
    @JSONField(name = "organization_name")
    @ApiModelProperty(value="organization_name",notes="组织机构名称")
    private String organizationName;

    @JsonProperty("department_id")
    @JSONField(name = "department_id")
    @ApiModelProperty(value="department_id",notes="部门标识")
    private String departmentId;

    @JsonProperty("department_number")
    @JSONField(name = "department_number")
    @ApiModelProperty(value="department_number",notes="部门编号")
    private String departmentNumber;

    @JsonProperty("department_name")
    @JSONField(name = "department_name")
    @ApiModelProperty(value="department_name",notes="部门名称")
    private String departmentName;

    @JsonProperty("organizational_role_id")
    @JSONField(name = "organizational_role_id")
    @ApiModelProperty(value="organizational_role_id",notes="用户组标识")
    private String organizationalRoleId;

    @JsonProperty("organizational_role_name")
    @JSONField(name = "organizational_role_name")
    @ApiModelProperty(value="organizational_role_name",notes="用户组名称")
    private String organizationalRoleName;

    /**
     * changeSystem overwrites this with the selected grant's id. It is also the first key
     * changeSystem searches by when roles are assigned.
     */
    @JsonProperty("deploy_system_id")
    @JSONField(name = "deploy_system_id")
    @ApiModelProperty(value="deploy_system_id",notes="系统标识")
    private String deploySystemId;

    /**
     * Second lookup key for changeSystem, overwritten with the chosen grant's system id.
     */
    @JsonProperty("system_id")
    @JSONField(name = "system_id")
    @ApiModelProperty(value="system_id",notes="系统名")
    private String systemId;

    /**
     * Published as srfusercode in the session map.
     */
    @JsonProperty("employee_number")
    @JSONField(name = "employee_number")
    @ApiModelProperty(value="employee_number",notes="人员编号")
    private String employeeNumber;

    @JsonProperty("employee_type")
    @JSONField(name = "employee_type")
    @ApiModelProperty(value="employee_type",notes="类型")
    private String employeeType;

    @JsonProperty("title")
    @JSONField(name = "title")
    @ApiModelProperty(value="title",notes="职位")
    private String title;

    @JsonProperty("mail")
    @JSONField(name = "mail")
    @ApiModelProperty(value="mail",notes="电子邮箱")
    private String mail;

    @JsonProperty("telephone_number")
    @JSONField(name = "telephone_number")
    @ApiModelProperty(value="telephone_number",notes="联系电话")
    private String telephoneNumber;

    @JsonProperty("mobile")
    @JSONField(name = "mobile")
    @ApiModelProperty(value="mobile",notes="移动电话")
    private String mobile;

    @JsonProperty("identification_number")
    @JSONField(name = "identification_number")
    @ApiModelProperty(value="identification_number",notes="证件号")
    private String identificationNumber;

    @JsonProperty("postal_address")
    @JSONField(name = "postal_address")
    @ApiModelProperty(value="postal_address",notes="地址")
    private String postalAddress;

    @JsonProperty("description")
    @JSONField(name = "description")
    @ApiModelProperty(value="description",notes="描述")
    private String description;

    /**
     * 超级管理员标记，值为 1 时表示超级管理员
     */
    @JsonProperty("super_user")
    @JSONField(name = "super_user")
    @ApiModelProperty(value="super_user",notes="超级管理员")
    private Integer superUser;

    /**
     * API用户标记，值为 1 时表示API用户
     */
    @JsonProperty("api_user")
    @JSONField(name = "api_user")
    @ApiModelProperty(value="api_user",notes="API用户")
    private Integer apiUser;

    @JsonProperty("device_info")
    @JSONField(name = "device_info")
    @ApiModelProperty(value="device_info",notes="User-Agent")
    private String deviceInfo;

    @JsonProperty("client_ip")
    @JSONField(name = "client_ip")
    @ApiModelProperty(value="client_ip",notes="客户端ip")
    private String clientIp;

    @JsonProperty("avatar")
    @JSONField(name = "avatar")
    @ApiModelProperty(value="avatar",notes="头像")
    private String avatar;

    /**
     * The selected entry of memberOf. When it is non-null, getSessionParams reads organization
     * data from it instead of from the flat fields.
     */
    @JsonProperty("cur_member_of")
    @JSONField(name = "cur_member_of")
    @ApiModelProperty(value="cur_member_of",notes="当前隶属于")
    private AuthMember curMemberOf;

    /**
     * Candidate memberships searched by changeOU; the first entry is the fallback when no id
     * matches.
     */
    @JsonProperty("member_of")
    @JSONField(name = "member_of")
    @ApiModelProperty(value="member_of",notes="隶属于")
    private List<AuthMember> memberOf; //组织数据授权

    /**
     * System grants. getAuthorities walks all of them, and the first entry is changeSystem's
     * fallback.
     */
    @JsonProperty("roles")
    @JSONField(name = "roles")
    @ApiModelProperty(value="roles",notes="系统授权")
    private List<AuthGrantedSystem> roles;//权限数据授权

    /**
     * Kept out of the output of both JSON libraries.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private String password;
    /**
     * Lazily built cache behind getAuthorities; null means it has not been built yet.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private LinkedHashSet<GrantedAuthority> authorities;

    //额外用户权限，指定组织ID用户数据访问权限
    private Set<String> parentOrgIds = new LinkedHashSet<>();
    /**
     * getCond renders each of these sets as a quoted, comma-separated list in the session map; an
     * empty set yields null.
     */
    private Set<String> subOrgIds = new LinkedHashSet<>();
    private Set<String> parentDeptIds = new LinkedHashSet<>();
    private Set<String> subDeptIds = new LinkedHashSet<>();
    /**
     * Header names read by readHeader. isContextHeader keeps the dc, dc-system and system names
     * out of the extension parameters.
     */
    private static final String SRF_ORG_ID = "srforgid";//当前组织标识
    private static final String SRF_ORG_SECTOR_ID = "srforgsectorid";//当前部门标识
    private static final String SRF_DC_SYSTEM_ID = "srfdcsystemid";//当前系统标识
    private static final String SRF_SYSTEM_ID = "srfsystemid";//当前应用标识
    private static final String SRF_DC_ID = "srfdcid";//当前租户标识
    /**
     * Header value treated as absent, so a client sending the literal text undefined causes no
     * switch.
     */
    private static final String UNDEFINED = "undefined";

    /**
     * 附加参数
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @Transient
    private Map<String, Object> extensionparams;

    /**
     * SESSION参数，精简的用户基本信息
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private Map<String, Object> sessionParams;

    /**
     * 返回用户是否是超级管理员<br>
     * 只有 1 表示是，其余以及 null 都视为非
     * @return 是否超级用户
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSuperUser() {
        // Integer.valueOf(1).equals avoids unboxing, so a null flag yields false instead of
        // throwing, and 2 also yields false. getAuthorities can raise the flag as a side effect,
        // so a holder of ROLE_SUPERADMIN reads as super user only after the authorities have been
        // built once, unless super_user was already 1.
        return Integer.valueOf(1).equals(this.superUser);
    }

    /**
     * 是否api用户
     * @return 是否api用户
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isApiUser() {
        // Same null-tolerant check as isSuperUser; getAuthorities sets this flag to 1 on meeting
        // ROLE_APIUSERS.
        return Integer.valueOf(1).equals(this.apiUser);
    }

    /**==================== ↓↓↓↓↓↓↓↓↓↓ 授权及账号选择相关 ↓↓↓↓↓↓↓↓↓↓ ====================*/

    /**
     * 获取全部授权信息
     * @return 权限列表
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public LinkedHashSet<GrantedAuthority> getAuthorities() {
        // Built only once: a non-null set is returned as it is even if roles change later. With no
        // roles the result stays null rather than becoming an empty set.
        if(authorities == null && !ObjectUtils.isEmpty(getRoles())) {
            authorities = new LinkedHashSet<>();
            // Authorities go into a LinkedHashSet in insertion order, so duplicates coming from
            // several systems collapse. Example: a grant with deploy id 101 and system id SALES
            // yields SYSTEM_101 and SYSTEM_SALES.
            getRoles().forEach(system -> {
                // 系统标识赋权，如 SYSTEM_101
                authorities.add(new SimpleGrantedAuthority(String.format("SYSTEM_%1$s", system.getDeploySystemId())));
                // 系统代号赋权，如 SYSTEM_SALES
                if(!ObjectUtils.isEmpty(system.getSystemId()))
                    authorities.add(new SimpleGrantedAuthority(String.format("SYSTEM_%1$s", system.getSystemId())));

                // 角色授权
                if(!ObjectUtils.isEmpty(system.getRoles())) {
                    // A role with an empty authority code is skipped entirely, including its
                    // permission list. Example: role id 001 with code SALESMAN under system SALES
                    // contributes ROLE_001, SALESMAN and ROLE_SALES_SALESMAN.
                    system.getRoles().forEach(role -> {
                        // Matching ignores case. ROLE_APIUSERS raises both flags, while
                        // ROLE_SUPERADMIN raises only the super-user flag.
                        if(!ObjectUtils.isEmpty(role.getAuthority())) {
                            // 超级管理员及API用户角色授权超级管理员标记
                            if(role.getAuthority().equalsIgnoreCase("ROLE_SUPERADMIN") || role.getAuthority().equalsIgnoreCase("ROLE_APIUSERS"))
                                setSuperUser(1);
                            // API用户标记
                            if(role.getAuthority().equalsIgnoreCase("ROLE_APIUSERS"))
                                setApiUser(1);
                            // 角色标识赋权，如 ROLE_001
                            authorities.add(new SimpleGrantedAuthority(String.format("ROLE_%1$s", role.getRoleId())));
                            // 角色代号赋权，如 ROLE_SALESMAN
                            authorities.add(new SimpleGrantedAuthority(role.getAuthority()));
                            // 角色代号赋权（带系统授权）如，ROLE_SALES_SALESMAN
                            if(!ObjectUtils.isEmpty(system.getSystemId()))
                                authorities.add(new SimpleGrantedAuthority(String.format("ROLE_%1$s_%2$s", system.getSystemId(), role.getAuthority())));

                            // 转换权限标识 sales:ONLY_SYSTEM2CITY-CONPBCPER:CONPBCPER--FetchDEFAULT-BUSCONTRACT
                            if(!ObjectUtils.isEmpty(role.getAuthorities())) {
                                // Each permission string is first trimmed around colons and then
                                // split on hyphens. String.split drops trailing empty segments, so
                                // a string ending in a hyphen counts fewer parts and misses the
                                // four-part rules below.
                                role.getAuthorities().forEach(authGranted -> {
                                    // 取冒号后的部分作为权限代码
                                    String authority = authGranted.getAuthority();
                                    // A colon at position 0 does not count, so such strings are
                                    // kept whole. Otherwise only the text between the first and
                                    // second colon survives; for example, sales:A-B:C becomes A-B.
                                    if(!ObjectUtils.isEmpty(authority) && authority.indexOf(":") > 0)
                                        authority = authority.split(":")[1];
                                    // 如 CONPBCPER--FetchDEFAULT-BUSCONTRACT
                                    if(!ObjectUtils.isEmpty(authority)) {
                                        // 按 - 拆分
                                        String[] args = authority.split("-");
                                        // 操作权限转换必须四部分
                                        if("OPPRIV".equals(authGranted.getPermissionType()) && args.length == 4 && args[2].startsWith("Fetch")) {
                                            // 保留旧的权限标识
                                            authorities.add(new SimpleGrantedAuthority(authority));
                                            // Fetch替换
                                            args[2] = args[2].replace("Fetch", "search");
                                            // Example: OPPRIV entry
                                            // CONPBCPER--FetchDEFAULT-BUSCONTRACT splits into four
                                            // parts with an empty second part. The original is
                                            // kept, and processing continues with
                                            // CONPBCPER--searchDEFAULT-BUSCONTRACT, where replace
                                            // swaps every Fetch in the third part.
                                            authority = String.join("-", args);
                                        }
                                        // 应用菜单权限加别名授权
                                        if("APPMENU".equals(authGranted.getPermissionType()) && args.length == 4) {
                                            // A four-part APPMENU entry keeps its original and
                                            // gains a five-part alias with APPMENU inserted after
                                            // the first part, so A-B-C-D adds A-APPMENU-B-C-D. The
                                            // two branches exclude each other by permission type,
                                            // and any other string is added after colon trimming
                                            // only.
                                            authorities.add(new SimpleGrantedAuthority(authority));
                                            // 覆盖授权用新授权
                                            authority = String.join("-", args[0], "APPMENU", args[1], args[2], args[3]);
                                        }
                                        // 授权本身
                                        authorities.add(new SimpleGrantedAuthority(authority));
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        // May be null when no roles were assigned, see above.
        return authorities;
    }

    /**
     * 设置隶属信息列表
     * @param memberOf 隶属信息列表
     */
    @Override
    public void setMemberOf(List<AuthMember> memberOf) {
        // A non-empty list immediately reselects the current membership from the organization,
        // department and role ids already held. If those are unset, changeOU falls back to the
        // first entry and logs a warning. A null or empty list leaves curMemberOf and the flat
        // fields untouched.
        this.memberOf = memberOf;
        if(!ObjectUtils.isEmpty(memberOf)) {
            changeOU(getOrganizationId(), getDepartmentId(), getOrganizationalRoleId());
        }
    }

    /**
     * 设置当前隶属
     * @param curMemberOf 当前隶属
     */
    @Override
    public void setCurMemberOf(AuthMember curMemberOf) {
        // Copies the membership into the flat fields, nulls included, so values from a previous
        // membership don't survive; only dc is kept when the new one is empty. Passing null clears
        // curMemberOf alone. The cached session map is not cleared here; changeOU does that.
        this.curMemberOf = curMemberOf;
        if(curMemberOf != null) {
            setOrganizationId(curMemberOf.getOrganizationId());
            setOrganizationNumber(curMemberOf.getOrganizationNumber());
            setOrganizationName(curMemberOf.getOrganizationName());
            setDepartmentId(curMemberOf.getDepartmentId());
            setDepartmentNumber(curMemberOf.getDepartmentNumber());
            setDepartmentName(curMemberOf.getDepartmentName());
            setOrganizationalRoleId(curMemberOf.getOrganizationalRoleId());
            setOrganizationalRoleName(curMemberOf.getOrganizationalRoleName());
            if(!ObjectUtils.isEmpty(curMemberOf.getDc())) {
                setDc(curMemberOf.getDc());
            }
        }
    }

    /**
     * 切换隶属信息
     * @param organizationId 组织机构标识
     * @param departmentId 部门标识
     * @param organizationalRoleId 用户组标识
     */
    public AuthUser20Impl changeOU(String organizationId, String departmentId, String organizationalRoleId) {
        // srf部分接口请求中带有srforgid等参数，变更用户的公司或部门
        if(!ObjectUtils.isEmpty(getMemberOf())) {
            // Lookup priority is role id, then department id, then organization id, each taking
            // the first match. Example: with members A(o1,d1,r1) and B(o1,d2,r2),
            // changeOU("o1","d2",null) finds no role match and matches B by department, even
            // though A also matches o1.
            AuthMember member = getMemberOfByOrganizationalRoleId(organizationalRoleId);
            if(member == null) {
                member = getMemberOfByDepartmentId(departmentId);
                if(member == null) {
                    member = getMemberOfByOrganizationId(organizationId);
                }
            }
            if(member != null)
                setCurMemberOf(member);
            else {
                // The fallback keeps a membership selected even for unknown ids whenever memberOf
                // is non-empty.
                setCurMemberOf(getMemberOf().get(0));
                log.warn("{}切换OU失败:o={},ou={},cn={}未找到memberOf.", this.getUsername(), organizationId, departmentId, organizationalRoleId);
            }
            // sessionParams需要变化
            sessionParams = null;
        }
        // Returns this for chaining. With no memberships nothing changes, not even the session
        // cache.
        return this;
    }

    /**
     * 仅根据组织机构标识获取记录
     * @param organizationId 组织机构标识
     * @return 用户的隶属信息
     */
    public AuthMember getMemberOfByOrganizationId(String organizationId) {
        // Null or empty ids and an empty list return null instead of matching members whose own id
        // is null.
        if(!ObjectUtils.isEmpty(getMemberOf()) && !ObjectUtils.isEmpty(organizationId)) {
            Optional<AuthMember> member = getMemberOf().stream().filter(item -> organizationId.equals(item.getOrganizationId())).findFirst();
            if(member.isPresent()) {
                return member.get();
            }
        }
        return null;
    }

    /**
     * 仅根据部门标识获取记录
     * @param departmentId 部门标识
     * @return 用户的隶属信息
     */
    public AuthMember getMemberOfByDepartmentId(String departmentId) {
        // Same contract as the organization lookup, keyed on department id.
        if(!ObjectUtils.isEmpty(getMemberOf()) && !ObjectUtils.isEmpty(departmentId)) {
            Optional<AuthMember> member = getMemberOf().stream().filter(item -> departmentId.equals(item.getDepartmentId())).findFirst();
            if(member.isPresent()) {
                return member.get();
            }
        }
        return null;
    }

    /**
     * 仅根据用户组标识获取记录
     * @param organizationalRoleId 用户组标识
     * @return 用户的隶属信息
     */
    public AuthMember getMemberOfByOrganizationalRoleId(String organizationalRoleId) {
        // Same contract, keyed on team id; changeOU tries this first.
        if(!ObjectUtils.isEmpty(getMemberOf()) && !ObjectUtils.isEmpty(organizationalRoleId)) {
            Optional<AuthMember> member = getMemberOf().stream().filter(item -> organizationalRoleId.equals(item.getOrganizationalRoleId())).findFirst();
            if(member.isPresent()) {
                return member.get();
            }
        }
        return null;
    }

    /**
     * 设置系统授权信息
     * @param roles 系统授权信息
     */
    public void setRoles(List<AuthGrantedSystem> roles) {
        // Stores the grants and reselects the current system from the deploySystemId and systemId
        // already held. The authority cache is not rebuilt, so grants assigned after
        // getAuthorities ran are not reflected until setAuthorities(null).
        this.roles = roles;
        // 设置默认系统
        changeSystem(getDeploySystemId(), getSystemId());
    }

    /**
     * 变更当前系统
     * @param deploySystemId 系统标识
     * @param systemId 系统名/微服务名称
     */
    public AuthUser20Impl changeSystem(String deploySystemId, String systemId) {
        // srf部分接口请求中带有srfdcsystemid等参数，变更用户的当前系统
        if(!ObjectUtils.isEmpty(getRoles())) {
            // Deploy system id takes precedence over system id, and the first grant is used when
            // neither matches. Example: with roles [101/SALES, 102/HR], changeSystem(null,"HR")
            // picks 102, setting deploySystemId to 102 and systemId to HR.
            AuthGrantedSystem system = getSystemByDeploySystemId(deploySystemId);
            if(system == null) {
                system = getSystemBySystemId(systemId);
            }
            if(system == null) {
                system = getRoles().get(0);
            }
            // Both fields are overwritten from the same grant so they describe one system, and the
            // session map is reset to pick them up.
            setDeploySystemId(system.getDeploySystemId());
            setSystemId(system.getSystemId());
            // sessionParams需要变化
            sessionParams = null;
        }
        // Returns this; with no grants nothing is changed.
        return this;
    }

    /**
     * 获取系统授权对象
     * @param deploySystemId 系统标识
     * @return 系统授权对象
     */
    public AuthGrantedSystem getSystemByDeploySystemId(String deploySystemId) {
        // Null or empty id, or no grants, gives null; the first matching grant wins.
        if(!ObjectUtils.isEmpty(getRoles()) && !ObjectUtils.isEmpty(deploySystemId)) {
            Optional<AuthGrantedSystem> system = getRoles().stream().filter(item -> deploySystemId.equals(item.getDeploySystemId())).findFirst();
            if(system.isPresent()) {
                return system.get();
            }
        }
        return null;
    }

    /**
     * 获取系统授权对象
     * @param systemId 系统名
     * @return 系统授权对象
     */
    public AuthGrantedSystem getSystemBySystemId(String systemId) {
        // Same contract as the deploy-id lookup, matched on system id.
        if(!ObjectUtils.isEmpty(getRoles()) && !ObjectUtils.isEmpty(systemId)) {
            Optional<AuthGrantedSystem> system = getRoles().stream().filter(item -> systemId.equals(item.getSystemId())).findFirst();
            if(system.isPresent()) {
                return system.get();
            }
        }
        return null;
    }

    /**
     * 接口请求中可带有模拟信息，用于在登录用户下通过模拟访问特定组织和特定系统
     * 读取请求中的模拟信息
     * @param change 是否将以srf开头的请求头写入拓展参数
     */
    @Override
    public void readHeader(boolean change) {

        // 获取请求对象
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Outside a thread bound to a Spring web request there are no request attributes, and the
        // method does nothing.
        if(requestAttributes != null) {
            HttpServletRequest request = requestAttributes.getRequest();

            if (request != null) {

                // 获取以srf开头的多个可能的参数
                if(change) {
                    // Headers copied here reach the session map only when it is next rebuilt,
                    // because getSessionParams copies the extension map once.
                    Enumeration<String> headerNames = request.getHeaderNames();

                    if (headerNames != null) {
                        while (headerNames.hasMoreElements()) {
                            String name = headerNames.nextElement();
                            // The prefix test is case-sensitive, while isContextHeader ignores
                            // case.
                            if (name.startsWith("srf") && !isContextHeader(name)) {
                                getExtensionparams().put(name, request.getHeader(name));
                            }
                        }
                    }
                }

                // 读取模拟的组织、部门及系统标识
                String srforgid = request.getHeader(SRF_ORG_ID);
                // A missing header gives null, and the literal undefined is turned into null as
                // well.
                if(UNDEFINED.equals(srforgid))
                    srforgid = null;
                String srforgsectorid = request.getHeader(SRF_ORG_SECTOR_ID);
                if(UNDEFINED.equals(srforgsectorid))
                    srforgsectorid = null;
                String srfdcsystemid = request.getHeader(SRF_DC_SYSTEM_ID);
                if(UNDEFINED.equals(srfdcsystemid))
                    srfdcsystemid = null;
                String srfsystemid = request.getHeader(SRF_SYSTEM_ID);
                if(UNDEFINED.equals(srfsystemid))
                    srfsystemid = null;

                // 开始变更内容
                if(!ObjectUtils.isEmpty(srforgid) && !srforgid.equals(getOrganizationId()) || !ObjectUtils.isEmpty(srforgsectorid) && !srforgsectorid.equals(getDepartmentId())) {
                    // Runs only when an organization or department header is present and differs
                    // from the current value, because && binds before ||. The team id is passed as
                    // null, so the department header wins over the organization header. Example:
                    // with current org o1, srforgid=o2 and no department header, the first
                    // membership in o2 is selected, or the first overall with a warning.
                    changeOU(srforgid, srforgsectorid, null);
                }
                if(!ObjectUtils.isEmpty(srfdcsystemid) && !srfdcsystemid.equals(getDeploySystemId()) || !ObjectUtils.isEmpty(srfsystemid) && !srfsystemid.equals(getSystemId())) {
                    // Same rule for the system: a differing srfdcsystemid or srfsystemid triggers
                    // changeSystem, which tries the deploy id first.
                    changeSystem(srfdcsystemid, srfsystemid);
                }
            }
        }
    }

    /**
     * 租户及系统标识由用户授权信息确定，不从请求头直接写入拓展参数
     * @param name 请求头名称
     * @return 是否为租户或系统标识
     */
    private boolean isContextHeader(String name) {
        // Case-insensitive match against the tenant and system header names, so any letter-case
        // variant stays out of the extension parameters.
        return SRF_DC_ID.equalsIgnoreCase(name) || SRF_DC_SYSTEM_ID.equalsIgnoreCase(name) || SRF_SYSTEM_ID.equalsIgnoreCase(name);
    }

    /**
     * 获取拓展参数
     * @return 附加参数
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Map<String, Object> getExtensionparams() {
        // Created on first access, so callers, readHeader among them, can put into the returned
        // map directly.
        if(extensionparams == null)
            extensionparams = new HashMap<>();
        return extensionparams;
    }

    /**
     * 根据用户信息生成
     * 使用 UAA 2.0 内的用户信息
     * @return SESSION参数，精简的用户基本信息
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Map getSessionParams() {
        // Built once and cached. changeOU, changeSystem and setSessionParams(null) force a
        // rebuild; otherwise later edits to the profile fields or the extension map are not
        // reflected.
        if(sessionParams == null) {
            sessionParams = new LinkedHashMap<>();

            // Extension entries go in first, so each fixed key put below overrides a same-named
            // entry. The exceptions are srfdcid, srfdcsystemid and srfsystemid, which are filled
            // only when absent.
            sessionParams.putAll(getExtensionparams());

            sessionParams.put("id", getId());
            sessionParams.put("username", getUsername());
            sessionParams.put("display_name", getDisplayName());

            sessionParams.put("dc", getDc());

            sessionParams.put("employee_number", getEmployeeNumber());
            sessionParams.put("employee_type", getEmployeeType());
            sessionParams.put("title", getTitle());
            sessionParams.put("mail", getMail());
            sessionParams.put("telephone_number", getTelephoneNumber());
            sessionParams.put("mobile", getMobile());
            sessionParams.put("identification_number", getIdentificationNumber());
            sessionParams.put("postal_address", getPostalAddress());

            // Aliases repeat the id, display name and employee number under srf-prefixed keys.
            sessionParams.put("userid", getId());
            sessionParams.put("srfpersonid", getId());
            sessionParams.put("srfpersonname", getDisplayName());
            sessionParams.put("srfuserid", getId());
            sessionParams.put("srfusercode", getEmployeeNumber());
            sessionParams.put("srfusername", getDisplayName());

            // The selected membership takes precedence; the flat fields are used only when none is
            // selected, for example when memberOf was never set.
            if(getCurMemberOf() != null) {
                sessionParams.put("organization_id", getCurMemberOf().getOrganizationId());
                sessionParams.put("organization_number", getCurMemberOf().getOrganizationNumber());
                sessionParams.put("organization_name", getCurMemberOf().getOrganizationName());
                sessionParams.put("department_id", getCurMemberOf().getDepartmentId());
                sessionParams.put("department_number", getCurMemberOf().getDepartmentNumber());
                sessionParams.put("department_name", getCurMemberOf().getDepartmentName());
                sessionParams.put("organizational_role_id", getCurMemberOf().getOrganizationalRoleId());
                sessionParams.put("organizational_role_name", getCurMemberOf().getOrganizationalRoleName());

                sessionParams.put("srforgid", getCurMemberOf().getOrganizationId());
                sessionParams.put("srforgcode", getCurMemberOf().getOrganizationNumber());
                sessionParams.put("srforgname", getCurMemberOf().getOrganizationName());
                sessionParams.put("srforgsectorid", getCurMemberOf().getDepartmentId());
                sessionParams.put("srforgsectorcode", getCurMemberOf().getDepartmentNumber());
                sessionParams.put("srforgsectorname", getCurMemberOf().getDepartmentName());
                sessionParams.put("srfteamid", getCurMemberOf().getOrganizationalRoleId());
            } else {
                sessionParams.put("organization_id", getOrganizationId());
                sessionParams.put("organization_number", getOrganizationNumber());
                sessionParams.put("organization_name", getOrganizationName());
                sessionParams.put("department_id", getDepartmentId());
                sessionParams.put("department_number", getDepartmentNumber());
                sessionParams.put("department_name", getDepartmentName());
                sessionParams.put("organizational_role_id", getOrganizationalRoleId());
                sessionParams.put("organizational_role_name", getOrganizationalRoleName());

                sessionParams.put("srforgid", getOrganizationId());
                sessionParams.put("srforgcode", getOrganizationNumber());
                sessionParams.put("srforgname", getOrganizationName());
                sessionParams.put("srforgsectorid", getDepartmentId());
                sessionParams.put("srforgsectorcode", getDepartmentNumber());
                sessionParams.put("srforgsectorname", getDepartmentName());
                sessionParams.put("srfteamid", getOrganizationalRoleId());
            }

            sessionParams.put("srfloginname", getUsername());
            sessionParams.put("srftimezone", "");

            // The id sets are rendered by getCond. An empty or null set stores a null value under
            // the key instead of leaving the key out.
            sessionParams.put("srfcorg", getCond(getCurOrgIds()));
            sessionParams.put("srfcdept", getCond(getCurDeptIds()));
            sessionParams.put("srfcteam", getCond(getCurTeamIds()));

            sessionParams.put("srfporg", getCond(getParentOrgIds()));
            sessionParams.put("srfsorg", getCond(getSubOrgIds()));
            sessionParams.put("srfpdept", getCond(getParentDeptIds()));
            sessionParams.put("srfsdept", getCond(getSubDeptIds()));

            // 拓展参数中未提供时才设置
            if(sessionParams.get("srfdcid") == null && getDc() != null) {
                // readHeader never copies srfdcid, srfdcsystemid or srfsystemid, so an existing
                // value can come only from entries put into the extension map directly. A null dc
                // leaves the key absent.
                sessionParams.put("srfdcid", getDc());
            }
            if(sessionParams.get("srfdcsystemid") == null && getDeploySystemId() != null) {
                sessionParams.put("srfdcsystemid", getDeploySystemId());
            }
            if(sessionParams.get("srfsystemid") == null && getSystemId() != null) {
                sessionParams.put("srfsystemid", getSystemId());
            }

            // The membership and grant lists are stored by reference, so later changes to those
            // lists show through the map.
            sessionParams.put("member_of", getMemberOf());
            sessionParams.put("roles", getRoles());
        }
        return sessionParams;
    }

    /**
     * 连接字符串
     * @param items 条件，如："id1", "id2"
     * @return 字符串，如：'id1','id2'
     */
    private String getCond(Collection items) {
        // Example: {"o1","o2"} becomes 'o1','o2', a single id x becomes 'x', and null or empty
        // gives null.
        return ObjectUtils.isEmpty(items) ? null : "'" + String.join("','", items) + "'";
    }

    /**==================== ↑↑↑↑↑↑↑↑↑↑ 授权及账号选择相关 ↑↑↑↑↑↑↑↑↑↑ ====================*/

    /**==================== ↓↓↓↓↓↓↓↓↓↓ 内部类 ↓↓↓↓↓↓↓↓↓↓ ====================*/

    /**
     * 最细的授权对象，多以权限标识形式存在，比如新版的 conpbcper:CONPBCPER-FetchDEFAULT-BUSCONTRACT
     */
    @JsonIgnoreProperties("handler")
    @ApiModel(value="AUTH_GRANTED",description="授权对象")
    public static class AuthGranted implements Serializable {

        // 资源符，括了权限类型
        @Id
        @JsonProperty("authority")
        @JSONField(name = "authority")
        @ApiModelProperty(value="authority",notes="资源符")
        private String authority;

        // 权限类型
        @JsonProperty("permission_type")
        @JSONField(name = "permission_type")
        @ApiModelProperty(value="permission_type",notes="权限类型")
        private String permissionType;

        // 显示名
        @JsonProperty("display_name")
        @JSONField(name = "display_name")
        @ApiModelProperty(value="display_name",notes="显示名")
        private String displayName;

        /**
         * Raw permission string. getAuthorities keeps the part between the first and second colon
         * and may rewrite it according to permissionType.
         */
        public String getAuthority() {
            return authority;
        }

        /**
         * Only OPPRIV and APPMENU change how getAuthorities transforms the authority; other types
         * are added after colon trimming only.
         */
        public String getPermissionType() {
            return permissionType;
        }

        public String getDisplayName() {
            return displayName;
        }

        @JsonProperty("authority")
        public AuthGranted setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        @JsonProperty("permission_type")
        public AuthGranted setPermissionType(String permissionType) {
            this.permissionType = permissionType;
            return this;
        }

        @JsonProperty("display_name")
        public  AuthGranted setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }
    }

    /**
     * 其次是角色授权，包含 code 信息（长名称、短名称）包含权限列表
     * 一般都是一个长名称 code
     * 嵌套 权限列表 entity
     */
    @JsonIgnoreProperties("handler")
    @ApiModel(value="AUTH_GRANTED_ROLE",description="授权角色")
    public static class AuthGrantedRole implements Serializable {

        // 角色标识，如 00123456
        @Id
        @JsonProperty("role_id")
        @JSONField(name = "role_id")
        @ApiModelProperty(value="role_id",notes="角色标识")
        private String roleId;

        // 角色名，如总经理
        @JsonProperty("display_name")
        @JSONField(name = "display_name")
        @ApiModelProperty(value="display_name",notes="角色名")
        private String displayName;

        // 角色代号，短名称，如 MANAGER
        @JsonProperty("authority")
        @JSONField(name = "authority")
        @ApiModelProperty(value="authority",notes="角色代码标记")
        private String authority;

        /**
         * Permission strings of this role; getAuthorities ignores them when the role's authority
         * code is empty.
         */
        @JsonProperty("authorities")
        @JSONField(name = "authorities")
        @ApiModelProperty(value="authorities",notes="授权清单")
        private List<AuthGranted> authorities;

        /**
         * Forms the ROLE_ authority built from the role id.
         */
        public String getRoleId() {
            return roleId;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Added as an authority without change and compared ignoring case against ROLE_SUPERADMIN
         * and ROLE_APIUSERS.
         */
        public String getAuthority() {
            return authority;
        }

        public List<AuthGranted> getAuthorities() {
            return authorities;
        }

        @JsonProperty("role_id")
        public AuthGrantedRole setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        @JsonProperty("display_name")
        public AuthGrantedRole setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        @JsonProperty("authority")
        public AuthGrantedRole setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        @JsonProperty("authorities")
        public AuthGrantedRole setAuthorities(List<AuthGranted> authorities) {
            this.authorities = authorities;
            return this;
        }
    }

    /**
     * 最后是系统授权，包含系统名、显示名，嵌套 角色
     */
    @JsonIgnoreProperties("handler")
    @ApiModel(value="AUTH_GRANTED_SYSTEM",description="授权系统")
    public static class AuthGrantedSystem implements Serializable {

        // 系统标识
        @Id
        @JsonProperty("deploy_system_id")
        @JSONField(name = "deploy_system_id")
        @ApiModelProperty(value="deploy_system_id",notes="系统标识")
        private String deploySystemId;

        // 系统显示名
        @JsonProperty("display_name")
        @JSONField(name = "display_name")
        @ApiModelProperty(value="display_name",notes="系统名称")
        private String displayName;

        // 系统名
        @JsonProperty("system_id")
        @JSONField(name = "system_id")
        @ApiModelProperty(value="system_id",notes="系统名")
        private String systemId;

        /**
         * Roles granted within this system; getAuthorities adds each role code again prefixed with
         * this system's systemId.
         */
        @JsonProperty("roles")
        @JSONField(name = "roles")
        @ApiModelProperty(value="roles",notes="角色")
        private List<AuthGrantedRole> roles;

        /**
         * Matched by getSystemByDeploySystemId and used to form the SYSTEM_ authority for the
         * deploy id.
         */
        public String getDeploySystemId() {
            return deploySystemId;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Matched by getSystemBySystemId. When it is empty, the SYSTEM_ and system-prefixed ROLE_
         * authorities for it are not produced.
         */
        public String getSystemId() {
            return systemId;
        }

        public List<AuthGrantedRole> getRoles() {
            return roles;
        }

        @JsonProperty("deploy_system_id")
        public AuthGrantedSystem setDeploySystemId(String deploySystemId) {
            this.deploySystemId = deploySystemId;
            return this;
        }

        @JsonProperty("display_name")
        public AuthGrantedSystem setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        @JsonProperty("system_id")
        public AuthGrantedSystem setSystemId(String systemId) {
            this.systemId = systemId;
            return this;
        }

        @JsonProperty("roles")
        public AuthGrantedSystem setRoles(List<AuthGrantedRole> roles) {
            this.roles = roles;
            return this;
        }
    }
    /**==================== ↑↑↑↑↑↑↑↑↑↑ 内部类 ↑↑↑↑↑↑↑↑↑↑ ====================*/

    /**==================== ↓↓↓↓↓↓↓↓↓↓ 用户信息属性 get set ↓↓↓↓↓↓↓↓↓↓ ====================*/
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getDc() {
        return dc;
    }

    @Override
    public String getOrganizationId() {
        return organizationId;
    }

    @Override
    public String getOrganizationNumber() {
        return organizationNumber;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public String getDepartmentId() {
        return departmentId;
    }

    @Override
    public String getDepartmentNumber() {
        return departmentNumber;
    }

    @Override
    public String getDepartmentName() {
        return departmentName;
    }

    @Override
    public String getOrganizationalRoleId() {
        return organizationalRoleId;
    }

    @Override
    public String getOrganizationalRoleName() {
        return organizationalRoleName;
    }

    @Override
    public String getDeploySystemId() {
        return deploySystemId;
    }

    @Override
    public String getSystemId() {
        return systemId;
    }

    @Override
    public String getEmployeeNumber() {
        return employeeNumber;
    }

    @Override
    public String getEmployeeType() {
        return employeeType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMail() {
        return mail;
    }

    @Override
    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getIdentificationNumber() {
        return identificationNumber;
    }

    @Override
    public String getPostalAddress() {
        return postalAddress;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public Integer getSuperUser() {
        return superUser;
    }

    public Integer getApiUser() {
        return apiUser;
    }

    @Override
    public String getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String getClientIp() {
        return clientIp;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Stays null until setCurMemberOf runs, directly or through setMemberOf or changeOU with a
     * non-empty list.
     */
    @Override
    public AuthMember getCurMemberOf() {
        return curMemberOf;
    }

    @Override
    public List<AuthMember> getMemberOf() {
        return memberOf;
    }

    public List<AuthGrantedSystem> getRoles() {
        return roles;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /**
     * The set itself is returned, so callers may add ids; a cached session map won't show them
     * until it is rebuilt.
     */
    @Override
    public Set<String> getParentOrgIds() {
        return parentOrgIds;
    }

    @Override
    public Set<String> getSubOrgIds() {
        return subOrgIds;
    }

    @Override
    public Set<String> getParentDeptIds() {
        return parentDeptIds;
    }

    @Override
    public Set<String> getSubDeptIds() {
        return subDeptIds;
    }

    @Override
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @Override
    @JsonProperty("display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    @JsonProperty("dc")
    public void setDc(String dc) {
        this.dc = dc;
    }

    /**
     * Setting this alone leaves curMemberOf unchanged; changeOU moves to the membership matching a
     * new id.
     */
    @Override
    @JsonProperty("organization_id")
    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    @JsonProperty("organization_number")
    public void setOrganizationNumber(String organizationNumber) {
        this.organizationNumber = organizationNumber;
    }

    @Override
    @JsonProperty("organization_name")
    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @Override
    @JsonProperty("department_id")
    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    @Override
    @JsonProperty("department_number")
    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    @Override
    @JsonProperty("department_name")
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Override
    @JsonProperty("organizational_role_id")
    public void setOrganizationalRoleId(String organizationalRoleId) {
        this.organizationalRoleId = organizationalRoleId;
    }

    @Override
    @JsonProperty("organizational_role_name")
    public void setOrganizationalRoleName(String organizationalRoleName) {
        this.organizationalRoleName = organizationalRoleName;
    }

    /**
     * Setting this alone neither reselects a grant nor refreshes the session map; changeSystem
     * does both.
     */
    @Override
    @JsonProperty("deploy_system_id")
    public void setDeploySystemId(String deploySystemId) {
        this.deploySystemId = deploySystemId;
    }

    @Override
    @JsonProperty("system_id")
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    @Override
    @JsonProperty("employee_number")
    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    @Override
    @JsonProperty("employee_type")
    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    @Override
    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    @JsonProperty("mail")
    public void setMail(String mail) {
        this.mail = mail;
    }

    @Override
    @JsonProperty("telephone_number")
    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    @Override
    @JsonProperty("mobile")
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    @JsonProperty("identification_number")
    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    @Override
    @JsonProperty("postal_address")
    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    @Override
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * getAuthorities may later overwrite this with 1; until then, any value other than 1 makes
     * isSuperUser false.
     */
    @Override
    @JsonProperty("super_user")
    public void setSuperUser(Integer superUser) {
        this.superUser = superUser;
    }

    @Override
    @JsonProperty("api_user")
    public void setApiUser(Integer apiUser) {
        this.apiUser = apiUser;
    }

    @Override
    @JsonProperty("device_info")
    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    @JsonProperty("client_ip")
    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @JsonProperty("avatar")
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    @JsonIgnore
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A non-null set replaces the lazy build outright; null makes the next getAuthorities rebuild
     * from roles.
     */
    @JsonIgnore
    public void setAuthorities(LinkedHashSet<GrantedAuthority> authorities) {
        this.authorities = authorities;
    }

    /**
     * A null set is accepted: getCond renders it as null in the session map.
     */
    public void setParentOrgIds(Set<String> parentOrgIds) {
        this.parentOrgIds = parentOrgIds;
    }

    public void setSubOrgIds(Set<String> subOrgIds) {
        this.subOrgIds = subOrgIds;
    }

    public void setParentDeptIds(Set<String> parentDeptIds) {
        this.parentDeptIds = parentDeptIds;
    }

    public void setSubDeptIds(Set<String> subDeptIds) {
        this.subDeptIds = subDeptIds;
    }

    /**
     * Passing null makes getExtensionparams create a fresh empty map on next use.
     */
    @JsonIgnore
    public void setExtensionparams(Map<String, Object> extensionparams) {
        this.extensionparams = extensionparams;
    }

    /**
     * getSessionParams returns a supplied map as it is; null forces a rebuild on the next call.
     */
    @JsonIgnore
    public void setSessionParams(Map<String, Object> sessionParams) {
        this.sessionParams = sessionParams;
    }
    /**==================== ↑↑↑↑↑↑↑↑↑↑ 用户信息属性 get set ↑↑↑↑↑↑↑↑↑↑ ==================== */
}

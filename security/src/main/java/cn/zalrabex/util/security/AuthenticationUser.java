/*
 * Defines the signed-in user that is kept as the Spring Security principal: identity, the current
 * DC, organization, department, group and system, all memberships, authorities, and request and
 * session parameter maps. A static lookup fetches that principal from the current security
 * context. Default methods wrap the single current ids into sets, so callers can treat one current
 * scope and several scopes alike. Implementations hold all state; the interface adds none.
 */
package cn.zalrabex.util.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.ObjectUtils;

/**
 * 认证用户
 */
public interface AuthenticationUser extends Serializable {

    /**
     * 获取当前认证用户：当前安全上下文的认证主体为认证用户时返回，否则为null
     * @return 当前认证用户
     */
    static AuthenticationUser getAuthenticationUser() {
        // With Spring's default holder strategy the context is per thread, so this returns the
        // principal bound to the calling thread. It gives null both when nobody is authenticated
        // and when the principal is some other type, such as a plain username string.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.getPrincipal() instanceof AuthenticationUser) {
            return (AuthenticationUser) authentication.getPrincipal();
        }
        return null;
    }

    /**
     * 用户标识
     */
    default String getUserid() {
        // Unless an implementation overrides it, the user id is the same value as getId.
        return getId();
    }

    /**
     * 当前组织标识集合
     */
    default Set<String> getCurOrgIds() {
        // Each call builds a new set, so changing the returned set never changes the user.
        return asSet(getOrganizationId());
    }

    /**
     * 当前部门标识集合
     */
    default Set<String> getCurDeptIds() {
        return asSet(getDepartmentId());
    }

    /**
     * 当前用户组标识集合
     */
    default Set<String> getCurTeamIds() {
        return asSet(getOrganizationalRoleId());
    }

    /**
     * 空标识为空集合
     */
    private static Set<String> asSet(String id) {
        // ObjectUtils.isEmpty counts both null and "" as empty, so asSet(null) and asSet("") give
        // an empty set while asSet("o2") gives ["o2"]. The LinkedHashSet keeps order and leaves
        // the result mutable for callers.
        Set<String> ids = new LinkedHashSet<>();
        if (!ObjectUtils.isEmpty(id)) {
            ids.add(id);
        }
        return ids;
    }

    boolean isSuperUser();
    boolean isApiUser();
    Collection<? extends GrantedAuthority> getAuthorities();
    void setMemberOf(List<AuthMember> memberOf);
    void setCurMemberOf(AuthMember curMemberOf);
    void readHeader(boolean change);
    Map<String, Object> getExtensionparams();
    Map<String, Object> getSessionParams();
    String getId();
    String getDisplayName();
    String getUsername();
    String getDc();
    String getOrganizationId();
    String getOrganizationNumber();
    String getOrganizationName();
    String getDepartmentId();
    String getDepartmentNumber();
    String getDepartmentName();
    String getOrganizationalRoleId();
    String getOrganizationalRoleName();
    String getDeploySystemId();
    String getSystemId();
    String getEmployeeNumber();
    String getEmployeeType();
    String getTitle();
    String getMail();
    String getTelephoneNumber();
    String getMobile();
    String getIdentificationNumber();
    String getPostalAddress();
    String getDescription();
    String getDeviceInfo();
    String getClientIp();
    AuthMember getCurMemberOf();
    List<AuthMember> getMemberOf();
    String getPassword();
    Set<String> getParentOrgIds();
    Set<String> getSubOrgIds();
    Set<String> getParentDeptIds();
    Set<String> getSubDeptIds();
    void setId(String id);
    void setDisplayName(String displayName);
    void setUsername(String username);
    void setDc(String dc);
    void setOrganizationId(String organizationId);
    void setOrganizationNumber(String organizationNumber);
    void setOrganizationName(String organizationName);
    void setDepartmentId(String departmentId);
    void setDepartmentNumber(String departmentNumber);
    void setDepartmentName(String departmentName);
    void setOrganizationalRoleId(String organizationalRoleId);
    void setOrganizationalRoleName(String organizationalRoleName);
    void setDeploySystemId(String deploySystemId);
    void setSystemId(String systemId);
    void setEmployeeNumber(String employeeNumber);
    void setEmployeeType(String employeeType);
    void setTitle(String title);
    void setMail(String mail);
    void setTelephoneNumber(String telephoneNumber);
    void setMobile(String mobile);
    void setIdentificationNumber(String identificationNumber);
    void setPostalAddress(String postalAddress);
    void setDescription(String description);
    void setSuperUser(Integer superUser);
    void setApiUser(Integer apiUser);
    void setDeviceInfo(String deviceInfo);
    void setClientIp(String clientIp);
    void setPassword(String password);
}

/*
 * Holds one membership of a user: a DC, an organization, a department and an organizational role
 * (user group), each with an id and most with a number or name. Every field is bound to the same
 * snake_case JSON key for both Jackson (@JsonProperty) and fastjson (@JSONField), so either
 * library reads and writes the same shape. The Swagger annotations only describe the model for API
 * docs. Setters return this, so a member can be built in one chained expression.
 * @JsonIgnoreProperties makes Jackson skip any property named handler when reading or writing.
 */
package cn.zalrabex.util.security;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 用户隶属信息：组织、部门及用户组
 */
@JsonIgnoreProperties("handler")
@ApiModel(value="AUTH_MEMBER",description="隶属信息")
public class AuthMember implements Serializable {

    /**
     * Kept fixed so that Java serialization of stored or sent instances does not break after a
     * compatible change to the class, which would otherwise get a recomputed default id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The Jackson and fastjson key names must change together. If only one is renamed, the two
     * libraries read and write different keys for the same field.
     */
    @JsonProperty("dc")
    @JSONField(name = "dc")
    @ApiModelProperty(value="dc",notes="DC")
    private String dc;

    /**
     * Each id field may be null or empty: nothing here checks values, and a JSON entry that lacks
     * a key simply leaves that field null.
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
     * Plain getters with no annotation: Jackson pairs each one with the annotated field of the
     * same name, so serialized output uses the snake_case keys.
     */
    public String getDc() {
        return dc;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationNumber() {
        return organizationNumber;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getOrganizationalRoleId() {
        return organizationalRoleId;
    }

    public String getOrganizationalRoleName() {
        return organizationalRoleName;
    }

    @JsonProperty("dc")
    public AuthMember setDc(String dc) {
        this.dc = dc;
        return this;
    }

    @JsonProperty("organization_id")
    public AuthMember setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
        return this;
    }

    @JsonProperty("organization_number")
    public AuthMember setOrganizationNumber(String organizationNumber) {
        this.organizationNumber = organizationNumber;
        return this;
    }

    @JsonProperty("organization_name")
    public AuthMember setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
        return this;
    }

    @JsonProperty("department_id")
    public AuthMember setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    @JsonProperty("department_number")
    public AuthMember setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
        return this;
    }

    @JsonProperty("department_name")
    public AuthMember setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
        return this;
    }

    @JsonProperty("organizational_role_id")
    public AuthMember setOrganizationalRoleId(String organizationalRoleId) {
        this.organizationalRoleId = organizationalRoleId;
        return this;
    }

    @JsonProperty("organizational_role_name")
    public AuthMember setOrganizationalRoleName(String organizationalRoleName) {
        this.organizationalRoleName = organizationalRoleName;
        return this;
    }
}

/*
 * Holds multi-tenant settings bound from configuration keys under ibiz.tenant, with defaults kept
 * when a key is absent: the tenant column, tables exempt from tenant handling, the header carrying
 * the tenant id, and a tenant id.
 */
package cn.zalrabex.util.tenant;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Spring Boot binds these JavaBean properties through the setters.
 */
@ConfigurationProperties(prefix = "ibiz.tenant")
public class TenantProperties {

    //多租户字段名
    private String tenantIdColumn="dc";

    //忽略多租户处理的表名
    private List<String> ignoreTables = new ArrayList<String>();

    /**
     * 传递租户Id的请求头名称
     */
    private String tenantHeader="srftenantid";

    /**
     * 租户Id
     */
    private String tenantId="000000";

    public String getTenantIdColumn() {
        return this.tenantIdColumn;
    }

    /**
     * Returns the stored list itself, so changes made by callers change this configuration.
     */
    public List<String> getIgnoreTables() {
        return this.ignoreTables;
    }

    public String getTenantHeader() {
        return this.tenantHeader;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public void setTenantIdColumn(String tenantIdColumn) {
        this.tenantIdColumn = tenantIdColumn;
    }

    public void setIgnoreTables(List<String> ignoreTables) {
        this.ignoreTables = ignoreTables;
    }

    public void setTenantHeader(String tenantHeader) {
        this.tenantHeader = tenantHeader;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

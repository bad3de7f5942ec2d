/*
 * Starts a minimal Spring Boot context that only enables TenantProperties, binds two ibiz.tenant.*
 * values, and checks both the bound values and the ones left unset. The comma-separated
 * ignore-tables value becomes a two-element list. tenantIdColumn and tenantHeader are not set
 * here, so they keep their defaults, dc and srftenantid.
 */
package cn.zalrabex.util.tenant;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** Tenant settings bound from ibiz.tenant.*. */
class TenantPropertiesTest {

    @EnableConfigurationProperties(TenantProperties.class)
    static class Config {}

    @Test
    void boundFromIbizTenantWithDefaultsKept() {
        new ApplicationContextRunner().withUserConfiguration(Config.class)
                .withPropertyValues("ibiz.tenant.tenant-id=t1", "ibiz.tenant.ignore-tables=act_ru,sys_log")
                .run(context -> {
                    TenantProperties properties = context.getBean(TenantProperties.class);
                    assertEquals("t1", properties.getTenantId());
                    assertEquals(List.of("act_ru", "sys_log"), properties.getIgnoreTables());
                    assertEquals("dc", properties.getTenantIdColumn());
                    assertEquals("srftenantid", properties.getTenantHeader());
                });
    }
}

/*
 * Fills every user field of a DefaultUserContextRuntime and reads the session parameters. It then
 * changes one field and reads again, which shows the map is built on the first read and then
 * reused.
 */
package cn.zalrabex.runtime.adapter.security;

import static org.assertj.core.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** DefaultUserContextRuntime gives its user fields as session parameters, filled once. */
class DefaultUserContextRuntimeTest {

    @Test
    void sessionParamsFromTheUserFieldsFilledOnce() {
        DefaultUserContextRuntime userContext = new DefaultUserContextRuntime();
        userContext.setOrgid("o1");
        userContext.setOrgcode("O-1");
        userContext.setOrgname("Head office");
        userContext.setDeptid("d1");
        userContext.setDeptcode("D-1");
        userContext.setDeptname("Sales");
        userContext.setUserid("u1");
        userContext.setUsername("alice");
        userContext.setUsercode("E1");
        userContext.setTenant("t1");
        userContext.setPorg("po1");
        userContext.setSorg("so1");
        userContext.setPdept("pd1");
        userContext.setSdept("sd1");

        Map<String, Object> params = userContext.getSessionParams();
        // The change must not show up: the second read returns the same map, which still holds u1.
        userContext.setUserid("u2");

        // Person id and name repeat the user id and name, the dept fields fill the orgsector keys,
        // and the tenant fills srfdcid.
        assertThat(userContext.getSessionParams()).isSameAs(params).containsOnly(
                entry("srforgid", "o1"), entry("srforgcode", "O-1"), entry("srforgname", "Head office"),
                entry("srforgsectorid", "d1"), entry("srforgsectorcode", "D-1"), entry("srforgsectorname", "Sales"),
                entry("srfuserid", "u1"), entry("srfusername", "alice"),
                entry("srfpersonid", "u1"), entry("srfpersonname", "alice"),
                entry("srfdcid", "t1"), entry("srfporg", "po1"), entry("srfsorg", "so1"),
                entry("srfpdept", "pd1"), entry("srfsdept", "sd1"), entry("srfusercode", "E1"));
    }
}

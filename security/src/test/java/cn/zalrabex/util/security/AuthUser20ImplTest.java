/*
 * Tests AuthUser20Impl, which is built only by Jackson from JSON. The tests cover how granted
 * authorities come from the nested roles list, how a current membership and deploy system are
 * chosen (from JSON fields, from request headers through readHeader, and through changeOU and
 * changeSystem), and what the session parameter map holds. Request headers reach the user through
 * a MockHttpServletRequest bound to RequestContextHolder. The security context and request holder
 * are reset after each test, so thread-bound state from one test never reaches the next.
 */
package cn.zalrabex.util.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** AuthUser20Impl authorities, current organization and system, session parameters. */
class AuthUser20ImplTest {

    /**
     * Unquoted field names let the parameterized cases write {roles:[...]} inside CSV text without
     * escaping quotes.
     */
    static final JsonMapper JSON = JsonMapper.builder().enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES).build();

    // organization_id and deploy_system_id come before the lists, so those entries become current.
    static final String USER = """
            {"id":"u1","username":"alice","display_name":"Alice","employee_number":"E1","dc":"t1",
             "organization_id":"o2","deploy_system_id":"102",
             "member_of":[{"organization_id":"o1","department_id":"d1","organizational_role_id":"g1"},
                          {"organization_id":"o2","department_id":"d2","organizational_role_id":"g2","dc":"t2"},
                          {"organization_id":"o2","department_id":"d3","organizational_role_id":"g3"}],
             "roles":[{"deploy_system_id":"101","system_id":"SALES","roles":[{"role_id":"r1","authority":"ROLE_SALESMAN",
                        "authorities":[{"authority":"sales:CUST--FetchDEFAULT-CUSTOMER","permission_type":"OPPRIV"},
                                       {"authority":"sales:web-Index-menu1-item1","permission_type":"APPMENU"}]}]},
                      {"deploy_system_id":"102","system_id":"HR"},
                      {"deploy_system_id":"103"}]}""";

    /**
     * Every user in these tests goes through Jackson, so the tests also check the JSON mapping of
     * AuthUser20Impl.
     */
    static AuthUser20Impl user(String json) throws Exception {
        return JSON.readValue(json, AuthUser20Impl.class);
    }

    static List<String> names(AuthUser20Impl user) {
        LinkedHashSet<GrantedAuthority> authorities = user.getAuthorities();
        // A null from getAuthorities is passed on rather than turned into an empty list, so
        // systemsAndRoles can tell "no roles list" apart from "no authorities".
        return authorities == null ? null : authorities.stream().map(GrantedAuthority::getAuthority).toList();
    }

    /**
     * Headers are written as "name=value;name=value". Every pair must contain '=', and any text
     * after a second '=' in a pair is dropped.
     */
    static void request(String headers) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (String header : headers.split(";")) {
            request.addHeader(header.split("=")[0], header.split("=")[1]);
        }
        // RequestContextHolder binds the request to the current thread; readHeader finds its
        // headers there.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @AfterEach
    void clear() {
        // Both holders are thread-bound. Without these resets, a later test on the same thread
        // would see this test's request or principal.
        RequestContextHolder.resetRequestAttributes();
        SecurityContextHolder.clearContext();
    }

    // Authorities

    @Test
    void authoritiesFromUserJson() throws Exception {
        AuthUser20Impl user = user(USER);
        // The expected order follows the roles list. System 101 gives SYSTEM_101 and SYSTEM_SALES.
        // Its role adds ROLE_r1, ROLE_SALESMAN and ROLE_SALES_ROLE_SALESMAN. The OPPRIV grant
        // loses its "sales:" prefix and adds a search twin. The four-part APPMENU grant adds a
        // copy with APPMENU inserted after its first part. System 102 gives SYSTEM_102 and
        // SYSTEM_HR. System 103, which has no system id, gives only SYSTEM_103.
        assertThat(names(user)).containsExactly("SYSTEM_101", "SYSTEM_SALES", "ROLE_r1", "ROLE_SALESMAN",
                "ROLE_SALES_ROLE_SALESMAN", "CUST--FetchDEFAULT-CUSTOMER", "CUST--searchDEFAULT-CUSTOMER",
                "web-Index-menu1-item1", "web-APPMENU-Index-menu1-item1", "SYSTEM_102", "SYSTEM_HR", "SYSTEM_103");
        // No role here is ROLE_SUPERADMIN or ROLE_APIUSERS, so neither flag is raised.
        assertFalse(user.isSuperUser() || user.isApiUser());
    }

    // Systems without system id or roles, roles without authority; no systems at all gives null.
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', textBlock = """
            []                                                                      |
            [{deploy_system_id:"1"}]                                                | SYSTEM_1
            [{deploy_system_id:"1",roles:[{role_id:"r"}]}]                          | SYSTEM_1
            [{deploy_system_id:"1",roles:[{role_id:"r",authority:"ROLE_X",authorities:[{permission_type:"OPPRIV"}]}]}] | SYSTEM_1,ROLE_r,ROLE_X
            """)
    void systemsAndRoles(String roles, String expected) throws Exception {
        // The CSV roles value is spliced into a minimal user. For "[]" the second CSV column is
        // empty, which CsvSource reads as null, so this case expects getAuthorities to return
        // null. A role with no authority adds nothing past SYSTEM_1, and a grant with no authority
        // adds nothing past the role names.
        List<String> names = names(user("{roles:" + roles + "}"));
        assertEquals(expected, names == null ? null : String.join(",", names));
    }

    // What one grant adds after SYSTEM_1, ROLE_r, ROLE_X.
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            OPPRIV  | s:A--GetB-C    | A--GetB-C
            OPPRIV  | A--FetchB-C    | A--FetchB-C,A--searchB-C
            OPPRIV  | :A--FetchB-C   | :A--FetchB-C,:A--searchB-C
            OPPRIV  | s:A--FetchB-C:x | A--FetchB-C,A--searchB-C
            APPMENU | s:w-V-m        | w-V-m
            DEDATA  | s:w-V-m-i      | w-V-m-i
            """)
    void grants(String type, String authority, String expected) throws Exception {
        // Builds one grant under system 1 and role r with authority ROLE_X.
        String grant = "{permission_type:\"" + type + "\",authority:\"" + authority + "\"}";
        List<String> names = names(user("{roles:[{deploy_system_id:\"1\",roles:[{role_id:\"r\",authority:\"ROLE_X\",authorities:[" + grant + "]}]}]}"));
        // The subList skips SYSTEM_1, ROLE_r and ROLE_X: system 1 has no system id, so no
        // SYSTEM_<id> or ROLE_<id>_ROLE_X entry comes first. The cases show the following. Only a
        // non-empty prefix before the first ':' is removed, so ":A--FetchB-C" keeps its colon. A
        // trailing ":x" is dropped. Only Fetch grants gain a search twin. The three-part APPMENU
        // grant and the DEDATA grant add just the stripped name.
        assertEquals(expected, String.join(",", names.subList(3, names.size())));
    }

    @ParameterizedTest
    @CsvSource({"ROLE_SUPERADMIN, true, false", "role_apiusers, true, true", "ROLE_USER, false, false"})
    void superAndApiUserFlagsFromRoles(String role, boolean superUser, boolean apiUser) throws Exception {
        AuthUser20Impl user = user("{roles:[{deploy_system_id:\"1\",roles:[{role_id:\"r\",authority:\"" + role + "\"}]}]}");
        // The flags are set as a side effect of deriving authorities. The lower-case
        // "role_apiusers" case raises both flags, so the role match ignores case.
        assertFalse(user.isSuperUser()); // raised only while authorities are derived
        user.getAuthorities();
        assertEquals(superUser, user.isSuperUser());
        assertEquals(apiUser, user.isApiUser());
    }

    // Current organization and system

    @Test
    void readHeaderChangesOrganizationAndSystem() throws Exception {
        AuthUser20Impl user = user(USER);
        // organization_id o2 selects the first o2 membership (d2, dc t2), and deploy id 102
        // selects the HR system.
        assertEquals(List.of("d2", "t2", "102", "HR"), List.of(user.getDepartmentId(), user.getDc(), user.getDeploySystemId(), user.getSystemId()));
        // srforgid=o1 selects the o1 membership (d1, g1). That entry has no dc, so t2 stays even
        // though srfdcid=t9 is sent. Deploy system 103 has no system id, so getSystemId becomes
        // null.
        request("srforgid=o1;srfdcsystemid=103;srfdcid=t9;srfpage=2");
        user.readHeader(true);
        assertEquals(List.of("o1", "d1", "g1", "t2"), List.of(user.getOrganizationId(), user.getDepartmentId(), user.getOrganizationalRoleId(), user.getDc()));
        assertEquals("103", user.getDeploySystemId());
        assertNull(user.getSystemId());
        // With readHeader(true), srforgid and srfpage are kept as extension params, but
        // srfdcsystemid and srfdcid are not.
        assertEquals(Map.of("srforgid", "o1", "srfpage", "2"), user.getExtensionparams());
    }

    // Group id first, then department, then organization; no match falls back to the first entry.
    @ParameterizedTest
    @CsvSource({"o1,,, d1", "o2, d1,, d1", "o1, d2, g3, d3", "o2, d3, g9, d3", ",,, d1"})
    void changeOULookupOrder(String org, String dept, String team, String expectedDept) throws Exception {
        // Traced cases: (o1) gives d1. (o2, d1) gives d1, because the department outranks the
        // organization. (o1, d2, g3) gives d3, because the group outranks both. (o2, d3, g9) gives
        // d3, because the unmatched group falls through to the department. No ids at all give the
        // first entry, d1.
        AuthUser20Impl user = user(USER);
        // Builds the session map before the change, so the last check shows the map reflects the
        // new department afterwards.
        user.getSessionParams();
        user.changeOU(org, dept, team);
        assertEquals(expectedDept, user.getDepartmentId());
        assertEquals(expectedDept, user.getSessionParams().get("srforgsectorid"));
    }

    // Deploy system id first, then system id; no match falls back to the first entry.
    @ParameterizedTest
    @CsvSource({"101, HR, 101, SALES", ", SALES, 101, SALES", "999, X, 101, SALES"})
    void changeSystemLookupOrder(String deploy, String system, String expectedDeploy, String expectedSystem) throws Exception {
        AuthUser20Impl user = user(USER);
        // Traced cases: (101, HR) picks 101/SALES, because the deploy id outranks the system id.
        // (null, SALES) also reaches 101. (999, X) matches nothing and falls back to the first
        // entry, 101.
        user.getSessionParams();
        user.changeSystem(deploy, system);
        assertEquals(expectedDeploy, user.getDeploySystemId());
        assertEquals(expectedSystem, user.getSystemId());
        assertEquals(expectedDeploy, user.getSessionParams().get("srfdcsystemid"));
    }

    // "undefined" is read as absent; readHeader(false) writes no extension params.
    @ParameterizedTest
    @CsvSource({"srforgid=undefined;srfdcsystemid=undefined, d2, 102", "srforgsectorid=undefined;srfsystemid=undefined, d2, 102",
            "srforgsectorid=d3, d3, 102", "srfsystemid=SALES, d2, 101"})
    void readHeaderRules(String headers, String expectedDept, String expectedDeploy) throws Exception {
        AuthUser20Impl user = user(USER);
        request(headers);
        // "undefined" in any of the four headers leaves the JSON choice (d2, 102). srforgsectorid
        // picks by department and srfsystemid picks by system id. With false, nothing is copied
        // into extension params.
        user.readHeader(false);
        assertEquals(expectedDept, user.getDepartmentId());
        assertEquals(expectedDeploy, user.getDeploySystemId());
        assertTrue(user.getExtensionparams().isEmpty());
    }

    @Test
    void nothingToChooseFromLeavesUserAsIs() throws Exception {
        // Empty member_of and roles lists leave nothing to choose, so the organization and system
        // from the JSON stay.
        AuthUser20Impl user = user("{organization_id:\"o9\",deploy_system_id:\"9\",member_of:[],roles:[]}");
        Map<String, Object> params = user.getSessionParams();
        user.changeOU("o1", null, null);
        user.changeSystem("101", null);
        // No request is bound here, and readHeader returns without changing anything.
        user.readHeader(true); // no request
        assertEquals(List.of("o9", "9"), List.of(user.getOrganizationId(), user.getDeploySystemId()));
        // The same map instance shows that the session params were not rebuilt when nothing
        // changed.
        assertSame(params, user.getSessionParams());
    }

    // Session parameters

    @Test
    void sessionParamsOfSignedInUser() throws Exception {
        AuthUser20Impl user = user(USER);
        // Sets the user itself as the principal, as a login would, so the static lookup should
        // find it.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        AuthenticationUser current = AuthenticationUser.getAuthenticationUser();
        assertSame(user, current);
        // The srfc* values are the current ids wrapped in single quotes (o2 becomes 'o2'). srfporg
        // is present with a null value because the user has no parent org ids.
        assertThat(current.getSessionParams()).containsAllEntriesOf(Map.of("srfuserid", "u1", "srfpersonname", "Alice",
                "srfusercode", "E1", "srfloginname", "alice", "srforgid", "o2", "srforgsectorid", "d2", "srfteamid", "g2",
                "srfcorg", "'o2'", "srfcdept", "'d2'", "srfcteam", "'g2'")).containsAllEntriesOf(Map.of(
                "srfdcid", "t2", "srfdcsystemid", "102", "srfsystemid", "HR")).containsEntry("srfporg", null);
    }

    @Test
    void noAuthenticationUserWithoutSuchPrincipal() {
        assertNull(AuthenticationUser.getAuthenticationUser());
        // A plain String principal is not an AuthenticationUser, so the lookup gives null.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("alice", null));
        assertNull(AuthenticationUser.getAuthenticationUser());
    }

    @Test
    void sessionParamsRules() throws Exception {
        AuthUser20Impl user = user("{id:\"u9\",organization_id:\"o9\",dc:\"t9\"}");
        // Extension params are set before the session map is first built, because that map starts
        // from them.
        user.getExtensionparams().putAll(Map.of("id", "ext", "srfdcid", "x", "srfother", "y"));
        // Two parent org ids become the quoted list "'a','b'" under srfporg.
        user.setParentOrgIds(new LinkedHashSet<>(List.of("a", "b")));
        Map<String, Object> params = user.getSessionParams();
        // Extension params are overwritten by user data except srfdcid, srfdcsystemid and srfsystemid.
        assertThat(params).containsEntry("id", "u9").containsEntry("srfdcid", "x").containsEntry("srfother", "y")
                .containsEntry("srforgid", "o9").containsEntry("srfcorg", "'o9'").containsEntry("srfcdept", null)
                .containsEntry("srfporg", "'a','b'").doesNotContainKey("srfdcsystemid");
        // Built once; setSessionParams(null) rebuilds.
        user.getExtensionparams().put("srfother", "z");
        // The map is built once and reused, so a later change to the extension params is not seen
        // until setSessionParams(null) clears it.
        assertSame(params, user.getSessionParams());
        user.setSessionParams(null);
        assertEquals("z", user.getSessionParams().get("srfother"));
    }
}

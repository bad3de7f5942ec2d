/*
 * Registers two role runtimes, named by authority, and signs users in through Spring Security's
 * SecurityContextHolder. It then checks which registered roles the manager returns and whether
 * testSysUniRes passes. The holder's context is per thread and outlives a test method, so signOut
 * clears it after each test.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import static org.assertj.core.api.Assertions.*;

import cn.zalrabex.util.security.AuthUser20Impl;

import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.List;

import net.norrano.central.security.ISysUserRoleRuntime;
import net.norrano.central.security.UserContextRuntime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** Role runtimes from the signed-in user's authorities; a super user passes testSysUniRes. */
class DefaultAdapterSystemAccessManagerTest {

    DefaultAdapterSystemAccessManager accessManager = new DefaultAdapterSystemAccessManager();
    UserContextRuntime userContext = new UserContextRuntime();

    DefaultAdapterSystemAccessManagerTest() {
        // Each role runtime is a lambda that supplies only its name, which is all the role-name
        // helper reads.
        accessManager.registerSysUserRoleRuntime(() -> "ROLE_SALESMAN");
        accessManager.registerSysUserRoleRuntime(() -> "ROLE_MANAGER");
    }

    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }

    static void signIn(AuthUser20Impl user) {
        // The principal is the AuthUser20Impl with null credentials and no token authorities, so
        // any roles must come from the user object itself.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, List.of()));
    }

    List<String> roleNames() {
        return accessManager.getSysUserRoleRuntimes(userContext).stream().map(ISysUserRoleRuntime::getName).toList();
    }

    // The user JSON's roles give authorities; only registered roles are returned.
    @Test
    void signedInUserFromJsonGetsTheRolesOfItsAuthorities() throws Exception {
        // The JSON nests the roles under a system entry. ROLE_SUPERADMIN is among the user's
        // authorities but is not registered, so only ROLE_SALESMAN comes back.
        signIn(JsonMapper.builder().build().readValue("""
                {"id":"u1","roles":[{"deploy_system_id":"101","system_id":"SALES",
                 "roles":[{"role_id":"r1","authority":"ROLE_SALESMAN"},{"role_id":"r2","authority":"ROLE_SUPERADMIN"}]}]}""",
                AuthUser20Impl.class));

        assertThat(roleNames()).containsExactly("ROLE_SALESMAN");
        // SALES_ADMIN is a resource that neither registered role names; the true result comes from
        // the super-admin authority.
        assertThat(accessManager.testSysUniRes(userContext, "SALES_ADMIN", null)).isTrue();
    }

    @Test
    void noRolesWithoutUserOrAuthoritiesAndTheBaseAnswerForOthers() throws Exception {
        // No one is signed in yet: no roles, and testSysUniRes is false.
        assertThat(roleNames()).isEmpty();
        assertThat(accessManager.testSysUniRes(userContext, "ANY_RES", null)).isFalse();

        // A signed-in user with no roles gets the same answers as no user.
        signIn(new AuthUser20Impl());
        assertThat(roleNames()).isEmpty();
        assertThat(accessManager.testSysUniRes(userContext, "ANY_RES", null)).isFalse();
    }
}

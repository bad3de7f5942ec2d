/*
 * Base for the example's Spring Boot tests: one shared context with MockMvc, the JSON mapper and
 * the model service, plus per-test setup and cleanup. Before each test the user from USER is put
 * into the security context and ItemService's static record is cleared. After each test the
 * security context, the current logic session and any open action session are cleared, so state
 * left by one test does not reach the next.
 */
package cn.zalrabex.example;

import cn.zalrabex.example.support.ItemService;
import cn.zalrabex.runtime.adapter.service.SysRuntimeModelService;
import cn.zalrabex.util.security.AuthUser20Impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.dataentity.logic.DELogicSession;
import net.norrano.runtime.util.ActionSessionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * One context for all tests: the example app with the test profile (test service and model).
 * Each test runs signed in as USER and leaves no session behind.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
abstract class AppTestBase {

    /**
     * User-info JSON, also sent as the X-User header in web tests; it is read into AuthUser20Impl,
     * and ActionExecutionTest checks each value on the session's user context.
     */
    static final String USER = "{\"id\":\"u1\",\"username\":\"alice\",\"organization_id\":\"o1\",\"organization_number\":\"oc\","
            + "\"organization_name\":\"On\",\"department_id\":\"d1\",\"department_number\":\"dc\",\"department_name\":\"Dn\"}";

    @Autowired
    MockMvc mvc;

    @Autowired
    ObjectMapper json;

    @Autowired
    SysRuntimeModelService models;

    @BeforeEach
    void signIn() throws Exception {
        AuthUser20Impl user = json.readValue(USER, AuthUser20Impl.class);
        // Signs in with an empty authority list, with the user object as the principal.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, List.of()));
        // These static fields keep their values between tests in the same JVM, so they are reset
        // before each one.
        ItemService.call = null;
        ItemService.on = null;
        ItemService.session = null;
    }

    @AfterEach
    void cleanUp() {
        SecurityContextHolder.clearContext();
        DELogicSession.setCurrent(null);
        // Closes any action session a test left current, such as the ones some tests open by hand.
        ActionSessionManager.closeSession(false);
    }

    /**
     * Looks up an entity runtime of the test model by name, passing false as the second argument.
     */
    IDataEntityRuntime rt(String entity) {
        return models.getDataEntityRuntime(entity, false);
    }
}

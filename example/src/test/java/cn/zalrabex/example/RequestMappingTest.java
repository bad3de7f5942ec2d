/*
 * Checks the adapter's request-mapping handler mapping: mappings present at start-up can be
 * neither replaced nor unregistered, while mappings added later can be registered, served and
 * removed. The test object itself is the handler and probe is the handler method; mapping infos
 * are built with the same builder options as the live mapping.
 */
package cn.zalrabex.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.zalrabex.runtime.adapter.config.AdapterWebMvcRegistrations;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/** The adapter's handler mapping keeps the paths present at start-up. */
class RequestMappingTest extends AppTestBase {

    /**
     * Takes the bean named requestMappingHandlerMapping, and the first assertion checks that it is
     * the adapter's own subclass.
     */
    @Autowired
    @Qualifier("requestMappingHandlerMapping")
    RequestMappingHandlerMapping mapping;

    public ResponseEntity<String> probe() {
        return ResponseEntity.ok("probe");
    }

    /**
     * Uses the live mapping's builder configuration, so the infos built here compare equal to the
     * ones the mapping holds.
     */
    RequestMappingInfo info(String path, RequestMethod method) {
        return RequestMappingInfo.paths(path).methods(method).options(mapping.getBuilderConfiguration()).build();
    }

    @Test
    void startUpPathsStayWhileOtherPathsComeAndGo() throws Exception {
        assertInstanceOf(AdapterWebMvcRegistrations.CustomRequestMappingHandlerMapping.class, mapping);
        Method probe = getClass().getMethod("probe");
        // another handler at a start-up path, whatever its variable's name, is not registered
        RequestMappingInfo put = info("/customers/{x}", RequestMethod.PUT);
        mapping.registerMapping(put, this, probe);
        assertFalse(mapping.getHandlerMethods().containsKey(put));
        // Finds the start-up mapping of /customers/{id} by its path pattern.
        RequestMappingInfo boot = mapping.getHandlerMethods().keySet().stream()
                .filter(i -> i.getPatternsCondition().getPatterns().contains("/customers/{id}")).findFirst().get();
        mapping.unregisterMapping(boot);
        // Unregistering it has no effect; the info is still mapped.
        assertTrue(mapping.getHandlerMethods().containsKey(boot));

        RequestMappingInfo other = info("/probe/{n}", RequestMethod.GET);
        // A path that was not there at start-up registers normally and is served at once.
        mapping.registerMapping(other, this, probe);
        mvc.perform(get("/probe/1").header("X-User", USER)).andExpect(content().string("probe"));
        // a registration that fails reaches the caller (the other version's mapping)
        RequestMappingHandlerMapping util = new cn.zalrabex.util.adapter.config.AdapterWebMvcRegistrations().getRequestMappingHandlerMapping();
        util.registerMapping(other, this, probe);
        Method hashCode = Object.class.getMethod("hashCode");
        // Registering a different method under an info that is already mapped throws
        // IllegalStateException from this mapping.
        assertThrows(IllegalStateException.class, () -> util.registerMapping(other, this, hashCode));
        mapping.unregisterMapping(other);
        // Once unregistered, /probe/1 matches no handler and gives 404.
        mvc.perform(get("/probe/1").header("X-User", USER)).andExpect(status().isNotFound());
    }
}

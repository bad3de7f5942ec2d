/*
 * Goes through the whole web stack with MockMvc: SignInFilter reads X-User, the controller calls
 * CustomerService, and the read runs as an entity action. The test creates a customer, reads it
 * back by its generated id, checks the message of a failed read, and checks that a request without
 * the header is refused with 401.
 */
package cn.zalrabex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.http.MediaType;

/** The example app creates and reads a customer through the adapter. */
class ExampleAppTest extends AppTestBase {

    @Test
    void createsAndReadsCustomer() throws Exception {
        String body = mvc.perform(post("/customers").header("X-User", USER).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Acme\"}"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.name").value("Acme"))
                .andReturn().getResponse().getContentAsString();
        // The id comes from the create response, because CustomerService assigns a random UUID
        // when none is sent.
        String id = JsonPath.read(body, "$.id");
        mvc.perform(get("/customers/" + id).header("X-User", USER))
                .andExpect(status().isOk()).andExpect(jsonPath("$.id").value(id)).andExpect(jsonPath("$.name").value("Acme"));
        // the read runs through ExecutionCmd: an unknown id fails with the command's message
        Exception ex = assertThrows(Exception.class, () -> mvc.perform(get("/customers/none").header("X-User", USER)));
        // The exception thrown from perform is wrapped, so the message is read from its most
        // specific cause.
        assertEquals("执行实体行为[Get]发生异常，异常原因：客户[none]不存在", NestedExceptionUtils.getMostSpecificCause(ex).getMessage());
        // Without the X-User header, SignInFilter answers 401 before the controller runs.
        mvc.perform(get("/customers/" + id)).andExpect(status().isUnauthorized());
    }
}

/*
 * Calls ItemService through its Spring proxy and checks which calls run as runtime actions and
 * which pass straight through. Built-in and custom actions run inside an action session, on the
 * handler registered with ExecutionCmd, while batch, by-state and search calls run directly with
 * no session. In both cases a value marked __empty__ reaches the method as null, but only on the
 * action path is the field also listed as focus-null. ItemService's static fields show what ran,
 * on which object and in which session.
 */
package cn.zalrabex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import cn.zalrabex.example.support.Item;
import cn.zalrabex.example.support.ItemService;
import cn.zalrabex.util.command.ExecutionCmd;
import cn.zalrabex.util.domain.EntityBase;
import cn.zalrabex.util.filter.FilterBase;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;

/** Calls of the matched service run as actions of the entity's runtime. */
class InterceptionTest extends AppTestBase {

    @Autowired
    ItemService items;

    @Test
    void builtInActionsProceedIntoServiceInsideRuntime() {
        Item it = new Item("i1", "a");
        // The value carries the __empty__ marker followed by more text, and it still arrives as
        // null.
        it.state = "__empty__x";
        assertTrue(items.create(it));
        assertEquals("create", ItemService.call);
        assertNotNull(ItemService.session);
        // the marked value reached the method as null (set, not reset); the DTO's entity link is dropped
        assertNull(it.state);
        assertTrue(it.getFocusNull().contains("state"));
        assertTrue(it.getExtensionparams().isEmpty());
        // a logic action with no result answers the entity
        assertSame(it, items.calc(it));
        assertEquals("calculated", it.state);
    }

    @ParameterizedTest
    @CsvSource({"approve, a, approved", "get, stored, "}) // USERCUSTOM (CUSTOM), SELECTBYKEY (READ)
    void customActionsRunOnRegisteredHandler(String action, String name, String state) throws Exception {
        // A second, unproxied ItemService is registered for Item so the test can see that the
        // method ran on it and not on the bean.
        ItemService handler = new ItemService();
        ExecutionCmd.register("Item", handler);
        ItemService.ITEMS.put("i1", new Item("i1", "stored"));
        Item it = new Item("i1", "a");
        try {
            // Invoked by reflection so one test covers approve and get; the proxy bean is called,
            // but the registered handler runs the method.
            assertSame(it, ItemService.class.getMethod(action, Item.class).invoke(items, it));
        } finally {
            // Registers the bean again as Item's handler even when the call fails, so later tests
            // see the usual registration.
            items.register();
        }
        assertEquals(action, ItemService.call);
        assertSame(handler, ItemService.on);
        assertNotNull(ItemService.session);
        // For approve the name stays a and the state becomes approved; for get the name is read
        // from ITEMS as stored and the state stays null, from the empty CSV cell.
        assertEquals(name, it.name);
        assertEquals(state, it.state);
    }

    /**
     * Each case gives the method name that ItemService should note and a call on the proxy that
     * passes the Item.
     */
    static Stream<Arguments> directCalls() {
        return Stream.of(
                arguments("createBatch", (BiConsumer<ItemService, Item>) (s, it) -> s.createBatch(List.of(it))),
                arguments("removeByState", (BiConsumer<ItemService, Item>) ItemService::removeByState),
                arguments("saveByState", (BiConsumer<ItemService, Item>) (s, it) -> s.saveByState(it, "x")),
                // an entity after a search context is not seen
                arguments("search", (BiConsumer<ItemService, Item>) (s, it) -> s.search(new FilterBase(), it)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("directCalls")
    void otherCallsProceedDirectlyAfterEmptyValuesReset(String method, BiConsumer<ItemService, Item> call) {
        // The name carries the marker, so each case also checks that the value is reset to null.
        Item it = new Item("i1", "__empty__");
        call.accept(items, it);
        assertEquals(method, ItemService.call);
        // No session was current, which shows these calls did not run as actions.
        assertNull(ItemService.session);
        assertNull(it.name);
        assertFalse(it.getFocusNull().contains("name"));
    }

    @Test
    void batchOfPlainIdsProceedsDirectly() {
        // A list of plain String ids, with no entities in it, is passed straight through.
        items.removeBatch(List.of("i1", "i2"));
        assertEquals("removeBatch", ItemService.call);
    }

    @Test
    void entityWithoutRuntimeFails() {
        // A bare EntityBase has no runtime in the model, so the call fails before touch is
        // reached.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> items.touch(new EntityBase()));
        assertEquals("获取实体[EntityBase]运行时对象失败", ex.getMessage());
        assertNull(ItemService.call);
    }
}

/*
 * Runs data sets, data queries, key checks and SQL through SysRuntimeAdapterService against entity
 * runtimes of the test model, with ItemService as the handler of Item. In the cases shown, a data
 * set is answered by a search method that returns a page, a data query by a list method, a key
 * check by checkKey, and SQL by execute on the entity of the current logic session. The last test
 * uses Customer, whose handler has none of these methods, to check the error messages.
 */
package cn.zalrabex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.zalrabex.example.support.Item;
import cn.zalrabex.example.support.ItemService;
import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;

import java.util.List;
import java.util.Map;

import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.dataentity.logic.DELogicSession;
import net.norrano.central.util.IEntityDTO;
import net.norrano.central.util.SearchContextDTO;
import net.norrano.model.dataentity.ds.IPSDEDataQuery;
import net.norrano.model.dataentity.ds.IPSDEDataSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/** Data sets, data queries, key checks and SQL run on the host's handler. */
class DataAccessTest extends AppTestBase {

    /**
     * A data set with only a name and a code name; the failure test shows that code name Default
     * selects searchDefault, while the name appears in the message.
     */
    static final IPSDEDataSet DATASET = new IPSDEDataSet() {
        public String getName() { return "默认数据集"; }
        public String getCodeName() { return "Default"; }
    };

    @Autowired
    SysRuntimeAdapterService svc;

    @Test
    void dataSetAnswersPageOfDtos() throws Throwable {
        SearchContextDTO ctx = new SearchContextDTO();
        ctx.set("name", "a");
        // Page index 1 and size 2 go into the search context; searchDefault rebuilds its
        // PageRequest from the filter's page and size, so the returned page has this same
        // pageable.
        ctx.setPageable(PageRequest.of(1, 2));
        Page<?> page = svc.fetchDataSetReal(rt("Item"), DATASET, ctx);
        assertEquals("a", ((IEntityDTO) page.getContent().get(0)).get("name"));
        assertEquals(PageRequest.of(1, 2), page.getPageable());
        // 9 is the fixed total that searchDefault passes to PageImpl, whatever the content.
        assertEquals(9, page.getTotalElements());
        // no content: the total is still kept
        page = svc.fetchDataSetReal(rt("Item"), DATASET, new SearchContextDTO());
        assertTrue(page.getContent().isEmpty());
        assertEquals(9, page.getTotalElements());
    }

    @ParameterizedTest
    @CsvSource({"View, listDefault", "Mine, listMine"})
    void dataQueryRunsListAction(String query, String action) throws Throwable {
        // The lambda supplies the query's name; View runs listDefault and Mine runs listMine, each
        // of which returns one row named after itself.
        List<?> rows = svc.fetchDataSetReal(rt("Item"), (IPSDEDataQuery) () -> query, new SearchContextDTO());
        assertEquals(action, ((IEntityDTO) rows.get(0)).get("name"));
    }

    @Test
    void checkKeySetsKeyOnKeyFieldCodeName() throws Throwable {
        ItemService.ITEMS.put("k1", new Item("k1", "a"));
        // The key k1 reaches checkKey as the entity's id field; k1 is in ITEMS, so the answer is
        // 1.
        assertEquals(1, svc.checkKeyReal(rt("Item"), "k1"));
    }

    @Test
    void sqlRunsOnEntityOfLogicSessionOnly() throws Throwable {
        // No logic session is current, so no entity runtime is found and the SQL fails before any
        // handler is called.
        assertFails("执行sql[delete]发生异常，未能获取实体运行时对象", () -> svc.executeSQLReal("delete", Map.of()));
        IDataEntityRuntime item = rt("Item");
        // The logic session is built from a supplier of the Item runtime, so the SQL runs on
        // ItemService.execute.
        DELogicSession.setCurrent(new DELogicSession(() -> item));
        assertEquals(1, svc.executeSQLReal("delete", Map.of("id", 1)));
        // execute notes the SQL text followed by the params map's string, so delete and {id=1}
        // give delete{id=1}.
        assertEquals("delete{id=1}", ItemService.call);
    }

    @Test
    void failuresCarryTheCommandsMessage() {
        IDataEntityRuntime customer = rt("Customer"); // its handler has none of these methods
        String cause = "发生异常，异常原因：实体[Customer]处理对象无行为";
        // Each message holds the action name in brackets, the shared cause and the missing handler
        // method; for the data set the bracketed name is the set's name, not its code name.
        assertFails("执行实体行为[默认数据集]" + cause + "[searchDefault]", () -> svc.fetchDataSetReal(customer, DATASET, new SearchContextDTO()));
        assertFails("执行实体行为[listDefault]" + cause + "[listDefault]",
                () -> svc.fetchDataSetReal(customer, (IPSDEDataQuery) () -> "View", new SearchContextDTO()));
        assertFails("执行实体行为[checkkey]" + cause + "[checkkey]", () -> svc.checkKeyReal(customer, "c1"));
        // The Note runtime has no key field, and that produces a message of its own.
        assertFails("未找到实体[NOTE]主键属性", () -> svc.checkKeyReal(rt("Note"), "n1"));
        DELogicSession.setCurrent(new DELogicSession(() -> customer));
        assertFails("执行sql[delete]" + cause + "[execute]", () -> svc.executeSQLReal("delete", Map.of()));
    }

    /**
     * Asserts that the call throws a RuntimeException whose message is exactly the given text.
     */
    static void assertFails(String message, Executable call) {
        assertEquals(message, assertThrows(RuntimeException.class, call).getMessage());
    }
}

/*
 * Test service for Item, registered with ExecutionCmd as Item's handler once the bean is built.
 * Its methods cover actions, batch and direct calls, data sets, queries, key checks and SQL; the
 * action and direct-call methods record themselves through note into static fields that tests read
 * and AppTestBase clears. ITEMS is an in-memory store that tests fill and that get and checkKey
 * read.
 */
package cn.zalrabex.example.support;

import cn.zalrabex.util.command.ExecutionCmd;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.filter.FilterBase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import net.norrano.runtime.util.ActionSession;
import net.norrano.runtime.util.ActionSessionManager;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

/**
 * Test host service, matched by the test pointcut and registered for Item. Each real call notes
 * its method, the object it ran on and the action session open at the time.
 */
@Service
public class ItemService {

    /**
     * Static, so the bean and any handler created in a test share the same entries; tests add
     * entries, and nothing here removes them.
     */
    public static final Map<String, Item> ITEMS = new ConcurrentHashMap<>();
    /**
     * Static, so the record can be read whichever instance ran; each noted call overwrites these
     * fields.
     */
    public static String call;
    public static Object on;
    public static ActionSession session;
    public static String sessionId;

    @PostConstruct
    public void register() {
        ExecutionCmd.register("Item", this);
    }

    /**
     * on tells the bean apart from a handler registered by a test, and a null session means the
     * call did not run inside an action.
     */
    private void note(String method) {
        call = method;
        on = this;
        session = ActionSessionManager.getCurrentSession();
        sessionId = session == null ? null : session.getSessionId();
    }

    public boolean create(Item et) { note("create"); return true; }

    public Item approve(Item et) { note("approve"); et.state = "approved"; return et; }

    public Item get(Item et) { note("get"); et.name = ITEMS.get(et.id).name; return et; }

    /**
     * Returns null; the state change on the argument is its only output.
     */
    public Item calc(Item et) { note("calc"); et.state = "calculated"; return null; }

    public void touch(IEntity et) { note("touch"); et.set("touched", et.get("name")); }

    public void createBatch(List<Item> list) { note("createBatch"); }

    public void removeByState(Item et) { note("removeByState"); }

    public void removeBatch(List<String> ids) { note("removeBatch"); }

    public void saveByState(Item et, String state) { note("saveByState"); }

    public void search(FilterBase filter, Item et) { note("search"); }

    public Page<Item> searchDefault(FilterBase f) {
        // Gives one item named after the filter's name, or none when no name is set; the total is
        // fixed at 9, and the pageable is rebuilt from the filter's page and size.
        List<Item> content = f.get("name") == null ? List.of() : List.of(new Item(null, (String) f.get("name")));
        return new PageImpl<>(content, PageRequest.of(f.getPage(), f.getSize()), 9);
    }

    public List<Item> listDefault(FilterBase f) { return List.of(new Item(null, "listDefault")); }

    public List<Item> listMine(FilterBase f) { return List.of(new Item(null, "listMine")); }

    /**
     * Reads the key from the entity's id field as a String: 1 when it is in ITEMS, otherwise 0.
     */
    public int checkKey(IEntity et) { return ITEMS.containsKey(String.valueOf(et.get("id"))) ? 1 : 0; }

    /**
     * Notes the SQL text joined with the params map's string, so delete and {id=1} give
     * delete{id=1}; the answer is always 1.
     */
    public int execute(String sql, Map<String, Object> params) { note(sql + params); return 1; }
}

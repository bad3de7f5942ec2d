/*
 * Drives SysRuntimeAdapterService directly with entity runtimes from the test model, checking how
 * an action session is opened, reused and closed around the handler call, and how results and DTOs
 * are mapped back. executeAction takes the entity wrapped in an EntityDTO, while executeActionReal
 * takes either an entity or a DTO. ItemService records the method, handler and session of each
 * call, and the assertions read that record afterwards; AppTestBase signs in and clears the record
 * before each test.
 */
package cn.zalrabex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.zalrabex.example.domain.Customer;
import cn.zalrabex.example.support.Item;
import cn.zalrabex.example.support.ItemService;
import cn.zalrabex.runtime.adapter.security.DefaultUserContextRuntime;
import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.util.domain.IEntity;

import java.util.Arrays;
import java.util.List;

import net.norrano.central.cloud.core.dataentity.DataEntityRuntime;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.util.EntityDTO;
import net.norrano.central.util.IEntityDTO;
import net.norrano.runtime.util.ActionSession;
import net.norrano.runtime.util.ActionSessionManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;

/** DefaultSysRuntimeAdapterService runs actions in action sessions, on the host's handler. */
class ActionExecutionTest extends AppTestBase {

    @Autowired
    SysRuntimeAdapterService svc;

    /**
     * Looks up the runtime and its action by name, then passes the entity, wrapped in a DTO, as
     * the only argument; the last argument is null.
     */
    Object execute(String entity, String action, IEntity arg) throws Throwable {
        IDataEntityRuntime rt = rt(entity);
        return svc.executeAction(rt, rt.getPSDEAction(action), new Object[]{dto(arg)}, null);
    }

    /**
     * Stores the entity object itself under srfdataentity instead of copying its fields into the
     * DTO.
     */
    static EntityDTO dto(IEntity entity) {
        EntityDTO dto = new EntityDTO();
        dto.set("srfdataentity", entity);
        return dto;
    }

    /**
     * The id none is never put into CustomerService's map, so Get on this customer always throws.
     */
    static Customer missingCustomer() {
        Customer customer = new Customer();
        customer.setId("none");
        return customer;
    }

    @Test
    void actionRunsInSessionOfSignedInUserThenClosesIt() throws Throwable {
        // Create ends in ItemService.create; the session noted there is named after the entity and
        // the action.
        execute("Item", "Create", new Item("i1", "a"));
        assertEquals("create", ItemService.call);
        assertEquals("ITEM-新建", ItemService.session.getName());
        DefaultUserContextRuntime user = (DefaultUserContextRuntime) ItemService.session.getUserContext();
        // Each user-context field matches AppTestBase.USER: id u1, username alice, organization
        // o1/oc/On, department d1/dc/Dn.
        assertEquals(List.of("u1", "alice", "o1", "oc", "On", "d1", "dc", "Dn"), Arrays.asList(user.getUserid(), user.getUsername(),
                user.getOrgid(), user.getOrgcode(), user.getOrgname(), user.getDeptid(), user.getDeptcode(), user.getDeptname()));
        // This call opened the session itself, so none is left current after it returns.
        assertNull(ActionSessionManager.getCurrentSession());
        // a runtime that is no adapter runtime runs nothing
        ItemService.call = null;
        // A plain DataEntityRuntime that does not come from the model service gives null and never
        // reaches ItemService.
        assertNull(svc.executeAction(new DataEntityRuntime(), null, new Object[]{dto(new Item("i1", "a"))}, null));
        assertNull(ItemService.call);
    }

    @Test
    void nestedActionReusesOpenSessionAndLeavesItOpen() throws Throwable {
        // Opens a session before the action, so the action finds one already current.
        ActionSession outer = ActionSessionManager.openSession();
        String id = outer.getSessionId();
        execute("Item", "Create", new Item("i1", "a"));
        assertSame(outer, ItemService.session);
        // The noted id is read while the action runs; once it returns, the outer session shows its
        // own id again, as the next assertions check.
        assertNotEquals(id, ItemService.sessionId); // an own id while the action runs
        assertSame(outer, ActionSessionManager.getCurrentSession());
        assertEquals(id, outer.getSessionId());
        // The nested call does not fill in the user context of a session it did not open.
        assertNull(outer.getUserContext());
    }

    @Test
    void failureIsRethrownAndOnlyTheOpenerClosesTheSession() {
        // The handler's exception comes back as a RuntimeException whose message wraps the action
        // name Get and the handler's own message.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> execute("Customer", "Get", missingCustomer()));
        assertEquals("执行实体行为[Get]发生异常，异常原因：客户[none]不存在", ex.getMessage());
        assertNull(ActionSessionManager.getCurrentSession());
        // With a session opened by the test, a failing action leaves that session current.
        ActionSession outer = ActionSessionManager.openSession();
        assertThrows(RuntimeException.class, () -> execute("Customer", "Get", missingCustomer()));
        assertSame(outer, ActionSessionManager.getCurrentSession());
        // without a signed-in user no session is opened
        ActionSessionManager.closeSession(false);
        SecurityContextHolder.clearContext();
        // With no authentication the call fails with NullPointerException, and no session is left
        // current.
        assertThrows(NullPointerException.class, () -> execute("Item", "Create", new Item("i1", "a")));
        assertNull(ActionSessionManager.getCurrentSession());
    }

    @Test
    void executeActionRealWithEntityAnswersDtoOfEntityResult() throws Throwable {
        IDataEntityRuntime rt = rt("Item");
        ItemService.ITEMS.put("i1", new Item("i1", "stored"));
        // Get returns the entity, which comes back as a DTO; its name field holds the stored name
        // read from ITEMS.
        IEntityDTO dto = (IEntityDTO) svc.executeActionReal(rt, rt.getPSDEAction("Get"), new Item("i1", null));
        assertEquals("stored", dto.get("name"));
        // other results as they are
        assertEquals(true, svc.executeActionReal(rt, rt.getPSDEAction("Create"), new Item("i2", "b")));
    }

    @Test
    void executeActionRealWithDtoCopiesInAndBack() throws Throwable {
        IDataEntityRuntime rt = rt("Item");
        Item it = new Item("i1", "a");
        EntityDTO dto = dto(it);
        dto.set("name", "b");
        // With a DTO argument the same DTO instance is returned: name b reaches the Item before
        // Approve runs, and the state that Approve sets is copied back into the DTO.
        assertSame(dto, svc.executeActionReal(rt, rt.getPSDEAction("Approve"), dto));
        assertEquals("b", it.name);
        assertEquals("approved", dto.get("state"));
        // without an entity a new EntityBase carries the values
        EntityDTO bare = new EntityDTO();
        bare.set("name", "c");
        // ItemService.touch copies name into touched, and that value appears in bare, so values
        // come back from the entity built for the call.
        svc.executeActionReal(rt, rt.getPSDEAction("Touch"), bare);
        assertEquals("c", bare.get("touched"));
    }
}

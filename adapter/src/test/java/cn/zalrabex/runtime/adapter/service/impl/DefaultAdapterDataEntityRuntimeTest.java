/*
 * Tests whether DefaultAdapterDataEntityRuntime runs an action or key check itself or sends it to
 * SysRuntimeAdapterService, and how it reads fields from a DTO. The runtime helper builds an
 * entity model with a chosen storage mode, virtual flag, virtual mode and maps. It initialises the
 * runtime with no system runtime and sets the mock service on the field directly. Calls that are
 * sent on return the mock's "done" and 1. Calls kept in the runtime give null and 0 here and leave
 * the mock untouched. One test instead loads the model file inside a Spring context, so that the
 * runtime must find the service through that context.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import static org.assertj.core.api.Assertions.*;
import static org.mockito.Mockito.*;

import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.util.security.SpringContextHolder;

import java.util.ArrayList;

import net.norrano.central.util.EntityDTO;
import net.norrano.model.PSSystem;
import net.norrano.runtime.util.ActionSessionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** Routing to the runtime (in the stand-in: null, key state 0) or the adapter service; field reads. */
class DefaultAdapterDataEntityRuntimeTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh mock already stubbed
     * by the constructor.
     */
    SysRuntimeAdapterService adapterService = mock(SysRuntimeAdapterService.class);
    EntityDTO dto = new EntityDTO();

    DefaultAdapterDataEntityRuntimeTest() throws Throwable {
        when(adapterService.executeActionReal(any(), any(), any())).thenReturn("done");
        when(adapterService.checkKeyReal(any(), any())).thenReturn(1);
    }

    DefaultAdapterDataEntityRuntime runtime(int storageMode, boolean virtual, int virtualMode, boolean maps) {
        PSSystem.PSDataEntity entity = new PSSystem.PSDataEntity();
        entity.storageMode = storageMode;
        entity.virtual = virtual;
        entity.virtualMode = virtualMode;
        // When maps is true the entity gets an empty list, not null; the second parameter row
        // shows that even an empty list keeps storage mode 0 in the runtime.
        entity.maps = maps ? new ArrayList<>() : null;
        DefaultAdapterDataEntityRuntime runtime = new DefaultAdapterDataEntityRuntime();
        // The system runtime argument is null and the service is set only after init, so init must
        // not need either of them.
        runtime.init(null, entity);
        runtime.sysRuntimeAdapterService = adapterService;
        return runtime;
    }

    static PSSystem.PSDEAction action(String actionType, String actionMode) {
        PSSystem.PSDEAction action = new PSSystem.PSDEAction();
        action.name = "Act";
        action.actionType = actionType;
        action.actionMode = actionMode;
        return action;
    }

    // A model entity's runtime hands the DTO to the adapter service of the context.
    @Test
    void actionOfModelEntityRunsOnTheAdapterServiceOfTheContext() {
        // The runtime loaded from the model file has no service set on its field, so the mock can
        // only be reached through the context that SpringContextHolder exposes.
        new ApplicationContextRunner()
                .withBean(SpringContextHolder.class)
                .withBean(SysRuntimeAdapterService.class, () -> adapterService)
                .run(context -> {
                    DefaultAdapterDataEntityRuntime customer = (DefaultAdapterDataEntityRuntime) AdapterTestModel.systemRuntime().getDataEntityRuntime("Customer", false);

                    // The action runs inside an action session, and finally closes it even when
                    // the assertion fails.
                    ActionSessionManager.openSession();
                    try {
                        assertThat(customer.onExecuteAction("Create", customer.getPSDEAction("Create"), new Object[]{dto}, null)).isEqualTo("done");
                    } finally {
                        ActionSessionManager.closeSession(false);
                    }
                    // same() checks that the DTO instance itself is passed to the service, not a
                    // copy of it.
                    verify(adapterService).executeActionReal(same(customer), same(customer.getPSDEAction("Create")), same(dto));
                });
    }

    // Rows: storage mode, virtual, virtual mode, maps, to the runtime. A BUILTIN action (given the first
    // argument only) and checkKeyState go the same way.
    @ParameterizedTest
    @CsvSource({
            "4, false, 0, false, true",
            "0, false, 0, true,  true",
            "0, true,  3, false, true",
            "1, false, 0, false, false",
            "1, false, 0, true,  false",
            "1, true,  3, false, false",
            "0, true,  1, false, false"})
    void entityKindRoutesActionsAndKeyChecks(int storageMode, boolean virtual, int virtualMode, boolean maps, boolean toRuntime) throws Throwable {
        // Per the rows, storage mode 4, or mode 0 with maps, or a virtual entity in virtual mode 3
        // stays in the runtime. Storage mode 1 is sent on whatever the maps or virtual flags are,
        // and so is a mode 0 virtual entity in virtual mode 1.
        DefaultAdapterDataEntityRuntime runtime = runtime(storageMode, virtual, virtualMode, maps);
        PSSystem.PSDEAction builtin = action("BUILTIN", null);

        // The second argument, "second", is dropped: the adapter service receives only the DTO, as
        // checked below.
        Object result = runtime.onExecuteActionReal("Act", builtin, new Object[]{dto, "second"}, null);
        int keyState = runtime.checkKeyState("k1");

        if (toRuntime) {
            // null and 0 are what the runtime's own path returns in this setup, with no system
            // runtime behind it.
            assertThat(result).isNull();
            assertThat(keyState).isZero();
            verifyNoInteractions(adapterService);
        } else {
            assertThat(result).isEqualTo("done");
            assertThat(keyState).isEqualTo(1);
            verify(adapterService).executeActionReal(runtime, builtin, dto);
            verify(adapterService).checkKeyReal(runtime, "k1");
        }
    }

    // Without arguments the adapter service gets null.
    @ParameterizedTest
    @CsvSource({
            "BUILTIN,     , false",
            "USERCUSTOM,  , true",
            "USERCUSTOM,  CUSTOM, false",
            "SELECTBYKEY, , true",
            "SELECTBYKEY, READ, false",
            "DELOGIC,     , true"})
    void actionTypeAndModeRouteTheAction(String actionType, String actionMode, boolean toRuntime) throws Throwable {
        // Storage mode 1 alone sends a BUILTIN action on, so each row here varies only the action
        // type and mode. The rows send on BUILTIN without a mode, USERCUSTOM with CUSTOM and
        // SELECTBYKEY with READ, and keep the rest.
        DefaultAdapterDataEntityRuntime runtime = runtime(1, false, 0, false);

        runtime.onExecuteActionReal("Act", action(actionType, actionMode), null, null);

        // times(0) checks that the rows kept in the runtime never reach the service; isNull()
        // checks that a null argument array becomes a null DTO.
        verify(adapterService, times(toRuntime ? 0 : 1)).executeActionReal(same(runtime), any(), isNull());
    }

    @Test
    void fieldReadsFallBackToTheCamelCaseName() {
        // The model name is CUSTOMER_NAME; the value under customer_name is read first, and
        // customerName only when that one is null or missing.
        DefaultAdapterDataEntityRuntime runtime = runtime(1, false, 0, false);
        PSSystem.PSDEField customerName = new PSSystem.PSDEField();
        customerName.name = "CUSTOMER_NAME";

        // Neither key exists yet, so the read is null and contains is false.
        assertThat(runtime.getFieldValue(dto, customerName)).isNull();
        assertThat(runtime.containsFieldValue(dto, customerName)).isFalse();

        dto.set("customerName", "By camel case");
        // Only the camel-case key is set, and it is enough for both the read and contains.
        assertThat(runtime.getFieldValue(dto, customerName)).isEqualTo("By camel case");
        assertThat(runtime.containsFieldValue(dto, customerName)).isTrue();

        dto.set("customer_name", "By field name");
        // Both keys are set and the lower-case field name wins.
        assertThat(runtime.getFieldValue(dto, customerName)).isEqualTo("By field name");

        dto.set("customer_name", null);
        // The field-name key now holds null, so the read falls back to the camel-case value rather
        // than returning null.
        assertThat(runtime.getFieldValue(dto, customerName)).isEqualTo("By camel case");
    }
}

/*
 * Runs DefaultSysRuntimeModelService against the system runtime built from the test model. The
 * runtime is set through setSystemRuntime, so no service hub is involved. The underscore mapping
 * flag is a private field, written by reflection in the cases that depend on it. customerOrder is
 * looked up by its model name and serves both as the expected entity and as the target for action
 * lookups.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import static org.assertj.core.api.Assertions.*;

import net.norrano.central.dataentity.IDataEntityRuntime;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** Entity runtime and action lookups, underscore fallback, errors outside try mode. */
class DefaultSysRuntimeModelServiceTest {

    DefaultAdapterSystemRuntime systemRuntime = AdapterTestModel.systemRuntime();
    DefaultSysRuntimeModelService service = new DefaultSysRuntimeModelService();
    /**
     * Field initialisers run in order, so systemRuntime exists before this lookup; false makes a
     * missing entity fail construction of the test.
     */
    IDataEntityRuntime customerOrder = systemRuntime.getDataEntityRuntime("customer_order", false);

    DefaultSysRuntimeModelServiceTest() {
        service.setSystemRuntime(systemRuntime);
    }

    void mapUnderscore2camelCase(boolean on) {
        // The field is written by name, so renaming it in the service breaks this at run time, not
        // at compile time.
        ReflectionTestUtils.setField(service, "mapUnderscore2camelCase", on);
    }

    // Entity by the entity class's simple name, action by the method name.
    @Test
    void findsEntityRuntimeAndActionOfTheModel() {
        IDataEntityRuntime customer = service.getDataEntityRuntime("Customer", false);

        assertThat(customer.getName()).isEqualTo("CUSTOMER");
        assertThat(service.getPSDEAction(customer, "get", false).getActionMode()).isEqualTo("READ");
    }

    @Test
    void underscoredNamesAreTriedOnlyWhenMappingIsOn() {
        mapUnderscore2camelCase(false);
        // With mapping off, CustomerOrder does not find customer_order, and createOrder does not
        // find create_order.
        assertThat(service.getDataEntityRuntime("CustomerOrder", true)).isNull();
        assertThat(service.getPSDEAction(customerOrder, "createOrder", true)).isNull();

        mapUnderscore2camelCase(true);
        // With mapping on, the second lookup uses the underscore forms, customer_order and
        // create_order, and returns the same instances as the model names.
        assertThat(service.getDataEntityRuntime("CustomerOrder", false)).isSameAs(customerOrder);
        assertThat(service.getPSDEAction(customerOrder, "createOrder", false).getName()).isEqualTo("create_order");
    }

    @Test
    void missingEntityOrActionIsNullInTryModeAndAnErrorOutsideIt() {
        mapUnderscore2camelCase(true);

        // Mapping is on but both names still miss: try mode gives null, and otherwise the expected
        // message names the entity, or the entity's model name plus the action.
        assertThat(service.getDataEntityRuntime("NoSuchEntity", true)).isNull();
        assertThatThrownBy(() -> service.getDataEntityRuntime("NoSuchEntity", false))
                .hasMessage("获取实体[NoSuchEntity]运行时对象失败");
        assertThat(service.getPSDEAction(customerOrder, "remove", true)).isNull();
        assertThatThrownBy(() -> service.getPSDEAction(customerOrder, "remove", false))
                .hasMessage("获取实体[customer_order]行为[remove]对象失败");
    }
}

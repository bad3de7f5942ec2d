/*
 * Checks that DefaultAdapterSystemRuntime creates adapter data entity and DB scheme runtimes, and
 * builds module runtimes from each module's util type. OutputCaptureExtension captures the log so
 * that the first test can find the error logged for a util type that names no loadable class.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import static org.assertj.core.api.Assertions.*;

import net.norrano.central.system.ISystemModuleRuntime;
import net.norrano.central.system.ISystemModuleUtilRuntime;
import net.norrano.model.PSSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** Adapter entity and DB scheme runtimes; module runtimes from the util type. */
@ExtendWith(OutputCaptureExtension.class)
class DefaultAdapterSystemRuntimeTest {

    /**
     * The class implements both the util and module runtime interfaces, so the class named as util
     * type also serves as the module runtime.
     */
    public static class ReportModuleRuntime implements ISystemModuleUtilRuntime, ISystemModuleRuntime {
    }

    // The runtime initialised from the model file.
    @Test
    void runtimeFromTheModelUsesAdapterRuntimesAndLogsTheUnknownUtilType(CapturedOutput output) {
        DefaultAdapterSystemRuntime systemRuntime = AdapterTestModel.systemRuntime();

        // isExactlyInstanceOf rejects subclasses, so the runtime must create these exact adapter
        // types.
        assertThat(systemRuntime.getDataEntityRuntime("CUSTOMER", false)).isExactlyInstanceOf(DefaultAdapterDataEntityRuntime.class);
        assertThat(systemRuntime.getSysDBSchemeRuntime()).isExactlyInstanceOf(DefaultAdapterDBSchemeRuntime.class);
        // The model file's util type no.such.ReportModuleUtil cannot be loaded. That module gets
        // no runtime and the failure is logged at ERROR rather than thrown, which is why
        // initialisation still completes.
        assertThat(systemRuntime.getSystemModuleRuntimes()).isEmpty();
        assertThat(output.getAll().lines().filter(line -> line.contains("无法指定类型[no.such.ReportModuleUtil]系统模块功能运行时")))
                .isNotEmpty().allMatch(line -> line.contains("ERROR"));
    }

    @Test
    void utilTypeOfAModuleRuntimeClassGivesItsRuntime() {
        PSSystem.PSSystemModule module = new PSSystem.PSSystemModule();
        module.name = "Reports";
        // getName gives the binary name of the nested class (Outer$Inner), the form a class can be
        // loaded by.
        module.utilType = ReportModuleRuntime.class.getName();
        PSSystem psSystem = new PSSystem();
        psSystem.modules.add(module);
        DefaultAdapterSystemRuntime systemRuntime = new DefaultAdapterSystemRuntime();

        systemRuntime.init(psSystem);

        // Module runtimes are keyed by module name.
        assertThat(systemRuntime.getSystemModuleRuntimes()).containsOnlyKeys("Reports")
                .extractingByKey("Reports").isInstanceOf(ReportModuleRuntime.class);
    }
}

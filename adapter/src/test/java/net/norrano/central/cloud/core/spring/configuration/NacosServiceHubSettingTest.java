/*
 * Checks in a bare application context that NacosServiceHubSetting, bound as a properties bean,
 * loads the system model named by ibiz.servicehub.system-model during start-up, and that the
 * boot-service-hub switch stops that load. Each test starts from the shared runner, adds its own
 * beans and property values, and makes its assertions inside the started context.
 */
package net.norrano.central.cloud.core.spring.configuration;

import static org.assertj.core.api.Assertions.*;

import cn.zalrabex.runtime.adapter.service.impl.AdapterTestModel;
import cn.zalrabex.runtime.adapter.service.impl.DefaultAdapterDataEntityRuntime;
import cn.zalrabex.runtime.adapter.service.impl.DefaultAdapterSystemRuntime;
import cn.zalrabex.runtime.adapter.service.impl.DefaultSysRuntimeModelService;

import net.norrano.central.cloud.core.spring.rt.ServiceHub;

import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** NacosServiceHubSetting loads at start-up unless ibiz.runtime.config.enableBootServiceHub is true. */
class NacosServiceHubSettingTest {

    /**
     * Exists only so the runner registers NacosServiceHubSetting as a configuration-properties
     * bean; it declares no beans of its own.
     */
    @EnableConfigurationProperties(NacosServiceHubSetting.class)
    static class HubSettingConfig {
    }

    /**
     * ApplicationContextRunner is immutable: each with... call returns a new runner, so beans and
     * properties added in one test never reach the other.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(HubSettingConfig.class);

    // The hub builds the adapter runtime from the model loaded at start-up.
    @Test
    void hubBuildsTheAdapterRuntimeFromTheModelLoadedAtStartUp() {
        // ServiceHub and DefaultSysRuntimeModelService are added so the loaded model is turned
        // into entity runtimes; the system-runtime property gives the runtime class by its full
        // class name.
        runner.withBean(ServiceHub.class)
                .withBean(DefaultSysRuntimeModelService.class)
                .withPropertyValues("ibiz.servicehub.system-model=" + AdapterTestModel.LOCATION,
                        "ibiz.servicehub.system-runtime=" + DefaultAdapterSystemRuntime.class.getName())
                .run(context -> {
                    assertThat(context.getBean(NacosServiceHubSetting.class).isLoaded()).isTrue();
                    // Customer from the test model must come back as the adapter's data-entity
                    // runtime, which shows the runtime class named in the properties was used.
                    assertThat(context.getBean(DefaultSysRuntimeModelService.class).getDataEntityRuntime("Customer", false))
                            .isInstanceOf(DefaultAdapterDataEntityRuntime.class);
                });
    }

    @Test
    void notLoadedAtStartUpWhenBootServiceHubIsOnSoAMissingModelDoesNotFailIt() {
        // The model path points at a file that is not there, yet the context still starts and
        // isLoaded stays false because the switch skips the start-up load.
        runner.withPropertyValues("ibiz.servicehub.system-model=classpath:model/missing.json",
                        "ibiz.runtime.config.enableBootServiceHub=true")
                .run(context -> assertThat(context.getBean(NacosServiceHubSetting.class).isLoaded()).isFalse());
    }
}

/*
 * Checks that DynamicPointcutAdvisorConfig, together with SysRuntimeAdapterAspect, wraps beans
 * matched by the ibiz.runtime.pointcut expression so that their calls go to the model and adapter
 * services, here both mocks. A shared runner registers the config, the aspect and the two mocks.
 * Each test adds what it needs before running: auto-proxy configuration, the target bean and the
 * property. The first test stubs the entity lookup, the action lookup and the adapter call, then
 * calls the proxied bean. The second test runs with none of these and inspects the start-up
 * failure.
 */
package cn.zalrabex.runtime.adapter.config;

import static org.assertj.core.api.Assertions.*;
import static org.mockito.Mockito.*;

import cn.zalrabex.runtime.adapter.aspect.SysRuntimeAdapterAspect;
import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.runtime.adapter.service.SysRuntimeModelService;
import cn.zalrabex.runtime.adapter.service.impl.AdapterTestModel.TestOrder;
import cn.zalrabex.runtime.adapter.service.impl.DefaultAdapterDataEntityRuntime;

import net.norrano.model.PSSystem;

import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** DynamicPointcutAdvisorConfig binds the aspect to ibiz.runtime.pointcut; start-up fails without it. */
class DynamicPointcutAdvisorConfigTest {

    /**
     * Matches any method of the nested OrderService with any arguments; it reaches the context
     * only through withPropertyValues in the first test.
     */
    static final String POINTCUT = "execution(* cn.zalrabex.runtime.adapter.config.DynamicPointcutAdvisorConfigTest.OrderService.*(..))";

    /** A host-app service that the pointcut matches. */
    public static class OrderService {
        /**
         * The assertion in the first test expects the stubbed adapter result instead of this
         * string, which shows the aspect replaced the call rather than passing it on.
         */
        public String create(TestOrder order) {
            return "created by the service";
        }
    }

    /**
     * The mocks are fields that the bean suppliers return, so stubs added inside run act on the
     * same objects the aspect receives from the context.
     */
    final SysRuntimeAdapterService adapterService = mock(SysRuntimeAdapterService.class);
    final SysRuntimeModelService modelService = mock(SysRuntimeModelService.class);

    /**
     * ApplicationContextRunner is immutable and each with... call returns a new runner, so each
     * test extends this base without changing it for the other.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(DynamicPointcutAdvisorConfig.class, SysRuntimeAdapterAspect.class)
            .withBean(SysRuntimeAdapterService.class, () -> adapterService)
            .withBean(SysRuntimeModelService.class, () -> modelService);

    // With auto-proxying on, a matched call with an entity reaches the adapter service.
    @Test
    void matchedServiceCallWithEntityRunsThroughTheAspect() {
        runner.withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class))
                .withBean(OrderService.class)
                .withPropertyValues("ibiz.runtime.pointcut=" + POINTCUT)
                .run(context -> {
                    DefaultAdapterDataEntityRuntime runtime = new DefaultAdapterDataEntityRuntime();
                    PSSystem.PSDEAction create = new PSSystem.PSDEAction();
                    create.actionType = "BUILTIN";
                    // The aspect is expected to ask for the entity by the argument's simple class
                    // name, TestOrder, and for the action by the method name, create, both with
                    // try mode false.
                    when(modelService.getDataEntityRuntime("TestOrder", false)).thenReturn(runtime);
                    when(modelService.getPSDEAction(runtime, "create", false)).thenReturn(create);
                    // same() requires the exact runtime and action instances that the model
                    // service returned, so the aspect must pass them through unchanged.
                    when(adapterService.executeAction(same(runtime), same(create), any(Object[].class), any(ProceedingJoinPoint.class)))
                            .thenReturn("from the runtime");

                    assertThat(context.getBean(OrderService.class).create(new TestOrder())).isEqualTo("from the runtime");
                });
    }

    @Test
    void startUpFailsWhenThePointcutIsUnset() {
        // This context has neither the property nor AopAutoConfiguration; the advisor config
        // itself rejects the missing pointcut with the expected message as root cause.
        runner.run(context -> assertThat(context.getStartupFailure())
                .hasRootCauseInstanceOf(IllegalArgumentException.class).hasRootCauseMessage("未配置系统运行时服务路径"));
    }
}

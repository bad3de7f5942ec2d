/*
 * Registers an advisor that applies SysRuntimeAdapterAspect to each method matched by the AspectJ
 * expression in the ibiz.runtime.pointcut property.
 */
package cn.zalrabex.runtime.adapter.config;

import cn.zalrabex.runtime.adapter.aspect.SysRuntimeAdapterAspect;

import org.springframework.aop.Pointcut;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

@Configuration
public class DynamicPointcutAdvisorConfig {
    @Value("${ibiz.runtime.pointcut:}")
    private String pointcut;

    @Autowired
    SysRuntimeAdapterAspect sysRuntimeAdapterAspect;

    public Pointcut pointcut() {
        // The property defaults to an empty string, so building the advisor fails with this
        // message unless an expression is configured.
        Assert.hasLength(this.pointcut, "未配置系统运行时服务路径");

        AspectJExpressionPointcut expressionPointcut = new AspectJExpressionPointcut();
        expressionPointcut.setExpression(this.pointcut);
        return expressionPointcut;
    }

    @Bean
    public DefaultPointcutAdvisor pointcutAdvisor() {
        // The advisor joins the configured pointcut with the aspect bean, which Spring then uses
        // to proxy matching beans.
        DefaultPointcutAdvisor defaultPointcutAdvisor = new DefaultPointcutAdvisor();
        defaultPointcutAdvisor.setPointcut(this.pointcut());
        defaultPointcutAdvisor.setAdvice(sysRuntimeAdapterAspect);
        return defaultPointcutAdvisor;
    }
}

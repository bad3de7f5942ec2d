/*
 * Builds an advisor that applies SysRuntimeAdapterAspect to the methods selected by the AspectJ
 * expression in ibiz.runtime.pointcut.
 */
package cn.zalrabex.util.adapter.config;

import cn.zalrabex.util.adapter.aspect.SysRuntimeAdapterAspect;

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

	/**
	 * Defaults to empty, so without the property pointcut() fails its length assertion and the
	 * advisor bean cannot be created.
	 */
	@Value("${ibiz.runtime.pointcut:}")
	private String pointcut;

	@Autowired
	SysRuntimeAdapterAspect sysRuntimeAdapterAspect;

	/**
	 * 定义Pointcut，Pointcut的主要实现是AspectJExpressionPointcut
	 */
	public Pointcut pointcut() {
		Assert.hasLength(pointcut, "未配置系统运行时服务路径");
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// 设置切入点表达式
		pointcut.setExpression(this.pointcut);

		return pointcut;
	}

	@Bean
	public DefaultPointcutAdvisor pointcutAdvisor() {
		/**
		 * DefaultPointcutAdvisor是Spring AOP框架中定义切面最核心的类。主要需要以下两个核心属性：
		 * Pointcut和Advice
		 */
		DefaultPointcutAdvisor defaultPointcutAdvisor = new DefaultPointcutAdvisor();
		defaultPointcutAdvisor.setPointcut(pointcut());
		// 设置Advice
		defaultPointcutAdvisor.setAdvice(sysRuntimeAdapterAspect);
		return defaultPointcutAdvisor;
	}
}

/*
 * Spring configuration that scans the runtime's core and MyBatis-Plus Spring packages and exposes
 * the adapter's method security expression handler.
 */
package cn.zalrabex.util.adapter.config;

import cn.zalrabex.util.adapter.security.DefaultAdapterMethodSecurityExpressionHandler;
import cn.zalrabex.util.helper.UniqueNameGenerator;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;

@Configuration
@ComponentScan(basePackages = {"net.norrano.central.cloud.core.spring", "net.norrano.central.plugin.mybatisplus.spring"})
@MapperScan(value = "net.norrano.central.plugin.mybatisplus.spring", nameGenerator = UniqueNameGenerator.class)
public class AdapterAutoConfiguration {

    // Registered under an explicit bean name so it can be looked up by that name.
    @Bean(name="AdapterMethodSecurityExpressionHandler")
    public MethodSecurityExpressionHandler adapterMethodSecurityExpressionHandler(){
        return new DefaultAdapterMethodSecurityExpressionHandler();
    }
}

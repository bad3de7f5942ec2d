package cn.zalrabex.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host app: its own parts, the adapter (cn.zalrabex.runtime.adapter), the Spring context
 * holder, and the runtime stand-in's hub and hub setting.
 */
@SpringBootApplication(scanBasePackages = {"cn.zalrabex.example", "cn.zalrabex.runtime.adapter",
        "cn.zalrabex.util.security", "net.norrano.central.cloud.core.spring"})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}

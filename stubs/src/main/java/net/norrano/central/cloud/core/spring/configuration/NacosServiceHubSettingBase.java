package net.norrano.central.cloud.core.spring.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.norrano.central.cloud.core.ServiceSystemRuntime;
import net.norrano.model.PSSystem;

import org.springframework.core.io.DefaultResourceLoader;

/**
 * Stand-in for the host runtime: the service hub setting, bound by the subclass
 * NacosServiceHubSetting: system-runtime (class name of the system runtime) and system-model
 * (resource location of the JSON system model, see PSSystem).
 */
public class NacosServiceHubSettingBase {

    private String systemRuntime = ServiceSystemRuntime.class.getName();
    private String systemModel = "classpath:model/system.json";
    private PSSystem psSystem;

    public String getSystemRuntime() { return systemRuntime; }

    public void setSystemRuntime(String systemRuntime) { this.systemRuntime = systemRuntime; }

    public String getSystemModel() { return systemModel; }

    public void setSystemModel(String systemModel) { this.systemModel = systemModel; }

    /** Reads the system model from its location. */
    public void loadConfig() {
        try (InputStream in = new DefaultResourceLoader().getResource(systemModel).getInputStream()) {
            psSystem = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(in, PSSystem.class);
        } catch (IOException ex) {
            throw new UncheckedIOException(String.format("Cannot read system model [%1$s]", systemModel), ex);
        }
    }

    public boolean isLoaded() { return psSystem != null; }

    /** The loaded system model, null before loadConfig. */
    public PSSystem getPSSystem() { return psSystem; }
}

package net.norrano.central.cloud.core.spring.rt;

import net.norrano.central.cloud.core.ServiceSystemRuntime;
import net.norrano.central.cloud.core.spring.configuration.NacosServiceHubSettingBase;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Stand-in for the host runtime: the service hub. On first use it creates the system runtime
 * that the hub setting names and initialises it from the system model (loaded here if it was not
 * at start-up).
 */
@Component
public class ServiceHub {

    @Autowired
    private NacosServiceHubSettingBase serviceHubSetting;

    private ServiceSystemRuntime systemRuntime;

    /** The system runtime if it is a cls; else null in try mode, or an exception. */
    public synchronized <T> T getSystemRuntime(Class<T> cls, boolean bTryMode) {
        if (systemRuntime == null) {
            if (!serviceHubSetting.isLoaded()) {
                serviceHubSetting.loadConfig();
            }
            try {
                ServiceSystemRuntime rt = ClassUtils.forName(serviceHubSetting.getSystemRuntime(), ClassUtils.getDefaultClassLoader())
                        .asSubclass(ServiceSystemRuntime.class).getDeclaredConstructor().newInstance();
                rt.init(serviceHubSetting.getPSSystem());
                systemRuntime = rt;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(String.format("Cannot create system runtime [%1$s]", serviceHubSetting.getSystemRuntime()), ex);
            }
        }
        if (cls.isInstance(systemRuntime)) {
            return cls.cast(systemRuntime);
        }
        if (bTryMode) {
            return null;
        }
        throw new IllegalStateException(String.format("System runtime is no [%1$s]", cls.getName()));
    }
}

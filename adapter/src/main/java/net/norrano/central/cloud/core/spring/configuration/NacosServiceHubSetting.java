/*
 * Spring component that binds the ibiz.servicehub properties and, once injection finishes, runs
 * the inherited loadConfig unless boot service hub mode is enabled.
 */
package net.norrano.central.cloud.core.spring.configuration;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component("ServiceHubSetting")
@ConfigurationProperties("ibiz.servicehub")
public class NacosServiceHubSetting extends NacosServiceHubSettingBase {

	/**
	 * When the property is absent this defaults to false, so loadConfig runs by default.
	 */
	@Value("${ibiz.runtime.config.enableBootServiceHub:false}")
	private boolean enableBootServiceHub;
	
	private static final Log log = LogFactory.getLog(NacosServiceHubSetting.class);

	@PostConstruct
	public void postConstruct() {
		// The flag is injected before this callback runs, so it already holds its final value
		// here.
		if(!this.enableBootServiceHub) {
			this.loadConfig();
		}
	}

}

package cn.zalrabex.runtime.adapter.service.impl;

import cn.zalrabex.util.domain.EntityBase;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.norrano.central.cloud.core.spring.configuration.NacosServiceHubSettingBase;

/** Shared fixtures: the test system model (model/adapter-test-system.json) and the test entity. */
public final class AdapterTestModel {

    public static final String LOCATION = "classpath:model/adapter-test-system.json";

    /** An adapter system runtime initialised from the model, read as the hub setting reads it. */
    public static DefaultAdapterSystemRuntime systemRuntime() {
        NacosServiceHubSettingBase setting = new NacosServiceHubSettingBase();
        setting.setSystemModel(LOCATION);
        setting.loadConfig();
        DefaultAdapterSystemRuntime systemRuntime = new DefaultAdapterSystemRuntime();
        systemRuntime.init(setting.getPSSystem());
        return systemRuntime;
    }

    /** A host-app entity: one field with a JSON name of its own, two without. */
    public static class TestOrder extends EntityBase {

        @JsonProperty("customer_name")
        private String customerName;

        private Integer amount;

        private String orderNo;
    }
}

/*
 * System runtime that supplies the adapter's own default entity runtime and database scheme
 * runtime, and resolves module utility runtimes by the module's utility type.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import net.norrano.central.cloud.core.ServiceSystemRuntime;
import net.norrano.central.database.ISysDBSchemeRuntime;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.system.ISystemModuleRuntime;
import net.norrano.central.system.ISystemModuleUtilRuntime;
import net.norrano.model.system.IPSSystemModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAdapterSystemRuntime extends ServiceSystemRuntime {


    private static final Logger log = LoggerFactory.getLogger(DefaultAdapterSystemRuntime.class);

    protected IDataEntityRuntime createDefaultDataEntityRuntime() {
        return new DefaultAdapterDataEntityRuntime();
    }

    protected ISysDBSchemeRuntime createDefaultSysDBSchemeRuntime() {
        return new DefaultAdapterDBSchemeRuntime();
    }

    /**
     * 创建系统模块功能运行对象
     */
    protected ISystemModuleRuntime createSystemModuleUtilRuntime(IPSSystemModule iPSSystemModule) {
        ISystemModuleUtilRuntime iSystemModuleUtilRuntime = getRuntimeObject(ISystemModuleUtilRuntime.class, iPSSystemModule.getUtilType());
        if (iSystemModuleUtilRuntime == null) {
            // An unresolved type is logged and yields null, so the module gets no runtime object
            // instead of an exception.
            log.error(String.format("无法指定类型[%1$s]系统模块功能运行时", iPSSystemModule.getUtilType()));
            return null;
        }
        // The cast requires the resolved object to also implement ISystemModuleRuntime; otherwise
        // a ClassCastException is thrown here.
        return (ISystemModuleRuntime) iSystemModuleUtilRuntime;
    }
}

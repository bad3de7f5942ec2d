/*
 * Declares lifecycle hooks, access to the system runtime, and lookup of entity runtimes and their
 * actions by name.
 */
package cn.zalrabex.runtime.adapter.service;

import cn.zalrabex.util.security.SpringContextHolder;

import net.norrano.central.ISystemRuntime;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.model.dataentity.action.IPSDEAction;

public interface SysRuntimeModelService {

    void init();

    void reload();

    ISystemRuntime getSystemRuntime();

    /**
     * Looked up from the Spring context on every call, so code that has no injection can still
     * reach the adapter service.
     */
    static SysRuntimeAdapterService getSysRuntimeAdapterService() {
        return SpringContextHolder.getBean(SysRuntimeAdapterService.class);
    }

    IDataEntityRuntime getDataEntityRuntime(String entity, boolean bTryMode) ;

    IPSDEAction getPSDEAction(IDataEntityRuntime dataEntityRuntime, String action, boolean bTryMode) ;

}

/*
 * Base for adapter entity runtimes: its override only delegates, but it lets classes in this
 * package call the protected onExecuteAction directly.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import net.norrano.central.cloud.core.dataentity.DataEntityRuntime;
import net.norrano.model.dataentity.action.IPSDEAction;

public abstract class DefaultAdapterDataEntityRuntimeBase extends DataEntityRuntime {

    @Override
    protected Object onExecuteAction(String strActionName, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {
        return super.onExecuteAction(strActionName, iPSDEAction, args, actionData);
    }
}

package net.norrano.runtime.dataentity.action;

import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.runtime.dataentity.IDataEntityRuntimeContext;

/** Stand-in for the host runtime: a plugin that runs an entity action in place of the entity. */
public interface IDEActionPluginRuntime {

    Object execute(IDataEntityRuntimeContext iDataEntityRuntimeContext, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable;
}

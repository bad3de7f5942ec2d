package net.norrano.central.dataentity.demap;

import net.norrano.model.dataentity.action.IPSDEAction;

/** Stand-in for the host runtime: an entity map that can take over an action. */
public interface IDEMapRuntime {

    String getName();

    Object executeAction(String strActionName, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable;
}

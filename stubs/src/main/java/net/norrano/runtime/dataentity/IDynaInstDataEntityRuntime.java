package net.norrano.runtime.dataentity;

import net.norrano.model.dataentity.IPSDataEntity;
import net.norrano.model.dataentity.action.IPSDEAction;

/** Stand-in for the host runtime: a data entity of a dynamic model instance. */
public interface IDynaInstDataEntityRuntime {

    IPSDataEntity getPSDataEntity();

    IPSDEAction getPSDEAction(String strActionName);
}

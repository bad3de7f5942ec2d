package net.norrano.runtime;

import net.norrano.runtime.dataentity.IDynaInstDataEntityRuntime;

/** Stand-in for the host runtime: the runtime of a dynamic model instance. */
public interface IDynaInstRuntime {

    String getChildDynaInstId(String strDynaInstTag, String strDataType);

    IDynaInstDataEntityRuntime getDynaInstDataEntityRuntime(String strDataEntityId);
}

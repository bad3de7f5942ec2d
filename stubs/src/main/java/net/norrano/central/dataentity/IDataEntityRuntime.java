package net.norrano.central.dataentity;

import net.norrano.central.ISystemRuntime;
import net.norrano.model.dataentity.IPSDataEntity;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.defield.IPSDEField;

/** Stand-in for the host runtime: the runtime of one data entity. */
public interface IDataEntityRuntime {

    /** Sets the runtime up with its system runtime and entity model. */
    void init(ISystemRuntime iSystemRuntime, IPSDataEntity iPSDataEntity);

    String getName();

    IPSDataEntity getPSDataEntity();

    IPSDEField getKeyPSDEField();

    /** By name or code name, ignoring case; null when missing. */
    IPSDEAction getPSDEAction(String strActionName);
}

package net.norrano.model.dataentity;

import java.util.List;

import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.defield.IPSDEField;
import net.norrano.model.dataentity.demap.IPSDEMap;

/** Stand-in for the host runtime: a data entity of the system model. */
public interface IPSDataEntity {

    String getName();

    String getCodeName();

    int getStorageMode();

    boolean isVirtual();

    int getVirtualMode();

    IPSDEField getKeyPSDEField();

    List<IPSDEAction> getAllPSDEActions();

    /** Null when the entity has no maps. */
    List<IPSDEMap> getAllPSDEMaps();
}

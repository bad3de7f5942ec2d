package net.norrano.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import net.norrano.model.dataentity.IPSDataEntity;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.action.IPSDELogicAction;
import net.norrano.model.dataentity.action.IPSDEScriptAction;
import net.norrano.model.dataentity.defield.IPSDEField;
import net.norrano.model.dataentity.demap.IPSDEMap;
import net.norrano.model.dataentity.logic.IPSDELogic;
import net.norrano.model.system.IPSSystemModule;

/**
 * Stand-in for the host runtime: the system model, read from a small JSON file by Jackson:
 * { name, modules:[{name, utilType}], entities:[{name, codeName, storageMode, virtual, virtualMode,
 * keyField, fields:[{name, codeName, stdDataType}], actions:[{name, codeName, actionType,
 * actionMode, customParam}], maps:[{name}]}] }.
 */
public class PSSystem {

    public String name;
    public List<PSSystemModule> modules = new ArrayList<>();
    public List<PSDataEntity> entities = new ArrayList<>();

    public static class PSSystemModule implements IPSSystemModule {
        public String name;
        public String utilType;

        public String getName() { return name; }
        public String getUtilType() { return utilType; }
    }

    public static class PSDataEntity implements IPSDataEntity {
        public String name;
        public String codeName;
        public int storageMode;
        public boolean virtual;
        public int virtualMode;
        /** Name or code name of the key field. */
        public String keyField;
        public List<PSDEField> fields = new ArrayList<>();
        @JsonDeserialize(contentAs = PSDEAction.class)
        public List<IPSDEAction> actions = new ArrayList<>();
        @JsonDeserialize(contentAs = PSDEMap.class)
        public List<IPSDEMap> maps;

        public String getName() { return name; }
        public String getCodeName() { return codeName; }
        public int getStorageMode() { return storageMode; }
        public boolean isVirtual() { return virtual; }
        public int getVirtualMode() { return virtualMode; }
        public List<IPSDEAction> getAllPSDEActions() { return actions; }
        public List<IPSDEMap> getAllPSDEMaps() { return maps; }

        public IPSDEField getKeyPSDEField() {
            for (PSDEField field : fields) {
                if (field.name.equalsIgnoreCase(keyField) || field.codeName != null && field.codeName.equalsIgnoreCase(keyField)) {
                    return field;
                }
            }
            return null;
        }
    }

    public static class PSDEField implements IPSDEField {
        public String name;
        public String codeName;
        public int stdDataType;

        public String getName() { return name; }
        public String getCodeName() { return codeName; }
        public String getLowerCaseName() { return name.toLowerCase(); }
        public int getStdDataType() { return stdDataType; }
    }

    /** One class for every kind of action; logic and script actions carry no more here. */
    public static class PSDEAction implements IPSDELogicAction, IPSDEScriptAction {
        public String name;
        public String codeName;
        public String actionType;
        public String actionMode;
        public boolean customParam;

        public String getName() { return name; }
        public String getCodeName() { return codeName; }
        public String getActionType() { return actionType; }
        public String getActionMode() { return actionMode; }
        public boolean isCustomParam() { return customParam; }
        public IPSDELogic getPSDELogic() { return null; }
    }

    public static class PSDEMap implements IPSDEMap {
        public String name;

        public String getName() { return name; }
    }
}

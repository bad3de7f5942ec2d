/*
 * init must run before any getter that reads the entity model, or those getters throw
 * NullPointerException. getPSDEAction matches an action by name or code name, ignoring case, and
 * returns the first match. Field access casts the entity to IEntity and uses the field's
 * lower-case name as the key, so an entity of another type fails with ClassCastException.
 */
package net.norrano.central.cloud.core.dataentity;

import java.util.List;

import net.norrano.central.ISystemRuntime;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.dataentity.demap.IDEMapRuntime;
import net.norrano.model.dataentity.IPSDataEntity;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.action.IPSDEScriptAction;
import net.norrano.model.dataentity.defield.IPSDEField;
import net.norrano.model.dataentity.logic.IPSDELogic;
import net.norrano.model.dataentity.wf.IPSDEWF;
import net.norrano.runtime.IDynaInstRuntime;
import net.norrano.runtime.dataentity.IDataEntityRuntimeContext;
import net.norrano.runtime.dataentity.IDynaInstDataEntityRuntime;
import net.norrano.runtime.dataentity.action.IDEActionPluginRuntime;
import net.norrano.runtime.util.IEntity;
import net.norrano.runtime.util.IEntityBase;

/**
 * Stand-in for the host runtime: the runtime of one data entity. It holds the entity model and
 * reads fields of an entity by lower-case field name. An action runs onExecuteActionReal, which
 * does nothing here; every other hook answers false / null / 0 or does nothing (no workflow,
 * logic, audit, inheritance, index, queue or sync is rebuilt).
 */
public class DataEntityRuntime implements IDataEntityRuntime {

    private ISystemRuntime systemRuntime;
    private IPSDataEntity psDataEntity;

    public void init(ISystemRuntime iSystemRuntime, IPSDataEntity iPSDataEntity) {
        this.systemRuntime = iSystemRuntime;
        this.psDataEntity = iPSDataEntity;
    }

    public ISystemRuntime getSystemRuntime() { return systemRuntime; }

    public IPSDataEntity getPSDataEntity() { return psDataEntity; }

    public String getName() { return psDataEntity.getName(); }

    public String getId() { return psDataEntity.getName(); }

    public int getStorageMode() { return psDataEntity.getStorageMode(); }

    public boolean isVirtual() { return psDataEntity.isVirtual(); }

    public int getVirtualMode() { return psDataEntity.getVirtualMode(); }

    public IPSDEField getKeyPSDEField() { return psDataEntity.getKeyPSDEField(); }

    public IPSDEAction getPSDEAction(String strActionName) {
        for (IPSDEAction iPSDEAction : psDataEntity.getAllPSDEActions()) {
            if (iPSDEAction.getName().equalsIgnoreCase(strActionName) || iPSDEAction.getCodeName() != null && iPSDEAction.getCodeName().equalsIgnoreCase(strActionName)) {
                return iPSDEAction;
            }
        }
        return null;
    }

    protected Object onExecuteAction(String strActionName, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {
        return onExecuteActionReal(strActionName, iPSDEAction, args, actionData);
    }

    /** No storage here: the action itself does nothing. */
    protected Object onExecuteActionReal(String strActionName, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {
        return null;
    }

    /** 0: the key is not in use (nothing is stored here). */
    public int checkKeyState(Object objKey) { return 0; }

    /** The entity as a map-like object. */
    protected IEntity getEntity(IEntityBase objEntity) { return (IEntity) objEntity; }

    public Object getFieldValue(IEntityBase objEntity, IPSDEField iPSDEField) {
        return getEntity(objEntity).get(iPSDEField.getLowerCaseName());
    }

    public boolean containsFieldValue(IEntityBase objEntity, IPSDEField iPSDEField) {
        return getEntity(objEntity).contains(iPSDEField.getLowerCaseName());
    }

    public void setFieldValue(IEntityBase objEntity, IPSDEField iPSDEField, Object value) {
        getEntity(objEntity).set(iPSDEField.getLowerCaseName(), value);
    }

    // Model parts this stand-in does not have.
    protected IDEMapRuntime getDEMapRuntime(String action, IPSDEAction deAction, String strMapMode) { return null; }
    protected IPSDEWF calcCurrentPSDEWF(Object arg0) { return null; }
    protected IPSDEWF getDefaultPSDEWF() { return null; }
    protected int getDynaInstMode() { return 0; }
    protected String getDynaInstId(Object arg0) { return null; }
    protected String getDynaInstTag() { return null; }
    protected IEntityBase getLastEntity(Object arg0) { return null; }
    protected IPSDEField getDataTypePSDEField() { return null; }
    protected IPSDEField getUniTagPSDEField() { return null; }
    protected List<IPSDEField> getUnionKeyValuePSDEFields() { return null; }
    protected String getUniTagValue(IEntityBase entity, List<IPSDEField> iPSDEFields) { return null; }
    protected boolean fillEntityKeyValue(IEntityBase entity) { return false; }
    protected IDEActionPluginRuntime getDEActionPluginRuntime(IPSDEAction deAction) { return null; }
    protected IDataEntityRuntimeContext getDataEntityRuntimeContext() { return null; }
    protected Object getDefaultPSDEDTSQueue() { return null; }
    protected int getDataSyncEvent(String action, IPSDEAction deAction) { return 0; }

    // Features this stand-in does not enable.
    protected boolean isEnableInheritLogic() { return false; }
    protected boolean isInheritMajor() { return false; }
    protected boolean isInheritMinor() { return false; }
    protected boolean isEnableDefaultValueLogic() { return false; }
    protected boolean isEnableActionParamLogic() { return false; }
    protected boolean isEnableKeyValueLogic() { return false; }
    protected boolean isEnableBuildParentPath() { return false; }
    protected boolean isEnableDynaStorage() { return false; }
    protected boolean isEnableDataAudit() { return false; }
    protected boolean isEnableEntityOnChangeLogic() { return false; }
    protected boolean isEnableIndexLogic() { return false; }
    protected boolean isIndexMinor() { return false; }
    protected boolean isEnableDTSQueue() { return false; }
    protected boolean isEnableDataSync() { return false; }
    protected boolean isEnableActionLogic(IPSDEAction deAction, String strAttachMode) { return false; }

    // Per-action checks: none applies.
    protected boolean isGetDraftOrCreateAction(String action, IPSDEAction deAction) { return false; }
    protected boolean isInheritMajorDataEntityCreate(String action, IPSDEAction deAction) { return false; }
    protected boolean isInheritMajorDataEntityUpdate(String action, IPSDEAction deAction) { return false; }
    protected boolean isInheritMajorDataEntityRemove(String action, IPSDEAction deAction) { return false; }
    protected boolean isFillEntityDefaultValues(String action, IPSDEAction deAction) { return false; }
    protected boolean isFillEntityFullInfo(String action, IPSDEAction deAction) { return false; }
    protected boolean isFillEntityKeyValue(String action, IPSDEAction deAction) { return false; }
    protected boolean isTranslateEntityNestedDERsBeforeProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isTranslateEntityNestedDERsAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isCheckReferenceBeforeRemove(String action, IPSDEAction deAction) { return false; }
    protected boolean isPrepareLastBeforeProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isBuildParentPathBeforeProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isBuildParentPathAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isCheckEntityBeforeProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isCheckEntityAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isAuditEntityBeforeProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isAuditEntityAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isTranslateEntityBeforeProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isTranslateEntityAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isExecuteEntityOnChangeLogic(String action, IPSDEAction deAction) { return false; }
    protected boolean isWFRegisterEntityAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isWFUnregisterEntityAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isFillWFTagAfterProceed(String action, IPSDEAction deAction) { return false; }
    protected boolean isIndexMajorDataEntityCreate(String action, IPSDEAction deAction) { return false; }
    protected boolean isIndexMajorDataEntityUpdate(String action, IPSDEAction deAction) { return false; }
    protected boolean isIndexMajorDataEntityRemove(String action, IPSDEAction deAction) { return false; }
    protected boolean isPushDTSQueueAfterProceed(String action, IPSDEAction deAction) { return false; }

    // Steps that do nothing here (data: the action data, e.g. the intercepted call; de: entity model).
    protected void checkDEMainState(Object arg0, IPSDEAction deAction) { }
    protected void executeActionLogics(Object arg0, IPSDEAction deAction, String strAttachMode, IDynaInstDataEntityRuntime dynaInstDE, IDynaInstRuntime dynaInst, Object data) { }
    protected void fillActionParams(IEntityBase entity, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void fillEntityDefaultValues(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void fillEntityFullInfo(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void fillEntitySequenceValues(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void translateEntityNestedDERsBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void translateEntityNestedDERsAfterProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void checkEntityBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void checkEntityNestedDERsBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void checkEntityDynaFieldsBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void checkEntityAfterProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void auditEntityBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void translateEntityBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void translateEntityDynaFieldsBeforeProceed(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void executeEntityOnChangeLogic(IEntityBase entity, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void checkReferenceBeforeRemove(Object arg0, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void resetReferenceBeforeRemove(Object arg0, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void removeReferenceBeforeRemove(Object arg0, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void removeEntityDynaFieldsBeforeRemove(Object arg0, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void prepareLastBeforeProceed(Object arg0, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void buildParentPathBeforeProceed(Object arg0, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void buildParentPathAfterProceed(Object arg0, Object objRet, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void auditEntityAfterProceed(Object arg0, Object objRet, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void translateEntityAfterProceed(Object arg0, Object objRet, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void translateEntityDynaFieldsAfterProceed(Object arg0, Object objRet, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void pushDTSQueueAfterProceed(Object arg0, Object objRet, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void syncEntityAfterProceed(int nDataSyncEvent, Object arg0, Object objRet, String action, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void inheritMajorDataEntityCreateOrUpdate(IEntityBase entity, boolean bCreate, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void inheritMajorDataEntityRemove(Object arg0, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected Object inheritMinorDataEntityRemove(Object arg0, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object[] args) { return null; }
    protected void indexMajorDataEntityCreateOrUpdate(IEntityBase entity, boolean bCreate, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void indexMajorDataEntityRemove(Object arg0, IPSDEAction deAction, IPSDataEntity de, IDynaInstRuntime dynaInst, Object data) { }
    protected void onWFAction(String strActionName, IEntityBase entity, IPSDEAction deAction, IPSDEWF wf, Object data) { }
    protected void onWFStart(Object arg0, IPSDEAction deAction, IPSDEWF wf, IDynaInstRuntime dynaInst, Object data) { }
    protected void onWFCancel(Object arg0, IPSDEAction deAction, IPSDEWF wf, IDynaInstRuntime dynaInst, Object data) { }
    protected void onWFRegister(Object arg0, IPSDEAction deAction, IPSDEWF wf, IDynaInstRuntime dynaInst, Object data) { }
    protected void onWFUnregister(Object arg0, IPSDEAction deAction, IPSDEWF wf, IDynaInstRuntime dynaInst, Object data) { }
    protected void onFillWFTag(Object arg0, IPSDEAction deAction, IPSDEWF wf, IDynaInstRuntime dynaInst, Object objRet) { }
    protected Object executeDELogic(IEntityBase entity, IPSDEAction deAction, IPSDELogic iPSDELogic, IDynaInstRuntime dynaInst, Object data) { return null; }
    protected Object executeDEScriptLogic(IEntityBase entity, IPSDEScriptAction iPSDEScriptAction, String strScript, IDynaInstRuntime dynaInst, Object data) { return null; }
}

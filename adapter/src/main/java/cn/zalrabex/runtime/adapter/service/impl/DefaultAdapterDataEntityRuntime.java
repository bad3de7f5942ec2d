/*
 * Runs data entity actions for one entity model. For each action it decides whether the inherited
 * runtime or a SysRuntimeAdapterService bean does the actual storage work. onExecuteAction wraps
 * each single-record call in a fixed pipeline: it resolves workflow, dynamic-instance and
 * inheritance context, fills and checks the entity, runs the action through a plugin, an
 * intercepted join point or onExecuteActionReal, and then applies translation, audit, workflow,
 * index, queue and sync steps to the result. onExecuteActionReal and checkKeyState share one
 * storage-mode test for staying with the base runtime, and the adapter service handles every other
 * case. State is shared through the lazily cached service field and the current ActionSession,
 * which receives the resolved instance runtimes and the inheritance recursion marks.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.runtime.adapter.util.constant.DELogicConstant;
import cn.zalrabex.runtime.adapter.util.helper.CachedBeanCopier;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.helper.StringAdvUtils;
import cn.zalrabex.util.security.SpringContextHolder;

import java.util.List;

import lombok.SneakyThrows;
import net.norrano.central.dataentity.demap.IDEMapRuntime;
import net.norrano.central.util.IEntityDTO;
import net.norrano.model.PSModelEnums;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.action.IPSDELogicAction;
import net.norrano.model.dataentity.action.IPSDEScriptAction;
import net.norrano.model.dataentity.defield.IPSDEField;
import net.norrano.model.dataentity.wf.IPSDEWF;
import net.norrano.runtime.IDynaInstRuntime;
import net.norrano.runtime.dataentity.DataEntityRuntimeException;
import net.norrano.runtime.dataentity.IDynaInstDataEntityRuntime;
import net.norrano.runtime.dataentity.action.IDEActionPluginRuntime;
import net.norrano.runtime.util.ActionSession;
import net.norrano.runtime.util.ActionSessionManager;
import net.norrano.runtime.util.Errors;
import net.norrano.runtime.util.IEntityBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 默认数据实体运行实例
 *
 */
public class DefaultAdapterDataEntityRuntime extends DefaultAdapterDataEntityRuntimeBase{

    /**
     * Filled lazily by getSysRuntimeAdapterService, so it stays null until the first action or key
     * check that is handed to the adapter service.
     */
    SysRuntimeAdapterService sysRuntimeAdapterService;

    private final static Log log = LogFactory.getLog(DefaultAdapterDataEntityRuntime.class);

    /**
     * 功能转向
     */
    @Override
    protected Object onExecuteActionReal(String strActionName, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {
        //如果是SQL,ALWAYSSQL 行为 ，或者需要保存到实体表中的行为
        if(DELogicConstant.DATAENTITY_STORAGEMODE_SERVICEAPI == getStorageMode()
                || getPSDataEntity().getAllPSDEMaps() != null && DELogicConstant.DATAENTITY_STORAGEMODE_NONE == getStorageMode()
                || "USERCUSTOM".equals(iPSDEAction.getActionType()) && !(DELogicConstant.DATAENTITY_ACTIONMODE_CUSTOM.equalsIgnoreCase(iPSDEAction.getActionMode()))
                || "SELECTBYKEY".equals(iPSDEAction.getActionType()) && !(DELogicConstant.DATAENTITY_ACTIONMODE_READ.equalsIgnoreCase(iPSDEAction.getActionMode()))
                || DELogicConstant.DATAENTITY_STORAGEMODE_NONE == getStorageMode() && isVirtual() && 3 == getVirtualMode()
                || DELogicConstant.DATAENTITY_ACTIONTYPE_DELOGIC.equalsIgnoreCase(iPSDEAction.getActionType())
        ){
            // The base runtime keeps the action in these cases: the entity is stored through a
            // service API; it has entity maps and storage mode NONE; it is a USERCUSTOM action
            // whose mode is not the custom mode; it is a SELECTBYKEY action whose mode is not
            // read; it is a non-stored virtual entity in virtual mode 3; or it is any DELOGIC
            // action, matched ignoring case. Each && binds tighter than ||, so every pair is
            // tested as one unit. Example: a read-mode SELECTBYKEY on an entity whose storage mode
            // is neither SERVICEAPI nor NONE fails every test and goes to the adapter service.
            return super.onExecuteActionReal(strActionName, iPSDEAction, args, actionData);
        }

        // Everything not routed to the base runtime goes to the adapter service, which receives
        // only the first argument, or null when args is null; any further arguments are not
        // forwarded.
        return getSysRuntimeAdapterService().executeActionReal(this, iPSDEAction, args != null ? args[0] : null);
    }

    /**
     * Both onExecuteActionReal and checkKeyState reach the service only through this protected
     * method, so a subclass that overrides it changes where both hand off.
     */
    protected SysRuntimeAdapterService getSysRuntimeAdapterService() {
        // The service is looked up from the Spring context on first use and cached in the field
        // for later calls.
        if (this.sysRuntimeAdapterService == null) {
            this.sysRuntimeAdapterService = SpringContextHolder.getBean(SysRuntimeAdapterService.class);
        }
        return this.sysRuntimeAdapterService;
    }

    /**
     * Returns the base runtime's value when it is non-null. Otherwise it reads the entity through
     * getEntity under the key that StringAdvUtils.camelcase produces from the field's lower-case
     * name. The result is still null when neither key holds a value.
     */
    @Override
    public Object getFieldValue(IEntityBase objEntity, IPSDEField iPSDEField) {
        // The camel-cased lookup also runs when the field exists but holds null, because a null
        // from the base cannot be told apart from an absent value.
        Object object = super.getFieldValue(objEntity, iPSDEField);
        if (object == null) {
            // onExecuteAction reads the key, data-type and other fields through this method, so
            // the same fallback applies throughout that pipeline.
            object = getEntity(objEntity).get(StringAdvUtils.camelcase(iPSDEField.getLowerCaseName()));
        }
        return object;
    }

    @Override
    @SneakyThrows
    public int checkKeyState(Object objKey) {
        //如果是SQL,ALWAYSSQL 行为 ，或者需要保存到实体表中的行为
        if(DELogicConstant.DATAENTITY_STORAGEMODE_SERVICEAPI == getStorageMode()
                || getPSDataEntity().getAllPSDEMaps() != null && DELogicConstant.DATAENTITY_STORAGEMODE_NONE == getStorageMode()
                || DELogicConstant.DATAENTITY_STORAGEMODE_NONE == getStorageMode() && isVirtual() && 3 == getVirtualMode()
        ){
            return super.checkKeyState(objKey);
        }
        // The adapter service receives this runtime and the raw key. When the call comes from the
        // key-filling step of onExecuteAction, that key may be a unique-tag string.
        return getSysRuntimeAdapterService().checkKeyReal(this, objKey);
    }


    /**
     * Intentionally empty: no data source is pushed or polled by this runtime.
     */
    protected void onPushDataSource() {

    }

    protected void onPollDataSource() {

    }

    /**
     * Predefined actions are always enabled here; the remaining check at execution time is whether
     * a plugin ran.
     */
    protected boolean isEnableExecutePredefinedAction() {
        return true;
    }

    /**
     * 判断实体是否包含属性值
     * @param objEntity
     * @param iPSDEField
     * @return
     */
    @Override
    public boolean containsFieldValue(IEntityBase objEntity, IPSDEField iPSDEField) {
        // Falls back to the camel-cased field name when the base runtime does not find the field.
        boolean isContains = super.containsFieldValue(objEntity, iPSDEField);
        // The second lookup runs only when the base runtime returns false, so a field found under
        // its own name never consults the camel-cased key. Example: when the base finds nothing,
        // the result becomes getEntity(objEntity).contains(camelcase(lowerCaseName)).
        if (!isContains){
            isContains = getEntity(objEntity).contains(StringAdvUtils.camelcase(iPSDEField.getLowerCaseName()));
        }
        return isContains;
    }

    /**
     * Runs one entity action through the full pre- and post-processing pipeline, and the first
     * argument decides its shape. An IEntityBase enables the fill, check, translation and logic
     * steps that need an entity. Any other non-null value reaches only the steps that accept arg0.
     * A List goes to the base implementation. Null or empty args fall through to the join point or
     * to error 5. actionData may carry a ProceedingJoinPoint, which later steps use and which can
     * replace onExecuteActionReal as the executor.
     */
    @Override
    protected Object onExecuteAction(String strActionName, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {

        // 批操作
        if (args != null && args.length > 0 && (args[0] instanceof List)){
            // List arguments bypass the per-entity pipeline below and go straight to the base
            // implementation.
            return super.onExecuteAction(strActionName, iPSDEAction, args, actionData);
        }

        // The session is read up front because the inheritance recursion checks and the
        // user-context dyna-inst tags need it.
        ActionSession actionSession = ActionSessionManager.getCurrentSessionMust();
        // Left null unless actionData is a join point. Steps that take joinPoint then receive
        // null, while several other steps still receive actionData unchanged.
        ProceedingJoinPoint joinPoint = null;
        if (actionData != null && actionData instanceof ProceedingJoinPoint){
            joinPoint = (ProceedingJoinPoint)actionData;
        }
        // A DEFAULT-mode entity map takes over the whole action. actionData is passed as null, and
        // none of the checks, logics or audits below run.
        IDEMapRuntime iDEMapRuntime = getDEMapRuntime(strActionName,iPSDEAction, PSModelEnums.DEMapObjectMapMode.DEFAULT.value);
        if (iDEMapRuntime != null) {
            log.debug(String.format("使用实体映射[%1$s]处理行为[%2$s]", iDEMapRuntime.getName(), iPSDEAction != null ? iPSDEAction.getName() :strActionName));
            // The map receives the original args but null actionData, so an intercepted join point
            // is not passed on to it.
            return iDEMapRuntime.executeAction(strActionName, iPSDEAction, args, null);
        }
        IEntityBase iEntityBase = null;
        Object arg0 = null;
        // Every path through this block returns or throws, so the statements after it run only for
        // null or empty args.
        if(args != null && args.length > 0){
            arg0 = args[0];
            // Only an IEntityBase sets iEntityBase. Any other value leaves it null, which switches
            // off every later step guarded by iEntityBase != null.
            if (arg0 instanceof IEntityBase){
                iEntityBase = (IEntityBase)args[0];
            }
            else if (arg0 instanceof List){
                if (joinPoint != null){
                    return joinPoint.proceed();
                }
                throw new DataEntityRuntimeException(this, String.format("无法执行实体行为[%1$s]，传入列表参数无效", strActionName), 5);
            }

            // The workflow is derived from the first argument whether it is an entity or a key, so
            // key-based calls can also carry workflow context into the post-processing steps.
            IPSDEWF iPSDEWF = calcCurrentPSDEWF(args[0]);

            if(iPSDEWF == null){
                // Falls back to the entity's default workflow when none can be derived from the
                // data.
                iPSDEWF = getDefaultPSDEWF();
            }

            //工作流
            if (iEntityBase != null && iPSDEWF != null && strActionName.indexOf("wf") == 0){
                // indexOf("wf") == 0 is a case-sensitive prefix test: "wfStart" matches, "WFStart"
                // does not, although the wfStart handling further down compares names ignoring
                // case. This hook runs before any fill or check, and only with an entity argument.
                onWFAction(strActionName, iEntityBase, iPSDEAction, iPSDEWF, joinPoint);
            }
            //动态实体运行时支持:设定动态实体运行时模型对象
            IDynaInstDataEntityRuntime iDynaInstDataEntityRuntime = null;
            IDynaInstRuntime iDynaInstRuntime = null;

            // The resolved instance runtime is stored on the current action session, so later code
            // in the same session sees it.
            if(!(0 == getDynaInstMode())){
                //设置动态实体运行时模型对象
                String strDynainstid = getDynaInstId(arg0);
                // When the first argument yields no dyna-inst id, no instance runtime is set,
                // iDynaInstRuntime stays null and the model action is kept.
                if(StringUtils.hasLength(strDynainstid)){
                    iDynaInstRuntime = getSystemRuntime().getDynaInstRuntime(strDynainstid);
                    ActionSessionManager.getCurrentSession().setDynaInstRuntime(iDynaInstRuntime);

                    //计算子动态实例运行时:动态实例模式为计算动态实例运行时
                    if(2 == getDynaInstMode()){
                        IEntityBase objEntity = null;
                        // For draft or create actions the record is not stored yet, so the child
                        // instance is computed from the passed entity, which is therefore required
                        // (error 5). Every other action looks up the stored record for arg0
                        // through getLastEntity.
                        if(isGetDraftOrCreateAction(strActionName, iPSDEAction)){
                            if(iEntityBase == null)
                                throw new DataEntityRuntimeException(this, String.format("无法执行实体行为[%1$s]，传入参数无效", strActionName), 5);
                            objEntity = iEntityBase;
                        }
                        else {
                            //根据当前数据对象获取最后一个数据对象
                            objEntity = getLastEntity(arg0);
                        }

                        if(objEntity != null){
                            // The data-type field value selects the child instance. It is read
                            // through getFieldValue, so the camel-cased fallback can supply it.
                            Object objDataType = getFieldValue(objEntity, getDataTypePSDEField());
                            // The data type is taken from the user context only when it is still
                            // empty, the action is a draft or create, and the entity's dyna-inst
                            // tag equals the user context tag while tag2 is present. It is then
                            // written back to the entity, so later steps and storage see it.
                            if(ObjectUtils.isEmpty(objDataType) && this.isGetDraftOrCreateAction(strActionName, iPSDEAction) && StringUtils.hasLength(getDynaInstTag())){
                                if(StringUtils.hasLength(actionSession.getUserContext().getDynainsttag())
                                    && StringUtils.hasLength(actionSession.getUserContext().getDynainsttag2())
                                        && getDynaInstTag().equals(actionSession.getUserContext().getDynainsttag())
                                ){
                                    // convertValue turns the user-context tag2 string into the
                                    // standard data type of the data-type field before the value
                                    // is stored on the entity.
                                    objDataType = getSystemRuntime().convertValue(getDataTypePSDEField().getStdDataType(), actionSession.getUserContext().getDynainsttag2());
                                    setFieldValue(objEntity, getDataTypePSDEField(), objDataType);
                                }
                            }

                            if(objDataType != null){
                                // The child id is looked up from this entity's dyna-inst tag and
                                // the data-type value as a string. When one is found it replaces
                                // iDynaInstRuntime, so later model lookups and the session's child
                                // runtime use the child instance rather than the parent.
                                String strChildDynaInstId = iDynaInstRuntime.getChildDynaInstId(getDynaInstTag(), objDataType.toString());
                                if(StringUtils.hasLength(strChildDynaInstId)){
                                    iDynaInstRuntime = getSystemRuntime().getDynaInstRuntime(strChildDynaInstId);
                                    ActionSessionManager.getCurrentSession().setChildDynaInstRuntime(iDynaInstRuntime);
                                    log.debug(String.format("实体[%1$s][%2$s][%3$s]计算实例=>[%4$s]", getName(), getDynaInstTag(), objDataType.toString(), strChildDynaInstId));
                                }
                            }
                        }
                    }


                    //根据动态实体运行时模型对象计算数据实体运行时模型对象
                    if(iDynaInstRuntime != null)
                    {
                        // Once an instance runtime is known, the action model is replaced by the
                        // instance's own action. Every later step that picks between
                        // getPSDataEntity and the instance data entity depends on this assignment.
                        iDynaInstDataEntityRuntime=iDynaInstRuntime.getDynaInstDataEntityRuntime(getId());

                        //从动态实体运行时中获取处理行为
                        iPSDEAction=iDynaInstDataEntityRuntime.getPSDEAction(strActionName);
                    }
                }
            }

            //继承逻辑
            if(isEnableInheritLogic()){
                if(isInheritMajor()){
                    Object objKeyValue = null;
                    //从实体对象读取主键值
                    if(iEntityBase != null) {
                        objKeyValue = getFieldValue(iEntityBase, getKeyPSDEField());
                    }
                    else {
                        // A non-entity first argument is taken as the key itself. For example, a
                        // remove called with the key "1001" registers its recursion entry under
                        // "1001".
                        objKeyValue = arg0;
                    }
                    //创建或更新继承主对象的数据
                    if(isInheritMajorDataEntityCreate(strActionName, iPSDEAction)){
                        // A true result from registerRecursion aborts a standalone create or
                        // update of an inheritance major entity. For remove, the same result
                        // instead undoes the registration and hands the removal to
                        // inheritMinorDataEntityRemove, which skips the rest of the pipeline.
                        if(actionSession.registerRecursion("INHERITACTION", getId(), objKeyValue, "create")){
                            throw new DataEntityRuntimeException(this, String.format("继承主实体不能独立建立数据"));
                        }
                    }
                    else if(isInheritMajorDataEntityUpdate(strActionName, iPSDEAction)){
                        if(actionSession.registerRecursion("INHERITACTION", getId(), objKeyValue, "update")){
                            throw new DataEntityRuntimeException(this, String.format("继承主实体不能独立更新数据"));
                        }
                    }
                    else if(isInheritMajorDataEntityRemove(strActionName, iPSDEAction)){
                        if(actionSession.registerRecursion("INHERITACTION", getId(), objKeyValue, "remove")){
                            //已经是子递归对象
                            actionSession.unregisterRecursion("INHERITACTION", getId(), objKeyValue, "remove");
                            // The delegated removal receives the original arguments and the
                            // model's own data entity, not the instance one, and its result
                            // becomes the result of the whole action.
                            return inheritMinorDataEntityRemove(arg0, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, args);
                        }
                    }
                }
            }

            //检查主状态
            if(iPSDEAction != null){
                // Main-state checks apply to key-only arguments as well as entity arguments.
                checkDEMainState(arg0, iPSDEAction);
            }

            //执行逻辑(行为之前数据准备)

            //填充实体默认值
            if(iEntityBase != null) {
                // Defaults and then full info are filled only when default-value logic is on. Both
                // happen before the PREPARE logics, so those logics see the filled values.
                if(isEnableDefaultValueLogic()){
                    if(isFillEntityDefaultValues(strActionName, iPSDEAction)){
                        fillEntityDefaultValues(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, actionData);
                    }

                    //填充实体完整信息(数据库缺省的值)
                    if(isFillEntityFullInfo(strActionName, iPSDEAction)){
                        fillEntityFullInfo(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, actionData);
                    }
                }
            }
            //实体嵌套数据转换
            if(iEntityBase != null && isTranslateEntityNestedDERsBeforeProceed(strActionName, iPSDEAction)){
                // Unlike the neighbouring fill steps, nested relation translation always receives
                // the model's own data entity rather than the instance one.
                translateEntityNestedDERsBeforeProceed(iEntityBase, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
            }
            //填充自定义参数
            if(iEntityBase != null && isEnableActionParamLogic() && iPSDEAction != null && iPSDEAction.isCustomParam()){
                fillActionParams(iEntityBase, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity() , iDynaInstRuntime, actionData);
            }
            //实体处理逻辑
            if(iPSDEAction != null && isEnableActionLogic(iPSDEAction, "PREPARE"))
            {
                if(iEntityBase != null) {
                    // PREPARE logics run only on entity arguments. Unlike CHECK, BEFORE and AFTER,
                    // there is no arg0 fallback for key arguments.
                    executeActionLogics(iEntityBase, iPSDEAction, "PREPARE", iDynaInstDataEntityRuntime, iDynaInstRuntime, actionData);
                }
            }

            //填充实体序列值
            if(iEntityBase != null && isEnableDefaultValueLogic() && isFillEntityDefaultValues(strActionName, iPSDEAction)) {
                // Sequence values are filled after the PREPARE logics, so those logics do not see
                // them, and before the unique-tag and key fill below.
                fillEntitySequenceValues(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, actionData);
            }

            //填充实体主键值
            if(iEntityBase != null && isEnableKeyValueLogic() && isFillEntityKeyValue(strActionName, iPSDEAction))
            {
                //填充唯一标识
                if(getUniTagPSDEField() != null && getUnionKeyValuePSDEFields() != null)
                {
                    // The unique tag is built from the union key fields and must not already be in
                    // use (error 7). It is set before the key value is filled.
                    String strUniqueTag = getUniTagValue(iEntityBase, getUnionKeyValuePSDEFields());
                    // An empty or null tag leaves the tag field untouched and skips the uniqueness
                    // check.
                    if(StringUtils.hasLength(strUniqueTag)){
                        // checkKeyState here is this class's override, so depending on the storage
                        // mode the check goes to the base runtime or to the adapter service.
                        if(checkKeyState(strUniqueTag) != 0){
                            throw new DataEntityRuntimeException(this, Errors.getErrorInfo(7), 7);
                        }
                        setFieldValue(iEntityBase,getUniTagPSDEField(), strUniqueTag);
                    }
                }

                //填充主键值
                if(ObjectUtils.isEmpty(getFieldValue(iEntityBase, getKeyPSDEField()))){
                    // When fillEntityKeyValue returns false or leaves the key empty, no duplicate
                    // check runs.
                    if(fillEntityKeyValue(iEntityBase)){
                        Object objKeyValue = getFieldValue(iEntityBase, getKeyPSDEField());
                        if(!ObjectUtils.isEmpty(objKeyValue)){
                            // Any nonzero state stops the action with error 6 before the executor
                            // runs.
                            if(checkKeyState(objKeyValue) != 0){
                                throw new DataEntityRuntimeException(this, Errors.getErrorInfo(6), 6);
                            }
                        }
                    }
                }
            }

            //引用操作
            if(isCheckReferenceBeforeRemove(strActionName, iPSDEAction)){
                // The reference check runs for entity and key arguments alike. The matching reset
                // and removal of references happen later, after the BEFORE logics and the storage
                // translation.
                checkReferenceBeforeRemove(arg0, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            //准备最新数据(查询数据或删除前查询数据)
            if(isPrepareLastBeforeProceed(strActionName, iPSDEAction)){
                // The latest stored data is prepared before the entity checks and the CHECK and
                // BEFORE logics, so those steps can use it.
                prepareLastBeforeProceed(arg0, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
            }

            //构建父路径行为之前
            if(isEnableBuildParentPath()){
                if(isBuildParentPathBeforeProceed(strActionName, iPSDEAction)){
                    buildParentPathBeforeProceed(arg0, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
                }
            }

            //实体检测
            if(iEntityBase != null && isCheckEntityBeforeProceed(strActionName, iPSDEAction)){
                checkEntityBeforeProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                checkEntityNestedDERsBeforeProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                // Dynamic field checks run only when dynamic storage is enabled and the entity
                // checks above have run.
                if (isEnableDynaStorage()){
                    checkEntityDynaFieldsBeforeProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
            }


            if(iPSDEAction != null && isEnableActionLogic(iPSDEAction, "CHECK")){
                if(iEntityBase != null) {
                    executeActionLogics(iEntityBase, iPSDEAction, "CHECK", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
                }
                else{
                    // For key or condition arguments, the CHECK logics receive arg0 exactly as it
                    // was passed.
                    executeActionLogics(arg0, iPSDEAction, "CHECK", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
                }
            }

            //操作审计
            if(iEntityBase != null && isEnableDataAudit() && isAuditEntityBeforeProceed(strActionName, iPSDEAction)){
                // The before-audit needs an entity argument, while the after-audit further down
                // also runs for key arguments and receives the result as well.
                auditEntityBeforeProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            //实体行为修改器
            if(iPSDEAction != null && isEnableActionLogic(iPSDEAction, "BEFORE")){
                if(iEntityBase != null)
                    executeActionLogics(iEntityBase, iPSDEAction, "BEFORE", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
                else
                    executeActionLogics(arg0, iPSDEAction, "BEFORE", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
            }

            //存储转换
            if(iEntityBase != null && isTranslateEntityBeforeProceed(strActionName, iPSDEAction)){
                // Storage translation comes after all checks and BEFORE logics, so those steps saw
                // the values as supplied. Dynamic-field translation follows it only when dynamic
                // storage is enabled.
                translateEntityBeforeProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                //启用动态实体
                if(isEnableDynaStorage()){
                    translateEntityDynaFieldsBeforeProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
            }


            //建立继承次对象数据
            if(iEntityBase != null && isEnableInheritLogic() && isInheritMinor()){
                // An inheritance minor entity writes its major record before its own execution,
                // passing true for create and false for update. Removal of the major record waits
                // until after execution, further down.
                if(isInheritMajorDataEntityCreate(strActionName, iPSDEAction)){
                    inheritMajorDataEntityCreateOrUpdate(iEntityBase, true, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
                else if(isInheritMajorDataEntityUpdate(strActionName, iPSDEAction)){
                    inheritMajorDataEntityCreateOrUpdate(iEntityBase, false, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
            }

            //清除参考关系
            if(isCheckReferenceBeforeRemove(strActionName, iPSDEAction)){
                // With dynamic storage, dynamic fields are removed first; then references are
                // reset and finally removed, all before the executor runs.
                if (isEnableDynaStorage()){
                    removeEntityDynaFieldsBeforeRemove(arg0, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
                resetReferenceBeforeRemove(arg0, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                removeReferenceBeforeRemove(arg0, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            //执行处理
            if(arg0 != null && (arg0 instanceof IEntityDTO) && ((IEntityDTO)arg0).get(DELogicConstant.PARAM_DATAENTITY) != null){
                CachedBeanCopier.copyEntityDto2Entity((IEntityDTO)arg0, (IEntity)((IEntityDTO)arg0).get(DELogicConstant.PARAM_DATAENTITY));
            }

            Object objRet = null;

            // The plugin is looked up for the action as it stands now, which is the instance's
            // action when a dynamic instance was resolved.
            IDEActionPluginRuntime iDEActionPluginRuntime = getDEActionPluginRuntime(iPSDEAction);

            // Execution order of precedence: a plugin runtime always wins; without one, an
            // intercepted join point proceeds; otherwise the action runs through
            // onExecuteActionReal.
            if(joinPoint != null && iDEActionPluginRuntime == null){
                objRet = joinPoint.proceed();
            }
            else if(iDEActionPluginRuntime == null){
                //实体执行的默认行为
                objRet = onExecuteActionReal(strActionName, iPSDEAction, args, actionData);
            }
            else {//插件执行行为
                // A plugin receives the runtime context instead of this object, plus the untouched
                // args and actionData. A join point, if present, is not proceeded on this path.
                objRet = iDEActionPluginRuntime.execute(this.getDataEntityRuntimeContext(), iPSDEAction, args, actionData);
            }

            if(arg0 != null && (arg0 instanceof IEntityDTO) && ((IEntityDTO)arg0).get(DELogicConstant.PARAM_DATAENTITY) != null) {
                CachedBeanCopier.copyEntity2Dto((IEntity) ((IEntityDTO) arg0).get(DELogicConstant.PARAM_DATAENTITY), (IEntityDTO) arg0);
            }

            //执行预置行为(无插件时)
            if(isEnableExecutePredefinedAction() && iDEActionPluginRuntime == null) {
                //工作流处理
                if(iPSDEWF != null && "wfStart".equalsIgnoreCase(strActionName)){
                    IPSDEWF actionPSDEWF = iPSDEWF;
                    // A workflow model passed as the second argument overrides the one resolved
                    // from the data.
                    if(args.length >= 2 && args[1] instanceof IPSDEWF){
                        actionPSDEWF = (IPSDEWF)args[1];
                    }
                    // Workflow start and cancel receive arg0, which may be a key rather than an
                    // entity.
                    onWFStart(arg0, iPSDEAction, actionPSDEWF, iDynaInstRuntime, joinPoint);
                }
                else if(iPSDEWF != null && "wfCancel".equalsIgnoreCase(strActionName)){
                    IPSDEWF actionPSDEWF = iPSDEWF;
                    if(args.length >= 2 && args[1] instanceof IPSDEWF){
                        actionPSDEWF = (IPSDEWF)args[1];
                    }
                    onWFCancel(arg0, iPSDEAction, actionPSDEWF, iDynaInstRuntime, joinPoint);
                }
                else if(iEntityBase != null && iPSDEAction != null){
                    //执行逻辑行为
                    if(DELogicConstant.DATAENTITY_ACTIONTYPE_DELOGIC.equals(iPSDEAction.getActionType())){
                        // DELOGIC actions are cast to IPSDELogicAction to reach their logic model.
                        // The type is compared case-sensitively here, whereas onExecuteActionReal
                        // matches DELOGIC ignoring case. Example: a DELOGIC action without a
                        // plugin or join point first runs onExecuteActionReal, which keeps it with
                        // the base runtime, and objRet is then replaced by the result of
                        // executeDELogic.
                        IPSDELogicAction iPSDELogicAction = (IPSDELogicAction)iPSDEAction;
                        objRet = executeDELogic(iEntityBase, iPSDEAction, iPSDELogicAction.getPSDELogic(), iDynaInstRuntime, joinPoint);
                    }
                    //执行脚本行为
                    else if("SCRIPT".equals(iPSDEAction.getActionType())){
                        IPSDEScriptAction iPSDEScriptAction = (IPSDEScriptAction)iPSDEAction;
                        // Script actions pass null as the third argument and replace objRet with
                        // the script result, just as logic actions do.
                        objRet = executeDEScriptLogic(iEntityBase, iPSDEScriptAction, null, iDynaInstRuntime, joinPoint);
                    }
                }
            }

            // The returned entity takes priority over the input entity for nested relation
            // translation.
            if((iEntityBase != null || (objRet instanceof IEntityBase)) && isTranslateEntityNestedDERsAfterProceed(strActionName, iPSDEAction)){
                if(objRet instanceof IEntityBase){
                    translateEntityNestedDERsAfterProceed((IEntityBase)objRet, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
                }
                else if(iEntityBase != null){
                    translateEntityNestedDERsAfterProceed(iEntityBase, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
                }
            }

            //实体检测
            if(iEntityBase != null && isCheckEntityAfterProceed(strActionName, iPSDEAction)){
                // The after-check uses the input entity, not the returned object.
                checkEntityAfterProceed(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            //构建父路径
            if(isEnableBuildParentPath()){
                if(isBuildParentPathAfterProceed(strActionName, iPSDEAction)){
                    // The parent path built after execution gets both arg0 and the result, so this
                    // step also runs for key arguments.
                    buildParentPathAfterProceed(arg0, objRet, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
            }

            //值变化处理逻辑
            if(iEntityBase != null && isEnableEntityOnChangeLogic() && isExecuteEntityOnChangeLogic(strActionName, iPSDEAction)){
                executeEntityOnChangeLogic(iEntityBase, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            //操作审计
            if(isEnableDataAudit() && isAuditEntityAfterProceed(strActionName, iPSDEAction)){
                auditEntityAfterProceed(arg0, objRet, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            if(iPSDEWF != null){
                // At most one workflow post-step runs, tested in the order register, unregister,
                // tag fill. Only the tag fill receives objRet in place of actionData.
                if(isWFRegisterEntityAfterProceed(strActionName, iPSDEAction)){
                    onWFRegister(arg0, iPSDEAction, iPSDEWF, iDynaInstRuntime, actionData);
                }
                else if(isWFUnregisterEntityAfterProceed(strActionName, iPSDEAction)){
                    onWFUnregister(arg0, iPSDEAction, iPSDEWF, iDynaInstRuntime, actionData);
                }
                else if(isFillWFTagAfterProceed(strActionName, iPSDEAction)){
                    onFillWFTag(arg0, iPSDEAction, iPSDEWF, iDynaInstRuntime, objRet);
                }
            }

            //内容转换
            if(isTranslateEntityAfterProceed(strActionName, iPSDEAction)){

                //动态转换
                if(isEnableDynaStorage()){
                    // Dynamic fields are translated back before the general translation of the
                    // result, and both steps receive arg0 and objRet.
                    translateEntityDynaFieldsAfterProceed(arg0, objRet, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }

                translateEntityAfterProceed(arg0, objRet, strActionName, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
            }

            //更新索引映射
            if(isEnableIndexLogic() && isIndexMinor()){
                // Create and update index sync need the entity object; remove works from arg0
                // alone.
                if(iEntityBase != null && isIndexMajorDataEntityCreate(strActionName, iPSDEAction)){
                    indexMajorDataEntityCreateOrUpdate(iEntityBase, true, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
                else if(iEntityBase != null && isIndexMajorDataEntityUpdate(strActionName, iPSDEAction)){
                    indexMajorDataEntityCreateOrUpdate(iEntityBase, false, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
                else if(isIndexMajorDataEntityRemove(strActionName, iPSDEAction)){
                    indexMajorDataEntityRemove(arg0, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
            }

            //发布DTS队列
            if(isEnableDTSQueue() && getDefaultPSDEDTSQueue() != null){
                if(isPushDTSQueueAfterProceed(strActionName, iPSDEAction)){
                    // The queue push happens after index synchronisation and before the
                    // major-record removal, with both arg0 and the result.
                    pushDTSQueueAfterProceed(arg0, objRet, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
                }
            }

            //继承逻辑删除主对象数据
            if(isEnableInheritLogic() && !isInheritMajor() && isInheritMinor()){
                if(isInheritMajorDataEntityRemove(strActionName, iPSDEAction)){
                    // Only an entity that is a minor but not a major removes its major record, and
                    // only after its own execution. This mirrors create and update, which wrote
                    // the major record before execution.
                    inheritMajorDataEntityRemove(arg0, iPSDEAction, iDynaInstDataEntityRuntime == null ? getPSDataEntity() : iDynaInstDataEntityRuntime.getPSDataEntity(), iDynaInstRuntime, joinPoint);
                }
            }

            //实体行为后续逻辑
            if(iPSDEAction != null && isEnableActionLogic(iPSDEAction, "AFTER"))
            {
                // AFTER logics receive the returned entity when there is one, else the input
                // entity, else the raw first argument.
                if(objRet != null && objRet instanceof IEntityBase)
                    executeActionLogics((IEntityBase)objRet, iPSDEAction, "AFTER", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
                else if(iEntityBase != null)
                    executeActionLogics(iEntityBase, iPSDEAction, "AFTER", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
                else
                    executeActionLogics(arg0, iPSDEAction, "AFTER", iDynaInstDataEntityRuntime, iDynaInstRuntime, joinPoint);
            }

            //数据同步
            if(isEnableDataSync()){
                int nDataSyncEvent = getDataSyncEvent(strActionName, iPSDEAction);
                // A sync event of 0 means no synchronisation for this action.
                if(nDataSyncEvent != 0){
                    // Synchronisation runs last, after the AFTER logics, and receives the model's
                    // own data entity rather than the instance one.
                    syncEntityAfterProceed(nDataSyncEvent, arg0, objRet, strActionName, iPSDEAction, getPSDataEntity(), iDynaInstRuntime, actionData);
                }
            }

            // objRet is the value left by the executor, or by the logic or script handler. None of
            // the post-processing steps reassign it.
            return objRet;
        }

        //无参数时交由切面继续处理
        if (joinPoint != null){
            return joinPoint.proceed();
        }
        // Without a join point, a call with null or empty arguments cannot run, so error 5 is
        // raised, the same code used above for an invalid entity argument.
        throw new DataEntityRuntimeException(this, String.format("无法执行实体行为[%1$s]，传入参数无效", strActionName), 5);
    }
}

/*
 * Bridges the model-driven entity runtime to a command executor. executeAction runs an adapter
 * entity's action inside an action session: it opens a session only when none exists, gives the
 * call its own session id and log, and logs slow or failed outermost calls. The Real methods build
 * an ExecutionCommandContext from the entity code name, an action name and arguments, and run it
 * through ExecutionCmd. They turn a failed result into a RuntimeException and copy entities back
 * into EntityDTO form. SQL execution takes its entity from the current logic session.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import cn.zalrabex.runtime.adapter.security.DefaultUserContextRuntime;
import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.runtime.adapter.service.SysRuntimeModelService;
import cn.zalrabex.runtime.adapter.util.constant.DELogicConstant;
import cn.zalrabex.runtime.adapter.util.helper.CachedBeanCopier;
import cn.zalrabex.util.command.ExecutionCmd;
import cn.zalrabex.util.command.ExecutionCommandContext;
import cn.zalrabex.util.command.ExecutionResult;
import cn.zalrabex.util.domain.EntityBase;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.filter.FilterBase;
import cn.zalrabex.util.security.AuthenticationUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.dataentity.logic.DELogicSession;
import net.norrano.central.dataentity.logic.IDELogicSession;
import net.norrano.central.util.EntityDTO;
import net.norrano.central.util.IEntityDTO;
import net.norrano.central.util.ISearchContext;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.defield.IPSDEField;
import net.norrano.model.dataentity.ds.IPSDEDataQuery;
import net.norrano.model.dataentity.ds.IPSDEDataSet;
import net.norrano.runtime.security.IUserContext;
import net.norrano.runtime.util.ActionSessionManager;
import net.norrano.runtime.util.IActionSessionLog;
import net.norrano.runtime.util.KeyValueUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * ibizlab动态适配服务实现
 */
@Service
public class DefaultSysRuntimeAdapterService implements SysRuntimeAdapterService {

    private final static Logger log = LoggerFactory.getLogger(DefaultSysRuntimeAdapterService.class);

    /**
     * Supplies the system runtime used for the slow-call and error logs in executeAction.
     */
    @Autowired
    SysRuntimeModelService sysRuntimeModelService;

    /**
     * Passed to the DTO-to-entity copier in executeActionRealByEntityDto; it defaults to false
     * when the property is unset.
     */
    @Value("${ibiz.runtime.mapUnderscore2camelCase:false}")
    private boolean mapUnderscore2camelCase;

    public DefaultSysRuntimeAdapterService(){
    }


    /**
     * 执行实体行为【AdapterRuntime】
     */
    @Override
    public Object executeAction(IDataEntityRuntime iDataEntityRuntime, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {
        // Only adapter runtimes expose onExecuteAction to this package, so any other runtime gets
        // null and the action does not run here.
        if(!(iDataEntityRuntime instanceof DefaultAdapterDataEntityRuntimeBase)){
            return null;
        }
        DefaultAdapterDataEntityRuntimeBase dataEntityRuntime = (DefaultAdapterDataEntityRuntimeBase)iDataEntityRuntime;

        String strActionName =iPSDEAction.getName();
        // The session and log name joins entity and action; for example, entity Order with action
        // Create gives Order-Create.
        String strName = String.format("%1$s-%2$s", dataEntityRuntime.getName(), strActionName);
        // Only the outermost call opens a session. Nested calls made while it is open reuse it and
        // leave closing and slow-call logging to that outer call.
        boolean bOpenActionSession = ActionSessionManager.getCurrentSession() == null;
        if (bOpenActionSession) {
            // The user context is built from the authenticated user before the session is opened,
            // so a missing user leaves no session behind.
            IUserContext userContext = createUserContext();
            ActionSessionManager.openSession().setName(strName);
            ActionSessionManager.getCurrentSession().setUserContext(userContext);
        }
        IActionSessionLog iActionSessionLog = null;
        // The caller's session id is saved so it can be put back after this action runs under its
        // own id.
        String strLastSessionId =  ActionSessionManager.getCurrentSession().getSessionId();
        try {
            //为当前执行行为生成新的sessionid，执行后恢复原sessionid
            ActionSessionManager.getCurrentSession().setSessionId(KeyValueUtils.genGuidEx());
            ActionSessionManager.getCurrentSession().beginLog(strName, strActionName);
            // Arguments and action data are passed on unchanged, and the returned value is handed
            // back as is.
            Object result = dataEntityRuntime.onExecuteAction(strActionName, iPSDEAction, args, actionData);
            ActionSessionManager.getCurrentSession().setSessionId(strLastSessionId);

            // A null message marks a successful end; the returned log carries the elapsed time
            // checked next.
            iActionSessionLog = ActionSessionManager.getCurrentSession().endLog(null);
            if (bOpenActionSession) {
                // Only outermost calls whose time reaches the session manager's threshold are
                // written as a performance record; with a threshold of 1000, a call taking 1200 is
                // logged and one taking 800 is not.
                if (iActionSessionLog != null && iActionSessionLog.getTime() >= ActionSessionManager.getLogPOTime()) {
                    sysRuntimeModelService.getSystemRuntime().logPO(30000, "DEACTION", iActionSessionLog.toString(true), strName, strActionName, iActionSessionLog.getTime(), iActionSessionLog);
                }
                // Closing with true marks the session as succeeded; nested calls leave it open for
                // their caller.
                ActionSessionManager.closeSession(true);
            }
            return result;
        } catch (Throwable ex) {
            // Every call restores the caller's session id and ends its log. A nested call then
            // rethrows, and the outermost call records the error and closes the session as failed.
            ActionSessionManager.getCurrentSession().setSessionId(strLastSessionId);
            iActionSessionLog = ActionSessionManager.getCurrentSession().endLog(ex.getMessage(), true, ex);
            if (bOpenActionSession) {
                if (iActionSessionLog != null) {
                    // The error record combines the entity-action name, the action, the exception
                    // message and the session log rendered as an object node.
                    String strInfo = String.format("实体[%1$s]行为[%2$s]发生异常，%3$s\r\n%4$s", strName, strActionName, ex.getMessage() ,iActionSessionLog.toObjectNode().toString());
                    sysRuntimeModelService.getSystemRuntime().log(40000, "DEACTION", strInfo, ex);
                }
                ActionSessionManager.closeSession(false);
            }
            // The original throwable propagates unchanged to the caller.
            throw ex;
        }
    }

    @Override
    public Object executeActionReal(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction, Object arg) throws Throwable {
        // DTO arguments take the copy-in, copy-back path; any other argument is passed to the
        // command as is.
        if(arg instanceof IEntityDTO){
            return executeActionRealByEntityDto(dataEntityRuntime, iPSDEAction, (IEntityDTO)arg);
        }

        // The command is addressed by the entity's code name and the action's code name, not by
        // their display names.
        ExecutionCommandContext<IEntity> context = new ExecutionCommandContext()
                .setEntity(dataEntityRuntime.getPSDataEntity().getCodeName())
                .setAction(iPSDEAction.getCodeName())
                .arg(arg);
        ExecutionResult result = ExecutionCmd.execute(context);
        if (!result.isSuccess()) {
            // A failed result becomes a RuntimeException naming the action and the result's
            // message.
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", iPSDEAction.getName(), result.getMessage()));
        }
        Object data = result.getBody();
        // Entity results are copied into a new EntityDTO; null and non-entity results are returned
        // unchanged.
        if(data != null && data instanceof IEntity) {
            IEntityDTO entityDto = new EntityDTO();
            CachedBeanCopier.copyEntity2Dto((IEntity)data , entityDto);
            data = entityDto;
        }
        return data;
    }

    /**
     * 执行实体行为【EntityDTO】
     * @param dataEntityRuntime
     * @param iPSDEAction
     * @param entityDto
     * @return
     * @throws Throwable
     */
    protected IEntityDTO executeActionRealByEntityDto(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction, IEntityDTO entityDto) throws Throwable{
        // An entity already stored in the DTO under PARAM_DATAENTITY is reused, so state it
        // carries beyond the DTO fields survives; otherwise a new EntityBase is filled.
        IEntity entity = (entityDto.get(DELogicConstant.PARAM_DATAENTITY) != null) ? (IEntity)entityDto.get(DELogicConstant.PARAM_DATAENTITY) : new EntityBase();
        // The DTO fields are copied onto the entity before the command runs, with
        // mapUnderscore2camelCase passed as the name-mapping flag.
        CachedBeanCopier.copyEntityDto2Entity(entityDto, entity ,mapUnderscore2camelCase);
        ExecutionCommandContext<IEntity> context = new ExecutionCommandContext()
                .setEntity(dataEntityRuntime.getPSDataEntity().getCodeName())
                .setAction(iPSDEAction.getCodeName())
                .arg(entity);
        ExecutionResult<IEntity> result = ExecutionCmd.execute(context);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", iPSDEAction.getName(), result.getMessage()));
        }
        // The result body is not read: changes come from the entity passed in, copied back into
        // the caller's own DTO, which is also the return value.
        CachedBeanCopier.copyEntity2Dto(entity , entityDto);
        return entityDto;
    }

    /**
     * 执行脚本文件
     * @param strSQL
     * @param params
     */
    @Override
    public int executeSQLReal(String strSQL, Map<String, Object> params) throws Throwable {
        // Outside a logic session there is no entity runtime, so SQL can only run from within
        // entity logic.
        IDataEntityRuntime dataEntityRuntime = getDataEntityRuntimeFromSession();
        if(dataEntityRuntime == null){
            throw new RuntimeException(String.format("执行sql[%1$s]发生异常，未能获取实体运行时对象", strSQL));
        }
        ExecutionCommandContext<IEntity> context = new ExecutionCommandContext()
                .setEntity(dataEntityRuntime.getPSDataEntity().getCodeName())
                .setAction(DELogicConstant.EXECUTE_ACTION_CALLSQL)
                .arg(strSQL)
                .arg(params);
        ExecutionResult<IEntity> result = ExecutionCmd.execute(context);
        if(!result.isSuccess()){
            throw new RuntimeException(String.format("执行sql[%1$s]发生异常，异常原因：%2$s", strSQL, result.getMessage()));
        }
        // A failed result has already thrown, so any call that returns yields 1.
        return result.isSuccess() ? 1 : 0;
    }

    @Override
    public Page fetchDataSetReal(IDataEntityRuntime dataEntityRuntime, IPSDEDataSet dataSet, ISearchContext filterDto) throws Throwable {
        // Search context values are copied into a fresh FilterBase, which is the command's single
        // argument.
        FilterBase filter = new FilterBase();
        CachedBeanCopier.copyFilterDto2Entity(filterDto , filter);
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext()
                .setEntity(dataEntityRuntime.getPSDataEntity().getCodeName())
                .setAction(String.format("%1$s%2$s", DELogicConstant.EXECUTE_DATASET_PREFIX , dataSet.getCodeName()))
                .arg(filter);
        ExecutionResult<Page<IEntity>> result = ExecutionCmd.execute(context);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", dataSet.getName(), result.getMessage()));
        }
        Page<IEntity> data = result.getBody();
        List<IEntityDTO> entityDTOS = new ArrayList<>();
        // Empty content leaves the DTO list empty, and the page is still rebuilt.
        if(!ObjectUtils.isEmpty(data.getContent())) {
            CachedBeanCopier.copyEntity2Dto(data.getContent() , entityDTOS);
        }
        // The new page keeps the source page's pageable and total element count, so the paging
        // data still describes the full result while the content holds DTOs.
        return new PageImpl(entityDTOS, data.getPageable(), data.getTotalElements()) ;
    }

    @Override
    public List fetchDataSetReal(IDataEntityRuntime dataEntityRuntime, IPSDEDataQuery query, ISearchContext filterDto) throws Throwable {
        FilterBase filter = new FilterBase();
        CachedBeanCopier.copyFilterDto2Entity(filterDto , filter);
        // Queries use their own prefix constant followed by the query's code name.
        String actionName = String.format("%1$s%2$s", DELogicConstant.EXECUTE_DATAQUERY_PREFIX , query.getCodeName());
        // When the composed name equals the list-view constant, it is replaced by the list-default
        // constant, so that query runs as the other action.
        if(DELogicConstant.EXECUTE_DATASET_LISTVIEW.equals(actionName)){
            actionName = DELogicConstant.EXECUTE_DATASET_LISTDEFAULT;
        }
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext()
                .setEntity(dataEntityRuntime.getPSDataEntity().getCodeName())
                .setAction(actionName)
                .arg(filter);
        ExecutionResult<List<IEntity>> result = ExecutionCmd.execute(context);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", actionName, result.getMessage()));
        }
        List<IEntity> data = result.getBody();
        List<IEntityDTO> entityDTOList = new ArrayList<>();
        // A null or empty body returns an empty list, never null.
        if(!ObjectUtils.isEmpty(data)) {
            CachedBeanCopier.copyEntity2Dto(data , entityDTOList);
        }
        return entityDTOList;
    }

    @Override
    public int checkKeyReal(IDataEntityRuntime dataEntityRuntime, Object key) throws Throwable {
        // An entity without a key field cannot be checked and fails before any command is built.
        IPSDEField keyField = dataEntityRuntime.getKeyPSDEField();
        if(keyField == null) {
            throw new RuntimeException(String.format("未找到实体[%1$s]主键属性", dataEntityRuntime.getName()));
        }
        IEntity entity = new EntityBase();
        // The key goes into a new entity under the key field's code name, and that is the only
        // value the command receives.
        entity.set(keyField.getCodeName(), key);
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext()
                .setEntity(dataEntityRuntime.getPSDataEntity().getCodeName())
                .setAction(DELogicConstant.EXECUTE_ACTION_CHECKKEY)
                .arg(entity);
        ExecutionResult<Integer> result = ExecutionCmd.execute(context);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", DELogicConstant.EXECUTE_ACTION_CHECKKEY, result.getMessage()));
        }
        return result.getBody();
    }

    /**
     * 从session中获取
     * @return
     */
    protected IDataEntityRuntime getDataEntityRuntimeFromSession() {
        IDataEntityRuntime dataEntityRuntime = null;
        // The entity runtime comes from the current logic session's logic runtime, and is null if
        // either is absent.
        IDELogicSession logicSession = DELogicSession.getCurrent();
        if(logicSession != null && logicSession.getDELogicRuntime() != null) {
            dataEntityRuntime = logicSession.getDELogicRuntime().getDataEntityRuntime();
        }
        return dataEntityRuntime;
    }
    /**
     * 创建用户上下文
     * @return
     */
    protected IUserContext createUserContext(){
        AuthenticationUser user = AuthenticationUser.getAuthenticationUser();
        // Only organization, department and user identity fields are copied from the authenticated
        // user.
        DefaultUserContextRuntime context = new DefaultUserContextRuntime();
        context.setOrgid(user.getOrganizationId());
        context.setOrgname(user.getOrganizationName());
        context.setOrgcode(user.getOrganizationNumber());
        context.setDeptid(user.getDepartmentId());
        context.setDeptname(user.getDepartmentName());
        context.setDeptcode(user.getDepartmentNumber());
        context.setUserid(user.getUserid());
        context.setUsername(user.getUsername());
        return context;
    }
}

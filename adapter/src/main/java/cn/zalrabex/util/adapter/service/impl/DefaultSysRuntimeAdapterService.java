/*
 * Runs entity actions, data-set fetches, key checks, inserts, updates and SQL by turning each
 * request into an ExecutionCommandContext and dispatching it through ExecutionCmd.execute. The
 * context names the entity by its code name plus an action string. executeAction wraps an action
 * run in an action session: it opens one if none exists, gives the run a fresh session id, logs
 * its start and end, and closes the session only when it opened it. The other request methods turn
 * an unsuccessful ExecutionResult into a RuntimeException and use CachedBeanCopier to move data
 * between DTOs and entities. Small helpers build entities from maps, take the entity runtime from
 * the current logic session, and build a user context from the thread's authenticated user.
 */
package cn.zalrabex.util.adapter.service.impl;

import cn.zalrabex.util.adapter.security.DefaultUserContextRuntime;
import cn.zalrabex.util.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.util.adapter.service.SysRuntimeModelService;
import cn.zalrabex.util.adapter.util.helper.CachedBeanCopier;
import cn.zalrabex.util.command.ExecutionCmd;
import cn.zalrabex.util.command.ExecutionCommandContext;
import cn.zalrabex.util.command.ExecutionResult;
import cn.zalrabex.util.domain.EntityBase;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.enums.CheckKeyStatus;
import cn.zalrabex.util.filter.FilterBase;
import cn.zalrabex.util.security.AuthenticationUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.dataentity.logic.DELogicSession;
import net.norrano.central.dataentity.logic.IDELogicSession;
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
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 *  单体默认系统运行时适配器服务实现类
 */
@Service
public class DefaultSysRuntimeAdapterService implements SysRuntimeAdapterService {

    private static final Logger log = LoggerFactory.getLogger(DefaultSysRuntimeAdapterService.class);

    /**
     * Supplies the system runtime that receives the slow-action and error log entries written by
     * executeAction.
     */
    @Autowired
    SysRuntimeModelService sysRuntimeModelService;

    /**
     * Handles only DefaultAdapterDataEntityRuntimeBase runtimes; for any other runtime it returns
     * null without running the action, opening a session or logging.
     */
    @Override
    public Object executeAction(IDataEntityRuntime iDataEntityRuntime, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable {
        if(!(iDataEntityRuntime instanceof DefaultAdapterDataEntityRuntimeBase)){
            return null;
        }
        //上下文对象获取及检查
        DefaultAdapterDataEntityRuntimeBase dataEntityRuntime = (DefaultAdapterDataEntityRuntimeBase) iDataEntityRuntime;
        String strActionName = iPSDEAction.getName();
        // Builds the session and log name from the entity name and the action name; for entity
        // "Order" and action "Create" it gives "Order-Create".
        String strName = String.format("%1$s-%2$s", dataEntityRuntime.getName(), strActionName);


        // Only the call that finds no current session owns it. Nested calls reuse the outer
        // session, never set its user and never close it.
        boolean bOpenActionSession = ActionSessionManager.getCurrentSession() == null;
        if (bOpenActionSession) {
            // The user is read before the session is opened, so a failure leaves no session behind.
            IUserContext userContext = this.createUserContext();
            ActionSessionManager.openSession().setName(strName);
            //设置会话用户
            ActionSessionManager.getCurrentSession().setUserContext(userContext);
        }

        // The outer session id is saved here and put back after the run, so an inner action does
        // not leave its own id on the shared session.
        String strLastSessionId = ActionSessionManager.getCurrentSession().getSessionId();
        // Everything from here on runs against the current session, which exists either because it
        // was just opened or because an outer call opened it.
        try {

            //generate session id
            ActionSessionManager.getCurrentSession().setSessionId(KeyValueUtils.genGuidEx());
            ActionSessionManager.getCurrentSession().beginLog(strName, strActionName);
            Object result = dataEntityRuntime.onExecuteAction(strActionName, iPSDEAction, args, actionData);
            /* 转换实体dto */
            if(result!=null && result instanceof IEntity && !ObjectUtils.isEmpty(args) && args[0] instanceof IEntityDTO){
                CachedBeanCopier.copyEntity2Dto((IEntity) result, (IEntityDTO) args[0]);
            }
            // The caller's id is put back before endLog, so the log entry is closed out under the
            // outer session's id.
            ActionSessionManager.getCurrentSession().setSessionId(strLastSessionId);
            IActionSessionLog iActionSessionLog = ActionSessionManager.getCurrentSession().endLog(null);
            if (bOpenActionSession) {
                if (iActionSessionLog != null) {
                    // A success is logged only by the owning call, at level 30000, and only when
                    // the run took at least the threshold from
                    // ActionSessionManager.getLogPOTime().
                    if (iActionSessionLog.getTime() >= ActionSessionManager.getLogPOTime()) {
                        sysRuntimeModelService.getSystemRuntime().logPO(30000, "DEACTION",
                                iActionSessionLog.toString(true), strName, strActionName, iActionSessionLog.getTime(),
                                iActionSessionLog);
                    }
                }

                // The owning call closes the session with true on this success path; the catch
                // block closes it with false.
                ActionSessionManager.closeSession(true);
            }
            return result;
        } catch (Throwable ex) {
            // Every call restores the caller's session id and ends its own log. Only the owning call
            // logs the error, so an exception raised deep in nested actions is logged once, by the
            // outermost call. Inner calls just rethrow.
            ActionSessionManager.getCurrentSession().setSessionId(strLastSessionId);
            // The failed run's log is ended with the exception message, the flag true and the
            // exception itself.
            IActionSessionLog iActionSessionLog = ActionSessionManager.getCurrentSession().endLog(ex.getMessage(),
                    true, ex);
            if (bOpenActionSession) {
                if (iActionSessionLog != null) {
                    String strInfo = String.format("实体[%1$s]行为[%2$s]发生异常，%3$s\r\n%4$s", strName, strActionName,
                            ex.getMessage(), iActionSessionLog.toObjectNode().toString());
                    // The error entry, at level 40000, carries the entity-action name, the message
                    // and the session log rendered as a JSON node.
                    sysRuntimeModelService.getSystemRuntime().log(40000, "DEACTION", strInfo, ex);
                }
                ActionSessionManager.closeSession(false);
            }
            // The original throwable is rethrown unchanged, so callers see the action's own
            // exception rather than a wrapper.
            throw ex;
        }
    }

    /**
     * DTO arguments take the DTO path below; any other argument is passed to the command as is. An
     * IEntity result is copied into a new object from dataEntityRuntime.createEntity(), and any
     * other body is returned untouched.
     */
    @Override
    public Object executeActionReal(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction, Object arg) throws Throwable {
        if(arg instanceof IEntityDTO){
            return executeActionRealByEntityDto(dataEntityRuntime, iPSDEAction, (IEntityDTO)arg);
        }
        ExecutionCommandContext<IEntity> context = new ExecutionCommandContext<IEntity>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction(iPSDEAction.getCodeName())
                .arg(arg);
        ExecutionResult result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            // A failed command becomes a RuntimeException carrying the action name and the
            // result's message.
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", iPSDEAction.getName(),result.getMessage()));
        }
        Object data = result.getBody();
        if(data!=null && data instanceof IEntity){
            // The cast requires that createEntity returns an IEntityDTO.
            IEntityDTO entityDto = (IEntityDTO) dataEntityRuntime.createEntity();
            CachedBeanCopier.copyEntity2Dto((IEntity) data, entityDto);
            data = entityDto;
        }
        return data;
    }

    /**
     * Reuses the entity stored in the DTO under "srfdataentity" when there is one, and otherwise a
     * new EntityBase. It copies the DTO into that entity, runs the action on it, and copies the
     * entity back into the same DTO. Changes come back only through the entity object that was
     * passed in, because the result body is not read.
     */
    protected IEntityDTO executeActionRealByEntityDto(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction, IEntityDTO entityDto)throws Throwable{
        IEntity entity = (entityDto.get("srfdataentity")==null)?new EntityBase():(IEntity)entityDto.get("srfdataentity");
        CachedBeanCopier.copyEntityDto2Entity(entityDto, entity);
        ExecutionCommandContext<IEntity> context = new ExecutionCommandContext<IEntity>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction(iPSDEAction.getCodeName())
                .arg(entity);
        ExecutionResult<IEntity> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", iPSDEAction.getName(),result.getMessage()));
        }
        CachedBeanCopier.copyEntity2Dto(entity, entityDto);
        return entityDto;
    }

    /**
     * Works only inside a logic session, since the entity comes from
     * getDataEntityRuntimeFromSession. Without one it throws before any command runs. The command
     * is the entity's "execute" action with the SQL and the parameter map as two arguments.
     * Success returns 1, and failure throws.
     */
    @Override
    public int executeSQLReal(String strSQL, Map<String, Object> params) throws Throwable {
        IDataEntityRuntime dataEntityRuntime = getDataEntityRuntimeFromSession();
        if (dataEntityRuntime == null) {
            throw new RuntimeException(String.format("执行sql[%1$s]发生异常，未能获取实体运行时对象", strSQL));
        }
        ExecutionCommandContext<IEntity> context = new ExecutionCommandContext<IEntity>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction("execute")
                .arg(strSQL).arg(params);
        ExecutionResult<IEntity> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行sql[%1$s]发生异常，异常原因：%2$s",strSQL,result.getMessage()));
        }
        return result.isSuccess()?1:0;
    }

    /**
     * The action name is "fetch" followed by the data set's code name; code name "Default" gives
     * "fetchDefault". The search context is copied into a FilterBase first. The returned page
     * keeps the command's pageable and total count, with its content converted to DTOs; empty
     * content gives an empty page of DTOs.
     */
    @Override
    public Page fetchDataSetReal(IDataEntityRuntime dataEntityRuntime, IPSDEDataSet dataSet, ISearchContext filterDto) throws Throwable {
        FilterBase filter = new FilterBase();
        CachedBeanCopier.copyFilterDto2Entity(filterDto, filter);
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction(String.format("%1$s%2$s","fetch",dataSet.getCodeName()))
                .arg(filter);
        ExecutionResult<Page<IEntity>> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", dataSet.getName(),result.getMessage()));
        }
        Page<IEntity> data = result.getBody();
        List<IEntityDTO> entityDTOS = new ArrayList<>();
        if(!ObjectUtils.isEmpty(data.getContent())){
            CachedBeanCopier.copyEntity2Dto(data.getContent(), entityDTOS);
        }
        return new PageImpl(entityDTOS, data.getPageable(), data.getTotalElements());
    }

    /**
     * The action name is "list" followed by the query's code name; code name "View" gives
     * "listView". A null or empty body yields an empty list instead of null.
     */
    @Override
    public List fetchDataSetReal(IDataEntityRuntime dataEntityRuntime, IPSDEDataQuery query, ISearchContext filterDto) throws Throwable {
        FilterBase filter = new FilterBase();
        CachedBeanCopier.copyFilterDto2Entity(filterDto, filter);
        String actionName = String.format("%1$s%2$s","list",query.getCodeName());
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction(actionName)
                .arg(filter);
        ExecutionResult<List<IEntity>> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", actionName,result.getMessage()));
        }
        List<IEntity> data = result.getBody();
        List<IEntityDTO> entityDTOList = new ArrayList<>();
        if(!ObjectUtils.isEmpty(data)) {
            CachedBeanCopier.copyEntity2Dto(data, entityDTOList);
        }
        return entityDTOList;
    }

    @Override
    public int checkKeyReal(IDataEntityRuntime dataEntityRuntime, Object key) throws Throwable {
        // The key value is stored under the key field's code name, so an entity without a key
        // field fails here before any command is built.
        IPSDEField keyField = dataEntityRuntime.getKeyPSDEField();
        if(keyField == null){
            throw new RuntimeException(String.format("未找到实体[%1$s]主键属性", dataEntityRuntime.getName()));
        }
        // The probe entity holds only the key, and the "checkkey" command sees nothing else.
        IEntity entity = new EntityBase();
        entity.set(keyField.getCodeName(), key);
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction("checkkey")
                .arg(entity);
        ExecutionResult<CheckKeyStatus> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", "checkkey",result.getMessage()));
        }
        // Returns the integer value of the CheckKeyStatus in the body.
        return result.getBody().getValue();
    }

    /**
     * Each map becomes its own EntityBase. The whole list is passed as a single argument to the
     * entity's "create" action, and the Integer body is returned.
     */
    @Override
    public Object executeInsert(IDataEntityRuntime dataEntityRuntime, List<Map<String, Object>> args) throws Throwable {
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction("create")
                .arg(this.getEntity(args));
        ExecutionResult<Integer> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", "create",result.getMessage()));
        }
        return result.getBody();
    }

    /**
     * Same as the list insert, but dispatches the entity's "update" action.
     */
    @Override
    public Object executeUpdate(IDataEntityRuntime dataEntityRuntime, List<Map<String, Object>> args) throws Throwable {
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction("update")
                .arg(this.getEntity(args));
        ExecutionResult<Integer> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", "update",result.getMessage()));
        }
        return result.getBody();
    }

    /**
     * Converts the single map into one EntityBase and runs the entity's "create" action with it.
     */
    @Override
    public Object executeInsert(IDataEntityRuntime dataEntityRuntime, Map<String, Object> arg) throws Throwable {
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction("create")
                .arg(this.getEntity(arg));
        ExecutionResult<Integer> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", "create",result.getMessage()));
        }
        return result.getBody();
    }

    /**
     * Converts the single map into one EntityBase and runs the entity's "update" action with it.
     */
    @Override
    public Object executeUpdate(IDataEntityRuntime dataEntityRuntime, Map<String, Object> arg) throws Throwable {
        ExecutionCommandContext<FilterBase> context = new ExecutionCommandContext<FilterBase>().
                setEntity(dataEntityRuntime.getPSDataEntity().getCodeName()).setAction("update")
                .arg(this.getEntity(arg));
        ExecutionResult<Integer> result = ExecutionCmd.execute(context);
        //执行异常
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("执行实体行为[%1$s]发生异常，异常原因：%2$s", "update",result.getMessage()));
        }
        return result.getBody();
    }

    /**
     * Keeps the maps' order; a null or empty list gives an empty list.
     */
    protected List<IEntity> getEntity(List<Map<String, Object>> args){
        List<IEntity> list = new ArrayList<>();
        if(!ObjectUtils.isEmpty(args)){
            args.forEach(item -> list.add(this.getEntity(item)));
        }
        return list;
    }

    /**
     * Copies every key and value into a new EntityBase; a null or empty map gives an empty entity.
     */
    protected IEntity getEntity(Map<String, Object> arg){
        IEntity entity = new EntityBase();
        if(!ObjectUtils.isEmpty(arg)){
            for(Map.Entry<String, Object> entry : arg.entrySet()){
                entity.set(entry.getKey(), entry.getValue());
            }
        }
        return entity;
    }

    /**
     * Returns null when no logic session is active or the session has no logic runtime;
     * executeSQLReal relies on this null check.
     */
    protected IDataEntityRuntime getDataEntityRuntimeFromSession(){
        //获取数据实体运行时
        IDataEntityRuntime dataEntityRuntime = null;
        IDELogicSession logicSession = DELogicSession.getCurrent();
        if (logicSession != null && logicSession.getDELogicRuntime() != null) {
            dataEntityRuntime = logicSession.getDELogicRuntime().getDataEntityRuntime();
        }
        return dataEntityRuntime;
    }

    /**
     * Organization and department numbers go into the code fields of the context, and ids and
     * names go into their matching fields.
     */
    protected IUserContext createUserContext(){
        //从当前线程的安全上下文中去用户信息
        AuthenticationUser user = AuthenticationUser.getAuthenticationUser();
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

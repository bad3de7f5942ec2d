/*
 * Intercepts calls to proxied service methods and, when an argument carries an entity, routes the
 * call through the system runtime instead of running it directly. invoke asks enableMethod whether
 * to reroute. If so, it finds the entity, looks up the data entity runtime by the entity's simple
 * class name and the action by the method name, and wraps each entity argument in an EntityDTO. It
 * then hands these to the adapter service. Otherwise it resets "__empty__" placeholder values on
 * entity arguments and lets the call proceed.
 */
package cn.zalrabex.runtime.adapter.aspect;

import cn.hutool.core.util.ReflectUtil;
import cn.zalrabex.runtime.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.runtime.adapter.service.SysRuntimeModelService;
import cn.zalrabex.runtime.adapter.service.impl.DefaultAdapterDataEntityRuntimeBase;
import cn.zalrabex.runtime.adapter.util.constant.DELogicConstant;
import cn.zalrabex.runtime.adapter.util.helper.CachedBeanCopier;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.filter.ISearchContext;
import cn.zalrabex.util.helper.BeanCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.norrano.central.util.EntityDTO;
import net.norrano.central.util.IEntityDTO;
import net.norrano.model.dataentity.action.IPSDEAction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.aop.ProxyMethodInvocation;
import org.springframework.aop.aspectj.MethodInvocationProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class SysRuntimeAdapterAspect implements MethodInterceptor {

    @Autowired
    SysRuntimeAdapterService sysRuntimeAdapterService;

    @Autowired
    SysRuntimeModelService sysRuntimeModelService;

    /**
     * When true, copying a DTO back onto an entity maps underscore names to camelCase; the value
     * is false when the property is not set.
     */
    @Value("${ibiz.runtime.mapUnderscore2camelCase:false}")
    private boolean mapUnderscore2camelCase;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // Only proxy invocations can be wrapped in a ProceedingJoinPoint, so any other invocation
        // runs untouched.
        if (!(invocation instanceof ProxyMethodInvocation)) {
            return invocation.proceed();
        }
        ProceedingJoinPoint point = new MethodInvocationProceedingJoinPoint((ProxyMethodInvocation) invocation);

        Object target = point.getTarget();
        String method = point.getSignature().getName();
        Object[] args = point.getArgs();

        if (enableMethod(target, method, args)) {
            IEntity entity = getEntity(target, method, args);

            // The runtime is found by simple class name, so an entity of class Foo selects the
            // runtime named Foo.
            DefaultAdapterDataEntityRuntimeBase dataEntityRuntime = (DefaultAdapterDataEntityRuntimeBase) sysRuntimeModelService.getDataEntityRuntime(entity.getClass().getSimpleName(), false);

            // The action is looked up by the intercepted method's name, so a call to update maps
            // to the model action named update.
            IPSDEAction ipsdeAction = sysRuntimeModelService.getPSDEAction(dataEntityRuntime, method, false);

            // A delogic action that returns null has its result taken from the first DTO built
            // here, copied back onto the entity. A returned IEntityDTO is also copied onto the
            // entity. Any other result is returned as is.
            Object[] entityDto = createEntityDto(args);

            // USERCUSTOM and SELECTBYKEY actions are passed null instead of the join point.
            Object result = sysRuntimeAdapterService.executeAction(dataEntityRuntime, ipsdeAction, entityDto, !this.isCustomAction(ipsdeAction) ? point : null);

            // 处理结果
            return DELogicConstant.DATAENTITY_ACTIONTYPE_DELOGIC.equals(ipsdeAction.getActionType()) && result == null && getEntityDto(entityDto) != null ? CachedBeanCopier.copyEntityDto2Entity(getEntityDto(entityDto), entity, mapUnderscore2camelCase) :
                    result != null && result instanceof IEntityDTO ? CachedBeanCopier.copyEntityDto2Entity((IEntityDTO) result, entity, mapUnderscore2camelCase) :
                            result;
        } else {
            // Placeholder values are cleared before the original method runs, so the service
            // receives them as reset fields.
            this.processArgs(args);
            return point.proceed();
        }
    }

    /**
     * Builds one EntityDTO per IEntity argument and skips the rest, so args (id, entity) give a
     * one-element array. Returns null for null or empty args and an empty array when no argument
     * is an entity.
     */
    protected Object[] createEntityDto(Object[] args) {
        if (ObjectUtils.isEmpty(args)) return null;

        List list = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof IEntity) {
                IEntityDTO entityDto = new EntityDTO();
                CachedBeanCopier.copyEntity2Dto((IEntity) arg, entityDto);

                for (Map.Entry<String, Object> field : entityDto.any().entrySet()) {
                    if (!ObjectUtils.isEmpty(field.getValue()) && field.getValue().toString().startsWith("__empty__")) {
                        entityDto.set(field.getKey(), null);
                    }
                }

                // The source entity is stored after the placeholder loop, so it is never checked
                // against the "__empty__" prefix.
                entityDto.set(DELogicConstant.PARAM_DATAENTITY, arg);
                list.add(entityDto);
            }
        }
        return list.toArray();
    }

    /**
     * Returns the first IEntityDTO in args, or null when there is none or args is empty.
     */
    protected IEntityDTO getEntityDto(Object[] args) {
        if (ObjectUtils.isEmpty(args)) return null;
        for (Object arg : args) {
            if (arg instanceof IEntityDTO) return (IEntityDTO) arg;
        }
        return null;
    }

    /**
     * Scans args in order and returns the first IEntity, looking element by element into Lists. A
     * search context argument ends the scan with null, so (context, entity) yields null even
     * though an entity follows.
     */
    protected IEntity getEntity(Object[] args) {
        if (ObjectUtils.isEmpty(args)) return null;

        for (Object arg : args) {
            if (arg instanceof IEntity) return (IEntity) arg;

            if (arg instanceof List) {
                for (Object obj : ((List<?>) arg)) {
                    IEntity entity = getEntity(new Object[]{obj});
                    if (entity != null) {
                        return entity;
                    }
                }
            } else if (arg instanceof ISearchContext) {
                return null;
            }
        }
        return null;
    }

    /**
     * When no argument holds an entity, calls a getEntity method on the service by reflection. It
     * throws a RuntimeException naming the service class when neither source yields one.
     */
    protected IEntity getEntity(Object service, String method, Object[] args) {
        IEntity entity = this.getEntity(args);
        if (entity == null) {
            Method entityMethod = ReflectUtil.getMethodByName(service.getClass(), "getEntity");
            if (entityMethod != null) {
                Object result = ReflectUtil.invoke(service, entityMethod, null);
                if (result != null && result instanceof IEntity) {
                    return (IEntity) result;
                }
            }
        }
        if (entity == null) {
            throw new RuntimeException(String.format("未找到服务对象[%1$s]对应的实体信息", service.getClass().getSimpleName()));
        }
        return entity;
    }

    /**
     * Batch calls, matched case-insensitively, always run directly. So do removeBy calls with
     * arguments and saveBy calls with exactly two arguments, both matched case-sensitively.
     * Otherwise a call is rerouted only when getEntity(args) finds an entity.
     */
    protected boolean enableMethod(Object service, String action, Object[] args) {
        if ("createBatch".equalsIgnoreCase(action) || "updateBatch".equalsIgnoreCase(action) || "saveBatch".equalsIgnoreCase(action) || "removeBatch".equalsIgnoreCase(action)) return false;
        if (action.startsWith("removeBy") && !ObjectUtils.isEmpty(args)) return false;
        if (action.startsWith("saveBy") && !ObjectUtils.isEmpty(args) && args.length == 2) return false;
        if (this.getEntity(args) != null) return true;
        return false;
    }

    protected boolean isCustomAction(IPSDEAction iPSDEAction) {
        return "USERCUSTOM".equals(iPSDEAction.getActionType()) || "SELECTBYKEY".equals(iPSDEAction.getActionType());
    }

    /**
     * Entities in a List are processed, other elements such as plain ids are left as they are.
     */
    protected void processArgs(Object[] args) {
        // Null args leave nothing to clean.
        if (args == null) return;
        for (Object arg : args) {
            if (arg instanceof IEntity) {
                this.processArg((IEntity) arg);
            } else if (arg instanceof List) {
                for (Object obj : (List<?>) arg) {
                    if (obj instanceof IEntity) {
                        this.processArg((IEntity) obj);
                    }
                }
            }
        }
    }

    /**
     * Resets each field whose value's text begins with "__empty__", walking the field names that
     * BeanCache holds for the entity's class.
     */
    protected void processArg(IEntity entity) {
        if (entity == null) return;
        Set<String> fields = BeanCache.get(entity.getClass()).getFieldMap().keySet();
        for (String field : fields) {
            if (!ObjectUtils.isEmpty(entity.get(field)) && entity.get(field).toString().startsWith("__empty__")) {
                entity.reset(field);
            }
        }
    }
}

/*
 * Intercepts service calls selected by the configured pointcut and, for supported actions, runs
 * them through the system runtime instead of the target service. invoke asks enableMethod, finds
 * the entity argument, gets the data entity runtime and action from SysRuntimeModelService, turns
 * entity arguments into DTOs and passes them to SysRuntimeAdapterService.executeAction. Values
 * from the first DTO and from the result are then copied back onto the argument entity.
 * Unsupported calls have "__empty__"-prefixed field values reset on their entity arguments and
 * then proceed to the target.
 */
package cn.zalrabex.util.adapter.aspect;

import cn.hutool.core.util.ReflectUtil;
import cn.zalrabex.util.adapter.service.SysRuntimeAdapterService;
import cn.zalrabex.util.adapter.service.SysRuntimeModelService;
import cn.zalrabex.util.adapter.service.impl.DefaultAdapterDataEntityRuntimeBase;
import cn.zalrabex.util.adapter.util.helper.CachedBeanCopier;
import cn.zalrabex.util.adapter.util.helper.DataEntityUtil;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.filter.ISearchContext;
import cn.zalrabex.util.helper.BeanCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.norrano.central.cloud.core.dataentity.IDataEntityRuntime;
import net.norrano.central.util.IEntityDTO;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.runtime.util.Entity;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.aop.ProxyMethodInvocation;
import org.springframework.aop.aspectj.MethodInvocationProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class SysRuntimeAdapterAspect implements MethodInterceptor {

	@Autowired
	SysRuntimeAdapterService sysRuntimeAdapterService;

	@Autowired
	SysRuntimeModelService sysRuntimeModelService;

	@Autowired
	DataEntityUtil dataEntityUtil;

	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// The join point adapter needs a ProxyMethodInvocation, so any other invocation proceeds
		// untouched.
		if (!(invocation instanceof ProxyMethodInvocation)) {
			return invocation.proceed();
		}

		ProceedingJoinPoint point = new MethodInvocationProceedingJoinPoint((ProxyMethodInvocation) invocation);
		Object service = point.getTarget();
		String action = point.getSignature().getName();
		Object[] args = point.getArgs();

		if (enableMethod(service, action, args)) {
			IEntity entity = getEntity(service, action, args);
			IDataEntityRuntime dataEntityRuntime = (DefaultAdapterDataEntityRuntimeBase) sysRuntimeModelService.getDataEntityRuntime(entity.getClass(), false);

			IPSDEAction deaction = sysRuntimeModelService.getPSDEAction((DefaultAdapterDataEntityRuntimeBase) dataEntityRuntime, action, false);

			Object[] entityDtos = createEntityDto(dataEntityRuntime, args);

			// When isCustomAction holds, executeAction receives null rather than the join point.
			Object result = sysRuntimeAdapterService.executeAction((DefaultAdapterDataEntityRuntimeBase) dataEntityRuntime, deaction, entityDtos, isCustomAction(dataEntityRuntime, deaction) ? null : point);

			// entityDtos[0] is the DTO built from the first top-level entity argument; if the
			// entity was found only inside a List, the array is empty and this copy is skipped.
			if (!ObjectUtils.isEmpty(entityDtos) && entityDtos[0] instanceof IEntityDTO) {
				CachedBeanCopier.copyEntityDto2Entity((IEntityDTO) entityDtos[0], entity);
			}
			if (result != null && result instanceof Entity) {
				CachedBeanCopier.copyEntityDto2Entity((Entity) result, entity);
			}
			if (result != null && result instanceof IEntityDTO) {
				CachedBeanCopier.copyEntityDto2Entity((IEntityDTO) result, entity);
			}
			// Entity-like results were already copied onto entity above, so the caller gets the
			// argument entity back; a null result also yields entity, while any other value, such
			// as a count, is returned as is.
			return result != null && (!(result instanceof IEntityDTO)) && (!(result instanceof IEntity)) && (!(result instanceof Entity)) ? result : entity;
		}

		processArgs(args);

		return point.proceed();
	}

	/**
	 * Only top-level IEntity arguments become DTOs; other arguments, including Lists of entities,
	 * are dropped, and empty or null args gives null.
	 */
	protected Object[] createEntityDto(IDataEntityRuntime dataEntityRuntime, Object[] args) {
		if (ObjectUtils.isEmpty(args)) {
			return null;
		}
		List<IEntityDTO> list = new ArrayList<>();
		for (Object arg : args) {
			if (arg instanceof IEntity) {
				IEntityDTO dto = dataEntityRuntime.createEntity();
				CachedBeanCopier.copyEntity2Dto((IEntity) arg, dto);
				// A value whose text starts with "__empty__" is cleared to null in the DTO.
				for (Map.Entry<String, Object> val : dto.any().entrySet()) {
					if (!ObjectUtils.isEmpty(val.getValue()) && val.getValue().toString().startsWith("__empty__"))
						dto.set(val.getKey(), null);
				}
				dto.set("srfdataentity", arg);
				list.add(dto);
			}
		}
		return list.toArray();
	}

	/**
	 * Returns the first IEntity among args, searching List elements recursively; an ISearchContext
	 * met before any entity ends the search with null, so for args (context, entity) the result is
	 * null.
	 */
	protected IEntity getEntity(Object[] args) {
		if (ObjectUtils.isEmpty(args)) {
			return null;
		}
		for (Object arg : args) {
			if (arg instanceof IEntity) {
				return (IEntity) arg;
			}
			if (arg instanceof List) {
				for (Object o : (List) arg) {
					IEntity entity = getEntity(new Object[]{o});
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
	 * 获取实体，如果 args 中未找到，则获取服务对象中名叫 getEntity 的实体
	 */
	protected IEntity getEntity(Object service, String action, Object[] args) {
		IEntity entity = getEntity(args);
		if (entity == null) {
			// Reached only when args hold no entity; a no-argument getEntity on the service
			// supplies it, and a missing method or non-entity result falls through to the
			// exception.
			Method method = ReflectUtil.getMethodByName(service.getClass(), "getEntity");
			if (method != null) {
				Object ret = ReflectUtil.invoke(service, method, null);
				if (ret != null && ret instanceof IEntity) {
					return (IEntity) ret;
				}
			}
		}
		if (entity == null) {
			throw new RuntimeException(String.format("未找到服务对象[%1$s]对应的实体信息", service.getClass().getSimpleName()));
		}
		return entity;
	}

	/**
	 * 当前行为是否支持
	 */
	protected boolean enableMethod(Object service, String action, Object[] args) {
		// Fixed action names compare case-insensitively, the removeBy, saveBy and findBy prefixes
		// case-sensitively; findById with one argument returns false and runs the target directly,
		// and saveBy calls are refused only with exactly two arguments.
		if ("createBatch".equalsIgnoreCase(action)) {
			return false;
		}
		if ("updateBatch".equalsIgnoreCase(action)) {
			return false;
		}
		if ("saveBatch".equalsIgnoreCase(action)) {
			return false;
		}
		if ("removeBatch".equalsIgnoreCase(action)) {
			return false;
		}
		if ("checkKey".equalsIgnoreCase(action)) {
			return false;
		}
		if (action.startsWith("removeBy") && !ObjectUtils.isEmpty(args)) {
			return false;
		}
		if (action.startsWith("saveBy") && !ObjectUtils.isEmpty(args) && args.length == 2) {
			return false;
		}
		if (action.startsWith("findBy") && !ObjectUtils.isEmpty(args)) {
			return false;
		}

		IEntity entity = getEntity(args);

		// 未找到实体参数，则不再支持
		if (entity == null) {
			return false;
		}

		return true;
	}

	/**
	 * Matches the USERCUSTOM and SELECTBYKEY action types, or a virtual entity whose storage mode
	 * is 0 and virtual mode is 3.
	 */
	protected boolean isCustomAction(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction) {
		return "USERCUSTOM".equals(iPSDEAction.getActionType()) || "SELECTBYKEY".equals(iPSDEAction.getActionType()) || (0 == dataEntityRuntime.getStorageMode() && dataEntityRuntime.isVirtual() && 3 == dataEntityRuntime.getVirtualMode());
	}

	/**
	 * Covers top-level entities and direct List elements only; nested Lists are not searched.
	 */
	protected void processArgs(Object[] args) {
		if (args == null) {
			return;
		}
		for (Object arg : args) {
			if (arg instanceof IEntity) {
				processArg((IEntity) arg);
			} else if (arg instanceof List) {
				for (Object o : (List) arg) {
					if (o instanceof IEntity) {
						processArg((IEntity) o);
					}
				}
			}
		}
	}

	protected void processArg(IEntity entity) {
		if (entity == null) {
			return;
		}
		// Walks every field BeanCache knows for the class and resets, rather than nulls, those
		// whose value starts with "__empty__".
		Set<String> fields = BeanCache.get(entity.getClass()).getFieldMap().keySet();
		for (String key : fields) {
			if (!ObjectUtils.isEmpty(entity.get(key)) && entity.get(key).toString().startsWith("__empty__"))
				entity.reset(key);
		}
	}
}

/*
 * Runs an entity action by reflection. register stores a handler under the lower-cased entity name
 * in a shared map. execute looks that handler up from an ExecutionCommandContext, picks a public
 * instance method that accepts the arguments, and wraps its return value in an ExecutionResult. A
 * missing handler, a missing method or an exception inside the method comes back as a failure
 * result instead of being thrown.
 */
package cn.zalrabex.util.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.ClassUtils;

/**
 * 实体行为命令执行：在宿主应用为实体注册的处理对象上执行行为
 * The handler should be the service's target object, not its proxy, so that an intercepted
 * service is not intercepted again by its own command.
 */
public class ExecutionCmd {

    /**
     * Shared by all threads; ConcurrentHashMap lets registrations and lookups run at the same
     * time.
     */
    private static final Map<String, Object> HANDLERS = new ConcurrentHashMap<>();

    private ExecutionCmd() {
    }

    /**
     * 注册实体的处理对象，实体名不区分大小写
     */
    public static void register(String entity, Object handler) {
        // Keys are lower-cased here and at lookup, so "Order" and "order" reach the same handler;
        // registering a name again replaces its handler.
        HANDLERS.put(entity.toLowerCase(), handler);
    }

    /**
     * Runs the public method whose name equals the action ignoring case and whose parameters take
     * the args.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ExecutionResult execute(ExecutionCommandContext context) {
        // A null entity name finds no handler and gives a failure result instead of failing on
        // toLowerCase.
        Object handler = context.getEntity() == null ? null : HANDLERS.get(context.getEntity().toLowerCase());
        if (handler == null) {
            return ExecutionResult.failure(String.format("实体[%1$s]未注册处理对象", context.getEntity()));
        }
        List<Object> args = context.getArgs();
        Method method = findMethod(handler.getClass(), context.getAction(), args);
        if (method == null) {
            return ExecutionResult.failure(String.format("实体[%1$s]处理对象无行为[%2$s]", context.getEntity(), context.getAction()));
        }
        try {
            // The args go in list order, which findMethod has already matched against the
            // parameter count and types.
            return ExecutionResult.success(method.invoke(handler, args.toArray()));
        } catch (InvocationTargetException e) {
            // The exception thrown inside the action is unwrapped, so the failure carries its own
            // message, or its toString when it has no message.
            Throwable cause = e.getTargetException();
            return ExecutionResult.failure(cause.getMessage() != null ? cause.getMessage() : cause.toString());
        } catch (IllegalAccessException e) {
            return ExecutionResult.failure(e.getMessage());
        }
    }

    /**
     * Returns the first public instance method, inherited ones included, whose name matches
     * ignoring case and whose parameters accept every arg. getMethods has no fixed order, so when
     * two overloads both match, which one wins is not fixed.
     */
    private static Method findMethod(Class<?> clazz, String action, List<Object> args) {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equalsIgnoreCase(action) || method.getParameterCount() != args.size()
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean match = true;
            for (int i = 0; i < types.length && match; i++) {
                Object arg = args.get(i);
                // A null arg fits any non-primitive parameter. Otherwise ClassUtils also lets a
                // wrapper fill its primitive, e.g. an Integer 5 for an int parameter.
                match = arg == null ? !types[i].isPrimitive() : ClassUtils.isAssignableValue(types[i], arg);
            }
            if (match) {
                return method;
            }
        }
        return null;
    }
}

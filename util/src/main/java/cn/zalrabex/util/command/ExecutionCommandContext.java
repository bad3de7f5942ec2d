/*
 * Carries one call for ExecutionCmd: an entity name, an action name and positional arguments,
 * built by chaining, e.g. setEntity("order").setAction("save").arg(dto).
 */
package cn.zalrabex.util.command;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体行为执行命令：实体、行为及参数
 *
 * @param <T> 参数类型
 */
public class ExecutionCommandContext<T> {

    private String entity;

    private String action;

    /**
     * Arguments keep the order they were added in, which must be the target method's parameter
     * order; getArgs returns this live list.
     */
    private final List<Object> args = new ArrayList<>();

    public String getEntity() {
        return entity;
    }

    public ExecutionCommandContext<T> setEntity(String entity) {
        this.entity = entity;
        return this;
    }

    public String getAction() {
        return action;
    }

    public ExecutionCommandContext<T> setAction(String action) {
        this.action = action;
        return this;
    }

    public List<Object> getArgs() {
        return args;
    }

    /**
     * 追加参数
     */
    public ExecutionCommandContext<T> arg(Object arg) {
        this.args.add(arg);
        return this;
    }
}

/*
 * Immutable outcome of an entity action. success carries the returned value with a null message;
 * failure carries a message with a null body.
 */
package cn.zalrabex.util.command;

/**
 * 实体行为执行结果
 *
 * @param <T> 结果类型
 */
public class ExecutionResult<T> {

    private final boolean success;

    private final String message;

    private final T body;

    private ExecutionResult(boolean success, String message, T body) {
        this.success = success;
        this.message = message;
        this.body = body;
    }

    /**
     * A null body still counts as success, e.g. for a void action method, whose invoke returns
     * null.
     */
    public static <T> ExecutionResult<T> success(T body) {
        return new ExecutionResult<>(true, null, body);
    }

    public static <T> ExecutionResult<T> failure(String message) {
        return new ExecutionResult<>(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }
}

package cn.zalrabex.util.domain;

import java.util.List;

import org.springframework.util.ObjectUtils;

/**
 * Request-side twin of ResponseWrapper: holds one DTO or a list of them.
 *
 * @param <T>
 */
public class RequestWrapper<T> {

    private List<T> list;

    private T dto;

    private boolean array = false;

    public RequestWrapper<T> setList(List<T> list) {
        array = true;
        this.list = list;
        return this;
    }

    public RequestWrapper<T> setDto(T dto) {
        array = false;
        this.dto = dto;
        return this;
    }

    /**
     * In array mode the first list element wins. An empty or null list falls back to dto.
     */
    public T get() {
        if (array && !ObjectUtils.isEmpty(list)) {
            return list.get(0);
        }
        return dto;
    }
}

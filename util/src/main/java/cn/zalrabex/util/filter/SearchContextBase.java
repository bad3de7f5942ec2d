/*
 * Holds the inputs of one query: free-form parameters by key, a zero-based page number and page
 * size, a sort text and a custom condition text. Setters return this for chaining; the class only
 * stores the values.
 */
package cn.zalrabex.util.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询上下文基类：查询参数、分页、排序及自定义条件
 */
public class SearchContextBase implements ISearchContext {

    /**
     * 查询参数
     */
    private final Map<String, Object> params = new HashMap<>();

    /**
     * 页码，从0开始
     */
    private int page = 0;

    /**
     * 每页条数
     */
    private int size = 20;

    /**
     * 排序，如 name,desc
     */
    private String sort;

    /**
     * 自定义查询条件
     */
    private String customCond;

    /**
     * A key set twice keeps the last value. Null values are stored, so get cannot tell them from
     * an absent key.
     */
    public SearchContextBase set(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }

    /**
     * Returns the live map, so changes made through it show in get.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public int getPage() {
        return page;
    }

    public SearchContextBase setPage(int page) {
        this.page = page;
        return this;
    }

    public int getSize() {
        return size;
    }

    public SearchContextBase setSize(int size) {
        this.size = size;
        return this;
    }

    public String getSort() {
        return sort;
    }

    public SearchContextBase setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public String getCustomCond() {
        return customCond;
    }

    public SearchContextBase setCustomCond(String customCond) {
        this.customCond = customCond;
        return this;
    }
}

/*
 * Carries a Mongo Query, created empty for each instance, that callers fill with dynamic
 * conditions and read through getSearchCond.
 */
package cn.zalrabex.util.filter;

import org.springframework.data.mongodb.core.query.Query;

/**
 * Mongo 查询上下文，用于传递参数
 */

public class MongoQueryContext extends SearchContextBase implements ISearchContext {
    /**
     * 动态条件查询语句
     */
    private Query searchCond = new Query();

    public Query getSearchCond() {
        return searchCond;
    }
}

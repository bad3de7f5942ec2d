/*
 * Builds one Spring Data MongoDB Criteria from chained condition calls. Each method appends one
 * Criteria to an ordered list, and getCriteria folds the list into a single Criteria. Nested
 * groups come from passing other QueryFilters to and/or, whose own getCriteria results become the
 * operands.
 */
package cn.zalrabex.util.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * 查询条件对象，由 SearchCondition 构造
 * Each call adds one condition; all conditions of one filter are joined with AND. The built
 * condition is read as a Mongo Criteria.
 */
public class QueryFilter {

    /**
     * Conditions are kept in call order; nothing removes them.
     */
    private final List<Criteria> criterias = new ArrayList<>();

    public static QueryFilter createQuery() {
        return new QueryFilter();
    }

    public QueryFilter eq(String column, Object value) {
        return add(Criteria.where(column).is(value));
    }

    public QueryFilter ne(String column, Object value) {
        return add(Criteria.where(column).ne(value));
    }

    public QueryFilter gt(String column, Object value) {
        return add(Criteria.where(column).gt(value));
    }

    public QueryFilter ge(String column, Object value) {
        return add(Criteria.where(column).gte(value));
    }

    public QueryFilter lt(String column, Object value) {
        return add(Criteria.where(column).lt(value));
    }

    public QueryFilter le(String column, Object value) {
        return add(Criteria.where(column).lte(value));
    }

    /**
     * In Mongo a null match also hits documents where the field is missing, and the ne(null) below
     * requires the field to be present and non-null.
     */
    public QueryFilter isnull(String column) {
        return add(Criteria.where(column).is(null));
    }

    public QueryFilter isnotnull(String column) {
        return add(Criteria.where(column).ne(null));
    }

    /**
     * 包含，值按字面匹配
     */
    public QueryFilter like(String column, String value) {
        // Pattern.quote makes regex characters literal, e.g. "a.b" matches only "a.b" and not
        // "axb"; the match is unanchored and case sensitive.
        return add(Criteria.where(column).regex(Pattern.quote(value)));
    }

    public QueryFilter startsWith(String column, String value) {
        // The anchor sits outside the quoted part, so it keeps its regex meaning.
        return add(Criteria.where(column).regex("^" + Pattern.quote(value)));
    }

    public QueryFilter endsWith(String column, String value) {
        return add(Criteria.where(column).regex(Pattern.quote(value) + "$"));
    }

    /**
     * 值可为集合、数组或逗号分隔的字符串
     */
    public QueryFilter in(String column, Object value) {
        return add(Criteria.where(column).in(toValues(value)));
    }

    public QueryFilter notin(String column, Object value) {
        return add(Criteria.where(column).nin(toValues(value)));
    }

    public QueryFilter and(List<QueryFilter> filters) {
        // Each nested filter contributes its getCriteria, so a nested filter with no conditions
        // adds an empty Criteria.
        return add(new Criteria().andOperator(toCriterias(filters)));
    }

    public QueryFilter or(List<QueryFilter> filters) {
        return add(new Criteria().orOperator(toCriterias(filters)));
    }

    /**
     * 获取构造的查询条件：无条件时为空条件，一个条件时为其本身，多个条件以AND连接
     */
    public Criteria getCriteria() {
        if (criterias.isEmpty()) {
            // An empty Criteria puts no condition on the query.
            return new Criteria();
        }
        // A single condition is returned as it is, without an $and wrapper.
        if (criterias.size() == 1) {
            return criterias.get(0);
        }
        // Each condition is its own Criteria, so two on one column, e.g. ge("age", 18) and
        // lt("age", 65), become separate $and operands rather than clashing keys.
        return new Criteria().andOperator(criterias);
    }

    private QueryFilter add(Criteria criteria) {
        criterias.add(criteria);
        return this;
    }

    private static List<Criteria> toCriterias(List<QueryFilter> filters) {
        List<Criteria> list = new ArrayList<>();
        filters.forEach(filter -> list.add(filter.getCriteria()));
        return list;
    }

    private static Collection<?> toValues(Object value) {
        if (value instanceof Collection) {
            // A collection is used as given and an Object[] is wrapped as a list. A String is
            // split on commas without trimming, so "a, b" gives "a" and " b". Any other value,
            // including null or a primitive array, becomes a one-element list.
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof String) {
            return Arrays.asList(((String) value).split(","));
        }
        return Arrays.asList(value);
    }
}

package cn.zalrabex.util.filter;

/**
 * 查询上下文标记接口
 */
public interface ISearchContext {
}

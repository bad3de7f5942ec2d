package cn.zalrabex.util.filter;

/**
 * 实体查询过滤器，由适配服务填充后交给宿主应用的查询方法
 */
public class FilterBase extends SearchContextBase {
}

/*
 * Defines the constant values used by the data-entity logic code: the PARAM_DATAENTITY key that
 * CachedBeanCopier removes from entity extension parameters, codes for action type, action mode
 * and storage mode, and action names and prefixes for execute, key check, data set and data query
 * calls.
 */
package cn.zalrabex.runtime.adapter.util.constant;

public class DELogicConstant {

    /**
     * The constructor is private, so the class is used only through its static constants.
     */
    private DELogicConstant() {
    }
    /**
     * 数据实体
     */
    public final static String PARAM_DATAENTITY = "srfdataentity";

    /**
     * 行为类型：实体处理逻辑
     */
    public final static String DATAENTITY_ACTIONTYPE_DELOGIC = "DELOGIC";

    /**
     * 行为：自定义
     */
    public final static String DATAENTITY_ACTIONMODE_CUSTOM = "CUSTOM";

    /**
     * 行为：读取
     */
    public final static String DATAENTITY_ACTIONMODE_READ = "READ";

    /**
     * 存储方式：服务接口
     */
    public static final int DATAENTITY_STORAGEMODE_SERVICEAPI = 4;

    /**
     * 存储方式：无
     */
    public static final int DATAENTITY_STORAGEMODE_NONE = 0;

    /**
     * 行为名称：执行
     */
    public final static String EXECUTE_ACTION_CALLSQL = "execute";

    /**
     * 行为名称：检查主键
     */
    public final static String EXECUTE_ACTION_CHECKKEY = "checkkey";

    /**
     * 数据集行为前缀
     */
    public final static String EXECUTE_DATASET_PREFIX = "search";

    /**
     * 数据查询行为前缀
     */
    public final static String EXECUTE_DATAQUERY_PREFIX = "list";

    /**
     * 数据集：listView
     */
    public static final String EXECUTE_DATASET_LISTVIEW = "listView";

    /**
     * 数据集：listDefault
     */
    public static final String EXECUTE_DATASET_LISTDEFAULT = "listDefault";
}

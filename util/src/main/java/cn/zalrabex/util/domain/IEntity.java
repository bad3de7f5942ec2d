package cn.zalrabex.util.domain;

import java.util.Map;
import java.util.Set;

/**
 * 实体对象接口，按属性名读写实体的值
 */
public interface IEntity {

    /**
     * 获取属性值，非实体属性从附加参数中获取
     * @param field 属性名
     * @return 属性值
     */
    Object get(String field);

    /**
     * 设置属性值，值为空时记录为有意置空
     * @param field 属性名
     * @param value 属性值
     */
    void set(String field, Object value);

    /**
     * 重置属性值，同时清除置空标记
     * @param field 属性名
     */
    void reset(String field);

    /**
     * 是否包含属性值（含有意置空的属性）
     * @param field 属性名
     * @return 是否包含
     */
    boolean contains(String field);

    /**
     * 有意置空的属性（json名称）
     */
    Set<String> getFocusNull();

    /**
     * 附加参数，非实体属性的值
     */
    Map<String, Object> getExtensionparams();
}

/*
 * Gives entity classes access to their own fields by name. Each call resolves the name through
 * BeanCache, first as a Java field name and then as a JSON name, and reads or writes that field by
 * reflection. Names that match no field go to a lazily created extension map instead. A separate
 * set records fields deliberately set to null, by JSON name, so contains can tell an explicit null
 * from a field never set.
 */
package cn.zalrabex.util.domain;

import cn.zalrabex.util.helper.BeanCache;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.util.ReflectionUtils;

/**
 * 实体基类
 * Fields are found through BeanCache; a name that is no field is kept in the extension params.
 */
public class EntityBase implements IEntity, Serializable {

    /**
     * 有意置空的属性（json名称）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private transient Set<String> focusNull;

    /**
     * 附加参数
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private transient Map<String, Object> extensionparams;

    @Override
    public Object get(String field) {
        BeanCache.FieldSchema item = getFieldSchema(field);
        if (item == null) {
            return getExtensionparams().get(field);
        }
        // BeanCache has already made the field accessible, so private fields can be read here.
        return ReflectionUtils.getField(item.getField(), this);
    }

    @Override
    public void set(String field, Object value) {
        BeanCache.FieldSchema item = getFieldSchema(field);
        if (item == null) {
            getExtensionparams().put(field, value);
            return;
        }
        // A value of another type is converted to the field type, e.g. "1" for an Integer field.
        if (value != null && !item.getField().getType().isInstance(value)) {
            // If the shared conversion service cannot convert the value it throws, and the field
            // is left as it was.
            value = DefaultConversionService.getSharedInstance().convert(value, item.getField().getType());
        }
        ReflectionUtils.setField(item.getField(), this, value);
        // The null mark is recorded on null and dropped once a value is set, so contains stays
        // true for a field set to null but not for one never touched.
        if (value == null) {
            getFocusNull().add(item.getJsonName());
        } else {
            getFocusNull().remove(item.getJsonName());
        }
    }

    @Override
    public void reset(String field) {
        BeanCache.FieldSchema item = getFieldSchema(field);
        if (item == null) {
            getExtensionparams().remove(field);
            return;
        }
        // Unlike set(field, null), reset also clears the null mark, so contains gives false
        // afterwards.
        ReflectionUtils.setField(item.getField(), this, null);
        getFocusNull().remove(item.getJsonName());
    }

    @Override
    public boolean contains(String field) {
        BeanCache.FieldSchema item = getFieldSchema(field);
        if (item == null) {
            return getExtensionparams().containsKey(field);
        }
        // e.g. after set("name", null) this gives true, and after reset("name") it gives false.
        return ReflectionUtils.getField(item.getField(), this) != null || getFocusNull().contains(item.getJsonName());
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Set<String> getFocusNull() {
        // Created on first use because the field is transient and so starts as null after
        // deserialization.
        if (focusNull == null) {
            focusNull = new LinkedHashSet<>();
        }
        return focusNull;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Map<String, Object> getExtensionparams() {
        if (extensionparams == null) {
            extensionparams = new HashMap<>();
        }
        return extensionparams;
    }

    /**
     * 按属性代码名查找，其次按json名称查找
     */
    private BeanCache.FieldSchema getFieldSchema(String field) {
        BeanCache.BeanSchema schema = BeanCache.get(this.getClass());
        // For customerName annotated @JsonProperty("cust_name"), "customerName" is found in this
        // map, while "cust_name" falls through to the search by JSON name below.
        BeanCache.FieldSchema item = schema.getFieldMap().get(field);
        if (item == null) {
            item = schema.getFields().stream().filter(f -> f.getJsonName().equals(field)).findFirst().orElse(null);
        }
        return item;
    }
}

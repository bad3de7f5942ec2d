/*
 * Builds and caches, per class, the list of instance fields with their Java and JSON names, which
 * EntityBase uses to resolve names. get parses a class on its first request through
 * computeIfAbsent and returns the same schema after that. Each field is made accessible once, when
 * its class is parsed.
 */
package cn.zalrabex.util.helper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * 实体类属性结构缓存，每个类只解析一次
 */
public class BeanCache {

    /**
     * Keyed by the concrete class; the shown code never removes entries.
     */
    private static final Map<Class<?>, BeanSchema> CACHE = new ConcurrentHashMap<>();

    private BeanCache() {
    }

    public static BeanSchema get(Class<?> clazz) {
        return CACHE.computeIfAbsent(clazz, BeanSchema::new);
    }

    /**
     * 类的属性结构：static 与 transient 属性不计入
     */
    public static class BeanSchema {

        private final List<FieldSchema> fields = new ArrayList<>();

        private final Map<String, FieldSchema> fieldMap = new LinkedHashMap<>();

        BeanSchema(Class<?> clazz) {
            // doWithFields visits the class before its superclasses, so declared fields come
            // before inherited ones in the list.
            ReflectionUtils.doWithFields(clazz, field -> {
                // A field hidden by a subclass keeps the subclass declaration, which is met first.
                if (!fieldMap.containsKey(field.getName())) {
                    ReflectionUtils.makeAccessible(field);
                    FieldSchema item = new FieldSchema(field);
                    fields.add(item);
                    fieldMap.put(item.getCodeName(), item);
                }
            }, field -> !Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()));
        }

        public List<FieldSchema> getFields() {
            // Read-only views, so callers cannot alter the cached schema shared by all threads.
            return Collections.unmodifiableList(fields);
        }

        /**
         * 按属性代码名（Java属性名）索引
         */
        public Map<String, FieldSchema> getFieldMap() {
            return Collections.unmodifiableMap(fieldMap);
        }
    }

    /**
     * 属性结构：代码名为Java属性名，json名称取 @JsonProperty，未指定时同代码名
     */
    public static class FieldSchema {

        private final Field field;

        private final String jsonName;

        FieldSchema(Field field) {
            this.field = field;
            JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
            // An empty @JsonProperty value, the annotation's default, falls back to the field
            // name. e.g. @JsonProperty("ext") on ext gives "ext".
            this.jsonName = jsonProperty != null && StringUtils.hasLength(jsonProperty.value()) ? jsonProperty.value() : field.getName();
        }

        public String getCodeName() {
            return field.getName();
        }

        public String getJsonName() {
            return jsonName;
        }

        public Field getField() {
            return field;
        }
    }
}

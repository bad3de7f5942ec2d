/*
 * Copies data between entity objects, DTOs and plain maps, and turns a search context into a
 * FilterBase. The entity-to-DTO path copies the fields BeanCache lists plus extension parameters,
 * and then copyEntity2Dto turns nested maps into EntityDTO objects. The reverse path,
 * copyEntityDto2Entity, turns nested DTOs into maps through the recursive getEntityMap and can
 * rename underscored keys. copyFilterDto2Entity sets custom parameters, paging and sort on the
 * filter and builds one custom condition string, using genCondition to recurse through group
 * conditions. The class holds no state and cannot be instantiated.
 */
package cn.zalrabex.runtime.adapter.util.helper;

import cn.zalrabex.runtime.adapter.util.constant.DELogicConstant;
import cn.zalrabex.util.domain.IEntity;
import cn.zalrabex.util.filter.FilterBase;
import cn.zalrabex.util.helper.BeanCache;
import cn.zalrabex.util.helper.StringAdvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norrano.central.util.EntityDTO;
import net.norrano.central.util.IEntityDTO;
import net.norrano.central.util.ISearchContext;
import net.norrano.runtime.util.ISearchCond;
import net.norrano.runtime.util.ISearchCustomCond;
import net.norrano.runtime.util.ISearchFieldCond;
import net.norrano.runtime.util.ISearchGroupCond;

import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.util.ObjectUtils;

/**
 * BeanCopier Helper
 */
public class CachedBeanCopier {

    /**
     * Every member is static, and the throw makes any instantiation fail.
     */
    private CachedBeanCopier() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 复制属性
     *
     * @param srcObj
     * @param destObj
     */
    public static void copy(Object srcObj, Object destObj) {
        // Defaults to copying empty values, so an empty entity field still reaches the DTO when
        // its JSON name is in the entity's getFocusNull set.
        copy(srcObj, destObj, true);
    }

    /**
     * 复制属性(支持空值复制)
     *
     * @param srcObj
     * @param destObj
     * @param bIncEmpty 是否复制空值
     */
    public static void copy(Object srcObj, Object destObj, boolean bIncEmpty) {
        // A null on either side makes the call do nothing instead of throwing.
        if ((srcObj == null) || (destObj == null)) {
            return;
        }

        // 复制实体属性到dto
        if (srcObj instanceof IEntity && destObj instanceof IEntityDTO) {
            // Walks the field list that BeanCache holds for the source's runtime class and reads
            // each value by its code name.
            BeanCache.get(srcObj.getClass()).getFields().forEach(item -> {
                Object value = ((IEntity) srcObj).get(item.getCodeName());
                // Because && binds tighter than ||, this reads as: non-empty, or (empty and named
                // in getFocusNull and bIncEmpty). For example, an empty field listed in
                // getFocusNull is copied when bIncEmpty is true and skipped when it is false.
                if (!ObjectUtils.isEmpty(value)
                        || ObjectUtils.isEmpty(value)
                        && ((IEntity) srcObj).getFocusNull().contains(item.getJsonName())
                        && bIncEmpty) {
                    ((IEntityDTO) destObj).set(item.getCodeName(), value);
                }
            });

            // 复制自定义属性到dto
            ((IEntity) srcObj).getExtensionparams().entrySet().forEach(entry -> {
                // Extension parameters skip the focus-null check, so an empty value is copied
                // whenever bIncEmpty is true.
                Object value = entry.getValue();
                if (!ObjectUtils.isEmpty(value)
                        || ObjectUtils.isEmpty(value) && bIncEmpty) {
                    ((IEntityDTO) destObj).set(entry.getKey(), value);
                }
            });
            // Returning here stops the BeanUtils fallback from also running on an entity-DTO pair.
            return;
        }

        // 复制dto属性到实体
        if (srcObj instanceof IEntityDTO && destObj instanceof IEntity) {
            // In this direction every entry of any() is set, empty ones included, so bIncEmpty has
            // no effect.
            Map<String, Object> anyMap = ((IEntityDTO) srcObj).any();
            for (Map.Entry<String, Object> entry : anyMap.entrySet()) {
                ((IEntity) destObj).set(entry.getKey(), entry.getValue());
            }
            return;
        }

        // Any other pairing of types falls back to Spring's copyProperties, which matches
        // properties by name and ignores bIncEmpty.
        BeanUtils.copyProperties(srcObj, destObj);

    }

    /**
     * 复制 实体属性到dto中
     *
     * @param entity    实体属性
     * @param entityDto Dto属性
     * @return
     */
    public static IEntityDTO copyEntity2Dto(IEntity entity, IEntityDTO entityDto) {
        // Copies with empty values included, then rewrites entries of the DTO's any() map so that
        // maps become EntityDTO objects.
        copy(entity, entityDto);
        // 是否有需要设置json的属性
        if (!ObjectUtils.isEmpty(entityDto.any())) {
            for (Map.Entry<String, Object> entry : entityDto.any().entrySet()) {
                if (!ObjectUtils.isEmpty(entry.getValue())) {
                    // 处理list
                    Object arg = entry.getValue();
                    // A list is replaced by a new list that holds only its Map elements, each
                    // converted; other elements are dropped. For example, [map, "x", map] becomes
                    // [dto, dto].
                    if (arg instanceof List) {
                        List<IEntityDTO> entityList = new ArrayList<>();
                        for (Object param : (List<?>) arg) {
                            if (param instanceof Map) {
                                IEntityDTO entityDTO = getEntityDto((Map<String, Object>) param);
                                if (entityDTO != null) {
                                    entityList.add(entityDTO);
                                }
                            }
                        }
                        entry.setValue(entityList);
                    } else if (arg instanceof Map) {
                        IEntityDTO entityDTO = getEntityDto((Map<String, Object>) arg);
                        if (entityDTO != null) {
                            entry.setValue(entityDTO);
                        }
                    }

                }
            }
        }

        return entityDto;
    }

    /**
     * Creates a fresh EntityDTO for each entity and appends it to the caller's list. Entries
     * already in entityDTOS are kept, and the same list is returned.
     */
    public static List<IEntityDTO> copyEntity2Dto(List<IEntity> entities, List<IEntityDTO> entityDTOS) {
        for (IEntity entity : entities) {
            IEntityDTO dto = new EntityDTO();
            entityDTOS.add(CachedBeanCopier.copyEntity2Dto(entity, dto));
        }
        return entityDTOS;
    }

    /**
     * entity 转dto
     *
     * @param map
     * @return
     */
    private static IEntityDTO getEntityDto(Map<String, Object> map) {
        // Only a null map yields null; any other map, even an empty one, gives an EntityDTO.
        if (map == null) {
            return null;
        }
        IEntityDTO entityDTO = new EntityDTO();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Values are set as they are, so maps nested inside this map stay maps.
            entityDTO.set(entry.getKey(), entry.getValue());
        }
        return entityDTO;
    }

    /**
     * 复制 dto中属性到实体中
     *
     * @param entityDto DTO Entity
     * @param entity    Bean Entity
     * @return
     */
    public static IEntity copyEntityDto2Entity(IEntityDTO entityDto, IEntity entity) {
        // Keeps keys unchanged by default.
        return copyEntityDto2Entity(entityDto, entity, false);
    }

    /**
     * 复制 dto中属性到实体中，可将下划线形式的属性名转换为驼峰形式
     *
     * @param entityDto               dto
     * @param entity                  实体
     * @param mapUnderscore2camelCase 是否进行下划线到驼峰的转换
     * @return {@link IEntity}
     */
    public static IEntity copyEntityDto2Entity(IEntityDTO entityDto, IEntity entity, boolean mapUnderscore2camelCase) {
        // 是否有需要设置json的属性
        if (!ObjectUtils.isEmpty(entityDto.any())) {
            // Values are replaced through entry.setValue before entry.getValue is passed to
            // entity.set, so the entity receives the converted form.
            for (Map.Entry<String, Object> entry : entityDto.any().entrySet()) {
                String paramKey = entry.getKey();
                Object paramValue = entry.getValue();
                // 处理dto嵌套的场景
                if (paramValue != null && paramValue instanceof IEntityDTO) {
                    // A nested DTO becomes a map. An empty nested DTO makes getEntityMap return
                    // null, and the DTO is then left in place.
                    Map<String, Object> entityMap = getEntityMap((IEntityDTO) paramValue, mapUnderscore2camelCase);
                    if (entityMap != null) {
                        entry.setValue(entityMap);
                    }
                } else if (paramValue != null && paramValue instanceof List<?>) {
                    List<Object> entityList = new ArrayList<>();
                    // Inside lists, DTO elements become maps and other elements are kept, while a
                    // DTO with an empty any() is dropped. For example, [dto, "x", emptyDto]
                    // becomes [map, "x"].
                    for (Object param : (List<?>) paramValue) {
                        if (param instanceof IEntityDTO) {
                            Map<String, Object> entityMap = getEntityMap((IEntityDTO) param, mapUnderscore2camelCase);
                            if (entityMap != null) {
                                entityList.add(entityMap);
                            }
                        } else {
                            entityList.add(param);
                        }
                    }
                    entry.setValue(entityList);
                }
                // 支持key by_underline 到camel的转换
                if (paramKey.contains("_") && mapUnderscore2camelCase) {
                    entity.set(StringAdvUtils.camelcase(paramKey), entry.getValue());
                    continue;
                }
                entity.set(paramKey, entry.getValue());
            }
        }
        // The null check covers entities without extension parameters; any value stored under
        // PARAM_DATAENTITY is stripped before the entity is returned.
        if (entity.getExtensionparams() != null && entity.getExtensionparams().containsKey(DELogicConstant.PARAM_DATAENTITY)) {
            entity.getExtensionparams().remove(DELogicConstant.PARAM_DATAENTITY);
        }
        return entity;
    }

    /**
     * dto to map
     * 收集全部属性，开启下划线转驼峰时属性名转换为驼峰，嵌套的dto转换为map
     *
     * @param entityDto               实体dto
     * @param mapUnderscore2camelCase 是否by_underline转camel参数
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    private static Map<String, Object> getEntityMap(IEntityDTO entityDto, boolean mapUnderscore2camelCase) {
        // Returns null for a null or empty DTO. Callers read that as "leave the value as is" for a
        // single value and "drop it" for a list element.
        if (entityDto == null || ObjectUtils.isEmpty(entityDto.any())) {
            return null;
        }
        Map<String, Object> entityMap = new HashMap<>();
        Map<String, Object> camelCaseFields = new HashMap<>();
        for (Map.Entry<String, Object> entry : entityDto.any().entrySet()) {
            String paramKey = entry.getKey();
            Object paramValue = entry.getValue();

            // 处理嵌套deep copy
            if (paramValue != null && paramValue instanceof IEntityDTO) {
                Map<String, Object> map = getEntityMap((IEntityDTO) paramValue, mapUnderscore2camelCase);
                if (map != null) {
                    entry.setValue(map);
                }
            }
            // Underscored keys are kept apart and added after all plain keys. If a camelcase form
            // equals an existing plain key, the underscored entry's value wins.
            if (!ObjectUtils.isEmpty(paramKey) && paramKey.contains("_") && mapUnderscore2camelCase) {
                // 处理by_underline -> camelCase属性名入参统一
                camelCaseFields.put(StringAdvUtils.camelcase(paramKey), entry.getValue());
            } else {
                entityMap.put(paramKey, entry.getValue());
            }
        }
        // 仅在开启下划线转驼峰时写入转换后的属性
        if (mapUnderscore2camelCase && !ObjectUtils.isEmpty(camelCaseFields)) {
            entityMap.putAll(camelCaseFields);
        }
        return entityMap;
    }


    /**
     * 复制 filterDto中的 参数到 Filter中
     *
     * @param filterDto SearchContext
     * @param filter    FilterBase
     */
    public static FilterBase copyFilterDto2Entity(ISearchContext filterDto, FilterBase filter) {
        // Custom parameters are set first, so the n_ keys set further down overwrite a parameter
        // of the same name.
        Map<String, Object> params = filterDto.any();
        //设置自定义参数
        if (!ObjectUtils.isEmpty(params)) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                filter.set(param.getKey(), param.getValue());
            }
        }

        //设置分页参数
        Pageable page = filterDto.getPageable();
        if (page != null) {
            filter.setPage(page.getPageNumber());
            filter.setSize(page.getPageSize());
        }


        //构造查询条件
        if (filterDto.getSearchConds() != null && filterDto.getSearchConds().size() > 0) {
            // Each top-level condition is built in its own buffer and joined with AND only when
            // both sides have text. A condition that yields nothing therefore leaves no stray AND.
            StringBuffer cond = new StringBuffer();
            for (ISearchCond searchCond : filterDto.getSearchConds()) {
                StringBuffer strCond = new StringBuffer();
                genCondition(filter, strCond, searchCond);
                if (cond.length() > 0 && strCond.length() > 0) {
                    cond.append(" AND ");
                }
                cond.append(strCond);

                // ISNULL and ISNOTNULL field conditions add no text in genCondition; instead they
                // set a lowercased filter key n_<field>_<op> to null. For example, field NAME with
                // ISNULL sets n_name_isnull.
                if (searchCond instanceof ISearchFieldCond && ("ISNULL".equals(((ISearchFieldCond) searchCond).getCondOp()) || "ISNOTNULL".equals(((ISearchFieldCond) searchCond).getCondOp()))) {
                    ISearchFieldCond searchFieldCond = (ISearchFieldCond) searchCond;
                    filter.set(String.format("n_%1$s_%2$s", searchFieldCond.getFieldName(), searchFieldCond.getCondOp()).toLowerCase(), null);
                }

            }
            // The custom condition is set only when some text was built; otherwise the filter's
            // existing value is left alone.
            if (!ObjectUtils.isEmpty(cond.toString())) {
                filter.setCustomCond(cond.toString());
            }
        }
        Sort sort = filterDto.getPageSort();
        // Compares by reference with Sort.unsorted(), so only null or that instance skips sorting.
        if (sort == null || sort == Sort.unsorted()) {
            return filter;
        }
        // Turns Spring's sort text into comma form by swapping colons for commas and removing
        // spaces. For example, "name: ASC" becomes "name,ASC".
        filter.setSort(sort.toString().replace(":", ",").replace(" ", ""));
        return filter;
    }


    /**
     * 构造查询条件
     *
     * @param filter
     * @param strCond
     * @param cond
     */
    public static void genCondition(FilterBase filter, StringBuffer strCond, ISearchCond cond) {
        // 构造组判断逻辑
        if (cond instanceof ISearchGroupCond) {
            ISearchGroupCond searchGroupCond = (ISearchGroupCond) cond;
            List<ISearchCond> childConds = searchGroupCond.getSearchCondsIf();
            // A null or empty child list adds nothing to strCond.
            if (!ObjectUtils.isEmpty(childConds)) {
                StringBuffer groupCond = new StringBuffer();
                for (int i = 0; i < childConds.size(); i++) {
                    StringBuffer childCond = new StringBuffer();
                    genCondition(filter, childCond, childConds.get(i));
                    // Children are joined with the group's own operator, and empty children are
                    // skipped so no operator is doubled. For example, OR with custom children
                    // "a=1" and "b=2" gives "(a=1 OR b=2)".
                    if (groupCond.length() > 0 && childCond.length() > 0) {
                        groupCond.append(" " + searchGroupCond.getCondOp() + " ");
                    }
                    groupCond.append(childCond);
                }
                // Parentheses are added only when some child produced text, so a group that yields
                // nothing leaves strCond untouched.
                if (groupCond.length() > 0) {
                    strCond.append("(").append(groupCond).append(")");
                }
            }
        }
        //自定义参数，直接拼接就好

        else if (cond instanceof ISearchCustomCond) {
            ISearchCustomCond customCond = (ISearchCustomCond) cond;
            // Custom text is appended as given; a condition that is neither a group nor custom
            // appends nothing.
            strCond.append(customCond.getCustomCond());
        }
    }
}

/*
 * Exercises CachedBeanCopier in both directions between host entities and runtime DTOs, and from a
 * SearchContextDTO to a FilterBase. The entity tests check which empty values are kept, how nested
 * maps and lists become DTOs, and that unknown keys become extension params on the way back. The
 * filter tests check params, paging, sort, and the custom condition text built from search
 * conditions. The helpers build a TestOrder through its generic set, copy a search context into a
 * fresh FilterBase, and return only the joined custom condition.
 */
package cn.zalrabex.runtime.adapter.util.helper;

import static org.assertj.core.api.Assertions.*;

import cn.zalrabex.runtime.adapter.service.impl.AdapterTestModel.TestOrder;
import cn.zalrabex.util.filter.FilterBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.norrano.central.util.EntityDTO;
import net.norrano.central.util.IEntityDTO;
import net.norrano.central.util.SearchContextDTO;
import net.norrano.runtime.util.ISearchCond;
import net.norrano.runtime.util.SearchCustomCond;
import net.norrano.runtime.util.SearchFieldCond;
import net.norrano.runtime.util.SearchGroupCond;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/** CachedBeanCopier, entity to DTO and back, search context to FilterBase. */
class CachedBeanCopierTest {

    static TestOrder order(String customerName, Integer amount) {
        TestOrder order = new TestOrder();
        // Values are set by Java property name; customerName's JSON name, customer_name, is what
        // later appears in the focus-null list.
        order.set("customerName", customerName);
        order.set("amount", amount);
        return order;
    }

    static FilterBase copy(SearchContextDTO filterDto) {
        return CachedBeanCopier.copyFilterDto2Entity(filterDto, new FilterBase());
    }

    static String customCond(ISearchCond... conds) {
        SearchContextDTO filterDto = new SearchContextDTO();
        filterDto.getSearchConds().addAll(List.of(conds));
        return copy(filterDto).getCustomCond();
    }

    // An entity to a DTO, as the aspect hands it to the runtime, and back.
    @Test
    void entityToDtoAndBack() {
        TestOrder order = order("Acme", 3);
        // Setting null explicitly keeps orderNo in the DTO as null and puts it in the copy's
        // focus-null list.
        order.set("orderNo", null);
        // remark is not a TestOrder field, so on the way back it lands in extension params.
        order.set("remark", "urgent");

        IEntityDTO dto = CachedBeanCopier.copyEntity2Dto(order, new EntityDTO());
        TestOrder copy = (TestOrder) CachedBeanCopier.copyEntityDto2Entity(dto, new TestOrder());

        // DTO keys are the Java property names, not the JSON names: customerName, not
        // customer_name.
        assertThat(dto.any()).containsOnly(entry("customerName", "Acme"), entry("amount", 3), entry("orderNo", null), entry("remark", "urgent"));
        assertThat(copy.get("customerName")).isEqualTo("Acme");
        assertThat(copy.getFocusNull()).containsExactly("orderNo");
        assertThat(copy.getExtensionparams()).containsOnly(entry("remark", "urgent"));
    }

    @Test
    void emptyValuesOnlyWhenFocusNullOrExtensionParamAndOnlyWithEmptyValuesOn() {
        TestOrder order = order(null, 3);
        // An empty string on an ordinary field is dropped, unlike a null on a focus-null field or
        // an extension param.
        order.set("orderNo", "");
        order.set("note", null);
        EntityDTO withoutEmpty = new EntityDTO();

        IEntityDTO dto = CachedBeanCopier.copyEntity2Dto(order, new EntityDTO());
        CachedBeanCopier.copy(order, withoutEmpty, false);

        // customerName was set to null, so it is in focus-null under its JSON name and kept as
        // null in the DTO. The null note is an extension param and kept too, while orderNo's empty
        // string is dropped.
        assertThat(order.getFocusNull()).containsExactly("customer_name");
        assertThat(dto.any()).containsOnly(entry("customerName", null), entry("amount", 3), entry("note", null));
        // With empty values off, only the non-empty amount survives.
        assertThat(withoutEmpty.any()).containsOnly(entry("amount", 3));
    }

    @Test
    void nestedMapsAndListsOfMapsBecomeDtosListsOfEntitiesOneDtoEach() {
        TestOrder order = order("Acme", 1);
        order.set("customer", Map.of("id", "c1"));
        order.set("lines", List.of(Map.of("sku", "a"), Map.of("sku", "b")));

        // The list overload copies each entity into its own DTO and appends them in order to the
        // list it is given.
        List<IEntityDTO> dtos = CachedBeanCopier.copyEntity2Dto(List.of(order, order("Bolt", 2)), new ArrayList<>());

        IEntityDTO dto = dtos.get(0);
        assertThat(((IEntityDTO) dto.get("customer")).any()).containsOnly(entry("id", "c1"));
        assertThat((List<?>) dto.get("lines")).extracting(line -> ((IEntityDTO) line).get("sku")).containsExactly("a", "b");
        assertThat(dtos).extracting(each -> each.get("customerName")).containsExactly("Acme", "Bolt");
        // and back: nested DTOs and lists of them become maps on the entity
        assertThat(CachedBeanCopier.copyEntityDto2Entity(dto, new TestOrder()).getExtensionparams())
                .containsOnly(entry("customer", Map.of("id", "c1")), entry("lines", List.of(Map.of("sku", "a"), Map.of("sku", "b"))));
    }

    @Test
    void underscoredNameBecomesCamelCaseOnlyWhenMappingIsOnDataEntityParamIsDropped() {
        EntityDTO dto = new EntityDTO();
        dto.set("order_no", "N1");
        dto.set("srfdataentity", new TestOrder());

        // The third argument is the mapping flag. With it off, order_no stays an extension param;
        // with it on, it fills orderNo. srfdataentity appears in neither result.
        TestOrder off = (TestOrder) CachedBeanCopier.copyEntityDto2Entity(dto, new TestOrder(), false);
        TestOrder on = (TestOrder) CachedBeanCopier.copyEntityDto2Entity(dto, new TestOrder(), true);

        assertThat(off.get("orderNo")).isNull();
        assertThat(off.getExtensionparams()).containsOnly(entry("order_no", "N1"));
        assertThat(on.get("orderNo")).isEqualTo("N1");
        assertThat(on.getExtensionparams()).isEmpty();
    }

    @Test
    void filterGetsParamsPagingSortAndIsNullParams() {
        SearchContextDTO filterDto = new SearchContextDTO();
        // Params are copied as they are.
        filterDto.set("n_customer_name_like", "Ac");
        // Page 2 and size 15 are copied unchanged; the page is not shifted by one.
        filterDto.setPageable(PageRequest.of(2, 15));
        // The sort becomes property and direction pairs joined by commas, in order:
        // name,DESC,id,ASC.
        filterDto.setPageSort(Sort.by(Sort.Order.desc("name"), Sort.Order.asc("id")));
        // ISNULL and ISNOTNULL field conditions become null-valued params named n_ plus the
        // lower-cased field and operator: CUSTOMER_NAME with ISNULL gives n_customer_name_isnull.
        // They add no text, so the custom condition stays null.
        filterDto.getSearchConds().addAll(List.of(new SearchFieldCond("CUSTOMER_NAME", "ISNULL"), new SearchFieldCond("Amount", "ISNOTNULL")));

        FilterBase filter = copy(filterDto);

        assertThat(filter.getParams()).containsOnly(entry("n_customer_name_like", "Ac"), entry("n_customer_name_isnull", null), entry("n_amount_isnotnull", null));
        assertThat(filter).extracting(FilterBase::getPage, FilterBase::getSize, FilterBase::getSort, FilterBase::getCustomCond)
                .containsExactly(2, 15, "name,DESC,id,ASC", null);
    }

    @Test
    void filterKeepsItsDefaultsWithoutPagingOrSort() {
        SearchContextDTO filterDto = new SearchContextDTO();
        // Without a pageable, and with an unsorted sort, FilterBase keeps page 0, size 20 and a
        // null sort.
        filterDto.setPageSort(Sort.unsorted());

        assertThat(copy(filterDto)).extracting(FilterBase::getPage, FilterBase::getSize, FilterBase::getSort).containsExactly(0, 20, null);
    }

    @Test
    void groupAndCustomConditionsAreJoinedWithAnd() {
        SearchCustomCond x = new SearchCustomCond("x = 1");
        SearchCustomCond y = new SearchCustomCond("y = 1");

        // The EQ field condition adds neither a param nor text. A group joins its parts with its
        // own operator inside parentheses, and top-level parts are joined with AND, giving (x = 1
        // OR y = 1) AND c = 3.
        assertThat(customCond(new SearchFieldCond("NAME", "EQ"), new SearchGroupCond("OR", List.of(x, y)), new SearchCustomCond("c = 3")))
                .isEqualTo("(x = 1 OR y = 1) AND c = 3");
        // Nested groups nest their parentheses.
        assertThat(customCond(new SearchGroupCond("AND", List.of(x, new SearchGroupCond("OR", List.of(y, y))))))
                .isEqualTo("(x = 1 AND (y = 1 OR y = 1))");
        // An empty group adds no text, and with no text at all the custom condition is null rather
        // than an empty string.
        assertThat(customCond(new SearchGroupCond("AND", List.of()))).isNull();
        // field conditions add no text inside a group either
        assertThat(customCond(new SearchGroupCond("AND", List.of(x, new SearchFieldCond("NAME", "ISNULL"))))).isEqualTo("(x = 1)");
        // A group whose only part is a field condition vanishes entirely, leaving no empty
        // parentheses.
        assertThat(customCond(new SearchGroupCond("OR", List.of(new SearchFieldCond("NAME", "EQ"))), new SearchCustomCond("c = 3"))).isEqualTo("c = 3");
        // The ISNULL condition between the two custom ones adds a param but no text, so only a and
        // b are joined.
        assertThat(customCond(new SearchCustomCond("a"), new SearchFieldCond("NAME", "ISNULL"), new SearchCustomCond("b"))).isEqualTo("a AND b");

        SearchContextDTO filterDto = new SearchContextDTO();
        filterDto.getSearchConds().addAll(List.of(new SearchCustomCond("weight_kg > 5"), new SearchFieldCond("courier", "ISNOTNULL")));
        FilterBase filter = copy(filterDto);

        assertThat(filter.getCustomCond()).isEqualTo("weight_kg > 5");
        // courier is already lower case, so its param name is n_courier_isnotnull, and the custom
        // text is kept alone.
        assertThat(filter.getParams()).containsOnly(entry("n_courier_isnotnull", null));
    }
}

/*
 * Reads SearchCondition trees from JSON with Jackson and checks the Spring Data MongoDB criteria
 * document that each tree's QueryFilter yields. Small helpers build a leaf condition on field f,
 * read it and turn it into a Document. The tests walk the field operators, the pattern operators,
 * each condition type including the ones that give no filter, the inputs that throw, and how
 * getFilter keeps its result.
 */
package cn.zalrabex.util.filter;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.regex.Pattern;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** SearchCondition tree from JSON to QueryFilter. */
class SearchConditionTest {

    /**
     * Unquoted field names are allowed, so the short JSON in the CSV rows, which writes keys such
     * as condtype bare, can be read.
     */
    static final JsonMapper JSON = JsonMapper.builder().enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES).build();

    static QueryFilter filter(String json) throws Exception {
        return JSON.readValue(json, SearchCondition.class).getFilter();
    }

    static Document doc(String json) throws Exception {
        return filter(json).getCriteria().getCriteriaObject();
    }

    /**
     * The value is pasted in raw, so callers pass JSON text: op GT with value 5 gives
     * {condtype:"DEFIELD",fieldname:"f",condop:"GT",value:5}.
     */
    static String field(String op, String value) {
        return "{condtype:\"DEFIELD\",fieldname:\"f\",condop:\"" + op + "\",value:" + value + "}";
    }

    @Test
    void treeFromJsonGivesCriteria() throws Exception {
        String json = "{\"condtype\":\"GROUP\",\"condop\":\"AND\",\"searchconds\":["
                + "{\"condtype\":\"DEFIELD\",\"fieldname\":\"age\",\"condop\":\"GTANDEQ\",\"value\":18},"
                + "{\"condtype\":\"GROUP\",\"condop\":\"OR\",\"searchconds\":["
                + "{\"condtype\":\"DEFIELD\",\"fieldname\":\"owner\",\"condop\":\"EQ\",\"value\":\"userid\",\"parammode\":true},"
                + "{\"condtype\":\"DEFIELD\",\"fieldname\":\"state\",\"condop\":\"IN\",\"value\":\"1,2\"}]}]}";
        // Nested GROUPs become $and and $or arrays in their given order. With parammode the string
        // userid becomes the reference '$.userid', and IN splits the string "1,2" on commas into
        // the strings '1' and '2'.
        assertEquals(Document.parse("{$and: [{age: {$gte: 18}}, {$or: [{owner: '$.userid'}, {state: {$in: ['1', '2']}}]}]}"),
                doc(json));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', textBlock = """
            EQ        | 5          | {f: 5}
            NOTEQ     | 5          | {f: {$ne: 5}}
            GT        | 5          | {f: {$gt: 5}}
            GTANDEQ   | 5          | {f: {$gte: 5}}
            LT        | 5          | {f: {$lt: 5}}
            LTANDEQ   | 5          | {f: {$lte: 5}}
            ISNULL    | 5          | {f: null}
            ISNOTNULL | 5          | {f: {$ne: null}}
            IN        | "a,b"      | {f: {$in: ['a', 'b']}}
            IN        | ["a","b"]  | {f: {$in: ['a', 'b']}}
            NOTIN     | 3          | {f: {$nin: [3]}}
            BETWEEN   | 5          | {}
            """)
    void fieldOperators(String op, String value, String expected) throws Exception {
        // The rows show the value forms. ISNULL and ISNOTNULL ignore the value, IN takes either a
        // comma string or a JSON array, NOTIN wraps a single number as [3], and BETWEEN gives an
        // empty document.
        assertEquals(Document.parse(expected), doc(field(op, value)));
    }

    // Pattern operators match the value literally, anywhere / at the start / at the end.
    @ParameterizedTest
    @CsvSource({"LIKE, xa.by, axb", "LEFTLIKE, a.bx, xa.b axb", "RIGHTLIKE, xa.b, a.bx axb"})
    void patternOperators(String op, String matching, String others) throws Exception {
        // The value a.b is taken literally, so its dot matches only a dot. For LEFTLIKE, a.bx
        // matches while xa.b and axb do not.
        Pattern pattern = (Pattern) doc(field(op, "\"a.b\"")).get("f");
        assertTrue(pattern.matcher(matching).find());
        for (String other : others.split(" ")) {
            assertFalse(pattern.matcher(other).find(), other);
        }
    }

    // "null": no filter at all.
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', textBlock = """
            {}                                                                           | null
            {condtype:"SORT"}                                                            | null
            {condtype:"DEFIELD",fieldname:"f",condop:"EQ",value:"userid",parammode:true} | {f: '$.userid'}
            {condtype:"DEFIELD",fieldname:"f",condop:"EQ",value:7,parammode:true}        | {f: 7}
            {condtype:"GROUP"}                                                           | {}
            {condtype:"GROUP",searchconds:[{condtype:"X"}]}                              | {}
            {condtype:"GROUP",condop:"NOT",searchconds:[{condtype:"DEFIELD",fieldname:"a",condop:"EQ",value:1}]} | {}
            {condtype:"GROUP",condop:"OR",searchconds:[{condtype:"DEFIELD",fieldname:"a",condop:"EQ",value:1},{condtype:"X"},{condtype:"DEFIELD",fieldname:"b",condop:"EQ",value:2}]} | {$or: [{a: 1}, {b: 2}]}
            {condtype:"ITEMS",fieldname:"f",searchconds:[{condtype:"DEFIELD",fieldname:"a",condop:"EQ",value:1},{condtype:"X"}]} | {$and: [{a: 1}]}
            {condtype:"ITEMS",searchconds:[{condtype:"DEFIELD",fieldname:"a",condop:"EQ",value:1}]} | null
            {condtype:"ITEMS",fieldname:"f",searchconds:[{condtype:"X"}]}                | null
            """)
    void conditionTypes(String json, String expected) throws Exception {
        // A null filter means the condition adds nothing: an empty object, SORT, ITEMS without a
        // fieldname, or ITEMS whose only children are unknown. A GROUP with no usable children,
        // and a NOT group, still give an empty criteria. Unknown children such as X are skipped,
        // and parammode leaves the number 7 as it is.
        QueryFilter filter = filter(json);
        if ("null".equals(expected)) {
            assertNull(filter);
        } else {
            assertEquals(Document.parse(expected), filter.getCriteria().getCriteriaObject());
        }
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', textBlock = """
            {condtype:"DEFIELD",fieldname:"f",value:1}                                        | java.lang.NullPointerException
            {condtype:"DEFIELD",fieldname:"f",condop:"LIKE",value:1}                          | java.lang.ClassCastException
            {condtype:"GROUP",searchconds:[{condtype:"DEFIELD",fieldname:"a",condop:"EQ",value:1}]} | java.lang.NullPointerException
            """)
    void malformedConditionsThrow(String json, Class<? extends Throwable> error) {
        // A missing condop throws NullPointerException, both on a leaf and on a GROUP with
        // children; LIKE with a number as its value throws ClassCastException.
        assertThrows(error, () -> filter(json));
    }

    @Test
    void addConditionUpperCasesOpAndBuiltFilterIsKeptUntilReset() {
        // The operator is upper-cased on the way in, so eq works as EQ.
        SearchCondition cond = new SearchCondition().setCondType("GROUP").setCondOp("AND").addCondition("a", "eq", 1);
        QueryFilter built = cond.getFilter();
        assertEquals(Document.parse("{$and: [{a: 1}]}"), built.getCriteria().getCriteriaObject());
        cond.addCondition("b", "noteq", 2);
        // getFilter keeps the filter it first built, so child b is not seen until setFilter(null)
        // clears the kept filter and the next call builds it again.
        assertSame(built, cond.getFilter());
        cond.setFilter(null);
        assertEquals(Document.parse("{$and: [{a: 1}, {b: {$ne: 2}}]}"), cond.getFilter().getCriteria().getCriteriaObject());
    }
}

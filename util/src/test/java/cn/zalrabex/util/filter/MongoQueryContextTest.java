/*
 * Checks that criteria added one after another to a MongoQueryContext's query merge into a single
 * query document, whether they come straight from Spring Data's Criteria or from the filter a
 * SearchCondition builds.
 */
package cn.zalrabex.util.filter;

import static org.junit.jupiter.api.Assertions.*;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.query.Criteria;

/** Criteria accumulate on the context's one Query. */
class MongoQueryContextTest {

    @Test
    void criteriaAccumulateOnOneQuery() {
        MongoQueryContext context = new MongoQueryContext();
        context.getSearchCond().addCriteria(Criteria.where("a").is(1));
        SearchCondition cond = new SearchCondition().setCondType("DEFIELD").setFieldname("b").setCondOp("GT").setValue(2);
        context.getSearchCond().addCriteria(cond.getFilter().getCriteria());
        assertEquals(Document.parse("{a: 1, b: {$gt: 2}}"), context.getSearchCond().getQueryObject());
    }
}

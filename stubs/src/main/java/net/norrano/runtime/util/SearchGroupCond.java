/*
 * Holds an operator and its list of conditions unchanged.
 */
package net.norrano.runtime.util;

import java.util.List;

/** Stand-in for the host runtime: plain group condition. */
public class SearchGroupCond implements ISearchGroupCond {

    private final String condOp;
    private final List<ISearchCond> searchConds;

    public SearchGroupCond(String condOp, List<ISearchCond> searchConds) {
        this.condOp = condOp;
        this.searchConds = searchConds;
    }

    public String getCondOp() { return condOp; }

    public List<ISearchCond> getSearchCondsIf() { return searchConds; }
}

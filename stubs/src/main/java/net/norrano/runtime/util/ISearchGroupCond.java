package net.norrano.runtime.util;

import java.util.List;

/** Stand-in for the host runtime: conditions joined by one operator (AND / OR). */
public interface ISearchGroupCond extends ISearchCond {

    String getCondOp();

    List<ISearchCond> getSearchCondsIf();
}

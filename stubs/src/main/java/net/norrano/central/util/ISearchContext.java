package net.norrano.central.util;

import java.util.List;
import java.util.Map;

import net.norrano.runtime.util.ISearchCond;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/** Stand-in for the host runtime: the parameters of a search. */
public interface ISearchContext {

    /** Search parameters by name. */
    Map<String, Object> any();

    Pageable getPageable();

    List<ISearchCond> getSearchConds();

    Sort getPageSort();
}

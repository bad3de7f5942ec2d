package net.norrano.central.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.norrano.runtime.util.ISearchCond;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/** Stand-in for the host runtime: plain search context. */
public class SearchContextDTO implements ISearchContext {

    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<ISearchCond> searchConds = new ArrayList<>();
    private Pageable pageable;
    private Sort pageSort;

    public Map<String, Object> any() { return params; }

    public void set(String strName, Object value) { params.put(strName, value); }

    public List<ISearchCond> getSearchConds() { return searchConds; }

    public Pageable getPageable() { return pageable; }

    public void setPageable(Pageable pageable) { this.pageable = pageable; }

    public Sort getPageSort() { return pageSort; }

    public void setPageSort(Sort pageSort) { this.pageSort = pageSort; }
}

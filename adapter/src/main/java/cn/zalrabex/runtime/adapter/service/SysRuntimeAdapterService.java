/*
 * Declares the adapter operations that entity runtimes hand work to: running an action inside an
 * action session, running an action, SQL, a dataset or a query as a command, and checking a key.
 * Every method may throw any Throwable.
 */
package cn.zalrabex.runtime.adapter.service;

import java.util.List;
import java.util.Map;

import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.util.ISearchContext;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.ds.IPSDEDataQuery;
import net.norrano.model.dataentity.ds.IPSDEDataSet;

import org.springframework.data.domain.Page;

/**
 * ibizlab动态适配服务接口
 */
public interface SysRuntimeAdapterService {

    Object executeAction(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction, Object[] args, Object actionData) throws Throwable ;

    Object executeActionReal(IDataEntityRuntime dataEntityRuntime, IPSDEAction iPSDEAction, Object arg) throws Throwable ;

    int executeSQLReal(String strSQL, Map<String, Object> params) throws Throwable ;

    /**
     * The two fetchDataSetReal overloads are told apart by the model type: a dataset yields a
     * Page, and a data query yields a plain List.
     */
    Page fetchDataSetReal(IDataEntityRuntime dataEntityRuntime, IPSDEDataSet dataSet, ISearchContext filterDto) throws Throwable ;

    List fetchDataSetReal(IDataEntityRuntime dataEntityRuntime, IPSDEDataQuery query, ISearchContext filterDto) throws Throwable ;

    int checkKeyReal(IDataEntityRuntime dataEntityRuntime, Object key) throws Throwable ;
}

/*
 * Supplies the system runtime, fetched lazily from the ServiceHub and cached. Looks up entity
 * runtimes and actions by name, and retries with the name converted by StringAdvUtils.underscore
 * when the mapping property is on. When bTryMode is false a failed lookup throws; when it is true
 * the lookup returns null. init and reload do nothing.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import cn.zalrabex.runtime.adapter.service.SysRuntimeModelService;
import cn.zalrabex.util.helper.StringAdvUtils;

import net.norrano.central.ISystemRuntime;
import net.norrano.central.cloud.core.ServiceSystemRuntime;
import net.norrano.central.cloud.core.spring.rt.ServiceHub;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.model.dataentity.action.IPSDEAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class DefaultSysRuntimeModelService implements SysRuntimeModelService {

    private final static Logger log = LoggerFactory.getLogger(DefaultSysRuntimeModelService.class);

    @Autowired
    @Lazy
    ServiceHub serviceHub;

    /**
     * Cached system runtime; it stays null until the first successful fetch or a setter call.
     */
    ISystemRuntime systemRuntime;

    @Value("${ibiz.runtime.mapUnderscore2camelCase:false}")
    private boolean mapUnderscore2camelCase;

    public DefaultSysRuntimeModelService(){

    }

    @Override
    public void init() {

    }

    @Override
    public void reload() {

    }


    @Override
    public ISystemRuntime getSystemRuntime(){
        if(this.systemRuntime==null){
            // A null answer is not cached, so the hub is asked again on the next call.
            systemRuntime = serviceHub.getSystemRuntime(ServiceSystemRuntime.class,false);
        }
        return this.systemRuntime;
    }

    public void setSystemRuntime(ISystemRuntime systemRuntime){
        this.systemRuntime = systemRuntime;
    }

    @Override
    public IDataEntityRuntime getDataEntityRuntime(String entityName, boolean bTryMode){
        // The system lookup always runs in try mode so that the fallback can run; bTryMode only
        // decides whether the exception below is thrown.
        IDataEntityRuntime dataEntityRuntime = getSystemRuntime().getDataEntityRuntime(entityName,true);
        if(dataEntityRuntime == null && mapUnderscore2camelCase) {
            dataEntityRuntime = getSystemRuntime().getDataEntityRuntime(StringAdvUtils.underscore(entityName), true);
        }
        if(dataEntityRuntime == null && !bTryMode){
            throw new RuntimeException(String.format("获取实体[%1$s]运行时对象失败", entityName));
        }
        return dataEntityRuntime;
    }

    @Override
    public IPSDEAction getPSDEAction(IDataEntityRuntime dataEntityRuntime, String actionName, boolean bTryMode){
        IPSDEAction ipsdeAction = dataEntityRuntime.getPSDEAction(actionName);
        if(ipsdeAction == null && mapUnderscore2camelCase) {
            // Action lookup follows the same order: the exact name first, then the underscored
            // name when mapping is enabled.
            ipsdeAction = dataEntityRuntime.getPSDEAction(StringAdvUtils.underscore(actionName));
        }
        if(ipsdeAction == null && !bTryMode){
            throw new RuntimeException(String.format("获取实体[%1$s]行为[%2$s]对象失败", dataEntityRuntime.getName(), actionName));
        }
        return ipsdeAction;
    }
}

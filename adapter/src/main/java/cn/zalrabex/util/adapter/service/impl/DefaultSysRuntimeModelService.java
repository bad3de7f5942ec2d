/*
 * Resolves the system runtime and its model objects: entity runtimes, service API runtimes,
 * service API methods and entity actions. The system runtime is fetched from ServiceHub on the
 * first getSystemRuntime call and cached, unless setSystemRuntime has preset it. Each name lookup
 * first tries the name as given. If that misses and mapUnderscore2camelCase is true, it tries the
 * StringAdvUtils.underscore form. If both miss, it throws unless bTryMode is set, in which case it
 * returns null.
 */
package cn.zalrabex.util.adapter.service.impl;

import cn.zalrabex.util.adapter.service.SysRuntimeModelService;
import cn.zalrabex.util.helper.BeanCache;
import cn.zalrabex.util.helper.StringAdvUtils;

import net.norrano.central.ISystemRuntime;
import net.norrano.central.cloud.core.ServiceSystemRuntime;
import net.norrano.central.cloud.core.spring.rt.ServiceHub;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.dataentity.service.IDEServiceAPIRuntime;
import net.norrano.central.service.ISysServiceAPIRuntime;
import net.norrano.model.dataentity.action.IPSDEAction;
import net.norrano.model.dataentity.service.IPSDEServiceAPIMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 *  单体默认服务运行时模型实现类
 */
@Service
public class DefaultSysRuntimeModelService implements SysRuntimeModelService {

    private static final Logger log = LoggerFactory.getLogger(DefaultSysRuntimeModelService.class);

    /**
     * Injected lazily, so Spring resolves ServiceHub on first use rather than when this bean is
     * created.
     */
    @Autowired
    @Lazy
    ServiceHub serviceHub;

    //系统运行时
    ISystemRuntime systemRuntime;

    /**
     * Defaults to false, in which case the underscore-form retry in every lookup is skipped.
     */
    @Value("${ibiz.runtime.mapUnderscore2camelCase:false}")
    private boolean mapUnderscore2camelCase;

    /**
     * Does nothing here; the runtime is obtained only through getSystemRuntime.
     */
    @Override
    public void init() {

    }

    @Override
    public void reload() {
    }

    @Override
    public ISystemRuntime getSystemRuntime() {
        // The first call asks the hub for a ServiceSystemRuntime with the flag false and caches
        // it. If the hub returns null, the next call asks again.
        if(this.systemRuntime==null){
            this.systemRuntime = this.serviceHub.getSystemRuntime(ServiceSystemRuntime.class, false);
        }
        return this.systemRuntime;
    }

    public void setSystemRuntime(ISystemRuntime systemRuntime) {
        this.systemRuntime = systemRuntime;
    }

    @Override
    public IDataEntityRuntime getDataEntityRuntime(String entityName, boolean bTryMode) {
        // Passes true to the underlying lookup so that a miss gives null, leaving the decision to
        // throw to this method's own bTryMode.
        IDataEntityRuntime dataEntityRuntime = this.getSystemRuntime().getDataEntityRuntime(entityName, true);
        if(dataEntityRuntime == null && this.mapUnderscore2camelCase){
            dataEntityRuntime = this.getSystemRuntime()
                    .getDataEntityRuntime(StringAdvUtils.underscore(entityName), true);
        }
        if (dataEntityRuntime == null && !bTryMode) {
            throw new RuntimeException(String.format("无法获取指定实体[%1$s]模型对象", entityName));
        }
        return dataEntityRuntime;
    }

    @Override
    public IDataEntityRuntime getDataEntityRuntime(Class cls, boolean bTryMode) {
        // A class with no BeanCache schema throws even in try mode.
        BeanCache.BeanSchema entitySchema = BeanCache.get(cls);
        if(entitySchema == null){
            throw new RuntimeException(String.format("未查询到实体类[%1$s]信息", cls.getSimpleName()));
        }
        //1.codename查询,2.name查询
        IDataEntityRuntime dataEntityRuntime = this.getDataEntityRuntime(entitySchema.getCodeName(), true);
        if(dataEntityRuntime == null){
            dataEntityRuntime = this.getDataEntityRuntime(entitySchema.getName(), bTryMode);
        }
        return dataEntityRuntime;
    }

    @Override
    public IDEServiceAPIRuntime getDEServiceAPIRuntime(ISysServiceAPIRuntime iSysServiceAPIRuntime, String entityName, boolean bTryMode) {
        // Looked up in try mode so the underscore retry and the bTryMode check decide the outcome.
        IDEServiceAPIRuntime iDEServiceAPIRuntime = iSysServiceAPIRuntime.getDEServiceAPIRuntime(entityName, true);
        if(iDEServiceAPIRuntime == null && this.mapUnderscore2camelCase){
            iDEServiceAPIRuntime = iSysServiceAPIRuntime
                    .getDEServiceAPIRuntime(StringAdvUtils.underscore(entityName), true);
        }
        if (iDEServiceAPIRuntime == null && !bTryMode) {
            throw new RuntimeException(String.format("获取实体[%1$s]的服务运行时对象失败", entityName));
        }
        return iDEServiceAPIRuntime;
    }

    @Override
    public IPSDEServiceAPIMethod getPSDEServiceAPIMethod(IDEServiceAPIRuntime iDEServiceAPIRuntime, String actionName, boolean bTryMode) {
        IPSDEServiceAPIMethod ipsdeServiceAPIMethod = iDEServiceAPIRuntime.getPSDEServiceAPIMethod(actionName, true);
        if(ipsdeServiceAPIMethod == null && this.mapUnderscore2camelCase){
            ipsdeServiceAPIMethod = iDEServiceAPIRuntime
                    .getPSDEServiceAPIMethod(StringAdvUtils.underscore(actionName), true);
        }
        if (ipsdeServiceAPIMethod == null && !bTryMode) {
            throw new RuntimeException(String.format("获取实体[%1$s]的服务方法对象失败", actionName));
        }
        return ipsdeServiceAPIMethod;
    }

    @Override
    public IPSDEAction getPSDEAction(IDataEntityRuntime dataEntityRuntime, String actionName, boolean bTryMode) {
        // Passes no try flag here. Retrying and throwing rest on the null checks below.
        IPSDEAction ipsdeAction = dataEntityRuntime.getPSDEAction(actionName);
        if(ipsdeAction==null && this.mapUnderscore2camelCase){
            ipsdeAction = dataEntityRuntime.getPSDEAction(StringAdvUtils.underscore(actionName));
        }
        if(ipsdeAction == null && !bTryMode){
            throw new RuntimeException(String.format("获取实体[%1$s]行为[%2$s]对象失败", dataEntityRuntime.getName(), actionName));
        }
        return ipsdeAction;
    }
}

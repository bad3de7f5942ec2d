/*
 * Keeps entity runtimes keyed by entity name. Lookup tries the name first, then the entity code
 * name, and throws IllegalArgumentException outside try mode when neither matches. The module hook
 * returns null here, so the module map stays empty unless a subclass overrides it. Log levels map
 * to SLF4J error, warn, info and debug at the thresholds 40000, 30000 and 20000.
 */
package net.norrano.central.cloud.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.norrano.central.ISystemRuntime;
import net.norrano.central.cloud.core.dataentity.DataEntityRuntime;
import net.norrano.central.database.ISysDBSchemeRuntime;
import net.norrano.central.database.SysDBSchemeRuntime;
import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.central.system.ISystemModuleRuntime;
import net.norrano.model.PSSystem;
import net.norrano.model.dataentity.IPSDataEntity;
import net.norrano.model.system.IPSSystemModule;
import net.norrano.runtime.IDynaInstRuntime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Stand-in for the host runtime: the runtime of a system model. {@link #init} builds one DB
 * scheme runtime, a module runtime per module with a util type and one data entity runtime per
 * entity, each through its factory hook.
 */
public class ServiceSystemRuntime implements ISystemRuntime {

    private static final Logger log = LoggerFactory.getLogger(ServiceSystemRuntime.class);

    private final Map<String, IDataEntityRuntime> dataEntityRuntimes = new LinkedHashMap<>();
    private final Map<String, ISystemModuleRuntime> systemModuleRuntimes = new LinkedHashMap<>();
    private ISysDBSchemeRuntime sysDBSchemeRuntime;

    public void init(PSSystem psSystem) {
        sysDBSchemeRuntime = createDefaultSysDBSchemeRuntime();
        for (IPSSystemModule iPSSystemModule : psSystem.modules) {
            if (StringUtils.hasLength(iPSSystemModule.getUtilType())) {
                ISystemModuleRuntime iSystemModuleRuntime = createSystemModuleUtilRuntime(iPSSystemModule);
                if (iSystemModuleRuntime != null) {
                    systemModuleRuntimes.put(iPSSystemModule.getName(), iSystemModuleRuntime);
                }
            }
        }
        for (IPSDataEntity iPSDataEntity : psSystem.entities) {
            IDataEntityRuntime iDataEntityRuntime = createDefaultDataEntityRuntime();
            iDataEntityRuntime.init(this, iPSDataEntity);
            dataEntityRuntimes.put(iPSDataEntity.getName(), iDataEntityRuntime);
        }
    }

    protected IDataEntityRuntime createDefaultDataEntityRuntime() {
        return new DataEntityRuntime();
    }

    protected ISysDBSchemeRuntime createDefaultSysDBSchemeRuntime() {
        return new SysDBSchemeRuntime();
    }

    protected ISystemModuleRuntime createSystemModuleUtilRuntime(IPSSystemModule iPSSystemModule) {
        return null;
    }

    public ISysDBSchemeRuntime getSysDBSchemeRuntime() {
        return sysDBSchemeRuntime;
    }

    /** Module runtimes by module name. */
    public Map<String, ISystemModuleRuntime> getSystemModuleRuntimes() {
        return Collections.unmodifiableMap(systemModuleRuntimes);
    }

    public IDataEntityRuntime getDataEntityRuntime(String strName, boolean bTryMode) {
        IDataEntityRuntime iDataEntityRuntime = dataEntityRuntimes.get(strName);
        if (iDataEntityRuntime == null && strName != null) {
            for (IDataEntityRuntime item : dataEntityRuntimes.values()) {
                if (strName.equals(item.getPSDataEntity().getCodeName())) {
                    iDataEntityRuntime = item;
                    break;
                }
            }
        }
        if (iDataEntityRuntime == null && !bTryMode) {
            throw new IllegalArgumentException(String.format("No data entity [%1$s]", strName));
        }
        return iDataEntityRuntime;
    }

    /** A new object of the class with that name, if there is one of that type; else null. */
    protected <T> T getRuntimeObject(Class<T> cls, String strName) {
        try {
            Class<?> objClass = ClassUtils.forName(strName, ClassUtils.getDefaultClassLoader());
            if (cls.isAssignableFrom(objClass)) {
                return cls.cast(objClass.getDeclaredConstructor().newInstance());
            }
        } catch (Exception | LinkageError ex) {
            log.debug(String.format("No runtime object [%1$s]: %2$s", strName, ex));
        }
        return null;
    }

    public IDynaInstRuntime getDynaInstRuntime(String strDynaInstId) {
        return null;
    }

    /** No conversion by data type here: the value as it is. */
    public Object convertValue(int nStdDataType, Object value) {
        return value;
    }

    public void log(int nLogLevel, String strCat, String strInfo, Object objData) {
        String strText = String.format("[%1$s] %2$s", strCat, strInfo);
        Throwable ex = objData instanceof Throwable ? (Throwable) objData : null;
        if (nLogLevel >= 40000) {
            log.error(strText, ex);
        } else if (nLogLevel >= 30000) {
            log.warn(strText, ex);
        } else if (nLogLevel >= 20000) {
            log.info(strText, ex);
        } else {
            log.debug(strText, ex);
        }
    }

    public void logPO(int nLogLevel, String strCat, String strInfo, String strName, String strAction, long nTime, Object objData) {
        log(nLogLevel, strCat, String.format("%1$s[%2$s] took %3$d ms: %4$s", strName, strAction, nTime, strInfo), objData);
    }
}

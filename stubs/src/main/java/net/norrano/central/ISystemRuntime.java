package net.norrano.central;

import net.norrano.central.dataentity.IDataEntityRuntime;
import net.norrano.runtime.IDynaInstRuntime;

/** Stand-in for the host runtime: the runtime of one system model. */
public interface ISystemRuntime {

    /** By name or code name; null in try mode when missing, else throws. */
    IDataEntityRuntime getDataEntityRuntime(String strName, boolean bTryMode);

    IDynaInstRuntime getDynaInstRuntime(String strDynaInstId);

    Object convertValue(int nStdDataType, Object value);

    /** Levels: 10000 debug, 20000 info, 30000 warn, 40000 error. */
    void log(int nLogLevel, String strCat, String strInfo, Object objData);

    /** Logs the run of a slow action. */
    void logPO(int nLogLevel, String strCat, String strInfo, String strName, String strAction, long nTime, Object objData);
}

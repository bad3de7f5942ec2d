package net.norrano.runtime.dataentity;

import net.norrano.central.dataentity.IDataEntityRuntime;

/** Stand-in for the host runtime: an error of a data entity runtime, with an error code. */
public class DataEntityRuntimeException extends RuntimeException {

    private final transient IDataEntityRuntime dataEntityRuntime;
    private final int errorCode;

    public DataEntityRuntimeException(IDataEntityRuntime iDataEntityRuntime, String strMessage) {
        this(iDataEntityRuntime, strMessage, 0);
    }

    public DataEntityRuntimeException(IDataEntityRuntime iDataEntityRuntime, String strMessage, int nErrorCode) {
        super(strMessage);
        this.dataEntityRuntime = iDataEntityRuntime;
        this.errorCode = nErrorCode;
    }

    public IDataEntityRuntime getDataEntityRuntime() { return dataEntityRuntime; }

    public int getErrorCode() { return errorCode; }
}

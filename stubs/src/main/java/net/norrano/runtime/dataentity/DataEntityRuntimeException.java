package net.norrano.runtime.dataentity;

import net.norrano.central.dataentity.IDataEntityRuntime;

/** Stand-in for the host runtime: an error of a data entity runtime. */
public class DataEntityRuntimeException extends RuntimeException {

    public DataEntityRuntimeException(IDataEntityRuntime iDataEntityRuntime, String strMessage) {
        this(iDataEntityRuntime, strMessage, 0);
    }

    public DataEntityRuntimeException(IDataEntityRuntime iDataEntityRuntime, String strMessage, int nErrorCode) {
        super(strMessage);
    }
}

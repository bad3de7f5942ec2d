package net.norrano.runtime.util;

/** Stand-in for the host runtime: messages of the error codes. */
public final class Errors {

    private Errors() {
    }

    public static String getErrorInfo(int nErrorCode) {
        switch (nErrorCode) {
            case 6: return "Key value already exists";
            case 7: return "Unique tag already exists";
            default: return "Error " + nErrorCode;
        }
    }
}

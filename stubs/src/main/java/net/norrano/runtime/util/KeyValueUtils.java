package net.norrano.runtime.util;

import java.util.UUID;

/** Stand-in for the host runtime: key value helpers. */
public final class KeyValueUtils {

    private KeyValueUtils() {
    }

    /** A new unique id: 32 hex digits. */
    public static String genGuidEx() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

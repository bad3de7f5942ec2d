package net.norrano.runtime.util;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** Stand-in for the host runtime: the log of one action run in a session. */
public interface IActionSessionLog {

    /** Elapsed time in milliseconds. */
    long getTime();

    String toString(boolean bDetail);

    ObjectNode toObjectNode();
}

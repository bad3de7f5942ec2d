/*
 * Keeps one session's name, id, user and two runtimes, a stack of open logs and a set of running
 * keys. beginLog pushes a log and endLog pops the latest one, stamping its elapsed milliseconds.
 * registerRecursion joins its four parts with "|" and reports whether that key was already
 * present.
 */
package net.norrano.runtime.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.norrano.runtime.IDynaInstRuntime;
import net.norrano.runtime.security.IUserContext;

/**
 * Stand-in for the host runtime: one action session: its name, id, user context, a stack of
 * action logs (nested runs nest their logs) and a register of running keys against recursion.
 */
public class ActionSession {

    private String name;
    private String sessionId = KeyValueUtils.genGuidEx();
    private IUserContext userContext;
    private IDynaInstRuntime dynaInstRuntime;
    private IDynaInstRuntime childDynaInstRuntime;
    private final Deque<ActionSessionLog> logs = new ArrayDeque<>();
    private final Set<String> recursions = new HashSet<>();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSessionId() { return sessionId; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public IUserContext getUserContext() { return userContext; }

    public void setUserContext(IUserContext userContext) { this.userContext = userContext; }

    public void setDynaInstRuntime(IDynaInstRuntime dynaInstRuntime) { this.dynaInstRuntime = dynaInstRuntime; }

    public void setChildDynaInstRuntime(IDynaInstRuntime childDynaInstRuntime) { this.childDynaInstRuntime = childDynaInstRuntime; }

    public IActionSessionLog beginLog(String strName, String strAction) {
        ActionSessionLog log = new ActionSessionLog(strName, strAction);
        logs.push(log);
        return log;
    }

    /** Ends the latest begun log; null when none is open. */
    public IActionSessionLog endLog(String strInfo) {
        return endLog(strInfo, false, null);
    }

    public IActionSessionLog endLog(String strInfo, boolean bError, Throwable ex) {
        ActionSessionLog log = logs.poll();
        if (log != null) {
            log.end(strInfo, bError, ex);
        }
        return log;
    }

    /** Registers the key; true when it was already registered (a recursive run). */
    public boolean registerRecursion(String strType, String strId, Object key, String strAction) {
        return !recursions.add(String.join("|", strType, strId, String.valueOf(key), strAction));
    }

    public void unregisterRecursion(String strType, String strId, Object key, String strAction) {
        recursions.remove(String.join("|", strType, strId, String.valueOf(key), strAction));
    }

    static class ActionSessionLog implements IActionSessionLog {

        private final String name;
        private final String action;
        private final long start = System.nanoTime();
        private long time;
        private String info;
        private boolean error;
        private Throwable exception;

        ActionSessionLog(String name, String action) {
            this.name = name;
            this.action = action;
        }

        void end(String strInfo, boolean bError, Throwable ex) {
            this.time = (System.nanoTime() - start) / 1000000;
            this.info = strInfo;
            this.error = bError;
            this.exception = ex;
        }

        public long getTime() { return time; }

        public String toString(boolean bDetail) {
            String str = String.format("%1$s[%2$s] %3$d ms%4$s", name, action, time, error ? " failed" : "");
            return bDetail && info != null ? str + ": " + info : str;
        }

        @Override
        public String toString() {
            return toString(false);
        }

        public ObjectNode toObjectNode() {
            ObjectNode node = JsonNodeFactory.instance.objectNode();
            node.put("name", name).put("action", action).put("time", time).put("error", error).put("info", info);
            if (exception != null) {
                node.put("exception", exception.toString());
            }
            return node;
        }
    }
}

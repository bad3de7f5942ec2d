package net.norrano.central.dataentity.logic;

/**
 * Stand-in for the host runtime: a logic session, and the current one of each thread, which the
 * host sets while it runs an entity logic.
 */
public class DELogicSession implements IDELogicSession {

    private static final ThreadLocal<IDELogicSession> CURRENT = new ThreadLocal<>();

    private final IDELogicRuntime deLogicRuntime;

    public DELogicSession(IDELogicRuntime iDELogicRuntime) {
        this.deLogicRuntime = iDELogicRuntime;
    }

    public IDELogicRuntime getDELogicRuntime() {
        return deLogicRuntime;
    }

    /** The thread's logic session, or null when no logic runs. */
    public static IDELogicSession getCurrent() {
        return CURRENT.get();
    }

    /** Sets the thread's logic session; null clears it. */
    public static void setCurrent(IDELogicSession iDELogicSession) {
        if (iDELogicSession == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(iDELogicSession);
        }
    }
}

package net.norrano.runtime.util;

/** Stand-in for the host runtime: the current action session of each thread. */
public final class ActionSessionManager {

    private static final ThreadLocal<ActionSession> CURRENT = new ThreadLocal<>();

    /** Runs taking at least this many milliseconds are logged as slow. */
    private static long logPOTime = 10000;

    private ActionSessionManager() {
    }

    /** The thread's session, or null when none is open. */
    public static ActionSession getCurrentSession() {
        return CURRENT.get();
    }

    public static ActionSession getCurrentSessionMust() {
        ActionSession session = CURRENT.get();
        if (session == null) {
            throw new IllegalStateException("No action session is open");
        }
        return session;
    }

    public static ActionSession openSession() {
        ActionSession session = new ActionSession();
        CURRENT.set(session);
        return session;
    }

    /** Closes the thread's session; there is no transaction here to commit or roll back. */
    public static void closeSession(boolean bCommit) {
        CURRENT.remove();
    }

    public static long getLogPOTime() {
        return logPOTime;
    }
}

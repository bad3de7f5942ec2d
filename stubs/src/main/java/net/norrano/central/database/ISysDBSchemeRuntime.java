package net.norrano.central.database;

/** Stand-in for the host runtime: the runtime of a database scheme of the system. */
public interface ISysDBSchemeRuntime {
}

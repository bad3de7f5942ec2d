package net.norrano.central.database;

/** Stand-in for the host runtime: the default database scheme runtime; no database here. */
public class SysDBSchemeRuntime implements ISysDBSchemeRuntime {
}

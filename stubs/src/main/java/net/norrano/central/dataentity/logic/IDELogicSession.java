package net.norrano.central.dataentity.logic;

/** Stand-in for the host runtime: the session of a running entity logic. */
public interface IDELogicSession {

    IDELogicRuntime getDELogicRuntime();
}

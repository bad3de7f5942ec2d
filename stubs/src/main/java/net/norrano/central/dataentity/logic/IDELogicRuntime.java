package net.norrano.central.dataentity.logic;

import net.norrano.central.dataentity.IDataEntityRuntime;

/** Stand-in for the host runtime: a running entity logic. */
public interface IDELogicRuntime {

    IDataEntityRuntime getDataEntityRuntime();
}

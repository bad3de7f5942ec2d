package net.norrano.central.system;

/** Stand-in for the host runtime: the runtime of a system module. */
public interface ISystemModuleRuntime {
}

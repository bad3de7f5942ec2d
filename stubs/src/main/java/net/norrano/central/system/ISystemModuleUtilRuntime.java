package net.norrano.central.system;

/** Stand-in for the host runtime: the function runtime named by a module's util type. */
public interface ISystemModuleUtilRuntime {
}

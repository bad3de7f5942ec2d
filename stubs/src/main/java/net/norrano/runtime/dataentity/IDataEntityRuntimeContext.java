package net.norrano.runtime.dataentity;

/** Stand-in for the host runtime: what an entity runtime hands to action plugins. */
public interface IDataEntityRuntimeContext {
}

package net.norrano.runtime.util;

/** Stand-in for the host runtime: any data object an entity runtime works on. */
public interface IEntityBase {
}

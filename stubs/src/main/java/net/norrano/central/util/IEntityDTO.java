package net.norrano.central.util;

import java.util.Map;

import net.norrano.runtime.util.IEntity;

/** Stand-in for the host runtime: a data transfer object of an entity, kept as a map. */
public interface IEntityDTO extends IEntity {

    /** The live map of the values. */
    Map<String, Object> any();
}

package net.norrano.runtime.util;

/** Stand-in for the host runtime: a data object read and written by field name. */
public interface IEntity extends IEntityBase {

    Object get(String strName);

    void set(String strName, Object value);

    boolean contains(String strName);

    void reset(String strName);
}

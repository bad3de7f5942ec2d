package net.norrano.model.dataentity.demap;

/** Stand-in for the host runtime: a map of a data entity model. */
public interface IPSDEMap {

    String getName();
}

package net.norrano.model.dataentity.logic;

/** Stand-in for the host runtime: an entity logic model. */
public interface IPSDELogic {

    String getName();
}

package net.norrano.model.dataentity.ds;

/** Stand-in for the host runtime: a data query of a data entity model. */
public interface IPSDEDataQuery {

    String getCodeName();
}

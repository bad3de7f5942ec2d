package net.norrano.model.dataentity.ds;

/** Stand-in for the host runtime: a data set of a data entity model. */
public interface IPSDEDataSet {

    String getName();

    String getCodeName();
}

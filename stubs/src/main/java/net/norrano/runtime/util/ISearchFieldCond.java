package net.norrano.runtime.util;

/** Stand-in for the host runtime: a condition on one field. */
public interface ISearchFieldCond extends ISearchCond {

    String getFieldName();

    String getCondOp();
}

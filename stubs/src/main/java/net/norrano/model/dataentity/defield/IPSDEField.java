package net.norrano.model.dataentity.defield;

/** Stand-in for the host runtime: a field of a data entity model. */
public interface IPSDEField {

    String getName();

    String getCodeName();

    /** The name in lower case. */
    String getLowerCaseName();

    int getStdDataType();
}

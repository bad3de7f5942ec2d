/*
 * Holds a field name and operator unchanged.
 */
package net.norrano.runtime.util;

/** Stand-in for the host runtime: plain field condition. */
public class SearchFieldCond implements ISearchFieldCond {

    private final String fieldName;
    private final String condOp;

    public SearchFieldCond(String fieldName, String condOp) {
        this.fieldName = fieldName;
        this.condOp = condOp;
    }

    public String getFieldName() { return fieldName; }

    public String getCondOp() { return condOp; }
}

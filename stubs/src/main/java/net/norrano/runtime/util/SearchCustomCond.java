package net.norrano.runtime.util;

/** Stand-in for the host runtime: plain custom condition. */
public class SearchCustomCond implements ISearchCustomCond {

    private final String customCond;

    public SearchCustomCond(String customCond) {
        this.customCond = customCond;
    }

    public String getCustomCond() { return customCond; }
}

package net.norrano.runtime.util;

/** Stand-in for the host runtime: a condition given as text. */
public interface ISearchCustomCond extends ISearchCond {

    String getCustomCond();
}

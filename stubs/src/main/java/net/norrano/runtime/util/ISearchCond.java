package net.norrano.runtime.util;

/** Stand-in for the host runtime: a search condition. */
public interface ISearchCond {
}

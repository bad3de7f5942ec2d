package net.norrano.model.system;

/** Stand-in for the host runtime: a module of the system model. */
public interface IPSSystemModule {

    String getName();

    String getUtilType();
}

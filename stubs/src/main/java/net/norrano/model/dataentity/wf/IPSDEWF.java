package net.norrano.model.dataentity.wf;

/** Stand-in for the host runtime: a workflow of a data entity model. */
public interface IPSDEWF {

    String getName();
}

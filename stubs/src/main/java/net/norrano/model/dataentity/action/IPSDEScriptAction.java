package net.norrano.model.dataentity.action;

/** Stand-in for the host runtime: an action that runs a script. */
public interface IPSDEScriptAction extends IPSDEAction {
}

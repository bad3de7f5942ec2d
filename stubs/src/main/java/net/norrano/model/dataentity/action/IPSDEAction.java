package net.norrano.model.dataentity.action;

/** Stand-in for the host runtime: an action of a data entity model. */
public interface IPSDEAction {

    String getName();

    String getCodeName();

    String getActionType();

    String getActionMode();

    boolean isCustomParam();
}

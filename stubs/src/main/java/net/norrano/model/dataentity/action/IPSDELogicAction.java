package net.norrano.model.dataentity.action;

import net.norrano.model.dataentity.logic.IPSDELogic;

/** Stand-in for the host runtime: an action that runs an entity logic. */
public interface IPSDELogicAction extends IPSDEAction {

    IPSDELogic getPSDELogic();
}

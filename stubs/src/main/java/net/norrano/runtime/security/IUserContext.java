package net.norrano.runtime.security;

import java.util.Map;

/** Stand-in for the host runtime: the user an action runs for. */
public interface IUserContext {

    String getDynainsttag();

    String getDynainsttag2();

    Map<String, Object> getSessionParams();
}

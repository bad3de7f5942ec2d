package net.norrano.central.security;

/** Stand-in for the host runtime: a user role; its name is the authority it stands for. */
public interface ISysUserRoleRuntime {

    String getName();
}

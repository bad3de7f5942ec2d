package net.norrano.central.cloud.core.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.norrano.central.security.ISysUserRoleRuntime;
import net.norrano.runtime.security.IUserContext;
import net.norrano.runtime.util.IEntity;

/** Stand-in for the host runtime: the user roles the host registered; no role checks. */
public class SystemAccessManager {

    private final Map<String, ISysUserRoleRuntime> sysUserRoleRuntimes = new ConcurrentHashMap<>();

    /** Registers a role under its name (the authority it stands for). */
    public void registerSysUserRoleRuntime(ISysUserRoleRuntime iSysUserRoleRuntime) {
        sysUserRoleRuntimes.put(iSysUserRoleRuntime.getName(), iSysUserRoleRuntime);
    }

    /** Null in try mode when no role has that name, else throws. */
    public ISysUserRoleRuntime getSysUserRoleRuntime(String strName, boolean bTryMode) {
        ISysUserRoleRuntime iSysUserRoleRuntime = strName == null ? null : sysUserRoleRuntimes.get(strName);
        if (iSysUserRoleRuntime == null && !bTryMode) {
            throw new IllegalArgumentException(String.format("No user role [%1$s]", strName));
        }
        return iSysUserRoleRuntime;
    }

    /** No unified resource is granted here. */
    public boolean testSysUniRes(IUserContext iUserContext, String strSysUniRes, IEntity iEntity) throws Exception {
        return false;
    }
}

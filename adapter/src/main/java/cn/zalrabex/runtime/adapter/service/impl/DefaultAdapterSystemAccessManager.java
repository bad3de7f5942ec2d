/*
 * Access manager that takes a user's roles from the authorities of the authenticated user and
 * passes super users through every unified resource check. Role lookup ignores the IUserContext
 * argument and reads AuthenticationUser instead.
 */
package cn.zalrabex.runtime.adapter.service.impl;

import cn.zalrabex.util.security.AuthenticationUser;

import java.util.ArrayList;
import java.util.List;

import net.norrano.central.cloud.core.security.SystemAccessManager;
import net.norrano.central.security.ISysUserRoleRuntime;
import net.norrano.runtime.security.IUserContext;
import net.norrano.runtime.util.IEntity;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.ObjectUtils;

public class DefaultAdapterSystemAccessManager extends SystemAccessManager {


    public List<ISysUserRoleRuntime> getSysUserRoleRuntimes(IUserContext iUserContext) {
        List<ISysUserRoleRuntime> assignSysUserRoleRuntimeList = new ArrayList<>();
        AuthenticationUser curUser=AuthenticationUser.getAuthenticationUser();
        // With no authenticated user, or a user with no authorities, the result is an empty list
        // rather than null.
        if (curUser==null){
            return assignSysUserRoleRuntimeList;
        }
        if (ObjectUtils.isEmpty(curUser.getAuthorities())){
            return assignSysUserRoleRuntimeList;
        }
        for(GrantedAuthority ga :curUser.getAuthorities()){
            // Each authority string is used as a role name, and authorities for which no role
            // runtime comes back are skipped, so the list may be shorter than the authorities.
            ISysUserRoleRuntime iSysUserRoleRuntime=getSysUserRoleRuntime(ga.getAuthority(),true);
            if (iSysUserRoleRuntime!=null) {
                assignSysUserRoleRuntimeList.add(iSysUserRoleRuntime);
            }
        }
        return assignSysUserRoleRuntimeList;
    }

    @Override
    public boolean testSysUniRes(IUserContext iUserContext, String strSysUniRes, IEntity iEntity) throws Exception {
        AuthenticationUser curUser=AuthenticationUser.getAuthenticationUser();
        // 超级用户返回
        if(curUser != null && curUser.isSuperUser()){
            return true;
        }
        // Everyone else, including an unauthenticated caller, falls back to the base check.
        return super.testSysUniRes(iUserContext, strSysUniRes, iEntity);
    }
}

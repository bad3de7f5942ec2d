/*
 * Exposes the user's org, dept, user and tenant values as session parameters under srf-prefixed
 * keys, filling the map on first request.
 */
package cn.zalrabex.runtime.adapter.security;

import java.util.HashMap;
import java.util.Map;

import net.norrano.central.security.UserContextRuntime;

public class DefaultUserContextRuntime extends UserContextRuntime {

    /**
     * Per-instance cache. Once filled it is returned as is, so later changes to the getters'
     * values do not reach it.
     */
    Map<String, Object> sessionParams = new HashMap<>();

    @Override
    public Map<String, Object> getSessionParams() {

        // The map is filled only while empty. The person keys reuse the user id and name, the
        // orgsector keys carry the dept values, and srfdcid holds the tenant.
        if (sessionParams.isEmpty()) {
            sessionParams.put("srforgid", this.getOrgid());
            sessionParams.put("srforgcode", this.getOrgcode());
            sessionParams.put("srforgname", this.getOrgname());

            sessionParams.put("srforgsectorid", this.getDeptid());
            sessionParams.put("srforgsectorcode", this.getDeptcode());
            sessionParams.put("srforgsectorname", this.getDeptname());

            sessionParams.put("srfuserid", this.getUserid());
            sessionParams.put("srfusername", this.getUsername());
            sessionParams.put("srfpersonid", this.getUserid());
            sessionParams.put("srfpersonname", this.getUsername());

            sessionParams.put("srfdcid", this.getTenant());
            sessionParams.put("srfporg", this.getPorg());
            sessionParams.put("srfsorg", this.getSorg());
            sessionParams.put("srfpdept", this.getPdept());
            sessionParams.put("srfsdept", this.getSdept());
            sessionParams.put("srfusercode", this.getUsercode());
        }
        return sessionParams;
    }
}

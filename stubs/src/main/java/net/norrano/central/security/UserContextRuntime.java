package net.norrano.central.security;

import java.util.HashMap;
import java.util.Map;

import net.norrano.runtime.security.IUserContext;

/** Stand-in for the host runtime: plain user context with the user's organization data. */
public class UserContextRuntime implements IUserContext {

    private String orgid, orgcode, orgname, deptid, deptcode, deptname, userid, username, usercode;
    private String tenant, porg, sorg, pdept, sdept, dynainsttag, dynainsttag2;

    public Map<String, Object> getSessionParams() { return new HashMap<>(); }

    public String getOrgid() { return orgid; }
    public void setOrgid(String orgid) { this.orgid = orgid; }
    public String getOrgcode() { return orgcode; }
    public void setOrgcode(String orgcode) { this.orgcode = orgcode; }
    public String getOrgname() { return orgname; }
    public void setOrgname(String orgname) { this.orgname = orgname; }
    public String getDeptid() { return deptid; }
    public void setDeptid(String deptid) { this.deptid = deptid; }
    public String getDeptcode() { return deptcode; }
    public void setDeptcode(String deptcode) { this.deptcode = deptcode; }
    public String getDeptname() { return deptname; }
    public void setDeptname(String deptname) { this.deptname = deptname; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUsercode() { return usercode; }
    public void setUsercode(String usercode) { this.usercode = usercode; }
    public String getTenant() { return tenant; }
    public void setTenant(String tenant) { this.tenant = tenant; }
    public String getPorg() { return porg; }
    public void setPorg(String porg) { this.porg = porg; }
    public String getSorg() { return sorg; }
    public void setSorg(String sorg) { this.sorg = sorg; }
    public String getPdept() { return pdept; }
    public void setPdept(String pdept) { this.pdept = pdept; }
    public String getSdept() { return sdept; }
    public void setSdept(String sdept) { this.sdept = sdept; }
    public String getDynainsttag() { return dynainsttag; }
    public String getDynainsttag2() { return dynainsttag2; }
}

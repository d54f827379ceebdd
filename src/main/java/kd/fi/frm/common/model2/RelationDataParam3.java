/*
 * The GL side of a detail reconciliation: org, app, period, accounts and assist filters.
 */
package kd.fi.frm.common.model2;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Travels as the "glparam" entry of a ReconciliationPublish message, so the sets and maps assigned
 * to it must be serializable implementations; the declared interface types do not ensure that.
 */
public class RelationDataParam3 implements Serializable {
    private Long id;
    /**
     * Stored as given; the setter does not copy the set.
     */
    private Set<Long> accountIds;
    private Long acctBookTypeID;
    private Long acctOrgID;
    private String appId;
    private Long periodid;
    private Long currency;
    /**
     * Maps an assist type to the ids chosen for it.
     */
    private Map<String, Set<Long>> assistMap;
    private Set<Object> assgrpSet;
    /**
     * Has the same shape as the result of ReconciliationUtil.getBizAssistMap, type to set of ids.
     */
    private Map<String, Set<Long>> bizAssistMap;
    private Long accountTableId;
    /**
     * A plain flag stored for the receiver; the shown code has no getter for it.
     */
    private boolean showAll;
    private boolean export;
    private boolean relation;

    public void setId(Long id) {
        this.id = id;
    }

    public void setAccountIds(Set<Long> accountIds) {
        this.accountIds = accountIds;
    }

    public void setAcctBookTypeID(Long acctBookTypeID) {
        this.acctBookTypeID = acctBookTypeID;
    }

    public Long getAcctOrgID() {
        return acctOrgID;
    }

    public void setAcctOrgID(Long acctOrgID) {
        this.acctOrgID = acctOrgID;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The getter and setter use "Periodid" casing, matching the field rather than the
     * acctBookTypeID style.
     */
    public Long getPeriodid() {
        return periodid;
    }

    public void setPeriodid(Long periodid) {
        this.periodid = periodid;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public void setAssistMap(Map<String, Set<Long>> assistMap) {
        this.assistMap = assistMap;
    }

    public Set<Object> getAssgrpSet() {
        return assgrpSet;
    }

    public void setAssgrpSet(Set<Object> assgrpSet) {
        this.assgrpSet = assgrpSet;
    }

    public void setBizAssistMap(Map<String, Set<Long>> bizAssistMap) {
        this.bizAssistMap = bizAssistMap;
    }

    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    public void setRelation(boolean relation) {
        this.relation = relation;
    }
}

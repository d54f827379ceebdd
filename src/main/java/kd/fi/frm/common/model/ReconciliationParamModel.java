/*
 * The parameters of a reconciliation run. It travels in the task message (Java serialization) and
 * is stored as JSON in frm_task.apiparam_tag, from which a restart reads it back.
 */
package kd.fi.frm.common.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.task.TaskInfo;

public class ReconciliationParamModel implements Serializable {
    /**
     * orgIds, appIds and accountIds start as empty sets rather than null; a setter replaces the
     * set with whatever it is given, null included.
     */
    private Set<Long> orgIds = new HashSet<>();
    private Set<String> appIds = new HashSet<>();
    /**
     * With a Summary data type, true makes TaskDao.buildTask store result type "2" instead of "1";
     * for Detail it has no effect there.
     */
    private boolean init;
    /**
     * Detail yields result type "3" in TaskDao.buildTask whatever init holds; null is treated like
     * Summary.
     */
    private DataTypeEnum dataType;
    /**
     * TaskInfo is Serializable, so it can travel inside this model in the task message.
     */
    private TaskInfo taskInfo;
    private Long bookTypeId;
    private Long periodId;
    /**
     * The chosen accounts; ReconciliationUtil.getDetailAccountId can widen such ids to the leaf
     * accounts beneath them.
     */
    private Set<Long> accountIds = new HashSet<>();
    private Long planId;
    private Long planDetailId;
    private Long currency;
    private String assist;
    // rows of {"assisttype": key, "assistid": id}
    private List<Map<String, Object>> bizAssistTable;
    /**
     * The account table whose bd_accountview rows getDetailAccountId searches.
     */
    private Long accountTable;
    /**
     * Defaults to a fresh config whose forceUseRule is false, so the getter returns non-null
     * unless a setter stores null.
     */
    private BizSnapshotConfig bizSnapshotConfig = new BizSnapshotConfig();

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Set<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Set<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(Set<String> appIds) {
        this.appIds = appIds;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Set<Long> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(Set<Long> accountIds) {
        this.accountIds = accountIds;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getPlanDetailId() {
        return planDetailId;
    }

    public void setPlanDetailId(Long planDetailId) {
        this.planDetailId = planDetailId;
    }

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public String getAssist() {
        return assist;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    /**
     * ReconciliationUtil.getBizAssistMap turns these rows into a map from assist type to ids and
     * treats null as no rows.
     */
    public List<Map<String, Object>> getBizAssistTable() {
        return bizAssistTable;
    }

    public void setBizAssistTable(List<Map<String, Object>> bizAssistTable) {
        this.bizAssistTable = bizAssistTable;
    }

    public Long getAccountTable() {
        return accountTable;
    }

    public void setAccountTable(Long accountTable) {
        this.accountTable = accountTable;
    }

    public BizSnapshotConfig getBizSnapshotConfig() {
        return bizSnapshotConfig;
    }

    public void setBizSnapshotConfig(BizSnapshotConfig bizSnapshotConfig) {
        this.bizSnapshotConfig = bizSnapshotConfig;
    }

    /**
     * 业务快照配置.
     */
    public static class BizSnapshotConfig implements Serializable {
        /**
         * Defaults to false for a new config.
         */
        private boolean forceUseRule;

        public boolean isForceUseRule() {
            return forceUseRule;
        }

        public void setForceUseRule(boolean forceUseRule) {
            this.forceUseRule = forceUseRule;
        }
    }
}

/*
 * A reconciliation task as the consumer and the cache see it.
 */
package kd.fi.frm.common.task;

import java.io.Serializable;

/**
 * Serializable because it is cached as Base64 and carried inside ReconciliationParamModel.
 */
public class TaskInfo implements Serializable {
    private Long id;
    private String batchNo;
    private Long orgId;
    private String appId;
    /**
     * Null when the stored status string matches no TaskStatusEnum value.
     */
    private TaskStatusEnum taskStatus;
    /**
     * May be null; getTaskInfo copies it straight from the row.
     */
    private Integer percent;
    private boolean consumed;
    /**
     * Written only through the cache by updateTaskStatusWithDB; the tests expect element 1 to be
     * filled after a failed run.
     */
    private String[] error;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public TaskStatusEnum getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatusEnum taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public String[] getError() {
        return error;
    }

    public void setError(String[] error) {
        this.error = error;
    }
}

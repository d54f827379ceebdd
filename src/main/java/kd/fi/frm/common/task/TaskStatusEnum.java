/*
 * The states of a reconciliation task; the value is what frm_task.taskstatus stores.
 */
package kd.fi.frm.common.task;

public enum TaskStatusEnum {
    NOT_START("0"), DOING("1"), FINISHED("2"), STOPPED("3"), ERROR("4");

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

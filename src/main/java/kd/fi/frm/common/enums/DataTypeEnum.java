/*
 * What a reconciliation compares: totals or detail rows.
 */
package kd.fi.frm.common.enums;

public enum DataTypeEnum {
    Summary(1), Detail(2);

    private final int value;

    DataTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

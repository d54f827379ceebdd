/*
 * The outcome of a reconciliation task.
 */
package kd.fi.frm.common.enums;

public enum ReconcilationResultEnum {
    balanced, unbalanced, error
}

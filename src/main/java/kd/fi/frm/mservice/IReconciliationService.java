/*
 * A reconciliation engine: runs one task and finishes it.
 */
package kd.fi.frm.mservice;

public interface IReconciliationService {
    void execute();
}

// Stand-in engine for the period-close reconciliation.
package kd.fi.frm.mservice.impl;

import kd.fi.frm.common.model.ReconciliationParamModel;

public class ReconciliationPeriodCloseService extends AbstractReconService {
    public ReconciliationPeriodCloseService(ReconciliationParamModel model) {
        super(model);
    }
}

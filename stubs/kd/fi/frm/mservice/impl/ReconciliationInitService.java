// Stand-in engine for the opening-balance reconciliation.
package kd.fi.frm.mservice.impl;

import kd.fi.frm.common.model.ReconciliationParamModel;

public class ReconciliationInitService extends AbstractReconService {
    public ReconciliationInitService(ReconciliationParamModel model) {
        super(model);
    }
}

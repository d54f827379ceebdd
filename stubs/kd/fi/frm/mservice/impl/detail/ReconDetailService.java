// Stand-in engine for the detail reconciliation of an org with "frm_detail_dapmul" on.
package kd.fi.frm.mservice.impl.detail;

import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.model2.RelationDataParam3;

public class ReconDetailService extends ReconciliationDetailService {
    public ReconDetailService(ReconciliationParamModel model, RelationDataParam3 glParam) {
        super(model, glParam);
    }
}

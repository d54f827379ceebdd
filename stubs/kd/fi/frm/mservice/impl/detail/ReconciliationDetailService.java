// Stand-in engine for the detail reconciliation: one frm_detail_diff row per bill of the GL
// parameter's org, app and period, with both sides' amounts and their difference.
package kd.fi.frm.mservice.impl.detail;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.frm.common.enums.ReconcilationResultEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.model2.RelationDataParam3;
import kd.fi.frm.mservice.impl.AbstractReconService;

public class ReconciliationDetailService extends AbstractReconService {
    public ReconciliationDetailService(ReconciliationParamModel model, RelationDataParam3 glParam) {
        super(model, glParam.getAcctOrgID(), glParam.getAppId(), glParam.getPeriodid());
    }

    @Override
    protected ReconcilationResultEnum reconcile(DynamicObject[] glRows, DynamicObject[] bizRows) {
        Map<String, DynamicObject> bills = new LinkedHashMap<>();
        add(bills, glRows, "glamount");
        add(bills, bizRows, "bizamount");
        boolean balanced = true;
        for (DynamicObject bill : bills.values()) {
            BigDecimal diff = ((BigDecimal) bill.get("glamount")).subtract((BigDecimal) bill.get("bizamount"));
            bill.set("diffamount", diff);
            balanced &= diff.signum() == 0;
        }
        SaveServiceHelper.save(bills.values().toArray(new DynamicObject[0]));
        return balanced ? ReconcilationResultEnum.balanced : ReconcilationResultEnum.unbalanced;
    }

    private void add(Map<String, DynamicObject> bills, DynamicObject[] rows, String amountField) {
        for (DynamicObject row : rows) {
            DynamicObject bill = bills.computeIfAbsent(row.getString("billno"), billno -> {
                DynamicObject diff = new DynamicObject("frm_detail_diff");
                diff.set("task", task.getId());
                diff.set("billno", billno);
                diff.set("account", row.get("account"));
                diff.set("billorg", row.get("billorg"));
                diff.set("glamount", BigDecimal.ZERO);
                diff.set("bizamount", BigDecimal.ZERO);
                return diff;
            });
            bill.set(amountField, ((BigDecimal) bill.get(amountField)).add((BigDecimal) row.get("amount")));
        }
    }
}

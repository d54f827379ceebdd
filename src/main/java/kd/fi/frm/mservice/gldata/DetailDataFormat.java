/*
 * Reads the difference rows that a detail reconciliation stored for its task (frm_detail_diff).
 */
package kd.fi.frm.mservice.gldata;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.frm.common.model.ReconciliationParamModel;

public class DetailDataFormat {
    /**
     * @return the task's rows, only those with a difference unless showAll; null when there are none
     */
    public static DataSet getExportDataSet(boolean relation, String taskId, String batchNo, Long recPlanId,
                                           ReconciliationParamModel paramModel, boolean showAll) {
        List<DynamicObject> rows = Arrays.stream(BusinessDataServiceHelper.load("frm_detail_diff", "",
                        new QFilter[]{new QFilter("task", "=", taskId)}))
                .filter(row -> showAll || ((BigDecimal) row.get("diffamount")).signum() != 0)
                .collect(Collectors.toList());
        return rows.isEmpty() ? null : new DataSet(rows);
    }
}

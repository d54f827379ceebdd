// Stand-in engine: compares the GL rows (frm_gl_data) with the business rows (frm_biz_data) of one
// org, app and period by their totals and finishes the task with the outcome.
package kd.fi.frm.mservice.impl;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.enums.ReconcilationResultEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.task.TaskInfo;
import kd.fi.frm.common.task.TaskStatusEnum;
import kd.fi.frm.mservice.IReconciliationService;

public abstract class AbstractReconService implements IReconciliationService {
    protected final TaskInfo task;
    private final QFilter[] scope;

    protected AbstractReconService(ReconciliationParamModel model) {
        this(model, model.getTaskInfo().getOrgId(), model.getTaskInfo().getAppId(), model.getPeriodId());
    }

    protected AbstractReconService(ReconciliationParamModel model, Long orgId, String appId, Long periodId) {
        task = model.getTaskInfo();
        scope = new QFilter[]{new QFilter("org", "=", orgId), new QFilter("app", "=", appId), new QFilter("period", "=", periodId)};
    }

    @Override
    public void execute() {
        ReconcilationResultEnum result = reconcile(BusinessDataServiceHelper.load("frm_gl_data", "", scope),
                BusinessDataServiceHelper.load("frm_biz_data", "", scope));
        AppCacheHelper.updateTaskStatusWithDB(task.getBatchNo(), String.valueOf(task.getId()), result, 100,
                TaskStatusEnum.FINISHED, new Date(), null);
    }

    protected ReconcilationResultEnum reconcile(DynamicObject[] glRows, DynamicObject[] bizRows) {
        return total(glRows).compareTo(total(bizRows)) == 0 ? ReconcilationResultEnum.balanced : ReconcilationResultEnum.unbalanced;
    }

    private static BigDecimal total(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> (BigDecimal) row.get("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}

/*
 * Re-launches a reconciliation from a stored task record. The constructor captures the form view
 * and the task's saved fields, and startNewTask validates them, rebuilds the parameter model from
 * the stored JSON tag and opens the matching result page in a new main tab. Every failed check
 * shows a tip notification on the view and returns without opening a form. The earlier run must be
 * over according to TaskDao before a new one is shown. The task type string selects the target
 * form, and type "3" also receives detail-page titles, the plan id and the GL assist-group ids.
 */
package kd.fi.frm.formplugin.task;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.model2.RelationDataParam3;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.task.TaskInfo;

/**
 * 重新发起对账任务操作类.
 *
 */
public class StartNewTaskHandler {

    /**
     * 视图对象.
     */
    private final IFormView view;

    /**
     * 对账参数标签字段值字符串.
     */
    private final Object apiParamTag;

    /**
     * 任务批次号.
     */
    private final String batchNo;

    /**
     * 任务主键id.
     */
    private final Long taskId;

    /**
     * 任务类型字段值.
     */
    private final String reconResultType;

    /**
     * 对账期间.
     */
    private final DynamicObject period;

    /**
     * 业务系统.
     */
    private final DynamicObject bizApp;

    /**
     * 对账方案.
     */
    private final DynamicObject planModel;

    /**
     * 构造函数.
     *
     * @param view 视图对象
     * @param apiParamTag 对账参数标签字段值字符串
     * @param batchNo 任务批次号
     * @param taskId 任务主键id
     * @param reconResultType 任务类型字段值
     * @param period 对账期间
     * @param bizApp 业务系统
     * @param planModel 对账方案
     */
    public StartNewTaskHandler(IFormView view, Object apiParamTag, String batchNo, Long taskId, String reconResultType,
                               DynamicObject period, DynamicObject bizApp, DynamicObject planModel) {
        // Fields are stored as given; null values are accepted here and are only rejected when
        // startNewTask runs.
        this.view = view;
        this.apiParamTag = apiParamTag;
        this.batchNo = batchNo;
        this.taskId = taskId;
        this.reconResultType = reconResultType;
        this.period = period;
        this.bizApp = bizApp;
        this.planModel = planModel;
    }

    /**
     * 重新发起对账任务.
     *
     * @param forceUseRule 是否强制使用对账规则
     */
    public void startNewTask(boolean forceUseRule) {
        // Checks run in the order parameters, plan, business system, period, so the user sees only
        // the first missing item; later steps dereference these fields without checking them
        // again.
        if (apiParamTag == null) {
            view.showTipNotification(ResManager.loadKDString("对账参数丢失，不能在对账任务页面重新发起对账。",
                    "StartNewTaskHandler_1", "fi-frm-formplugin"));
            return;
        }
        if (planModel == null) {
            view.showTipNotification(ResManager.loadKDString("“对账任务”未记录“对账方案”，不能重新发起对账。",
                    "StartNewTaskHandler_4", "fi-frm-formplugin"));
            return;
        }
        if (bizApp == null) {
            view.showTipNotification(ResManager.loadKDString("“对账任务”未记录“业务系统”，不能重新发起对账。",
                    "StartNewTaskHandler_5", "fi-frm-formplugin"));
            return;
        }
        if (period == null) {
            view.showTipNotification(ResManager.loadKDString("“对账任务”未记录“对账期间”，不能重新发起对账。",
                    "StartNewTaskHandler_6", "fi-frm-formplugin"));
            return;
        }
        // The string form of apiParamTag must be JSON holding a "paramModel" object; "glparam" is
        // optional and is read only for detail tasks.
        JSONObject apiJsonObject = JSONObject.parseObject(apiParamTag.toString());
        JSONObject paramModelJsonObject = apiJsonObject.getJSONObject("paramModel");
        if (paramModelJsonObject == null) {
            view.showTipNotification(ResManager.loadKDString("对账参数丢失，不能在对账任务页面重新发起对账。",
                    "StartNewTaskHandler_1", "fi-frm-formplugin"));
            return;
        }
        // A TaskInfo carrying only the batch number and id is what TaskDao is given to decide
        // whether the earlier run has finished; while it is still running, relaunching is refused.
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setBatchNo(batchNo);
        taskInfo.setId(taskId);
        boolean taskOver = TaskDao.isTaskOver(taskInfo);
        if (!taskOver) {
            view.showTipNotification(ResManager.loadKDString("对账任务还在进行中，请稍后再试。",
                    "StartNewTaskHandler_0", "fi-frm-formplugin"));
            return;
        }
        ReconciliationParamModel paramModel =
                paramModelJsonObject.toJavaObject(ReconciliationParamModel.class);

        // 设置正确的强制使用对账规则参数
        paramModel.getBizSnapshotConfig().setForceUseRule(forceUseRule);

        // formId stays empty for unrecognised type values, so the check after the switch can
        // report them instead of opening a form.
        FormShowParameter formShowParameter = new FormShowParameter();
        String formId = "";
        switch (reconResultType) {
            // Types "1" and "2" both open the summary result form and get only the "model"
            // parameter set further down.
            case "1":
            case "2":
                formId = "frm_reconciliation_rst_fst";
                break;
            case "3":
                // 明细
                formId = "frm_rec_detail";

                formShowParameter.setCustomParam("model", SerializationUtils.toJsonString(paramModel));

                // 明细界面需要的标题参数

                // 业务数据标题：业务系统名称 + 期间名称
                String periodName = period.getString("name");
                // The business title joins the two names with no separator, e.g. system "AP" and
                // period "P01" give "APP01".
                formShowParameter.setCustomParam("ai_gldata3_bizrst_tip",
                        String.format("%s%s", bizApp.getString("name"), periodName));
                // The GL title fills the localized pattern with the period name only.
                formShowParameter.setCustomParam("ai_gldata3_glrst_tip",
                        String.format(ResManager.loadKDString("总账%s",
                                "ReconciliactionAssistResultFormPlugin_9", "fi-ai-formplugin"), periodName));

                formShowParameter.setCustomParam("planmodelid", planModel.getLong("id"));

                // 如下：往界面传递总账辅助核算参数
                StringBuilder glassgrps = new StringBuilder();
                // Assist-group ids from the stored GL parameter become a comma-separated string,
                // e.g. {10, 20} gives "10,20" in set iteration order. When there is no GL
                // parameter or no groups, an empty string is still passed.
                // ExportDetailService.getGLParam splits this same format back into Long ids.
                JSONObject objGlParam = apiJsonObject.getJSONObject("glparam");
                if (objGlParam != null) {
                    RelationDataParam3 glParam = objGlParam.toJavaObject(RelationDataParam3.class);
                    Set<Object> assgrpSet = glParam.getAssgrpSet();
                    if (assgrpSet != null && assgrpSet.size() > 0) {
                        for (Object assgrp : assgrpSet) {
                            if (glassgrps.length() > 0) {
                                glassgrps.append(",");
                            }
                            glassgrps.append(assgrp);
                        }
                    }
                }
                formShowParameter.setCustomParam("glassgrps", glassgrps.toString());
                break;
            case "4":
                // api，其实没有任务页面
                formId = "api";
                break;
            default:
                break;
        }
        if ("".equals(formId)) {
            view.showTipNotification(ResManager.loadKDString("对账“任务类型”字段值不明确，不能确定进入哪个对账页面。",
                    "StartNewTaskHandler_2", "fi-frm-formplugin"));
            return;
        }
        if ("api".equals(formId)) {
            view.showTipNotification(ResManager.loadKDString("接口发起的对账，请到业务系统重新触发。",
                    "StartNewTaskHandler_3", "fi-frm-formplugin"));
            return;
        }
        // The page opens as a new main tab and receives the serialized model together with any
        // custom parameters set in the switch.
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("model", SerializationUtils.toJsonString(paramModel));
        view.showForm(formShowParameter);
    }
}

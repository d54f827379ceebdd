/*
 * Shows a reconciliation task: after binding, it fills the "time spent" text of the header and
 * three entry grids and, for a running task, takes the progress percent from the app cache.
 * Clicking a plan row recomputes the rule entry durations. The "bar_recon" button restarts the
 * task through StartNewTaskHandler, sometimes after a Yes/No prompt about snapshot use whose
 * answer arrives in confirmCallBack. Calculated values are written inside beginInit/endInit and
 * followed by setDataChanged(false), so they never mark the task as modified.
 */
package kd.fi.frm.formplugin.task;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.task.TaskInfo;
import kd.fi.frm.common.task.TaskStatusEnum;
import kd.fi.frm.common.util.DateUtil;
import kd.fi.frm.common.util.FaBillParamUtils;

public class FrmTaskFormPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid planEntry = this.getControl("planentry");
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // When a plan row is clicked, the rule entry durations are recomputed, that grid is
        // refreshed so the values written in init mode reach the client, and the dirty flag is
        // reset.
        planEntry.addRowClickListener(new RowClickEventListener() {
            @Override
            public void entryRowClick(RowClickEvent evt) {
                getModel().beginInit();
                calculateEntrySpendTime("ruleentry", "detailbegin", "detailend", "detaitime");
                getModel().endInit();
                view.updateView("ruleentry");
                model.setDataChanged(false);
            }
        });
        // Clicks on the "tbmain" toolbar are routed to itemClick.
        addItemClickListeners("tbmain");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getModel().beginInit();
        // Each call names a grid's begin, end and text fields; "detaitime" is used exactly as the
        // field key.
        calculateSpendTime(this.getModel().getDataEntity(), "begintime", "endtime", "timespentdesc");
        calculateEntrySpendTime("planentry", "entrybegin", "entryend", "entrytime");
        calculateEntrySpendTime("ruleentry", "detailbegin", "detailend", "detaitime");
        calculateEntrySpendTime("timeentry", "begin", "end", "time");
        // The percent is set inside the same init block, so it does not mark the model dirty
        // either.
        updatePercent();
        getModel().endInit();

        // Values written in init mode only reach the client after each container is refreshed.
        this.getView().updateView("fs_baseinfo");
        this.getView().updateView("planentry");
        this.getView().updateView("ruleentry");
        this.getView().updateView("task_detail");
        this.getView().updateView("timeentry");

        getModel().setDataChanged(false);
    }

    private void calculateEntrySpendTime(String entryName, String beginField, String endField, String spendField) {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(entryName);
        // A missing or empty entry is skipped.
        if (entryEntity == null || entryEntity.size() == 0) {
            return;
        }
        for (DynamicObject dynamicObject : entryEntity) {
            calculateSpendTime(dynamicObject, beginField, endField, spendField);
        }
    }

    private void calculateSpendTime(DynamicObject dynamicObject, String beginField, String endField, String spendField) {
        Date startTime;
        // A missing begin or end is replaced by the current time, so a row with begin 10:00, no
        // end and a current time of 10:05 gets the period from 10:00 to 10:05, as formatted by
        // DateUtil.getPeriodStr.
        if (dynamicObject.getDate(beginField) != null) {
            startTime = dynamicObject.getDate(beginField);
        } else {
            startTime = new Date();
        }
        Date endTime;
        if (dynamicObject.getDate(endField) != null) {
            endTime = dynamicObject.getDate(endField);
        } else {
            endTime = new Date();
        }
        dynamicObject.set(spendField, DateUtil.getPeriodStr(startTime, endTime));
    }

    private void updatePercent() {
        String taskStatus = String.valueOf(getModel().getValue("taskstatus"));
        // Only a task whose status is DOING reads the cache; other statuses keep the stored
        // percent.
        if (TaskStatusEnum.DOING.getValue().equals(taskStatus)) {
            String taskId = String.valueOf(getModel().getValue("id"));
            String batchNo = String.valueOf(getModel().getValue("batchno"));
            if (batchNo == null || taskId == null) {
                return;
            }
            // The cache is keyed by batch number and task id and holds a Base64-serialized
            // TaskInfo; an empty entry leaves the percent unchanged.
            String cacheTaskStr = AppCacheHelper.getTaskCache(batchNo, taskId);
            if (StringUtils.isEmpty(cacheTaskStr)) {
                return;
            }
            TaskInfo cacheTaskInfo = (TaskInfo) SerializationUtils.deSerializeFromBase64(cacheTaskStr);
            Integer taskPercent = cacheTaskInfo.getPercent();
            getModel().setValue("percent", taskPercent);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if ("bar_recon".equals(key)) {
            // A prompt appears only for result type "2" with the "balance_from_snapshot" parameter
            // on and app number "ar" or "ap"; every other case restarts at once with forceUseRule
            // false.
            String reconType = (String)getModel().getValue("reconresulttype");
            if ("2".equals(reconType)) {
                boolean balanceFromSnapshot = FaBillParamUtils.getBooleanValue(null, "balance_from_snapshot");
                if (balanceFromSnapshot) {
                    DynamicObject bizApp = (DynamicObject)getModel().getValue("bizapp");
                    String appNumber = bizApp.getString("number");
                    if ("ar".equals(appNumber) || "ap".equals(appNumber)) {
                        // The confirm is asynchronous, so return here and let confirmCallBack
                        // start the task.
                        getView().showConfirm(ResManager.loadKDString("业务期初取数是否使用快照？", "", ""), MessageBoxOptions.YesNo, new ConfirmCallBackListener("useSnapshot"));
                        return;
                    }
                }
            }
            startNewTask();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if ("useSnapshot".equals(callBackId)) {
            // Yes starts with forceUseRule false; No or any other result passes true.
            if (MessageBoxResult.Yes == evt.getResult()) {
                startNewTask();
            } else {
                startNewTask(true);
            }
        }
    }

    private void startNewTask() {
        startNewTask(false);
    }

    /**
     * All handler inputs come from the current model, and the id is parsed to long through its
     * string form.
     */
    private void startNewTask(boolean forceUseRule) {
        IDataModel model = this.getModel();
        DynamicObject reconPlan = (DynamicObject)model.getValue("reconplan");
        DynamicObject bizApp = (DynamicObject) model.getValue("bizapp");
        DynamicObject period = (DynamicObject) model.getValue("period");
        StartNewTaskHandler startNewTaskHandler = new StartNewTaskHandler(getView(),
                model.getValue("apiparam_tag"),
                String.valueOf(model.getValue("batchno")),
                Long.parseLong(String.valueOf(model.getValue("id"))),
                String.valueOf(model.getValue("reconresulttype")),
                period, bizApp, reconPlan);
        startNewTaskHandler.startNewTask(forceUseRule);
    }

}

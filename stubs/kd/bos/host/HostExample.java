// Stand-in for the host platform: the example that plays the host. It puts a little data in the
// store, then opens the forms and lists, clicks, answers prompts and publishes messages so that
// every job of the module runs from its start, and prints what each showed.
package kd.bos.host;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.control.EntryGrid;
import kd.bos.mq.MessagePublisher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.mq.ReconciliationPublish;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.task.TaskStatusEnum;
import kd.fi.frm.formplugin.util.ExportDetailService;

public class HostExample {
    public static final String SETTING = "frm_rpt_reconapp";
    public static DynamicObject storedSetting;
    public static DynamicObject doingTask;

    public static DynamicObject row(String entityName, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    public static DynamicObjectCollection entry(Object... keyValues) {
        DynamicObjectCollection entry = new DynamicObjectCollection();
        for (int i = 0; i < keyValues.length; i += 2) {
            DynamicObject row = new DynamicObject("entry");
            row.set((String) keyValues[i], keyValues[i + 1]);
            entry.add(row);
        }
        return entry;
    }

    public static synchronized void seed() {
        if (storedSetting != null) {
            return;
        }
        DynamicObject org = row("bos_org", "id", 1L, "number", "org1", "name", "总部");
        row("bos_org", "id", 2L, "number", "org2", "name", "分公司");
        row("bd_currency", "id", 1L, "number", "CNY", "amtprecision", 2);
        row("bos_devportal_bizapp", "id", "GL01", "number", "gl", "name", "总账");
        row("bos_devportal_bizapp", "id", "AR01", "number", "ar", "name", "应收");
        row("bos_devportal_bizapp", "id", "AP01", "number", "ap", "name", "应付");
        row("frm_originsys", "id", 100000L, "number", "sys");
        DynamicObject xyz = row("frm_originsys", "id", 200000L, "number", "xyz");
        row("bd_period", "id", 202612L, "name", "2026年12期");
        row("frm_reconplan", "id", 10L, "name", "应收对账方案");
        row("bd_accountview", "id", 11L, "masterid", 11L, "parent", 0L, "accounttable", 1L, "number", "1122", "name", "应收账款");
        row("bd_accountview", "id", 12L, "masterid", 12L, "parent", 11L, "accounttable", 1L, "isleaf", true, "number", "1122.01", "name", "应收账款-客户");
        row("fa_billparam", "key", "balance_from_snapshot", "value", true);
        row("fa_billparam", "org", org, "key", "frm_detail_dapmul", "value", true);
        for (String side : new String[]{"frm_gl_data", "frm_biz_data"}) {
            row(side, "org", 1L, "app", "AR01", "period", 202612L, "account", 12L, "billorg", 2L, "billno", "AR-001", "amount", new BigDecimal("100"));
            row(side, "org", 1L, "app", "AR01", "period", 202612L, "account", 12L, "billorg", 2L, "billno", "AR-002",
                    "amount", new BigDecimal(side.equals("frm_gl_data") ? "50" : "45.5"));
        }
        storedSetting = row(SETTING, "isgl", false, "appid", "AR01", "originsys", xyz, "number", "xyz_ar", "name", "应收",
                "pluginentry", entry("pluginpreset", true, "pluginpreset", false));
        doingTask = TaskDao.buildTask(1L, "AR01", model(DataTypeEnum.Summary, false));
        doingTask.set("apiparam_tag", "{\"paramModel\":{}}");
        SaveServiceHelper.save(new DynamicObject[]{doingTask});
        AppCacheHelper.updateTaskStatusWithDB(doingTask.getString("batchno"), doingTask.getString("id"), null, 40, TaskStatusEnum.DOING, null, null);
    }

    public static ReconciliationParamModel model(DataTypeEnum dataType, boolean init) {
        ReconciliationParamModel model = new ReconciliationParamModel();
        model.getOrgIds().add(1L);
        model.getAppIds().add("AR01");
        model.setDataType(dataType);
        model.setInit(init);
        model.setPeriodId(202612L);
        model.setPlanId(10L);
        model.setCurrency(1L);
        model.setAccountTable(1L);
        return model;
    }

    // Registers a task and publishes it, as the pages that start a reconciliation do.
    public static DynamicObject runTask(ReconciliationParamModel model) {
        DynamicObject task = TaskDao.buildTask(1L, "AR01", model);
        TaskDao.addNew(task, () -> {
            ReconciliationPublish publish = new ReconciliationPublish();
            publish.setParamModel(model);
            return publish;
        });
        return task;
    }

    private static void print(String what) {
        System.out.println(what);
    }

    private static String task(DynamicObject task) {
        return "task " + task.get("id") + " type " + task.get("reconresulttype") + " status " + task.get("taskstatus")
                + " result " + task.get("reconresult") + ", queued " + MessagePublisher.QUEUED.keySet();
    }

    public static void main(String[] args) throws Exception {
        seed();
        print("== new setting, parent page cache isgl=true");
        FormView parent = FormView.openList(SETTING);
        parent.getPageCache().put("isgl", "true");
        FormView gl = FormView.openForm(SETTING, null, parent);
        print("isgl " + gl.getValue("isgl") + ", number " + gl.getValue("number"));
        FormView app = FormView.openForm(SETTING, null, null);
        print("== pick bizapp: " + Arrays.toString(Arrays.stream(app.openF7("bizapp")).map(a -> a.get("number")).toArray()));
        print("== choose ar (origin 100000)");
        app.setValue("bizapp", "AR01");
        print("number " + app.getValue("number") + ", appid " + app.getValue("appid"));
        print("== origin xyz");
        app.setValue("originsys", 200000L);
        app.setValue("bizapp", "AP01");
        print("number " + app.getValue("number"));
        print("== toggle isgl");
        app.setValue("isgl", true);
        print("applytype " + ((ComboEdit) app.getControl("applytype")).getComboItems() + ", number " + app.getValue("number"));
        print("== clear bizapp");
        app.setValue("bizapp", null);
        print("number " + app.getValue("number") + ", name " + app.getValue("name") + ", appid " + app.getValue("appid"));
        print("== open stored setting");
        FormView stored = FormView.openForm(SETTING, storedSetting.getPkValue(), null);
        print("bizapp " + ((DynamicObject) stored.getValue("bizapp")).get("number") + ", dirty " + stored.isDataChanged()
                + ", applytype " + ((ComboEdit) stored.getControl("applytype")).getComboItems());
        print("== deleteentry on a preset row, then on another");
        ((EntryGrid) stored.getControl("pluginentry")).selectRows(0);
        stored.operate("deleteentry");
        ((EntryGrid) stored.getControl("pluginentry")).selectRows(1);
        print("deleted " + stored.operate("deleteentry") + ", rows left " + stored.getEntryEntity("pluginentry").size());

        print("== init task and period-close task through the queue");
        DynamicObject initTask = runTask(model(DataTypeEnum.Summary, true));
        print(task(initTask));
        print(task(runTask(model(DataTypeEnum.Summary, false))));
        print("== null message, a message without paramModel, a detail message without glparam, a DOING task");
        MessagePublisher.publish(ReconciliationPublish.QUEUE, null);
        DynamicObject lost = TaskDao.buildTask(1L, "AR01", model(DataTypeEnum.Summary, false));
        SaveServiceHelper.save(new DynamicObject[]{lost});
        Map<String, Object> message = new HashMap<>();
        message.put("taskId", lost.get("id"));
        message.put("batchNo", lost.get("batchno"));
        MessagePublisher.publish(ReconciliationPublish.QUEUE, message);
        print(task(lost) + ", cached error " + AppCacheHelper.CACHE.get("fi_ai_reconciliationError_" + lost.get("id")));
        DynamicObject failing = runTask(model(DataTypeEnum.Detail, false));
        print(task(failing));
        message.put("taskId", doingTask.get("id"));
        MessagePublisher.publish(ReconciliationPublish.QUEUE, message);
        print("redeliver: ");
        MessagePublisher.redeliver();
        print(task(failing));

        print("== open the finished init task");
        Date now = new Date();
        initTask.set("planentry", entry("entrybegin", new Date(now.getTime() - 3723000)));
        initTask.set("ruleentry", entry("detailbegin", new Date(now.getTime() - 65000), "detailbegin", now));
        FormView taskForm = FormView.openForm("frm_task", initTask.getPkValue(), null);
        print("time spent " + taskForm.getValue("timespentdesc") + ", plan " + taskForm.getEntryRowEntity("planentry", 0).get("entrytime")
                + ", rule " + taskForm.getEntryRowEntity("ruleentry", 0).get("detaitime"));
        print("percent of the DOING task " + FormView.openForm("frm_task", doingTask.getPkValue(), null).getValue("percent"));
        print("== click a plan row");
        ((EntryGrid) taskForm.getControl("planentry")).clickRow(0);
        print("dirty " + taskForm.isDataChanged());
        print("== restart, answer Yes, then No");
        taskForm.click("bar_recon");
        taskForm.answer(MessageBoxResult.Yes);
        taskForm.click("bar_recon");
        taskForm.answer(MessageBoxResult.No);

        print("== begin a detail export, then finish it");
        ReconciliationParamModel detail = model(DataTypeEnum.Summary, false);
        detail.getAccountIds().add(11L);
        DynamicObject detailTask = ExportDetailService.begin(detail, "10,20", false, true, "1");
        print(task(detailTask));
        String url = ExportDetailService.finish(detail, detailTask.getString("batchno"), detailTask.getString("id"), 10L, false);
        print(url + "\n" + new String(Files.readAllBytes(Paths.get(new java.net.URI(url))), "UTF-8"));
        ReconciliationParamModel none = model(DataTypeEnum.Summary, false);
        none.setPeriodId(0L);
        DynamicObject noneTask = ExportDetailService.begin(none, "", false, true, null);
        try {
            ExportDetailService.finish(none, noneTask.getString("batchno"), noneTask.getString("id"), 10L, false);
        } catch (KDBizException e) {
            print("no differences: " + e.getMessage());
        }

        print("== task list");
        FormView list = FormView.openList("frm_task");
        print("page cache " + list.getPageCache());
        print("== function list, parameter list, jar info");
        list.click("frmfunction");
        list.click("faparam");
        list.click("loadjarinfo");
        print("== restart from the list: the detail task, none selected, a deleted task, the DOING task");
        list.select(detailTask.getPkValue());
        list.click("bar_recon");
        list.select();
        list.click("bar_recon");
        list.select(-1L);
        list.click("bar_recon");
        list.select(doingTask.getPkValue());
        list.click("bar_recon");
    }
}

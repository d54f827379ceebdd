/*
 * Drives the task form and task list plug-ins through the HostExample harness and checks what a
 * user would see. Each test builds task rows with TaskDao.buildTask, runTask or
 * ExportDetailService.begin, and opens them with FormView.openForm or openList. It then clicks
 * toolbar items or grid rows and answers prompts. FormView records its tips, its confirm callback
 * id and the forms it shows, and the assertions read those records, mostly the last tip or the
 * shown form at a given index.
 */
package kd.fi.frm.formplugin.task;

import static kd.bos.host.HostExample.entry;
import static kd.bos.host.HostExample.model;
import static kd.bos.host.HostExample.runTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormView;
import kd.bos.host.HostExample;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.task.TaskStatusEnum;
import kd.fi.frm.formplugin.util.ExportDetailService;

public class FrmTaskTest {
    /**
     * Runs once for the whole class, not before each test, so every test works on the same seeded
     * data.
     */
    @BeforeClass
    public static void seed() {
        HostExample.seed();
    }

    private static Date ago(int seconds) {
        // The 1000L makes the product a long, so large spans cannot overflow int; ago(3723) is
        // 3,723,000 ms before now.
        return new Date(System.currentTimeMillis() - seconds * 1000L);
    }

    // a running task whose cached percent (40) is ahead of its row (0)
    private static DynamicObject runningTask() {
        DynamicObject task = TaskDao.buildTask(1L, "AR01", model(DataTypeEnum.Summary, false));
        SaveServiceHelper.save(new DynamicObject[]{task});
        // Writes 40 and DOING into the status cache under the task's batch number and id. The row
        // is zeroed only after this, so a page that shows 40 must have read the cache.
        AppCacheHelper.updateTaskStatusWithDB(task.getString("batchno"), task.getString("id"), null, 40, TaskStatusEnum.DOING, null, null);
        task.set("percent", 0);
        return task;
    }

    private static String lastTip(FormView view) {
        // Tips pile up on a view, so the last one answers the latest click; a view with no tips
        // throws IndexOutOfBoundsException here.
        return view.tips.get(view.tips.size() - 1);
    }

    private static boolean forceUseRule(FormShowParameter shown) {
        // The model custom param must be a JSON string holding bizSnapshotConfig, or getJSONObject
        // returns null and this throws; getBooleanValue gives false when forceUseRule is absent.
        return JSONObject.parseObject((String) shown.getCustomParam("model")).getJSONObject("bizSnapshotConfig").getBooleanValue("forceUseRule");
    }

    @Test
    public void openTaskShowsTimeSpentAndCachedPercent() {
        DynamicObject task = HostExample.row("frm_task", "begintime", ago(3723), "endtime", new Date(),
                "planentry", entry("entrybegin", ago(65)), "ruleentry", entry("detailbegin", ago(5)));
        FormView view = FormView.openForm("frm_task", task.getPkValue(), null);
        // 3723 s is 3600 + 2·60 + 3, shown as 1 hour 2 minutes 3 seconds; likewise the 65 s below
        // is 1 minute 5 seconds.
        assertEquals("1小时2分3秒", view.getValue("timespentdesc"));
        assertEquals("1分5秒", view.getEntryRowEntity("planentry", 0).get("entrytime"));
        assertEquals("5秒", view.getEntryRowEntity("ruleentry", 0).get("detaitime"));
        // Filling the time descriptions on open must not leave the form marked as changed.
        assertFalse(view.isDataChanged());
        // The row holds 0, but the form must show the cached 40.
        assertEquals(40, FormView.openForm("frm_task", runningTask().getPkValue(), null).getValue("percent"));
    }

    @Test
    public void planRowClickRecomputesRulesWithoutDirtying() {
        DynamicObject task = HostExample.row("frm_task", "planentry", entry("entrybegin", ago(1)), "ruleentry", entry("detailbegin", ago(5)));
        FormView view = FormView.openForm("frm_task", task.getPkValue(), null);
        // Blanking the rule time and flagging the form dirty first lets the asserts below prove
        // that the click both refilled the text and cleared the flag.
        view.getEntryRowEntity("ruleentry", 0).set("detaitime", "");
        view.setDataChanged(true);
        ((EntryGrid) view.getControl("planentry")).clickRow(0);
        assertEquals("5秒", view.getEntryRowEntity("ruleentry", 0).get("detaitime"));
        assertFalse(view.isDataChanged());
    }

    @Test
    public void restartAsksAboutSnapshotOnlyForInitArTask() {
        // A model built with true must prompt on restart, with callback id useSnapshot.
        FormView view = FormView.openForm("frm_task", runTask(model(DataTypeEnum.Summary, true)).getPkValue(), null);
        view.click("bar_recon");
        assertEquals("useSnapshot", view.confirmCallBackId);
        view.answer(MessageBoxResult.Yes);
        // The Yes answer opened shownForms[0]; this second click and its No answer open
        // shownForms[1].
        view.click("bar_recon");
        view.answer(MessageBoxResult.No);
        assertEquals("frm_reconciliation_rst_fst", view.shownForms.get(0).getFormId());
        // Yes leaves forceUseRule false, No sets it true.
        assertFalse(forceUseRule(view.shownForms.get(0)));
        assertEquals(true, forceUseRule(view.shownForms.get(1)));
        // With false no prompt is raised, so confirmCallBackId stays null and the result page
        // opens at once.
        FormView close = FormView.openForm("frm_task", runTask(model(DataTypeEnum.Summary, false)).getPkValue(), null);
        close.click("bar_recon");
        assertNull(close.confirmCallBackId);
        assertEquals("frm_reconciliation_rst_fst", close.shownForms.get(0).getFormId());
    }

    @Test
    public void listShowsTasksAndOpensPages() {
        DynamicObject running = runningTask();
        FormView list = FormView.openList("frm_task");
        // The list keeps its four toolbar keys comma-joined in the page cache, in this order.
        assertEquals("frmfunction,faparam,loadjarinfo,bar_recon", list.getPageCache().get("pageCacheShiftMBtn"));
        // Matches by reference, so the list must hand back the very object runningTask saved and
        // show the cached 40 for it; get() throws if that row is missing.
        assertEquals(40, list.rows.stream().filter(row -> row == running).findFirst().get().get("percent"));
        list.click("frmfunction");
        list.click("faparam");
        list.click("loadjarinfo");
        // Each click opens exactly one page, in click order.
        assertEquals(Arrays.asList("frm_function", "fa_billparam", "bos_operationresult"),
                list.shownForms.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        assertEquals("83bfebc8000002ac", list.shownForms.get(1).getCustomParam("bizcloud"));
        // The load-jar button opens the operation result page carrying this error text.
        assertEquals("Jar info is null", list.shownForms.get(2).getCustomParam("errorMsg"));
    }

    @Test
    public void restartFromListOpensDetailPage() {
        FormView list = FormView.openList("frm_task");
        // With nothing selected, the restart only shows a tip asking the user to pick a task row
        // first.
        list.select();
        list.click("bar_recon");
        assertEquals("请先选择一行对账任务，再发起“重新对账”。", lastTip(list));
        // An id with no row gives the tip that the task was deleted and the page should be
        // refreshed.
        list.select(-1L);
        list.click("bar_recon");
        assertEquals("“对账任务”已被删除，请刷新页面后重试。", lastTip(list));
        ReconciliationParamModel detail = model(DataTypeEnum.Summary, false);
        // A task made by begin with type 1 restarts into the detail page.
        list.select(ExportDetailService.begin(detail, "10,20", false, true, "1").getPkValue());
        list.click("bar_recon");
        FormShowParameter shown = list.shownForms.get(0);
        assertEquals("frm_rec_detail", shown.getFormId());
        // The two tips carry the period captions for the business side and the general-ledger
        // side.
        assertEquals("应收2026年12期", shown.getCustomParam("ai_gldata3_bizrst_tip"));
        assertEquals("总账2026年12期", shown.getCustomParam("ai_gldata3_glrst_tip"));
        // The cast to long needs a Long here; an Integer would throw ClassCastException.
        assertEquals(10L, (long) shown.getCustomParam("planmodelid"));
        // Only the number of comma-separated groups is checked, not their values.
        assertEquals(2, ((String) shown.getCustomParam("glassgrps")).split(",").length);
    }

    @Test
    public void restartChecksTaskFieldsInOrder() {
        // The list view only collects the handler's tips; the handler is built directly rather
        // than reached by a click.
        FormView view = FormView.openList("frm_task");
        DynamicObject done = runTask(model(DataTypeEnum.Summary, false));
        DynamicObject running = runningTask();
        Object tag = done.get("apiparam_tag");
        DynamicObject period = done.getDynamicObject("period");
        DynamicObject app = done.getDynamicObject("bizapp");
        DynamicObject plan = done.getDynamicObject("reconplan");
        String batchNo = done.getString("batchno");
        // Each case keeps every input valid but one, so its tip shows which check rejected it. A
        // null or empty JSON tag means lost parameters, and a missing plan, app or period is
        // named. A batch number still DOING is refused, as are task types 4 and 9.
        Object[][] cases = {
                {null, batchNo, "1", period, app, plan, "对账参数丢失，不能在对账任务页面重新发起对账。"},
                {tag, batchNo, "1", period, app, null, "“对账任务”未记录“对账方案”，不能重新发起对账。"},
                {tag, batchNo, "1", period, null, plan, "“对账任务”未记录“业务系统”，不能重新发起对账。"},
                {tag, batchNo, "1", null, app, plan, "“对账任务”未记录“对账期间”，不能重新发起对账。"},
                {"{}", batchNo, "1", period, app, plan, "对账参数丢失，不能在对账任务页面重新发起对账。"},
                {tag, running.getString("batchno"), "1", period, app, plan, "对账任务还在进行中，请稍后再试。"},
                {tag, batchNo, "4", period, app, plan, "接口发起的对账，请到业务系统重新触发。"},
                {tag, batchNo, "9", period, app, plan, "对账“任务类型”字段值不明确，不能确定进入哪个对账页面。"},
        };
        for (Object[] c : cases) {
            // == compares references. Cases holding the batchNo object itself take the done task's
            // id, and the one case with the running task's batch number takes that task's id.
            long taskId = c[1] == batchNo ? done.getLong("id") : running.getLong("id");
            new StartNewTaskHandler(view, c[0], (String) c[1], taskId, (String) c[2], (DynamicObject) c[3],
                    (DynamicObject) c[4], (DynamicObject) c[5]).startNewTask(false);
            // Each run adds one tip, so lastTip is this case's answer.
            assertEquals(c[6], lastTip(view));
        }
        // No rejected case may open a page.
        assertEquals(0, view.shownForms.size());
    }
}

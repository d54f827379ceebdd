/*
 * Checks ExportDetailService end to end. begin runs a detail reconciliation for a model and
 * returns the finished task row, and finish exports that task's rows to a comma-separated file and
 * returns its URI. The helper export reads the file back as lines, so the tests compare whole
 * lines, header included.
 */
package kd.fi.frm.formplugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.HostExample;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.task.TaskStatusEnum;

public class ExportDetailServiceTest {
    @BeforeClass
    public static void seed() {
        HostExample.seed();
    }

    private static List<String> export(ReconciliationParamModel model, DynamicObject task, boolean showAll) throws Exception {
        // finish returns a URI string, and Paths.get(URI) needs a file URI; every call passes the
        // same 10L.
        String url = ExportDetailService.finish(model, task.getString("batchno"), task.getString("id"), 10L, showAll);
        return Files.readAllLines(Paths.get(new URI(url)));
    }

    @Test
    public void beginRunsDetailTaskAndFinishExportsDifferences() throws Exception {
        ReconciliationParamModel model = HostExample.model(DataTypeEnum.Summary, false);
        // Adds account 11 to the model's account ids before the task runs.
        model.getAccountIds().add(11L);
        // Taken before begin and compared again at the end, so begin and both exports must close
        // every data set they open.
        int open = DataSet.open;
        DynamicObject task = ExportDetailService.begin(model, "10,20", false, true, "1");
        assertEquals("3", task.getString("reconresulttype"));
        assertEquals(TaskStatusEnum.FINISHED.getValue(), task.getString("taskstatus"));
        // Without showAll only the differing row is written: 50.00 on the ledger side less 45.50
        // on the business side is 4.50.
        assertEquals(Arrays.asList("billno,account,billorg,glamount,bizamount,diffamount",
                "\"AR-002\",\"1122.01,应收账款-客户\",\"分公司\",\"50.00\",\"45.50\",\"4.50\""), export(model, task, false));
        // showAll adds a row the filtered export leaves out, giving the header plus two rows.
        assertEquals(3, export(model, task, true).size());
        assertEquals(open, DataSet.open);
    }

    @Test
    public void noDifferencesCannotBeExported() throws Exception {
        ReconciliationParamModel model = HostExample.model(DataTypeEnum.Summary, false);
        // Period 0, an empty second argument and a null type must leave the task with nothing to
        // export.
        model.setPeriodId(0L);
        DynamicObject task = ExportDetailService.begin(model, "", false, true, null);
        try {
            export(model, task, false);
            // Reached only if finish did not throw; fail's AssertionError is not a KDBizException,
            // so the catch below lets it through.
            fail();
        } catch (KDBizException e) {
            assertEquals("没有差异数据，不能导出。", e.getMessage());
        }
    }
}

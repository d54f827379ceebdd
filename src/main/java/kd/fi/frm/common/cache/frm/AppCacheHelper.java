/*
 * The in-process cache of reconciliation tasks and results. A task is cached as a Base64 TaskInfo
 * under "<batchNo>_<taskId>"; a status update writes the cache and the frm_task row together.
 */
package kd.fi.frm.common.cache.frm;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.frm.common.enums.ReconcilationResultEnum;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.task.TaskInfo;
import kd.fi.frm.common.task.TaskStatusEnum;

public class AppCacheHelper {
    /**
     * Process-wide map shared by every caller: task entries sit under "<batchNo>_<taskId>" as a
     * Base64 TaskInfo, and putResultCache stores any other key as given. Being a
     * ConcurrentHashMap, it rejects null keys and null values.
     */
    public static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * Builds the key the same way updateTaskStatusWithDB writes it, so both must keep the "_"
     * separator; returns null when nothing is cached for the pair.
     */
    public static String getTaskCache(String batchNo, String taskId) {
        return CACHE.get(batchNo + "_" + taskId);
    }

    /**
     * result, percent, endTime and error are written only when given.
     */
    public static void updateTaskStatusWithDB(String batchNo, String taskId, ReconcilationResultEnum result, Integer percent,
                                              TaskStatusEnum status, Date endTime, String[] error) {
        // Returns without touching the cache when the frm_task row cannot be loaded; a non-numeric
        // taskId throws NumberFormatException from Long.valueOf.
        DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(taskId), "frm_task");
        if (task == null) {
            return;
        }
        // Starts from the cached TaskInfo when one exists, so values cached by earlier updates,
        // such as error, carry over.
        TaskInfo taskInfo = TaskDao.getCurrentTaskInfo(batchNo, Long.parseLong(taskId));
        taskInfo.setTaskStatus(status);
        task.set("taskstatus", status.getValue());
        if (percent != null) {
            taskInfo.setPercent(percent);
            task.set("percent", percent);
        }
        // The error lines go only into the cached TaskInfo, while result and endTime go only into
        // the row.
        if (error != null) {
            taskInfo.setError(error);
        }
        if (result != null) {
            task.set("reconresult", result.name());
        }
        if (endTime != null) {
            task.set("endtime", endTime);
        }
        // The cache is written before the row is saved, so cache readers see the new state first.
        CACHE.put(batchNo + "_" + taskId, SerializationUtils.serializeToBase64(taskInfo));
        SaveServiceHelper.save(new DynamicObject[]{task});
    }

    public static void putResultCache(String key, String value) {
        CACHE.put(key, value);
    }
}

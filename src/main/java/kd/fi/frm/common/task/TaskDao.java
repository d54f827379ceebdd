/*
 * Reads and writes reconciliation tasks, the rows of frm_task. A new task is saved and then its
 * message is published, so the consumer finds the row.
 */
package kd.fi.frm.common.task;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.mq.ReconciliationPublish;

public class TaskDao {
    /**
     * Entity name of the task rows that every method here loads or saves.
     */
    private static final String TASK = "frm_task";

    /**
     * Each call draws a new random UUID as batch number, giving the task its own cache key. Worked
     * example: Detail gives "3"; Summary with init gives "2"; Summary without init gives "1". The
     * status starts at "0".
     */
    public static DynamicObject buildTask(long orgId, String appId, ReconciliationParamModel model) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(TASK);
        task.set("batchno", UUID.randomUUID().toString());
        task.set("org", BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org"));
        task.set("bizapp", BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp"));
        task.set("period", BusinessDataServiceHelper.loadSingleFromCache(model.getPeriodId(), "bd_period"));
        task.set("reconplan", BusinessDataServiceHelper.loadSingleFromCache(model.getPlanId(), "frm_reconplan"));
        // 3 明细, 2 期初, 1 其他
        task.set("reconresulttype", model.getDataType() == DataTypeEnum.Detail ? "3" : model.isInit() ? "2" : "1");
        task.set("taskstatus", TaskStatusEnum.NOT_START.getValue());
        return task;
    }

    /**
     * Saving first assigns the id read for the message and makes the row exist before a consumer
     * looks for it; the Supplier builds the publisher only after the save.
     */
    public static void addNew(DynamicObject task, Supplier<ReconciliationPublish> publish) {
        SaveServiceHelper.save(new DynamicObject[]{task});
        publish.get().publish(task.getLong("id"), task.getString("batchno"));
    }

    /**
     * @return the stored task, or null when it was deleted
     */
    public static TaskInfo getTaskInfo(long taskId) {
        // Returns null for a missing row, which isTaskOver treats as not over.
        DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(taskId, TASK);
        if (task == null) {
            return null;
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(taskId);
        taskInfo.setBatchNo(task.getString("batchno"));
        taskInfo.setOrgId(task.getDynamicObject("org").getLong("id"));
        taskInfo.setAppId(task.getDynamicObject("bizapp").getString("id"));
        String status = task.getString("taskstatus");
        // Maps the stored string back through getValue; a value matching no constant leaves the
        // status null.
        taskInfo.setTaskStatus(Arrays.stream(TaskStatusEnum.values()).filter(s -> s.getValue().equals(status)).findFirst().orElse(null));
        // The cast expects the percent property to hold an Integer or null.
        taskInfo.setPercent((Integer) task.get("percent"));
        return taskInfo;
    }

    /**
     * Marks the row DOING with its begin time and stores apiParam in apiparam_tag, the JSON a
     * restart reads. It updates the passed TaskInfo in place but not the cache.
     */
    public static void startTask(TaskInfo taskInfo, String instanceId, Date beginTime, String apiParam) {
        DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(taskInfo.getId(), TASK);
        task.set("taskstatus", TaskStatusEnum.DOING.getValue());
        task.set("begintime", beginTime);
        task.set("apiparam_tag", apiParam);
        SaveServiceHelper.save(new DynamicObject[]{task});
        taskInfo.setTaskStatus(TaskStatusEnum.DOING);
    }

    /**
     * The cached task wins over the stored one.
     */
    public static TaskInfo getCurrentTaskInfo(String batchNo, long taskId) {
        // A null or empty cache entry falls back to the stored row.
        String cached = AppCacheHelper.getTaskCache(batchNo, String.valueOf(taskId));
        return StringUtils.isEmpty(cached) ? getTaskInfo(taskId) : (TaskInfo) SerializationUtils.deSerializeFromBase64(cached);
    }

    /**
     * Only FINISHED, STOPPED and ERROR count as over; NOT_START, DOING, a null status and a
     * deleted task all give false.
     */
    public static boolean isTaskOver(TaskInfo taskInfo) {
        TaskInfo current = getCurrentTaskInfo(taskInfo.getBatchNo(), taskInfo.getId());
        return current != null && EnumSet.of(TaskStatusEnum.FINISHED, TaskStatusEnum.STOPPED, TaskStatusEnum.ERROR)
                .contains(current.getTaskStatus());
    }
}

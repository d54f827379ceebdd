/*
 * Drives the reconciliation queue consumer through the HostExample host, where publishing to QUEUE
 * runs the consumer at once, so assertions can follow the publish call directly.
 * MessagePublisher.QUEUED holds the messages not yet acknowledged. Each test records its size
 * first and compares afterwards, so the data seeded once per class and the static cache can be
 * shared whatever order the tests run in. runTask and model build, publish and run a task from a
 * data type and an init flag.
 */
package kd.fi.frm.formplugin;

import static kd.fi.frm.common.mq.ReconciliationPublish.QUEUE;
import static kd.bos.host.HostExample.model;
import static kd.bos.host.HostExample.runTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.HostExample;
import kd.bos.mq.MessagePublisher;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.task.TaskInfo;
import kd.fi.frm.common.task.TaskStatusEnum;

public class ReconciliationServiceTest {
    @BeforeClass
    public static void seed() {
        HostExample.seed();
    }

    /**
     * Builds a message without "glparam", so the consumer receives no GL parameters.
     */
    private static Map<String, Object> message(DynamicObject task, Object paramModel) {
        Map<String, Object> message = new HashMap<>();
        message.put("taskId", task.get("id"));
        message.put("batchNo", task.get("batchno"));
        message.put("paramModel", paramModel);
        return message;
    }

    @Test
    public void runsInitAndPeriodCloseTasksAndAcks() {
        int queued = MessagePublisher.QUEUED.size();
        DynamicObject init = runTask(model(DataTypeEnum.Summary, true));
        DynamicObject close = runTask(model(DataTypeEnum.Summary, false));
        // Summary with init stores "2" and without init stores "1", as TaskDao.buildTask chooses.
        assertEquals("2", init.getString("reconresulttype"));
        assertEquals("1", close.getString("reconresulttype"));
        for (DynamicObject task : new DynamicObject[]{init, close}) {
            assertEquals(TaskStatusEnum.FINISHED.getValue(), task.getString("taskstatus"));
            assertEquals("unbalanced", task.getString("reconresult"));
            // Checks that the JSON stored by startTask holds the parameter model as an object.
            assertTrue(task.getString("apiparam_tag").contains("\"paramModel\":{"));
        }
        // An unchanged queue size shows that both finished runs were acknowledged.
        assertEquals(queued, MessagePublisher.QUEUED.size());
    }

    @Test
    public void statusDecidesWhetherToRunAndAck() {
        int queued = MessagePublisher.QUEUED.size();
        // A null message must be acknowledged without running anything.
        MessagePublisher.publish(QUEUE, null);
        DynamicObject done = runTask(model(DataTypeEnum.Summary, false));
        Date begin = done.getDate("begintime");
        MessagePublisher.publish(QUEUE, message(done, model(DataTypeEnum.Summary, false)));
        // assertSame shows the redelivered, already finished task was not started again, so its
        // begin time object is unchanged.
        assertSame(begin, done.getDate("begintime"));
        // Both the null message and the redelivery of the finished task were acknowledged.
        assertEquals(queued, MessagePublisher.QUEUED.size());
        // a running task and a deleted one stay queued
        MessagePublisher.publish(QUEUE, message(HostExample.doingTask, model(DataTypeEnum.Summary, false)));
        // An unsaved task with id -1 stands for a task whose row no longer exists.
        DynamicObject deleted = new DynamicObject("frm_task");
        deleted.set("id", -1L);
        MessagePublisher.publish(QUEUE, message(deleted, model(DataTypeEnum.Summary, false)));
        assertEquals(queued + 2, MessagePublisher.QUEUED.size());
        assertEquals(TaskStatusEnum.DOING.getValue(), HostExample.doingTask.getString("taskstatus"));
    }

    @Test
    public void missingParamModelEndsTaskInErrorAndAcks() {
        // The row is saved without publishing, so only the hand-built message below reaches the
        // consumer.
        DynamicObject lost = TaskDao.buildTask(1L, "AR01", model(DataTypeEnum.Summary, false));
        SaveServiceHelper.save(new DynamicObject[]{lost});
        int queued = MessagePublisher.QUEUED.size();
        MessagePublisher.publish(QUEUE, message(lost, null));
        assertEquals(TaskStatusEnum.ERROR.getValue(), lost.getString("taskstatus"));
        // The consumer records the lost-parameter error under "fi_ai_reconciliationError_" plus
        // the task id.
        assertEquals("对账任务参数在传递中丢失。", AppCacheHelper.CACHE.get("fi_ai_reconciliationError_" + lost.get("id")));
        assertEquals(queued, MessagePublisher.QUEUED.size());
    }

    @Test
    public void failedRunIsNotAckedUntilRedeliveryFindsError() {
        int queued = MessagePublisher.QUEUED.size();
        // a detail task without glparam fails inside execute
        DynamicObject failing = runTask(model(DataTypeEnum.Detail, false));
        assertEquals(TaskStatusEnum.ERROR.getValue(), failing.getString("taskstatus"));
        TaskInfo cached = (TaskInfo) SerializationUtils.deSerializeFromBase64(
                AppCacheHelper.getTaskCache(failing.getString("batchno"), failing.getString("id")));
        // The failure leaves the cached TaskInfo's error array with a non-null second element.
        assertNotNull(cached.getError()[1]);
        // The failed message stays unacknowledged, adding one to the queue.
        assertEquals(queued + 1, MessagePublisher.QUEUED.size());
        // On redelivery the consumer finds the task in ERROR and acknowledges it, so the queue
        // returns to its starting size.
        MessagePublisher.redeliver();
        assertEquals(queued, MessagePublisher.QUEUED.size());
    }
}

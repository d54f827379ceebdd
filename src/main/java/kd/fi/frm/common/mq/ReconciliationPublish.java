/*
 * Publishes a reconciliation task to the queue that ReconciliationService consumes.
 */
package kd.fi.frm.common.mq;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mq.MessagePublisher;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.model2.RelationDataParam3;

public class ReconciliationPublish {
    /**
     * The queue name is also imported by the tests, which publish to it directly.
     */
    public static final String QUEUE = "frm_reconciliation_task";

    private ReconciliationParamModel paramModel;
    private RelationDataParam3 glParam;

    public void setParamModel(ReconciliationParamModel paramModel) {
        this.paramModel = paramModel;
    }

    public void setGlParam(RelationDataParam3 glParam) {
        this.glParam = glParam;
    }

    /**
     * The message always carries four keys: "taskId", "batchNo", "paramModel" and the lowercase
     * "glparam". A setter that was never called leaves its entry null, and the tests show a null
     * paramModel ends the task in ERROR.
     */
    public void publish(long taskId, String batchNo) {
        Map<String, Object> message = new HashMap<>(4);
        message.put("taskId", taskId);
        message.put("batchNo", batchNo);
        message.put("paramModel", paramModel);
        message.put("glparam", glParam);
        MessagePublisher.publish(QUEUE, message);
    }
}

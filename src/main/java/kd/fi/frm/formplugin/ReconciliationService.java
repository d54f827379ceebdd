/*
 * Consumes reconciliation task messages, each a map carrying a task id, a batch number and
 * serialized parameter models. The task's stored status decides whether to run it, acknowledge the
 * message or leave it unacknowledged. A runnable task is recorded as started in the database and
 * cache, and its parameter model is narrowed to the task's single org and app. execute then picks
 * a reconciliation service by data type and flags. Any failure marks the task ERROR and caches the
 * exception message.
 */
package kd.fi.frm.formplugin;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.enums.ReconcilationResultEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.model2.RelationDataParam3;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.task.TaskInfo;
import kd.fi.frm.common.task.TaskStatusEnum;
import kd.fi.frm.common.util.FaBillParamUtils;
import kd.fi.frm.common.util.ThrowableHelper;
import kd.fi.frm.mservice.IReconciliationService;
import kd.fi.frm.mservice.impl.ReconciliationInitService;
import kd.fi.frm.mservice.impl.ReconciliationPeriodCloseService;
import kd.fi.frm.mservice.impl.detail.ReconDetailService;
import kd.fi.frm.mservice.impl.detail.ReconciliationDetailService;

public class ReconciliationService implements MessageConsumer {
	
	private static final Log log = LogFactory.getLog(ReconciliationService.class);
	
	@Override
	public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
		log.info("receive task message: {}",message);
		//消息为空，直接应答
		if(message == null) {
			log.warn("对账任务接收的消息内容为空, messageId = {}",messageId);
			acker.ack(messageId);
			return;
		}
		
		RelationDataParam3 glParam = null;
		ReconciliationParamModel paramModel = null;
		Object taskIdObj = null;
		String batchNo = null;
		TaskInfo taskInfo = null;
		// Read only in the finally block, so every return or throw that leaves it false ends
		// without acknowledging the message, for example a deleted task or a task already DOING.
		boolean ack = false;
		try {
			log.info("################################# 对账，"+"AbstractTask "+" 开始执行"+" ################################# pageId:{}",message);
			Map<String,Object> params = (Map<String,Object>)message;
			taskIdObj = params.get("taskId");
			batchNo = String.valueOf(params.get("batchNo"));
			taskInfo = TaskDao.getTaskInfo(Long.parseLong(taskIdObj+""));
			if(taskInfo == null) {
				log.info("对账任务已被删除，无需进行对账");
				//已被删除
				return;
			}
			TaskStatusEnum taskStatus = taskInfo.getTaskStatus();
			if(TaskStatusEnum.NOT_START == taskStatus) {
				//正常流程进行对账
			}else if(TaskStatusEnum.FINISHED == taskStatus ||
					TaskStatusEnum.STOPPED == taskStatus ||
					TaskStatusEnum.ERROR == taskStatus ) {
				log.info("任务已完成，消息重复推送或者系统停止服务导致消息重新推送，应答消息！");
				//标记为已消费
				ack = true;
				return;
			}else if(TaskStatusEnum.DOING == taskStatus) {
				log.info("消息重复推送或者系统停止服务导致消息重新推送，等待10秒后拒绝消息！");
				return;
			}
			String instanceId = Instance.getInstanceId();
			Object objGlParam = params.get("glparam");
			if(objGlParam != null) {
				glParam = (RelationDataParam3)objGlParam;
			}
			Object reconParamModel = params.get("paramModel");
			if(reconParamModel == null) {
				// Set before throwing so that, after the catch records the task as ERROR, the
				// finally block still acknowledges this message.
				ack = true;
				throw new KDBizException(ResManager.loadKDString("对账任务参数在传递中丢失。", "ReconciliationService_4", "fi-frm-formplugin",
						new Object[0]));
			}
			paramModel = (ReconciliationParamModel)reconParamModel;
			
			// The sets are cleared in place and refilled with the task's own org and app, so one
			// task covers exactly one org and one app whatever the message carried.
			Set<Long> orgIds = paramModel.getOrgIds();
			orgIds.clear();
			orgIds.add(taskInfo.getOrgId());
			Set<String> appIds = paramModel.getAppIds();
			appIds.clear();
			appIds.add(taskInfo.getAppId());
			
			paramModel.setTaskInfo(taskInfo);
			
			Date beginTime = new Date();
			// The start is recorded before execute, so a second delivery of the same message finds
			// DOING and does not run the task again.
			TaskDao.startTask(taskInfo,instanceId,beginTime,SerializationUtils.toJsonString(params));
			AppCacheHelper.updateTaskStatusWithDB(batchNo,taskIdObj.toString(),null,null,TaskStatusEnum.DOING,null,null);
			
			execute(paramModel,glParam);

			log.info("################################# 对账，" + "AbstractTask " + " 执行结束" + " ## 结果集");
			//执行成功，应答消息
			ack = true;
		}catch(Throwable exception) {
			log.error("################################# 对账，"+"AbstractTask "+"",exception);
			// Nested so that a failure while recording the error cannot escape; the finally block
			// still runs afterwards.
			try {
				if(taskInfo != null) {
					//标记执行结束
					taskInfo.setConsumed(true);
					taskInfo.setTaskStatus(TaskStatusEnum.ERROR);
					taskInfo.setError(new String[]{exception.getMessage(), ThrowableHelper.toString(exception)});
					AppCacheHelper.updateTaskStatusWithDB(taskInfo.getBatchNo(),taskInfo.getId()+"", ReconcilationResultEnum.error,null,TaskStatusEnum.ERROR,null,taskInfo.getError());
				}
				// taskIdObj is still null if the cast or map read failed first, which gives the
				// key suffix "null".
				AppCacheHelper.putResultCache("fi_ai_reconciliationError_"+taskIdObj,exception.getMessage());
			}catch(Exception e) {
				log.error("################################# 对账，"+"无法写入缓存 ",e);
			}
		}finally {
			// A failure inside execute leaves ack false. A later delivery then finds the task in
			// ERROR status and acknowledges it.
			if(ack) {
				//消息ack
				acker.ack(messageId);
			}
		}
	}
	
	private void execute(ReconciliationParamModel paramModel,RelationDataParam3 glParam) {
		Boolean isInit = paramModel.isInit();
		IReconciliationService service = null;
		//明细文件
		if(paramModel.getDataType().getValue() == DataTypeEnum.Detail.getValue()){
			// Detail reconciliation needs glParam, which is set only when the message has a
			// "glparam" entry. The org flag chooses between the two detail services.
			boolean dapMulEnable = FaBillParamUtils.getBooleanValue(glParam.getAcctOrgID(), "frm_detail_dapmul");
			if(dapMulEnable) {
				service = new ReconDetailService(paramModel,glParam);
			}else {
				service = new ReconciliationDetailService(paramModel,glParam);
			}
		}else{
			// Non-detail data goes to the init service or the period-close service depending on
			// the model's init flag.
			if(isInit) {
				service = new ReconciliationInitService(paramModel);
			}else {
				service = new ReconciliationPeriodCloseService(paramModel);
			}
		}
		service.execute();
	}
}

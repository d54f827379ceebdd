/*
 * Starts and completes reconciliation detail exports. begin builds a GL query parameter from the
 * reconciliation model through getGLParam, registers a task with TaskDao whose publish message
 * carries both, and returns the task record. finish runs once that task's results exist: it
 * resolves account names and bill organisations, then hands the rows and metadata to
 * ReconciliationAssistDetailExportUtil and returns its result string. getGLParam sets the passed
 * model's data type to Detail, so every caller's model is changed in place.
 */
package kd.fi.frm.formplugin.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.frm.common.enums.DataTypeEnum;
import kd.fi.frm.common.model.ReconciliationParamModel;
import kd.fi.frm.common.model2.RelationDataParam3;
import kd.fi.frm.common.mq.ReconciliationPublish;
import kd.fi.frm.common.task.TaskDao;
import kd.fi.frm.common.util.ReconciliationUtil;
import kd.fi.frm.formplugin.ReconciliationAssistDetailExportUtil;
import kd.fi.frm.mservice.gldata.DetailDataFormat;

//导出明细
public class ExportDetailService {
    public ExportDetailService() {
        super();
    }

    /**
     * isRelation counts as true only when its string form is exactly "1"; null, "true" or "0" give
     * false.
     */
    public static DynamicObject begin(ReconciliationParamModel paramModel, String glassgrps, boolean showAll, boolean export, Object isRelation) {

        RelationDataParam3 glParam = getGLParam(paramModel, glassgrps);
        glParam.setShowAll(showAll);
        glParam.setExport(export);
        glParam.setRelation(isRelation != null && "1".equals(isRelation.toString()));

        // Only the first element of each set is used; an empty set makes next() throw
        // NoSuchElementException before any task is built.
        long orgId = paramModel.getOrgIds().iterator().next();// 多组织时取第一个
        String appId = paramModel.getAppIds().iterator().next();// 多业务系统时取第一个

        DynamicObject task = TaskDao.buildTask(orgId, appId, paramModel);
        // The publish message is produced by a supplier that captures this paramModel and the
        // glParam configured above.
        TaskDao.addNew(task, () -> {
            ReconciliationPublish publish = new ReconciliationPublish();
            publish.setParamModel(paramModel);
            publish.setGlParam(glParam);
            return publish;
        });
        return task;
    }

    /**
     * Copies the model's first app and org, book type, period, accounts, plan detail id and
     * currency into a new RelationDataParam3, then decodes the assist JSON, the assist-group
     * string and the business assist table into id sets.
     */
    public static RelationDataParam3 getGLParam(ReconciliationParamModel paramModel, String glassgrps) {
        //重新从paramModel中解析
        paramModel.setDataType(DataTypeEnum.Detail);
        // toArray()[0] picks the first element in the same way as begin; an empty set throws
        // ArrayIndexOutOfBoundsException.
        String appId = paramModel.getAppIds().toArray(new String[0])[0];
        Long orgId = paramModel.getOrgIds().toArray(new Long[0])[0];
        Long bookTypeId = paramModel.getBookTypeId();
        Long periodId = paramModel.getPeriodId();
        Set<Long> accountIds = paramModel.getAccountIds();
        Long planDetailId = paramModel.getPlanDetailId();

        RelationDataParam3 glParam = new RelationDataParam3();
        glParam.setId(planDetailId);
        glParam.setAccountIds(accountIds);
        glParam.setAcctBookTypeID(bookTypeId);
        glParam.setAcctOrgID(orgId);
        glParam.setAppId(appId);
        glParam.setPeriodid(periodId);
        glParam.setCurrency(paramModel.getCurrency());

        // assist is a JSON object mapping keys to id lists. Each id is parsed through its string
        // form, e.g. {"k":[1,"2"]} gives {"k":{1,2}}. Duplicate ids collapse in the set, and a
        // non-numeric entry raises NumberFormatException.
        String assist = paramModel.getAssist();
        if (StringUtils.isNotEmpty(assist)) {
            Map<String, List<Object>> map = (Map<String, List<Object>>)
                    SerializationUtils.fromJsonString(assist, Map.class);
            Map<String, Set<Long>> assistMap = new HashMap<>(map.size());
            for (Map.Entry<String, List<Object>> ety : map.entrySet()) {
                Set<Long> assistIdSet = new HashSet<>(ety.getValue().size());
                for (Object idObj : ety.getValue()) {
                    assistIdSet.add(Long.parseLong(String.valueOf(idObj)));
                }
                assistMap.put(ety.getKey(), assistIdSet);
            }
            glParam.setAssistMap(assistMap);
        }
        // glassgrps uses the comma-joined format built by StartNewTaskHandler. Each piece goes
        // through Long.valueOf, so "1,,2" or "1, 2" fails with NumberFormatException.
        if (StringUtils.isNotEmpty(glassgrps)) {
            String[] split = glassgrps.split(",");
            Set<Object> assgrpSet = new HashSet<>(split.length);
            for (String id : split) {
                assgrpSet.add(Long.valueOf(id));
            }
            glParam.setAssgrpSet(assgrpSet);
        }

        // The business-side assist map is rebuilt from the model's bizAssistTable and is not taken
        // from any earlier parameter.
        Map<String, Set<Long>> bizAssistMap = ReconciliationUtil.getBizAssistMap(paramModel.getBizAssistTable());

        glParam.setBizAssistMap(bizAssistMap);// 重新从paramModel中解析业务系统的辅助核算
        glParam.setAccountTableId(paramModel.getAccountTable());
        return glParam;
    }

    /**
     * 导出明细完成之后的逻辑：查询和导出文件
     */
    public static String finish(ReconciliationParamModel paramModel, String batchNo, String taskId,
                                Long recPlanId, boolean showAll) {
        // The account name map is null when no accounts were selected, and the exporter receives
        // it as null in that case.
        Map<String, String> acctNameMap = getAcctNameMap(paramModel);
        DataSet exportDataSet = DetailDataFormat.getExportDataSet(false, taskId, batchNo, recPlanId, paramModel, showAll);

        // A null data set means the comparison found no differences, so a KDBizException stops the
        // export and no file is produced.
        if (exportDataSet == null) { // 对比结果为无任何差异。
            throw new KDBizException(ResManager.loadKDString("没有差异数据，不能导出。",
                    "ReconciliactionAssistResultFormPlugin_20", "fi-frm-formplugin"));
        }

        ReconciliationAssistDetailExportUtil exportUtil = new ReconciliationAssistDetailExportUtil();
        MainEntityType detailDt = MetadataServiceHelper.getDataEntityType("frm_rec_detail");
        // Export columns come from the entryentity tree entry of frm_rec_detail, the same form the
        // detail page opens.
        TreeEntryProp entityProp = (TreeEntryProp) detailDt.getProperty("entryentity");
        DataEntityPropertyCollection propetyCol = entityProp.getDynamicCollectionItemPropertyType().getProperties();
        Long currencyId = paramModel.getCurrency();
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");
        List<Row> exportRow = new ArrayList<>(1000);
        // Filling exportRow happens inside getBillOrgMap while it walks the data set, so the list
        // is empty until that call returns.
        Map<Long, DynamicObject> billOrgMap;
        try {
            billOrgMap = getBillOrgMap(exportDataSet, exportRow);
        } finally {
            exportDataSet.close();
        }
        String url = exportUtil.export(exportRow, propetyCol, currency, acctNameMap, billOrgMap);
        return url;
    }

    /**
     * 获取会计科目id和"科目编码,科目名称"的映射关系，如：1001,库存现金
     *
     * @param paramModel 对账参数
     * @return 科目映射，未选择科目时为null
     */
    public static Map<String, String> getAcctNameMap(ReconciliationParamModel paramModel) {
        Map<String, String> acctNameMap = null;
        Set<Long> acctIds = paramModel.getAccountIds();
        // Selected accounts are widened first: getDetailAccountId fills acctMasterSet with master
        // ids, and the second set passed in is never read afterwards. The master ids are then
        // mapped back to account ids for the bd_accountview query.
        if (acctIds.size() > 0) {
            Set<Long> acctMasterSet = new HashSet<>(12);
            ReconciliationUtil.getDetailAccountId(paramModel.getOrgIds().toArray(new Long[0])[0],
                    paramModel.getAccountTable(), paramModel.getPeriodId(),
                    acctIds, new HashSet<>(12), acctMasterSet);
            Set<Long> accountIdSet = ReconciliationUtil.getAccountIdByMasterId(acctMasterSet);
            acctNameMap = new HashMap<>(accountIdSet.size());
            QFilter accountIdFilter = new QFilter("id", QCP.in, accountIdSet);
            try (DataSet accountDataSet = QueryServiceHelper.queryDataSet(ReconciliationUtil.class.getName(),
                    "bd_accountview", "id,number,name", new QFilter[]{accountIdFilter}, null)) {
                while (accountDataSet.hasNext()) {
                    Row row = accountDataSet.next();
                    // Keys are id strings and values are "number,name", e.g. id 5 with number 1001 and
                    // name Cash maps "5" to "1001,Cash".
                    acctNameMap.put(row.getString("id"), row.getString("number") + "," + row.getString("name"));
                }
            }
        }
        return acctNameMap;
    }

    /**
     * 获取单据组织，同时把导出数据集的行收集到exportRow中，可能有不同单据组织的数据。
     *
     * @param exportDataSet 导出数据集
     * @param exportRow     导出行，由本方法填充
     * @return 单据组织id与组织对象的映射
     */
    public static Map<Long, DynamicObject> getBillOrgMap(final DataSet exportDataSet, List<Row> exportRow) {
        // Every row is kept for export, but a billorg that is null or 0 is not looked up, and
        // repeated org ids collapse in the set.
        Set<Long> queryBillOrgIds = new HashSet<>(10);
        for (Row row : exportDataSet) {
            exportRow.add(row);
            Long billorg = row.getLong("billorg");
            if (billorg != null && billorg != 0) {
                queryBillOrgIds.add(billorg);
            }
        }

        // Organisations are loaded in one query with an "in" filter on the collected ids, and the
        // map is keyed by each loaded org's id.
        DynamicObject[] billOrgs = BusinessDataServiceHelper.load("bos_org", "id,number,name",
                new QFilter[]{new QFilter("id", QCP.in, queryBillOrgIds)});
        return Arrays.stream(billOrgs)
                .collect(Collectors.toMap(org -> org.getLong("id"), org -> org));
    }
}

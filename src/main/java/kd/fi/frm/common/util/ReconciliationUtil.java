/*
 * Assist and account look-ups for reconciliation. Accounts are the bd_accountview rows of an
 * account table; a detail account is a leaf, and accounts of several versions share a master id.
 */
package kd.fi.frm.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReconciliationUtil {
    /**
     * Groups the business assist rows by assist type, e.g. two rows of "customer" give
     * {"customer": {id1, id2}}.
     */
    public static Map<String, Set<Long>> getBizAssistMap(List<Map<String, Object>> bizAssistTable) {
        Map<String, Set<Long>> bizAssistMap = new HashMap<>();
        if (bizAssistTable != null) {
            for (Map<String, Object> row : bizAssistTable) {
                bizAssistMap.computeIfAbsent(String.valueOf(row.get("assisttype")), k -> new HashSet<>())
                        .add(Long.valueOf(String.valueOf(row.get("assistid"))));
            }
        }
        return bizAssistMap;
    }

    /**
     * Widens the chosen accounts to the detail accounts below them (a chosen detail account is
     * kept), adding their ids to detailAccountIds and their master ids to masterIds.
     */
    public static void getDetailAccountId(Long orgId, Long accountTableId, Long periodId, Set<Long> accountIds,
                                          Set<Long> detailAccountIds, Set<Long> masterIds) {
        DynamicObject[] accounts = BusinessDataServiceHelper.load("bd_accountview", "id,parent,isleaf,masterid",
                new QFilter[]{new QFilter("accounttable", "=", accountTableId)});
        Set<Long> level = new HashSet<>(accountIds);
        while (!level.isEmpty()) {
            Set<Long> children = new HashSet<>();
            for (DynamicObject account : accounts) {
                if (level.contains(account.getLong("id")) && account.getBoolean("isleaf")) {
                    detailAccountIds.add(account.getLong("id"));
                    masterIds.add(account.getLong("masterid"));
                }
                if (level.contains(account.getLong("parent"))) {
                    children.add(account.getLong("id"));
                }
            }
            level = children;
        }
    }

    public static Set<Long> getAccountIdByMasterId(Set<Long> masterIds) {
        return Arrays.stream(BusinessDataServiceHelper.load("bd_accountview", "id",
                        new QFilter[]{new QFilter("masterid", QCP.in, masterIds)}))
                .map(account -> account.getLong("id")).collect(Collectors.toSet());
    }
}

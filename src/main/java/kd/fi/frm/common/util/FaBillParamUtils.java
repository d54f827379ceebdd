/*
 * Reads a boolean parameter from the fa_billparam rows; a null org reads the row without org.
 */
package kd.fi.frm.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FaBillParamUtils {
    public static boolean getBooleanValue(Long orgId, String key) {
        for (DynamicObject param : BusinessDataServiceHelper.load("fa_billparam", "org,key,value",
                new QFilter[]{new QFilter("key", "=", key)})) {
            DynamicObject org = param.getDynamicObject("org");
            if (Objects.equals(org == null ? null : org.getLong("id"), orgId)) {
                return param.getBoolean("value");
            }
        }
        return false;
    }
}

// Stand-in for the host platform: saves rows to the store, giving a new Long id to a row without one.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static long lastId;

    public static void save(DynamicObject[] rows) {
        synchronized (BusinessDataServiceHelper.class) {
            for (DynamicObject row : rows) {
                List<DynamicObject> stored = BusinessDataServiceHelper.STORE.computeIfAbsent(row.getEntityName(), k -> new ArrayList<>());
                if (row.getPkValue() == null) {
                    row.set("id", ++lastId);
                }
                if (!stored.contains(row)) {
                    stored.add(row);
                }
            }
        }
    }
}

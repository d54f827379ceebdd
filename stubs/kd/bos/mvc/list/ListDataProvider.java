// Stand-in for the host platform: gives a list its rows from the store.
package kd.bos.mvc.list;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListDataProvider {
    public DynamicObjectCollection getData(String entityName) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(entityName, "", null)));
        return rows;
    }
}

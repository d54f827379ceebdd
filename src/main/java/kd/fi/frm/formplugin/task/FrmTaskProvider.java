/*
 * The rows of the task list; a running task shows the percent from the app cache, as the task form
 * does.
 */
package kd.fi.frm.formplugin.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.StringUtils;
import kd.fi.frm.common.cache.frm.AppCacheHelper;
import kd.fi.frm.common.task.TaskInfo;
import kd.fi.frm.common.task.TaskStatusEnum;

/**
 * Overlays live progress on the page rows loaded by the standard list provider.
 */
public class FrmTaskProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(String entityName) {
        DynamicObjectCollection rows = super.getData(entityName);
        for (DynamicObject row : rows) {
            // Only DOING rows read the cache; other rows keep the percent stored in frm_task.
            if (TaskStatusEnum.DOING.getValue().equals(row.getString("taskstatus"))) {
                // The id is turned into a string so the key matches the "<batchNo>_<taskId>" form
                // that AppCacheHelper writes.
                String cacheTaskStr = AppCacheHelper.getTaskCache(row.getString("batchno"), row.getString("id"));
                if (StringUtils.isNotEmpty(cacheTaskStr)) {
                    // Changes only the returned row and is not saved; a cached null percent
                    // overwrites the stored value with null.
                    row.set("percent", ((TaskInfo) SerializationUtils.deSerializeFromBase64(cacheTaskStr)).getPercent());
                }
            }
        }
        return rows;
    }
}

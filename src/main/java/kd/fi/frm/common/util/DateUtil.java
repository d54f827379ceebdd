/*
 * Formats the time between two dates, e.g. "1小时5分3秒", "5分0秒", "3秒".
 */
package kd.fi.frm.common.util;

import java.util.Date;

public class DateUtil {
    public static String getPeriodStr(Date begin, Date end) {
        // Whole seconds, floored, with a negative span clamped to 0.
        long seconds = Math.max(0, (end.getTime() - begin.getTime()) / 1000);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder text = new StringBuilder();
        // Example: 3605 s gives "1小时0分5秒", because minutes print whenever hours do.
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append("分");
        }
        return text.append(seconds % 60).append("秒").toString();
    }
}

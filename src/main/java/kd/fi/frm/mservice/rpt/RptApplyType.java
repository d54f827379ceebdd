/*
 * The apply types of a reconciliation-app setting; a GL setting offers only those marked for GL.
 */
package kd.fi.frm.mservice.rpt;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum RptApplyType {
    BALANCE("余额对账", "1", true),
    DETAIL("明细对账", "2", true),
    INIT("期初对账", "3", false);

    private final String displayName;
    private final String val;
    /**
     * Decides whether getItems offers the type for a GL setting.
     */
    private final boolean forGl;

    RptApplyType(String displayName, String val, boolean forGl) {
        this.displayName = displayName;
        this.val = val;
        this.forGl = forGl;
    }

    /**
     * Keeps declaration order. Example: isgl false gives all three types, while true drops INIT,
     * leaving "1=余额对账, 2=明细对账" as the tests expect.
     */
    public static List<RptApplyType> getItems(boolean isgl) {
        return Arrays.stream(values()).filter(type -> !isgl || type.forGl).collect(Collectors.toList());
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVal() {
        return val;
    }
}

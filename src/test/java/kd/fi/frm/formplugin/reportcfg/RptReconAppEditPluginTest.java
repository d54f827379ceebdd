/*
 * Drives the reconciliation-app setting form through the FormView host. A new record takes isgl
 * from the parent list's page cache. The number follows bizapp, isgl and originsys, and each
 * change either locks the number or makes it editable. The apply-type combo and the bizapp picker
 * depend on isgl, and preset plugin rows cannot be deleted.
 */
package kd.fi.frm.formplugin.reportcfg;

import static kd.bos.host.HostExample.SETTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.FormView;
import kd.bos.host.HostExample;

public class RptReconAppEditPluginTest {
    @BeforeClass
    public static void seed() {
        HostExample.seed();
    }

    /**
     * Puts the flag as the string "true" into the parent list's page cache only when given, then
     * opens a new record under that parent.
     */
    private static FormView newSetting(String isgl) {
        FormView parent = FormView.openList(SETTING);
        if (isgl != null) {
            parent.getPageCache().put("isgl", isgl);
        }
        return FormView.openForm(SETTING, null, parent);
    }

    /**
     * Renders the apply-type combo as text, such as "[1=余额对账, 2=明细对账]".
     */
    private static String items(FormView view) {
        return ((ComboEdit) view.getControl("applytype")).getComboItems().toString();
    }

    /**
     * Checks the number's value and whether the field is editable.
     */
    private static void assertNumber(String number, boolean enabled, FormView view) {
        assertEquals(number, view.getValue("number"));
        assertEquals(enabled, view.enabled.get("number"));
    }

    /**
     * Lists the numbers the bizapp picker offers, in the order offered.
     */
    private static String picker(FormView view) {
        return Arrays.toString(Arrays.stream(view.openF7("bizapp")).map(app -> app.get("number")).toArray());
    }

    @Test
    public void newRecordTakesGlFlagFromParentCache() {
        FormView gl = newSetting("true");
        assertEquals(true, gl.getValue("isgl"));
        // A GL record gets the number "gl" and the field is locked.
        assertNumber("gl", false, gl);
        assertEquals(false, newSetting(null).getValue("isgl"));
    }

    @Test
    public void storedRecordRebuildsBizAppWithoutDirtying() {
        FormView stored = FormView.openForm(SETTING, HostExample.storedSetting.getPkValue(), null);
        assertEquals("ar", ((DynamicObject) stored.getValue("bizapp")).getString("number"));
        // Loading a stored record rebuilds bizapp without marking the form as changed.
        assertFalse(stored.isDataChanged());
        assertEquals("[1=余额对账, 2=明细对账, 3=期初对账]", items(stored));
    }

    @Test
    public void pickerHidesGlAppFromNonGlRecord() {
        // The gl app is hidden from a non-GL record's picker and offered to a GL record.
        assertEquals("[ar, ap]", picker(newSetting(null)));
        assertEquals("[gl, ar, ap]", picker(newSetting("true")));
    }

    @Test
    public void bizAppSetsNumberByOriginSystem() {
        FormView view = newSetting(null);
        view.setValue("bizapp", "AR01");
        // Picking AR01 gives the number "ar", locked, and fills name and appid.
        assertNumber("ar", false, view);
        assertEquals("应收", view.getValue("name"));
        assertEquals("AR01", view.getValue("appid"));
        view.setValue("originsys", 200000L);
        // With originsys 200000 the number clears and becomes editable; AP01 under that origin
        // then gives "xyz_ap", editable.
        assertNumber(null, true, view);
        view.setValue("bizapp", "AP01");
        assertNumber("xyz_ap", true, view);
        // Clearing bizapp clears number, name and appid together.
        view.setValue("bizapp", null);
        assertNull(view.getValue("number"));
        assertNull(view.getValue("name"));
        assertNull(view.getValue("appid"));
    }

    @Test
    public void glFlagAndOriginSystemRecomputeNumber() {
        FormView view = newSetting(null);
        view.setValue("bizapp", "AR01");
        view.setValue("isgl", true);
        // Turning isgl on drops INIT from the combo.
        assertEquals("[1=余额对账, 2=明细对账]", items(view));
        assertNumber("gl", false, view);
        view.setValue("originsys", 200000L);
        // The number stays "gl" with originsys 200000 but becomes editable.
        assertNumber("gl", true, view);
        view.setValue("isgl", false);
        // With isgl off and origin 200000, the number is cleared.
        assertNumber(null, true, view);
        view.setValue("originsys", 100000L);
        // Origin 100000 restores the locked "ar"; no origin clears the number again.
        assertNumber("ar", false, view);
        view.setValue("originsys", null);
        assertNumber(null, true, view);
    }

    @Test
    public void presetPluginRowsCannotBeDeleted() {
        // The first plugin row is not preset and the second is preset.
        DynamicObject setting = HostExample.row(SETTING, "isgl", false,
                "pluginentry", HostExample.entry("pluginpreset", false, "pluginpreset", true));
        FormView view = FormView.openForm(SETTING, setting.getPkValue(), null);
        EntryGrid grid = view.getControl("pluginentry");
        grid.selectRows(0, 1);
        // A selection that includes the preset row is refused as a whole, with a tip and both rows
        // kept.
        assertFalse(view.operate("deleteentry"));
        assertEquals(Arrays.asList("预置数据不允许删除。"), view.tips);
        assertEquals(2, view.getEntryEntity("pluginentry").size());
        grid.selectRows(0);
        assertTrue(view.operate("deleteentry"));
        // Deleting only the first row succeeds, which moves the preset row to index 0.
        assertTrue(view.getEntryRowEntity("pluginentry", 0).getBoolean("pluginpreset"));
    }
}

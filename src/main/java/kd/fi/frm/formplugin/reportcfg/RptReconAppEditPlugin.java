/*
 * Drives the edit form of a reconciliation application setting: it filters the business-app
 * picker, copies the chosen app's number, name and id into the record, and keeps the "number"
 * field's value and editability in step with the "isgl" flag and the origin system. A new record
 * takes its flag from the parent page's cache, and on binding "bizapp" is rebuilt from the stored
 * "appid" without marking the model dirty. Changes to "bizapp", "isgl" or "originsys" all end in
 * updateNumber, which sets the number and locks or unlocks it together. Deleting preset plugin
 * rows is refused.
 */
package kd.fi.frm.formplugin.reportcfg;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.frm.mservice.rpt.RptApplyType;

/**
 * 对账应用配置-编辑
 **/
public class RptReconAppEditPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		// The picker on "bizapp" is filtered each time it opens, so the list always reflects the
		// current flag.
		BasedataEdit bizAppEdit = getControl("bizapp");
		bizAppEdit.addBeforeF7SelectListener(this::bizAppF7Filter);
	}

	private void bizAppF7Filter(BeforeF7SelectEvent evt) {
		// A non-GL record hides the app numbered "gl" from the picker, while a GL record sees the
		// full list; the cast assumes "isgl" holds a Boolean.
		boolean isGl = (Boolean) getModel().getValue("isgl");
		if (!isGl) {
			ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
			List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
			filters.add(new QFilter("number", "!=", "gl"));
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// The parent page caches "isgl" as a string; with no parent view or no cached value,
		// parseBoolean yields false and the record starts as non-GL.
		IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
		boolean isgl = false;
		if (parentView != null) {
			String isglStr = (String) parentView.getPageCache().get("isgl");
			isgl = Boolean.parseBoolean(isglStr);
		}
		getModel().setValue("isgl", isgl);
		if (!isgl) {
			// This is set outside beginInit, unlike in beforeBindData, so the "bizapp" branch of
			// propertyChanged can fill number, name and appid.
			String appid = (String)getModel().getValue("appid");
			getModel().setValue("bizapp", appid);
		} else {
			// For a GL record the number and its lock depend only on the origin system.
			setAndLockGlNumber(isgl);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		boolean isgl = (Boolean)getModel().getValue("isgl");
		String appid = (String)getModel().getValue("appid");
		// Wrapping the set in beginInit/endInit restores the picker from "appid" without running
		// propertyChanged, and setDataChanged(false) keeps the load from counting as an edit.
		getModel().beginInit();
		getModel().setValue("bizapp", appid);
		getModel().endInit();
		getModel().setDataChanged(false);

		// The apply-type choices differ by flag, because RptApplyType.getItems returns a
		// flag-specific set.
		buildApplyTypeItems(isgl);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		String key = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change entry is read.
		Object newValue = changeSet[0].getNewValue();

		if ("bizapp".equals(key)) {
			// Clearing the app clears number, name and appid together.
			if (newValue == null) {
				getModel().setValue("number", null);
				getModel().setValue("name", null);
				getModel().setValue("appid", null);
			} else {
				// The prefix is the origin system number plus "_"; for example, origin "xyz" with
				// app "ar" gives "xyz_ar".
				DynamicObject originsys = (DynamicObject)getModel().getValue("originsys");
				String prefix = "";
				if (originsys != null) {
					prefix = originsys.getString("number") + "_";
				}
				DynamicObject bizApp = (DynamicObject) newValue;
				getModel().setValue("number", bizApp.getString("number"));
				getModel().setValue("name", bizApp.getString("name"));
				getModel().setValue("appid", bizApp.getString("id"));

				Object originSys = getModel().getValue("originsys");
				// The primary key is converted to long through its string form; with no origin
				// system it stays 0, which never matches 100000.
				long originSysId = 0L;
				if (originSys != null) {
					Object originSysPkObj = ((DynamicObject)originSys).getPkValue();
					originSysId = Long.parseLong(String.valueOf(originSysPkObj));
				}
				// With origin id 100000 the number is the bare app number and locked; otherwise it
				// is the prefixed number, for example "xyz_ar", and stays editable.
				if (100000 == originSysId) {
					// 原始系统ID为100000时编码取业务应用编码并锁定
					getModel().setValue("number", bizApp.getString("number"));
					updateNumber(bizApp.getString("number"), false);
				} else {
					updateNumber(prefix + bizApp.getString("number"), true);
				}
			}
		} else if ("isgl".equals(key)) {
			// Toggling the flag rebuilds the apply-type list and recomputes the number with the
			// new flag.
			boolean isGlFlag = (Boolean)newValue;
			buildApplyTypeItems(isGlFlag);
			setAndLockGlNumber(isGlFlag);
		} else if ("originsys".equals(key)) {
			// An origin change recomputes the number using the flag currently on the model.
			setAndLockGlNumberByOrginSys();
		}

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		// On "deleteentry", the first selected preset row throws, which ends the operation with
		// the message, so none of the selected rows is removed.
		FormOperate operateInfo = (FormOperate) args.getSource();
		String keyName = operateInfo.getOperateKey();
		if ("deleteentry".equals(keyName)) {
			EntryGrid grid = this.getView().getControl("pluginentry");
			int[] selectRows = grid.getSelectRows();
			for (int rowIndex : selectRows) {
				DynamicObject rowEntity = this.getModel().getEntryRowEntity("pluginentry", rowIndex);
				boolean pluginpreset = rowEntity.getBoolean("pluginpreset");
				if (pluginpreset) {
					throw new KDBizException(ResManager.loadKDString("预置数据不允许删除。", "RptReconAppEditPlugin_1",
							"fi-frm-formplugin"));
				}
			}
		}
	}

	/**
	 * Outcomes: no origin clears and unlocks; origin 100000 with GL sets "gl" locked; another
	 * origin with GL keeps the current number, unlocked; origin 100000 without GL locks the app
	 * number if an app is chosen and otherwise leaves the field as it is; anything else clears and
	 * unlocks.
	 */
	private void setAndLockGlNumberByOrginSys() {
		Object originSys = getModel().getValue("originsys");
		if (originSys == null) {
			updateNumber(null, true);
			return;
		}
		Object originSysPkObj = ((DynamicObject)originSys).getPkValue();
		long originSysId = Long.parseLong(String.valueOf(originSysPkObj));
		boolean isGlFlag = (Boolean) getModel().getValue("isgl");
		if (100000 == originSysId && isGlFlag) {
			// 原始系统ID为100000, 且是“总账对账”
			updateNumber("gl", false);
		} else if (isGlFlag) {
			// 其他原始系统的“总账对账”
			String oldNumber = (String)getModel().getValue("number");
			updateNumber(oldNumber, true);
		} else if (100000 == originSysId) {
			Object bizApp = getModel().getValue("bizapp");
			if (bizApp != null) {
				Object number = ((DynamicObject)bizApp).get("number");
				updateNumber(String.valueOf(number), false);
			}
		} else {
			updateNumber(null, true);
		}
	}

	/**
	 * This is the only place where the number's value and enabled state change, and they always
	 * change together.
	 */
	private void updateNumber(String value, boolean enable) {
		getModel().setValue("number", value);
		getView().setEnable(enable, new String[]{"number"});
	}

	private void buildApplyTypeItems(boolean isgl) {
		ComboEdit applyTypeEdit = getControl("applytype");
		// Four is only the initial capacity; every item returned by getItems is added.
		List<ComboItem> items = new ArrayList<>(4);
		for (RptApplyType item : RptApplyType.getItems(isgl)) {
			ComboItem comboItem = new ComboItem(new LocaleString(item.getDisplayName()), item.getVal());
			items.add(comboItem);
		}
		applyTypeEdit.setComboItems(items);
	}

	/**
	 * Works like setAndLockGlNumberByOrginSys but takes the flag as an argument; for another
	 * origin with GL it clears the number instead of keeping it.
	 */
	private void setAndLockGlNumber(boolean isGlFlag) {
		Object originSys = getModel().getValue("originsys");
		if (originSys == null) {
			updateNumber(null, true);
			return;
		}
		Object originSysPkObj = ((DynamicObject)originSys).getPkValue();
		long originSysId = Long.parseLong(String.valueOf(originSysPkObj));
		if (100000 == originSysId && isGlFlag) {
			// 原始系统ID为100000, 且是“总账对账”
			updateNumber("gl", false);
		} else if (100000 == originSysId) {
			Object bizApp = getModel().getValue("bizapp");
			if (bizApp != null) {
				Object number = ((DynamicObject)bizApp).get("number");
				updateNumber(String.valueOf(number), false);
			}
		} else {
			updateNumber(null, true);
		}
	}

}

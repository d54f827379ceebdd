// Stand-in for the host platform: a form or list page with its data model, and the host's hands on
// it (open, click, answer, operate, pick, select). What the page shows is printed and kept here.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormView implements IListView, IDataModel {
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private final String pageId = "page" + PAGES.size();
    private final FormShowParameter parameter = new FormShowParameter();
    private final MainEntityType type;
    private final DynamicObject data;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private boolean init;
    private boolean dataChanged;
    public final List<String> tips = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public String confirmCallBackId;
    public DynamicObjectCollection rows;

    private FormView(String formId, FormView parent, DynamicObject data, boolean list) {
        PAGES.put(pageId, this);
        parameter.setFormId(formId);
        parameter.setParentPageId(parent == null ? null : parent.pageId);
        type = MetadataServiceHelper.getDataEntityType(formId);
        this.data = data;
        try {
            for (String name : list ? type.listPlugins : type.plugins) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).newInstance();
                plugin.initialize(this, this);
                plugins.add(plugin);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Opens a form on a stored pk, or new when pk is null.
    public static FormView openForm(String formId, Object pk, FormView parent) {
        DynamicObject data = pk == null ? new DynamicObject(formId) : BusinessDataServiceHelper.loadSingleFromCache(pk, formId);
        FormView view = new FormView(formId, parent, data, false);
        EventObject e = new EventObject(view);
        if (pk == null) {
            view.beginInit();
            view.type.defaults.forEach(view::setValue);
            view.endInit();
        }
        view.fire(plugin -> plugin.registerListener(e));
        if (pk == null) {
            view.fire(plugin -> plugin.afterCreateNewData(e));
        }
        view.fire(plugin -> plugin.beforeBindData(e));
        view.fire(plugin -> plugin.afterBindData(e));
        return view;
    }

    public static FormView openList(String formId) {
        FormView view = new FormView(formId, null, new DynamicObject(formId), true);
        EventObject e = new EventObject(view);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        view.fire(plugin -> plugin.registerListener(e));
        view.fire(plugin -> plugin.afterCreateNewData(e));
        view.fire(plugin -> ((AbstractListPlugin) plugin).beforeCreateListDataProvider(args));
        view.rows = args.getListDataProvider().getData(formId);
        view.show(view.rows.size() + " rows");
        return view;
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    private void show(String what) {
        System.out.println("[" + parameter.getFormId() + "] " + what);
    }

    public void click(String itemKey) {
        fire(plugin -> plugin.itemClick(new ItemClickEvent(this, itemKey)));
    }

    public void answer(MessageBoxResult result) {
        String callBackId = confirmCallBackId;
        confirmCallBackId = null;
        fire(plugin -> plugin.confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result)));
    }

    // Runs an operation; a KDBizException from a plug-in is shown and stops it. "deleteentry"
    // removes the selected entry rows.
    public boolean operate(String operateKey) {
        // Apart from deleteentry, no operation does anything after beforeDoOperation here, and
        // afterDoOperation is never fired, unlike the platform, which runs the operation's
        // services and then afterDoOperation.
        try {
            fire(plugin -> plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate(operateKey))));
        } catch (KDBizException e) {
            showTipNotification(e.getMessage());
            return false;
        }
        if ("deleteentry".equals(operateKey)) {
            for (String entryName : type.entries.keySet()) {
                EntryGrid grid = getControl(entryName);
                int[] selected = grid.getSelectRows();
                for (int i = selected.length - 1; i >= 0; i--) {
                    getEntryEntity(entryName).remove(selected[i]);
                }
                grid.selectRows();
            }
        }
        return true;
    }

    // Opens the picker of a basedata field: the rows of its entity that pass the plug-ins' filters.
    public DynamicObject[] openF7(String field) {
        ListShowParameter picker = new ListShowParameter();
        picker.setBillFormId(type.basedata.get(field));
        ((BasedataEdit) getControl(field)).fireBeforeF7Select(new BeforeF7SelectEvent(this, picker));
        return BusinessDataServiceHelper.load(picker.getFormId(), "", picker.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }

    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Gives the page itself with its plug-ins still attached, so a value set through it fires
     * their events; the platform's getViewNoPlugin gives a view without plug-ins loaded.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
            show((enable ? "unlock " : "lock ") + key);
        }
    }

    @Override
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> type.basedata.containsKey(k) ? new BasedataEdit()
                : type.entries.containsKey(k) ? new EntryGrid() : type.combos.contains(k) ? new ComboEdit() : null);
    }

    /**
     * Empty here, so nothing is redrawn; the platform sends the named control's current value to
     * the client page.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * Keeps the callback id and prints the message without waiting; the answer comes only when
     * answer is called, while the platform shows a dialog and calls back once the user closes it.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmCallBackId = listener.getCallBackId();
        show("confirm " + options + ": " + message);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
        show("tip: " + message);
    }

    /**
     * Only records and prints the parameter; no page is opened and no plug-in of the shown form
     * runs, whereas the platform opens the form.
     */
    @Override
    public void showForm(FormShowParameter showParameter) {
        shownForms.add(showParameter);
        show("show " + showParameter);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    // A pk given to a basedata field becomes its row; outside init a change fires propertyChanged.
    @Override
    public void setValue(String key, Object value) {
        String baseEntity = type.basedata.get(key);
        Object newValue = baseEntity != null && value != null && !(value instanceof DynamicObject)
                ? BusinessDataServiceHelper.loadSingleFromCache(value, baseEntity) : value;
        Object oldValue = data.get(key);
        data.set(key, newValue);
        if (!init && !Objects.equals(oldValue, newValue)) {
            dataChanged = true;
            fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(new FieldProp(key), new ChangeData(newValue))));
        }
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        DynamicObjectCollection entry = (DynamicObjectCollection) data.get(entryName);
        if (entry == null) {
            entry = new DynamicObjectCollection();
            data.set(entryName, entry);
        }
        return entry;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int row) {
        return getEntryEntity(entryName).get(row);
    }
}

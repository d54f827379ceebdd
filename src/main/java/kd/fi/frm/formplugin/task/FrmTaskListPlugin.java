/*
 * Backs the reconciliation task list: it swaps in FrmTaskProvider as the data provider and handles
 * four toolbar buttons. Two of them open the function list and the parameter list in new tabs, one
 * shows the manifest attributes of the jar holding this class, and one restarts the selected task.
 * Restart loads the selected task from cache and passes the same fields the task form uses to
 * StartNewTaskHandler with forceUseRule false, so the list never asks about snapshots.
 */
package kd.fi.frm.formplugin.task;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FrmTaskListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The provider is replaced each time the list builds one.
        args.setListDataProvider(new FrmTaskProvider());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The page cache stores the four toolbar keys that itemClick handles under
        // "pageCacheShiftMBtn", as a comma-separated string.
        this.getView().getPageCache().put("pageCacheShiftMBtn", "frmfunction,faparam,loadjarinfo,bar_recon");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Keys other than these four fall through with no action.
        String key = evt.getItemKey();
        if ("frmfunction".equals(key)) {
            showFrmFunction();
        } else if ("faparam".equals(key)) {
            showFaParam();
        } else if ("loadjarinfo".equals(key)) {
            showJarInfo();
        } else if ("bar_recon".equals(key)) {
            startNewTask();
        }
    }

    private void showJarInfo() {
        // The message has one "key:value" line per main attribute, separated by CRLF, or fixed
        // text when no manifest is found.
        Manifest jarManifest = getJarManifest(this.getClass());
        String message = "";
        if (jarManifest != null) {
            Attributes mainAttributes = jarManifest.getMainAttributes();
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<Object, Object> entry : mainAttributes.entrySet()){
                stringBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("\r\n");
            }
            message = stringBuilder.toString();
        } else {
            message = "Jar info is null";
        }

        Map<String, Object> customParams = new HashMap<>(1);
        customParams.put("errorMsg", message);
        customParams.put("title", "Jar info");

        // The text is shown in a modal "bos_operationresult" form through its "errorMsg" and
        // "title" params.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_operationresult");
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setShowTitle(false);

        getView().showForm(showParameter);
    }

    /**
     * 根据类名反解 MANIFEST.MF文件
     */
    private Manifest getJarManifest(Class<?> clazz) {
        ArrayList<URL> resourceUrls = new ArrayList<>();
        ClassLoader classLoader = clazz.getClassLoader();
        // The resource name comes from the class name; for example,
        // kd.fi.frm.formplugin.task.FrmTaskListPlugin becomes
        // kd/fi/frm/formplugin/task/FrmTaskListPlugin.class.
        String sourceName = clazz.getName().replace('.', '/').concat(".class");
        try {
            Enumeration<URL> resources = classLoader.getResources(sourceName);
            while(resources.hasMoreElements()) {
                resourceUrls.add(resources.nextElement());
            }
            // The result is null when the class resource is found more than once or not at all, so
            // only a single match is read.
            if (resourceUrls.size() > 1) {
                return null;
            } else if(resourceUrls.size() <= 0) {
                return null;
            } else {
                URL url = resourceUrls.get(0);
                URLConnection urlConnection = url.openConnection();
                // A class not loaded from a jar, for example from a directory, has no jar manifest
                // to read.
                if (!(urlConnection instanceof JarURLConnection)) {
                    return null;
                } else {
                    // Uncached, so closing the jar file leaves the one the class loader shares open.
                    urlConnection.setUseCaches(false);
                    JarURLConnection jarUrl = (JarURLConnection)urlConnection;
                    JarFile jarFile = jarUrl.getJarFile();
                    // The manifest is read before the jar file is closed.
                    Manifest manifest = jarFile.getManifest();
                    jarFile.close();
                    return manifest;
                }
            }
        } catch (IOException e) {
            // I/O failures surface as a KDBizException carrying the IOException message.
            throw new KDBizException(e.getMessage());
        }
    }

    private void showFrmFunction() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("frm_function");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Both lists open in a new main tab with setHasRight(true).
        showParameter.setHasRight(true);
        getView().showForm(showParameter);
    }

    private void showFaParam() {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("fa_billparam");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setHasRight(true);
        // Fixed "bizcloud" and "bizapp" custom params are passed to the parameter list.
        showParameter.setCustomParam("bizcloud", "83bfebc8000002ac");
        showParameter.setCustomParam("bizapp", "1VUEMJU4W57X");
        getView().showForm(showParameter);
    }

    private void startNewTask() {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Exactly one row must be selected; zero or several rows show a tip and stop.
        if (selectedRows.size() != 1) {
            getView().showTipNotification(ResManager.loadKDString("请先选择一行对账任务，再发起“重新对账”。", "FrmTaskListPlugin_0", "fi-frm-formplugin", new Object[0]));
            return;
        }
        Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
        // Only the fields the handler needs are loaded; a null result means the task no longer
        // exists.
        String selectFields = "apiparam_tag,batchno,id,reconresulttype,period,bizapp,reconplan";
        DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(
                "frm_task", selectFields, new QFilter[] { new QFilter("id", "=", primaryKeyValue) });
        if (task == null) {
            getView().showTipNotification(ResManager.loadKDString("“对账任务”已被删除，请刷新页面后重试。", "FrmTaskListPlugin_1", "fi-frm-formplugin", new Object[0]));
            return;
        }
        StartNewTaskHandler startNewTaskHandler = new StartNewTaskHandler(getView(),
                task.get("apiparam_tag"),
                task.getString("batchno"),
                task.getLong("id"),
                task.getString("reconresulttype"),
                task.getDynamicObject("period"),
                task.getDynamicObject("bizapp"),
                task.getDynamicObject("reconplan"));
        // The list always restarts with forceUseRule false.
        startNewTaskHandler.startNewTask(false);
    }

}

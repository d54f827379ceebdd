// Stand-in for the host platform: a page as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

public interface IFormView {
    IFormView getViewNoPlugin(String pageId);

    FormShowParameter getFormShowParameter();

    Map<String, String> getPageCache();

    void setEnable(Boolean enable, String... keys);

    <T> T getControl(String key);

    void updateView(String key);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);
}

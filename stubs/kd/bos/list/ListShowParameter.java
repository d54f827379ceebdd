// Stand-in for the host platform: what a list or picker is opened with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean hasRight;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /**
     * The bill form id becomes the form id here, whereas the platform keeps it apart from the list
     * form's id.
     */
    public void setBillFormId(String billFormId) {
        setFormId(billFormId);
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    @Override
    public String toString() {
        return super.toString() + (hasRight ? " hasRight" : "");
    }

    public static class ListFilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }
}

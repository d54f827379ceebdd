// Stand-in for the host platform: an entry grid; the host selects and clicks its rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid {
    private final List<RowClickEventListener> listeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public void selectRows(int... rows) {
        selectRows = rows;
    }

    public void clickRow(int row) {
        selectRows(row);
        listeners.forEach(listener -> listener.entryRowClick(new RowClickEvent(this)));
    }
}

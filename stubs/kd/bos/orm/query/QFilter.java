// Stand-in for the host platform: a filter on one field ("=", "!=", "in"); basedata compares by its pk.
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object fieldValue = row.get(field);
        if (fieldValue instanceof DynamicObject) {
            fieldValue = ((DynamicObject) fieldValue).getPkValue();
        }
        String text = String.valueOf(fieldValue);
        if (QCP.in.equals(cp)) {
            return ((Collection<?>) value).stream().anyMatch(item -> text.equals(String.valueOf(item)));
        }
        // Every operator but "=" and "in" acts as "!=" here, unlike the platform's QFilter.
        return text.equals(String.valueOf(value)) == "=".equals(cp);
    }
}

/*
 * Stand-in for the hosting platform's QFilter: one condition on a record's property, with the
 * comparisons "=" and "in". Values compare by their text, so 7 and 7L match.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * Whether the record's property equals the value, or for "in" one of the values (a Collection,
     * or a single value).
     */
    public boolean test(DynamicObject record) {
        Collection<?> values = "in".equals(cp) && value instanceof Collection
                ? (Collection<?>) value : Collections.singleton(value);
        String actual = Objects.toString(record.get(property), null);
        return values.stream().anyMatch(v -> Objects.equals(Objects.toString(v, null), actual));
    }
}

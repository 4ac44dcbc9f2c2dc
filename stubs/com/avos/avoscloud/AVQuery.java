/*
 * Stand-in for the cloud SDK's AVQuery: filters, orders, skips and limits the rows kept by the
 * AVObject stand-in, and delivers them later on the main thread.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {

    private final String className;
    /**
     * Only equality conditions are kept, while the SDK's query also offers comparison and
     * containment filters such as whereGreaterThan and whereContainedIn.
     */
    private final Map<String, Object> equalTo = new HashMap<>();
    private final Set<String> includes = new HashSet<>();
    private String orderKey;
    private boolean descending;
    private int skip;
    private int limit = 100;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    private static boolean matches(Object stored, Object wanted) {
        if (wanted instanceof AVObject) {
            return stored instanceof AVObject && ((AVObject) wanted).objectId != null
                    && ((AVObject) wanted).objectId.equals(((AVObject) stored).objectId);
        }
        if (wanted instanceof Number && stored instanceof Number) {
            return ((Number) wanted).doubleValue() == ((Number) stored).doubleValue();
        }
        return wanted == null ? stored == null : wanted.equals(stored);
    }

    /**
     * Unlike the SDK's find(), which declares AVException and asks the server, this one cannot
     * fail, so findInBackground always passes a null error.
     */
    @SuppressWarnings("unchecked")
    public List<T> find() {
        List<T> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : AVObject.table(className).entrySet()) {
            boolean keep = true;
            for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                Object stored = "objectId".equals(condition.getKey()) ? row.getKey() : row.getValue().get(condition.getKey());
                keep &= matches(stored, condition.getValue());
            }
            if (keep) {
                T object = (T) AVObject.createWithoutData(className, row.getKey());
                object.fill(row.getValue(), includes);
                rows.add(object);
            }
        }
        Collections.sort(rows, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int order = orderKey == null ? 0 : compareValues(a.get(orderKey), b.get(orderKey));
                order = descending ? -order : order;
                // rows that tie stay in the order they were created in
                return order != 0 ? order : a.getCreatedAt().compareTo(b.getCreatedAt());
            }
        });
        return new ArrayList<>(rows.subList(Math.min(skip, rows.size()), Math.min(skip + limit, rows.size())));
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public void findInBackground(final FindCallback<T> callback) {
        AVObject.later(new Runnable() {
            @Override
            public void run() {
                callback.done(find(), null);
            }
        });
    }
}

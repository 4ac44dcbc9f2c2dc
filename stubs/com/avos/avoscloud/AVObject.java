/*
 * Stand-in for the cloud SDK's AVObject (com.avos.avoscloud), whose server cannot be had here.
 * It keeps every class's rows in this process and does the real work: save with increments, fetch
 * with include, delete. Every *InBackground call runs later on the main thread, as the SDK
 * delivers its callbacks there.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject {

    /** class name -> objectId -> stored fields */
    static final Map<String, Map<String, Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId;
    private static long lastCreatedAt;

    final String className;
    String objectId;
    Date createdAt;
    final Map<String, Object> fields = new HashMap<>();
    private final Set<String> changed = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = "_User".equals(className) ? new AVUser() : new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    static void later(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    static synchronized Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> table = TABLES.get(className);
        if (table == null) {
            table = new HashMap<>();
            TABLES.put(className, table);
        }
        return table;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        changed.add(key);
    }

    public Object get(String key) {
        if ("objectId".equals(key)) return objectId;
        if ("createdAt".equals(key)) return createdAt;
        return fields.get(key);
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public AVFile getAVFile(String key) {
        Object value = get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    public AVUser getAVUser(String key) {
        Object value = get(key);
        return value instanceof AVUser ? (AVUser) value : null;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public void increment(String key, Number amount) {
        Number before = increments.get(key);
        increments.put(key, (before == null ? 0 : before.doubleValue()) + amount.doubleValue());
    }

    /** Writes the changed fields and the pending increments to the stored row. */
    public void save() throws AVException {
        Map<String, Object> row;
        if (objectId == null) {
            synchronized (AVObject.class) {
                objectId = className + "-" + (++nextId);
                lastCreatedAt = Math.max(System.currentTimeMillis(), lastCreatedAt + 1);
                createdAt = new Date(lastCreatedAt);
            }
            row = new HashMap<>();
            row.put("createdAt", createdAt);
            table(className).put(objectId, row);
        } else {
            row = table(className).get(objectId);
            if (row == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object.");
        }
        for (String key : changed) {
            Object value = fields.get(key);
            if (value instanceof AVFile && ((AVFile) value).getObjectId() == null) ((AVFile) value).save();
            row.put(key, value instanceof CharSequence ? value.toString() : value);
        }
        for (Map.Entry<String, Number> increment : increments.entrySet()) {
            Object stored = row.get(increment.getKey());
            double sum = (stored instanceof Number ? ((Number) stored).doubleValue() : 0) + increment.getValue().doubleValue();
            row.put(increment.getKey(), sum == Math.rint(sum) ? (Object) (int) sum : (Object) sum);
            fields.put(increment.getKey(), row.get(increment.getKey()));
        }
        changed.clear();
        increments.clear();
    }

    public void saveInBackground(final SaveCallback callback) {
        later(new Runnable() {
            @Override
            public void run() {
                try {
                    save();
                    callback.done(null);
                } catch (AVException e) {
                    callback.done(e);
                }
            }
        });
    }

    public void delete() throws AVException {
        if (table(className).remove(objectId) == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object.");
        }
    }

    public void deleteInBackground(final DeleteCallback callback) {
        later(new Runnable() {
            @Override
            public void run() {
                try {
                    delete();
                    callback.done(null);
                } catch (AVException e) {
                    callback.done(e);
                }
            }
        });
    }

    /** Fills this object from its stored row; pointers named in includeKeys come back whole. */
    void fill(Map<String, Object> row, Set<String> includeKeys) {
        fields.clear();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof AVObject) {
                AVObject target = (AVObject) value;
                AVObject pointer = createWithoutData(target.className, target.objectId);
                Map<String, Object> targetRow = table(target.className).get(target.objectId);
                // Only a top-level key is matched, and nested rows get no includes, so a dotted
                // path such as "owner.avatar" loads nothing here, unlike the SDK, whose include
                // follows dotted paths.
                if (includeKeys.contains(entry.getKey()) && targetRow != null) {
                    pointer.fill(targetRow, new HashSet<String>());
                }
                value = pointer;
            }
            fields.put(entry.getKey(), value);
        }
        createdAt = (Date) fields.remove("createdAt");
        changed.clear();
        increments.clear();
    }

    public void fetchInBackground(final String includeKeys, final GetCallback<AVObject> callback) {
        later(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> row = table(className).get(objectId);
                if (row == null) {
                    callback.done(null, new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object."));
                } else {
                    Set<String> includes = new HashSet<>();
                    for (String key : includeKeys.split(",")) includes.add(key.trim());
                    fill(row, includes);
                    callback.done(AVObject.this, null);
                }
            }
        });
    }
}

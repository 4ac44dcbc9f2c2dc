/*
 * Stand-in for the cloud SDK's AVFile: files are kept in this process, and each saved file is
 * also written to a temporary file whose URL an image loader can open.
 */
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AVFile {

    private static final Map<String, AVFile> FILES = new HashMap<>();
    private static long nextId;

    private final String name;
    private final byte[] data;
    private String objectId;
    private File localFile;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return localFile == null ? null : Uri.fromFile(localFile).toString();
    }

    /**
     * Save uploads nothing and numbers files within this process, giving ids "file-1", "file-2"
     * and so on, unlike the cloud SDK, where the server assigns each saved file's id.
     */
    public void save() throws AVException {
        try {
            synchronized (AVFile.class) {
                objectId = "file-" + (++nextId);
                FILES.put(objectId, this);
            }
            localFile = File.createTempFile("avfile-" + objectId + "-", "-" + name);
            localFile.deleteOnExit();
            FileOutputStream out = new FileOutputStream(localFile);
            out.write(data);
            out.close();
        } catch (IOException e) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, e.getMessage());
        }
    }

    public void getDataInBackground(final GetDataCallback callback) {
        AVObject.later(new Runnable() {
            @Override
            public void run() {
                if (FILES.containsKey(objectId)) {
                    callback.done(data, null);
                } else {
                    callback.done(null, new AVException(AVException.OBJECT_NOT_FOUND, "Could not find file."));
                }
            }
        });
    }

    public static void withObjectIdInBackground(final String objectId, final GetFileCallback<AVFile> callback) {
        AVObject.later(new Runnable() {
            @Override
            public void run() {
                AVFile file = FILES.get(objectId);
                callback.done(file, file == null ? new AVException(AVException.OBJECT_NOT_FOUND, "Could not find file.") : null);
            }
        });
    }

    public void deleteInBackground() {
        AVObject.later(new Runnable() {
            @Override
            public void run() {
                FILES.remove(objectId);
                if (localFile != null) localFile.delete();
            }
        });
    }
}

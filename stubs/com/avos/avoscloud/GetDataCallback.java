/* Stand-in for the cloud SDK's GetDataCallback: called on the main thread with a file's bytes. */
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}

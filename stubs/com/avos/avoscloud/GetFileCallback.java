/* Stand-in for the cloud SDK's GetFileCallback: called on the main thread with the file found. */
package com.avos.avoscloud;

public abstract class GetFileCallback<T extends AVFile> {
    public abstract void done(T file, AVException e);
}

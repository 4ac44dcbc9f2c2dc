/* Stand-in for the cloud SDK's DeleteCallback: called on the main thread when the call ends. */
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}

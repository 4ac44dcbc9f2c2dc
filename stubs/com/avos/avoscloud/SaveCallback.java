/* Stand-in for the cloud SDK's SaveCallback: called on the main thread when the call ends. */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}

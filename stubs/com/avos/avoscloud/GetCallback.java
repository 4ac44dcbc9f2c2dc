/* Stand-in for the cloud SDK's GetCallback: called on the main thread with the fetched object. */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}

/* Stand-in for the ad SDK's IAdWorker: what the app calls on an ad worker. */
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    void loadAndShow(String positionId) throws Exception;

    void load(String positionId) throws Exception;

    View updateAdView(View convertView, int index) throws Exception;

    void recycle() throws Exception;
}

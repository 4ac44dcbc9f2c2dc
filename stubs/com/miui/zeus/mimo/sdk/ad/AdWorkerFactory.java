/*
 * Stand-in for the ad SDK's AdWorkerFactory. The ad service is not rebuilt: its workers load no
 * ad and report onAdFailed for every load.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, final MimoAdListener listener, AdType type) throws Exception {
        return new IAdWorker() {
            @Override
            public void loadAndShow(String positionId) {
                listener.onAdFailed("no ad service");
            }

            @Override
            public void load(String positionId) {
                listener.onAdFailed("no ad service");
            }

            @Override
            public View updateAdView(View convertView, int index) {
                return null;
            }

            @Override
            public void recycle() {
            }
        };
    }
}

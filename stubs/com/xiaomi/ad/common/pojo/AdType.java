/* Stand-in for the ad SDK's AdType: the kinds of ad the app asks for. */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER,
    AD_STANDARD_NEWSFEED
}

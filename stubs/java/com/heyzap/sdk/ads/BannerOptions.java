/* Stand-in for the Heyzap ad SDK's banner options (an ad service that is not part of this project). */
package com.heyzap.sdk.ads;

public class BannerOptions {
    HeyzapAds.CreativeSize admobBannerSize = HeyzapAds.CreativeSize.BANNER_HEIGHT_50;

    public void setAdmobBannerSize(HeyzapAds.CreativeSize size) {
        admobBannerSize = size;
    }
}

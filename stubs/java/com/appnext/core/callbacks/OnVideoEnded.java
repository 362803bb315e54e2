/* Stand-in for an Appnext ad SDK callback (an ad service that is not part of this project). */
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}

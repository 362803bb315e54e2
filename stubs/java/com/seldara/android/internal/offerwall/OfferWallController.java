/*
 * Stand-in for the SeldaRa SDK's OfferWallController (an ad service, not part of this project): it
 * pays the rewards of completed offers to its listener while rewards are enabled; opening,
 * closing and clicks need nothing more here.
 */
package com.seldara.android.internal.offerwall;

import com.seldara.android.internal.api.ApiClient;
import com.seldara.android.internal.data.OfferWallAction;

public class OfferWallController {
  public interface Listener {
    void onReward(int amount);
  }

  private final Listener listener;
  private boolean enabled = true;

  public OfferWallController(ApiClient apiClient, String sessionId, Listener listener) {
    this.listener = listener;
  }

  public void onOpened() {
  }

  public void onClosed() {
  }

  public void onOfferClicked() {
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void handleReward(OfferWallAction.OfferCompletion completion) {
    if (enabled) {
      listener.onReward(completion.amount);
    }
  }
}

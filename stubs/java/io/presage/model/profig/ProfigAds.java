/*
 * Stand-in for the ads part of the Presage SDK's Profig (an ad SDK, not part of this project).
 */
package io.presage.model.profig;

public class ProfigAds {
	private float timeout;

	public float getTimeout() {
		return timeout;
	}
}

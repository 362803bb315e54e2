/*
 * Stand-in for the Presage SDK's Profig (an ad SDK, not part of this project): the configuration
 * the Presage server sends for one api key, read from its JSON with Moshi.
 */
package io.presage.model.profig;

import java.util.List;

public class Profig {
	private String apiKey;
	private boolean dataOptin;
	private ProfigAds ads;
	private List<String> optins;

	public String getApiKey() {
		return apiKey;
	}

	public boolean isDataOptin() {
		return dataOptin;
	}

	public ProfigAds getAds() {
		return ads;
	}

	public List<String> getOptins() {
		return optins;
	}
}

/*
 * Stand-in for the Presage SDK's Creative (an ad SDK, not part of this project): one file of an
 * ad campaign, by URL.
 */
package ad.data.model;

public class Creative {
	private final String url;

	public Creative(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

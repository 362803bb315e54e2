/*
 * Stand-in for the Presage SDK's CreativeList (an ad SDK, not part of this project): the files of
 * an ad campaign.
 */
package ad.data.model;

import java.util.ArrayList;

public class CreativeList extends ArrayList<Creative> {
	public int count() {
		return size();
	}
}

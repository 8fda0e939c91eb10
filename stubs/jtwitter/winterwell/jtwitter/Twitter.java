/*
 * Stand-in for JTwitter (winterwell.jtwitter), a Twitter client whose service cannot be had here.
 * It keeps each account's statuses in memory, keyed by the client's access token, so a later
 * Twitter object for the same account sees them.
 */
package winterwell.jtwitter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Twitter {
	private static final Map<String, List<Status>> TIMELINES = new HashMap<String, List<Status>>();
	private static BigInteger sLastId = BigInteger.ZERO;

	private final OAuthSignpostClient mClient;

	/**
	 * The name is ignored, unlike JTwitter, which keeps it. Statuses are keyed only by the
	 * client's access token, and nothing goes over the network.
	 */
	public Twitter(String name, OAuthSignpostClient client) {
		mClient = client;
	}

	/** The account's latest status; one with empty text and a null id when it has none. */
	public Status getStatus() {
		synchronized (TIMELINES) {
			List<Status> timeline = TIMELINES.get(mClient.getAccessToken());
			if (timeline == null || timeline.isEmpty()) {
				return new Status("", null);
			}
			return timeline.get(timeline.size() - 1);
		}
	}

	/** Posts a status for the account and returns it with its new id. */
	public Status updateStatus(String text) {
		if (text == null) {
			throw new IllegalArgumentException("status text is null");
		}
		synchronized (TIMELINES) {
			sLastId = sLastId.add(BigInteger.ONE);
			Status status = new Status(text, sLastId);
			List<Status> timeline = TIMELINES.get(mClient.getAccessToken());
			if (timeline == null) {
				timeline = new ArrayList<Status>();
				TIMELINES.put(mClient.getAccessToken(), timeline);
			}
			timeline.add(status);
			return status;
		}
	}

	public static class Status {
		public final String text;
		private final BigInteger mId;

		Status(String text, BigInteger id) {
			this.text = text;
			mId = id;
		}

		public BigInteger getId() {
			return mId;
		}
	}
}

/*
 * Stand-in for the Fenneria server, which cannot be had here: what the server holds and does.
 * Users (seeded from fenneria-server.json, new ones from register), tokens, Facebook and Twitter
 * links, the Twitter tokens it issues and the scans it is sent all live in memory; qrops and
 * stories come from the data file. Each api_* endpoint is one method taking the posted fields.
 */
package com.fenneria.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

class ServerState {
	static final String BASE_URL = "http://localhost:8765";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String DATA_FILE = "/fenneria-server.json";

	/** A user; the data file's users have these fields in snake case (facebook_id, twitter_id optional). */
	static class User {
		String email, password, firstName, lastName, gender, birthday, facebookId, twitterId;
		byte[] photo = new byte[0];
	}

	/** A Twitter request token waiting for its verifier. */
	private static class RequestToken {
		String secret, callbackUrl, verifier;
	}

	private final SecureRandom mRandom = new SecureRandom();
	private final List<User> mUsers = new ArrayList<User>();
	private final Map<String, User> mTokens = new HashMap<String, User>();
	private final Map<String, RequestToken> mRequestTokens = new HashMap<String, RequestToken>();
	/** Twitter access token -> its secret; every one of them is for the one Twitter account. */
	private final Map<String, String> mAccessTokens = new HashMap<String, String>();
	private final Map<String, JsonObject> mQropsByCode = new LinkedHashMap<String, JsonObject>();
	private final Map<String, List<Long>> mScans = new HashMap<String, List<Long>>();
	private final JsonArray mStories;
	private final String mTwitterId, mTwitterScreenName;

	ServerState() {
		InputStream in = Objects.requireNonNull(ServerState.class.getResourceAsStream(DATA_FILE),
				DATA_FILE + " is not on the class path");
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject twitter = data.getAsJsonObject("twitter_account");
		mTwitterId = twitter.get("id").getAsString();
		mTwitterScreenName = twitter.get("screen_name").getAsString();
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		mUsers.addAll(Arrays.asList(gson.fromJson(data.get("users"), User[].class)));
		mStories = data.getAsJsonArray("stories");
		long now = System.currentTimeMillis();
		for (JsonElement e : data.getAsJsonArray("qrops")) {
			JsonObject q = e.getAsJsonObject();
			List<Long> scans = new ArrayList<Long>();
			JsonArray daysAgo = q.has("scans_days_ago") ? q.getAsJsonArray("scans_days_ago") : new JsonArray();
			for (JsonElement d : daysAgo) {
				scans.add(now - d.getAsLong() * DAY - 60 * 1000);
			}
			mScans.put(str(q, "id"), scans);
			mQropsByCode.put(str(q, "code"), q);
		}
	}

	synchronized JsonObject login(Map<String, String> f) {
		User user = userByEmail(f.get("email"));
		if (user == null) {
			return status("new");
		}
		return user.password.equals(f.get("password")) ? signedIn(user) : error("Wrong password");
	}

	synchronized JsonObject register(Map<String, String> f) {
		for (String field : new String[] { "first_name", "last_name", "email", "password" }) {
			if (f.get(field).trim().isEmpty()) {
				return error("Missing " + field);
			}
		}
		if (userByEmail(f.get("email")) != null) {
			return error("E-mail already in use");
		}
		User user = new User();
		user.firstName = f.get("first_name").trim();
		user.lastName = f.get("last_name").trim();
		user.email = f.get("email").trim();
		user.password = f.get("password");
		user.gender = f.get("gender");
		user.birthday = f.get("birthday");
		try {
			user.photo = Base64.getMimeDecoder().decode(f.get("photo"));
		} catch (IllegalArgumentException e) {
			return error("Bad photo");
		}
		JsonObject refused = linkTo(user, f);
		if (refused != null) {
			return refused;
		}
		mUsers.add(user);
		return signedIn(user);
	}

	synchronized JsonObject facebookConnect(Map<String, String> f) {
		String facebookId = facebookIdOf(f.get("access_token"));
		if (facebookId == null) {
			return error("Missing access_token");
		}
		User user = find(u -> facebookId.equals(u.facebookId));
		return user == null ? status("new") : signedIn(user);
	}

	synchronized JsonObject twitterConnect(Map<String, String> f) {
		String twitterId = twitterIdOf(f.get("twitter_token"), f.get("twitter_token_secret"));
		if (twitterId == null) {
			return error("Unknown Twitter token");
		}
		User user = find(u -> twitterId.equals(u.twitterId));
		return user == null ? status("new") : signedIn(user);
	}

	/** api_link_facebook (credential access_token) and api_link_twitter (twitter_token). */
	synchronized JsonObject link(Map<String, String> f, String credential) {
		User user = mTokens.get(f.get("token"));
		if (user == null) {
			return error("Unknown token");
		}
		if (f.get(credential).isEmpty()) {
			return error("Missing " + credential);
		}
		JsonObject refused = linkTo(user, f);
		return refused != null ? refused : answer(user, f.get("token"));
	}

	/** Links the Facebook user and the Twitter account given (if any) to the user, or refuses. */
	private JsonObject linkTo(User user, Map<String, String> f) {
		String facebookId = facebookIdOf(f.get("access_token"));
		String twitterId = twitterIdOf(f.get("twitter_token"), f.get("twitter_token_secret"));
		if (!f.get("twitter_token").isEmpty() && twitterId == null) {
			return error("Unknown Twitter token");
		}
		for (User u : mUsers) {
			if (u != user && facebookId != null && facebookId.equals(u.facebookId)) {
				return error("That Facebook account is linked to another user");
			}
			if (u != user && twitterId != null && twitterId.equals(u.twitterId)) {
				return error("That Twitter account is linked to another user");
			}
		}
		user.facebookId = facebookId != null ? facebookId : user.facebookId;
		user.twitterId = twitterId != null ? twitterId : user.twitterId;
		return null;
	}

	synchronized void unlink(boolean facebook) {
		for (User u : mUsers) {
			if (facebook) {
				u.facebookId = null;
			} else {
				u.twitterId = null;
			}
		}
	}

	synchronized JsonObject verify(Map<String, String> f) {
		return status(mTokens.containsKey(f.get("token")) ? "good" : "bad");
	}

	synchronized User userOfToken(String token) {
		return mTokens.get(token);
	}

	/** Step 1 (callback_url) issues a request token; step 2 (oauth_verifier) trades it for an access token. */
	synchronized JsonObject twitterOauth(Map<String, String> f) {
		if (!f.get("callback_url").isEmpty()) {
			String token = newToken();
			RequestToken request = new RequestToken();
			request.secret = newToken();
			request.callbackUrl = f.get("callback_url");
			mRequestTokens.put(token, request);
			return obj("oauth", obj("oauth_token", token, "oauth_token_secret", request.secret,
					"url", BASE_URL + "/twitter/authorize?oauth_token=" + token).toString());
		}
		RequestToken request = mRequestTokens.get(f.get("oauth_token"));
		if (request == null || !request.secret.equals(f.get("oauth_token_secret"))
				|| request.verifier == null || !request.verifier.equals(f.get("oauth_verifier"))) {
			return status("oauth_failed");
		}
		mRequestTokens.remove(f.get("oauth_token"));
		String accessToken = mTwitterId + "-" + newToken();
		String accessSecret = newToken();
		mAccessTokens.put(accessToken, accessSecret);
		return obj("status", "oauth_success", "oauth", obj("twitter_token", accessToken, "twitter_token_secret",
				accessSecret, "twitter_user_id", mTwitterId, "twitter_screen_name", mTwitterScreenName).toString());
	}

	/** The sign-in page's work: a verifier for that request token, and where to go with it. */
	synchronized String authorize(String requestToken) {
		RequestToken request = mRequestTokens.get(requestToken);
		if (request == null) {
			return null;
		}
		request.verifier = newToken();
		return request.callbackUrl + (request.callbackUrl.contains("?") ? "&" : "?")
				+ "oauth_token=" + requestToken + "&oauth_verifier=" + request.verifier;
	}

	String twitterScreenName() {
		return mTwitterScreenName;
	}

	synchronized JsonObject news(Map<String, String> f) {
		return obj("stories", mTokens.containsKey(f.get("token")) ? mStories.deepCopy() : new JsonArray());
	}

	/** The latest stories' titles as an XML feed, for clients that read XML. */
	String storiesXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><stories>");
		for (JsonElement story : mStories) {
			xml.append("<story title=\"").append(FenneriaServer.esc(str(story.getAsJsonObject(), "title"))).append("\"/>");
		}
		return xml.append("</stories>").toString();
	}

	synchronized JsonObject view(Map<String, String> f) {
		String content = f.get("content");
		if (!sha1(content).equalsIgnoreCase(f.get("signature"))) {
			return error("Bad signature");
		}
		JsonObject qrop = mQropsByCode.get(content);
		if (qrop != null) {
			return qropJson(qrop);
		}
		boolean web = content.startsWith("http://") || content.startsWith("https://");
		JsonObject other = obj("id", "0", "type", web ? "link" : "other", "title", content, "slug", "", "description", "");
		if (web) {
			other.addProperty("url", content);
		}
		return other;
	}

	synchronized JsonObject scan(Map<String, String> f) {
		JsonObject answer = view(f);
		JsonObject qrop = mQropsByCode.get(f.get("content"));
		if (qrop != null && !"error".equals(str(answer, "status"))) {
			mScans.get(str(qrop, "id")).add(System.currentTimeMillis());
		}
		return answer;
	}

	/** The qrops scanned in the period, most scans first; an error object for a bad period. */
	synchronized JsonElement popular(Map<String, String> f) {
		int days = switch (f.get("period")) {
			case "day" -> 1;
			case "week" -> 7;
			case "month" -> 30;
			default -> 0;
		};
		if (days == 0) {
			return error("Unknown period: " + f.get("period"));
		}
		int page = positive(f.get("page"), 1);
		int limit = positive(f.get("limit"), 10);
		long since = System.currentTimeMillis() - days * DAY;
		Map<JsonObject, Long> counts = new HashMap<JsonObject, Long>();
		List<JsonObject> scanned = new ArrayList<JsonObject>();
		for (JsonObject qrop : mQropsByCode.values()) {
			long count = mScans.get(str(qrop, "id")).stream().filter(time -> time >= since).count();
			if (count > 0) {
				counts.put(qrop, count);
				scanned.add(qrop);
			}
		}
		// a stable sort: equal counts keep the data file's order
		scanned.sort((a, b) -> Long.compare(counts.get(b), counts.get(a)));
		JsonArray answer = new JsonArray();
		for (int i = (page - 1) * limit; i < Math.min(scanned.size(), page * limit); i++) {
			answer.add(obj("qrop", qropJson(scanned.get(i)), "qrcode", obj("url", str(scanned.get(i), "code"))));
		}
		return answer;
	}

	/** The qrop as the app sees it: every field but the code and the seeded scans. */
	private static JsonObject qropJson(JsonObject qrop) {
		JsonObject copy = qrop.deepCopy();
		copy.remove("code");
		copy.remove("scans_days_ago");
		return copy;
	}

	private JsonObject signedIn(User user) {
		String token = newToken();
		mTokens.put(token, user);
		return answer(user, token);
	}

	private static JsonObject answer(User user, String token) {
		return obj("status", "ok", "token", token, "account_links",
				obj("facebook", user.facebookId != null, "twitter", user.twitterId != null));
	}

	private User find(Predicate<User> test) {
		return mUsers.stream().filter(test).findFirst().orElse(null);
	}

	private User userByEmail(String email) {
		return find(u -> u.email.equalsIgnoreCase(email.trim()));
	}

	/** The Facebook stand-in's tokens are "<facebookUserId>|<random hex>". */
	private static String facebookIdOf(String accessToken) {
		String id = accessToken.split("\\|", 2)[0].trim();
		return id.isEmpty() ? null : id;
	}

	/** The Twitter account of an access token pair that this server issued, else null. */
	private String twitterIdOf(String token, String secret) {
		String issuedSecret = mAccessTokens.get(token);
		return issuedSecret != null && issuedSecret.equals(secret) ? mTwitterId : null;
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	static String sha1(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int positive(String number, int fallback) {
		try {
			return Math.max(1, Integer.parseInt(number.trim()));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject status(String status) {
		return obj("status", status);
	}

	static JsonObject error(String message) {
		return obj("status", "error", "error", obj("message", message));
	}

	/** A JSON object of key, value, key, value...; a value is a JsonElement, Boolean or String. */
	static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}
}

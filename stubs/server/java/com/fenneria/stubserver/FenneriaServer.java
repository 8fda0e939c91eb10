/*
 * Stand-in for the Fenneria server, which cannot be had here: a small HTTP server on
 * localhost:8765 that answers every R.string.api_* URL (form-encoded POSTs, JSON answers), the
 * profile page behind api_me, the stand-in's Twitter sign-in page, placeholder images and the
 * stories as a small XML feed (/stories.xml). It is
 * also the HTTP proxy that tests set (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8765): Facebook
 * profile pictures get a placeholder, any other outside host a 404. The work is in ServerState.
 */
package com.fenneria.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FenneriaServer {
	public static final int PORT = 8765;
	private static final Pattern IMAGE_PATH = Pattern.compile("/img/([A-Za-z0-9._-]+)\\.png");
	private static final Pattern FACEBOOK_PICTURE_PATH = Pattern.compile("/([A-Za-z0-9._-]+)/picture/?");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static FenneriaServer sInstance;

	private final ServerState mState = new ServerState();
	private final Map<String, Function<Map<String, String>, JsonElement>> mApi = new HashMap<>();

	/**
	 * Starts the server once per JVM. When port 8765 is already bound by an earlier start (from
	 * this JVM's other class loader), that server serves and the instance returned is not serving.
	 */
	public static synchronized FenneriaServer startOnce() {
		if (sInstance == null) {
			sInstance = new FenneriaServer();
			sInstance.start();
		}
		return sInstance;
	}

	private FenneriaServer() {
		mApi.put("/api/login", mState::login);
		mApi.put("/api/register", mState::register);
		mApi.put("/api/fb/connect", mState::facebookConnect);
		mApi.put("/api/twitter/oauth", mState::twitterOauth);
		mApi.put("/api/twitter/connect", mState::twitterConnect);
		mApi.put("/api/link/facebook", f -> mState.link(f, "access_token"));
		mApi.put("/api/link/twitter", f -> mState.link(f, "twitter_token"));
		mApi.put("/api/verify", mState::verify);
		mApi.put("/api/news/latest", mState::news);
		mApi.put("/api/view", mState::view);
		mApi.put("/api/scan", mState::scan);
		mApi.put("/api/popular", mState::popular);
	}

	/** Forgets the user that the Facebook (or Twitter) account is linked to, so it signs in as new. */
	public void forgetLink(boolean facebook) {
		mState.unlink(facebook);
	}

	private void start() {
		System.setProperty("java.awt.headless", "true");
		final HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
		} catch (BindException e) {
			System.out.println("[server] port " + PORT + " is already bound; that server serves");
			return;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "fenneria-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts it; a daemon one
		// does not keep a test JVM alive.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.out.println("[server] Fenneria server stand-in on http://localhost:" + PORT);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code;
		try {
			code = route(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = send(ex, 500, "text/plain", bytes("server error: " + e));
		}
		System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		ex.close();
	}

	private int route(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		String host = uri.getHost();
		if (host != null && !host.equals("localhost") && !host.equals("127.0.0.1")) {
			// a proxied request for an outside host
			Matcher m = FACEBOOK_PICTURE_PATH.matcher(path);
			if (host.equals("graph.facebook.com") && m.matches()) {
				return send(ex, 200, "image/png", placeholderPng("facebook-" + m.group(1)));
			}
			return page(ex, 404, "Not found", "This stand-in serves no " + host + ".");
		}
		Map<String, String> fields = fields(ex);
		Function<Map<String, String>, JsonElement> api = mApi.get(path);
		if (api != null) {
			return send(ex, 200, "application/json", bytes(GSON.toJson(api.apply(fields))));
		}
		Matcher image = IMAGE_PATH.matcher(path);
		if (image.matches()) {
			return send(ex, 200, "image/png", placeholderPng(image.group(1)));
		}
		switch (path) {
		case "/me":
			return profilePage(ex, mState.userOfToken(fields.get("token")));
		case "/twitter/authorize":
			String callback = mState.authorize(fields.get("oauth_token"));
			if (callback == null) {
				return page(ex, 404, "Twitter", "Unknown request token.");
			}
			ex.getResponseHeaders().set("Location", callback);
			return page(ex, 302, "Twitter", "Signed in as @" + esc(mState.twitterScreenName())
					+ ". <a href=\"" + esc(callback) + "\">Back to Fenneria</a>");
		case "/stories.xml":
			return send(ex, 200, "text/xml; charset=utf-8", bytes(mState.storiesXml()));
		default:
			return page(ex, 404, "Not found", "Nothing at " + esc(path) + ".");
		}
	}

	private static int profilePage(HttpExchange ex, ServerState.User user) throws IOException {
		if (user == null) {
			return page(ex, 404, "Not found", "Unknown token.");
		}
		String photo = user.photo.length == 0 ? ""
				: "<img width=\"80\" src=\"data:image/jpeg;base64," + Base64.getEncoder().encodeToString(user.photo) + "\"/>";
		return page(ex, 200, "Me", photo + "<h2>" + esc(user.firstName + " " + user.lastName) + "</h2><p>" + esc(user.email)
				+ "</p><p>Facebook: " + (user.facebookId != null ? "linked" : "not linked") + " &middot; <a href=\""
				+ ServerState.BASE_URL + "/fbconnect\">Connect Facebook</a></p><p>Twitter: "
				+ (user.twitterId != null ? "linked" : "not linked") + " &middot; <a href=\"" + ServerState.BASE_URL
				+ "/twitter-connect\">Connect Twitter</a></p>");
	}

	/** The query's fields and, for a form post, the body's; a missing field reads as "". */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String value = super.get(key);
				return value == null ? "" : value;
			}
		};
		parseForm(Objects.toString(ex.getRequestURI().getRawQuery(), ""), StandardCharsets.UTF_8, fields);
		// Apache's UrlEncodedFormEntity says charset=ISO-8859-1 by default; UTF-8 otherwise
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		Charset charset = type.contains("charset=iso-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
		try (InputStream in = ex.getRequestBody()) {
			parseForm(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), charset, fields);
		}
		return fields;
	}

	private static void parseForm(String form, Charset charset, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
			} catch (IllegalArgumentException e) {
				into.put(key, value);
			}
		}
	}

	/**
	 * A solid colour from the name's hash: 300x200 for a coupon, wider than twice the 130 px that
	 * the wallet's cover flow overlaps neighbours by; 120x90 for the rest.
	 */
	private static byte[] placeholderPng(String name) throws IOException {
		boolean coupon = name.startsWith("coupon-");
		BufferedImage image = new BufferedImage(coupon ? 300 : 120, coupon ? 200 : 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff).brighter());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static int page(HttpExchange ex, int code, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>";
		return send(ex, code, "text/html; charset=utf-8", bytes(html));
	}

	private static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return code;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

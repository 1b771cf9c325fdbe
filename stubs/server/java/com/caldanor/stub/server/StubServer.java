/*
 * Stand-in for the app's back end. It replaces three servers the app talks to:
 * - the web service at {server}/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx
 *   (answered by ImpService),
 * - the device-management server at https://mob.server.example/api?module=mdm&method=...,
 * - the telemetry server at https://telemetry.example/analytics/mobile/{UserBehavior, Exception, feedback/add}.
 * It keeps its state in memory, seeded from stubs/server/data.json, and serves the files the app
 * downloads (paths under /cwbase/files/, made at seeding from their extension: tiny PNGs, HTML pages,
 * stand-in .apk archives).
 *
 * Start: tests call StubServer.start() (http on 80, https on 443, daemon threads, working directory
 * = project root); alone: java -cp <classes>:<gson> com.caldanor.stub.server.StubServer [httpPort].
 * The https side uses stubs/server/server.p12 (CN mob.server.example, SAN mob.server.example and
 * telemetry.example, password changeit);
 * stubs/server/hosts maps the fixed host names to 127.0.0.1.
 *
 * Device management replies (both methods), read by bean.GetDeviceCheckResult:
 *   {"error": "", "state": 0, "required_fields": ["device_name", "phone_number"], "message": ""}
 * error is empty unless the request was refused (then it says why); state is 0 unregistered,
 * 1 normal, 2 disabled, 3 waiting, 4 rejected, 5 blacklisted; message is the reason an admin gave.
 * Without a valid session cookie the reply is 500 {"ErrorType":"InvalidContextException",...}.
 *
 * GET /telemetry answers the telemetry posts kept so far: [{"kind": "UserBehavior", "body": {...}}, ...].
 */
package com.caldanor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	/** The stand-in's folder, relative to the working directory (the project root). */
	static final String HOME = "stubs/server/";
	private static final String ASHX = "restfulserviceforimp.ashx";
	private static StubServer running;

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final ImpService imp = new ImpService(this);

	/** The whole data file as read: licenseOrg, versionPolicy, passwordPolicy, mdm, ... */
	public JsonObject settings;
	/** Instances by Code; wire keys Code, Name, IsDefault plus tenantId, resetMode, enableMDM, homePageUri, ... */
	public final Map<String, JsonObject> instances = new LinkedHashMap<>();
	public final List<JsonObject> authTypes = new ArrayList<>();
	/** Users by code, ignoring case. */
	public final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public final Map<String, JsonObject> groups = new LinkedHashMap<>();
	/** The catalogue by ID, in the wire form plus recommend, description, pictures, functions. */
	public final Map<String, JsonObject> apps = new LinkedHashMap<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<PushMessage> pushMessages = new ArrayList<>();
	public final Map<String, Device> devices = new LinkedHashMap<>();
	public final Map<String, Session> sessions = new LinkedHashMap<>();
	/** Bound push channels: user code -> {ClientType, ChannelID, PushUserID}. */
	public final Map<String, String[]> channels = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** Captchas sent and not yet verified: user code -> captcha (the text an SMS or e-mail would carry). */
	public final Map<String, String> captchas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** Last reported position: user code -> {Lon, Lat}. */
	public final Map<String, String[]> locations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** Telemetry posts: {"kind": "UserBehavior" | "Exception" | "feedback/add", "body": the posted JSON}. */
	public final List<JsonObject> telemetry = new ArrayList<>();
	/** Password-reset tokens issued by VerifyCaptcha: user code -> token. */
	final Map<String, String> resetTokens = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** Downloadable files by path (starting with /cwbase/files/). */
	final Map<String, byte[]> files = new HashMap<>();
	int nextId;

	public static class User {
		public String code, name, password, org = "", domain = "", email = "", tel = "", certSerial = "";
		public boolean passwordExpired, hasPic;
		public List<String> instances = new ArrayList<>(), apps = new ArrayList<>();
		/** Base64 of the head picture, or null. */
		public String head;
	}

	public static class Message {
		public String id, topic = "", content = "", sendTime, sender;
		public List<String> receivers = new ArrayList<>();
		/** Receiver code -> "0" unread or another state; a receiver that deleted it has no entry. */
		public Map<String, String> state = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public boolean inSentBox = true;
	}

	public static class PushMessage {
		public String id, receiver, appId = "", title = "", content = "", uri = "", messageType = "1", createTime, ico = "";
		/** True once BindAndroidPushChannel has handed it out. */
		public boolean delivered;
	}

	public static class Device {
		public String udid, userCode, message = "";
		public int state;
		/** The fields of the last registration. */
		public Map<String, String> info = new LinkedHashMap<>();
	}

	public static class Session {
		public String id, userCode, instance, station, state;
		/** Logged in while signed in elsewhere; usable for RecoverLogin and LogOut only. */
		public boolean pending;
	}

	/** Starts the stand-in once (http 80, https 443) and returns it. */
	public static synchronized StubServer start() {
		if (running == null) {
			StubServer server = new StubServer();
			server.reset();
			server.listen(80, true);
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		StubServer server = new StubServer();
		server.reset();
		server.listen(port, false);
		System.out.println("Stub server: http://127.0.0.1:" + port + "/ (https on 443 as mob.server.example)");
		new CountDownLatch(1).await();
	}

	/** Reseeds the whole state from stubs/server/data.json. */
	public synchronized void reset() {
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(Paths.get(HOME, "data.json"), UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + HOME + "data.json", e);
		}
		settings = data;
		instances.clear();
		authTypes.clear();
		users.clear();
		groups.clear();
		apps.clear();
		messages.clear();
		pushMessages.clear();
		devices.clear();
		sessions.clear();
		channels.clear();
		captchas.clear();
		locations.clear();
		telemetry.clear();
		resetTokens.clear();
		files.clear();
		nextId = 1000;
		for (JsonElement e : data.getAsJsonArray("instances")) {
			instances.put(e.getAsJsonObject().get("Code").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("authTypes")) {
			authTypes.add(e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("groups")) {
			groups.put(e.getAsJsonObject().get("Code").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("apps")) {
			apps.put(e.getAsJsonObject().get("ID").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			User user = gson.fromJson(e, User.class);
			// Must-have apps are in every user's list.
			for (JsonObject app : apps.values()) {
				if (app.get("IsMustHave").getAsBoolean() && !user.apps.contains(app.get("ID").getAsString())) {
					user.apps.add(0, app.get("ID").getAsString());
				}
			}
			if (user.hasPic) {
				user.head = Base64.getEncoder().encodeToString(image(user.code, "jpg"));
			}
			users.put(user.code, user);
		}
		for (JsonElement e : data.getAsJsonArray("messages")) {
			Message message = gson.fromJson(e, Message.class);
			Map<String, String> state = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			state.putAll(message.state);
			message.state = state;
			messages.add(message);
		}
		for (JsonElement e : data.getAsJsonArray("pushMessages")) {
			pushMessages.add(gson.fromJson(e, PushMessage.class));
		}
		for (JsonElement e : data.getAsJsonArray("devices")) {
			Device device = gson.fromJson(e, Device.class);
			devices.put(device.udid, device);
		}
		makeFiles();
	}

	// ---- What tests use besides the fields ----

	/** The messages in a user's inbox (not deleted by that user). */
	public synchronized List<Message> inbox(String userCode) {
		List<Message> inbox = new ArrayList<>();
		for (Message message : messages) {
			if (message.state.containsKey(userCode)) {
				inbox.add(message);
			}
		}
		return inbox;
	}

	/** Queues a push message for a user; BindAndroidPushChannel hands it out once. */
	public synchronized PushMessage queuePush(String userCode, String title, String content, String uri) {
		PushMessage push = new PushMessage();
		push.id = "P" + (++nextId);
		push.receiver = userCode;
		push.title = title;
		push.content = content;
		push.uri = uri;
		push.createTime = now();
		pushMessages.add(push);
		return push;
	}

	/** A device's state, 0 (unregistered) when it is unknown. */
	public synchronized int deviceState(String udid) {
		Device device = devices.get(udid);
		return device == null ? 0 : device.state;
	}

	/** Sets a device's state as an administrator would, with the reason the app shows. */
	public synchronized void setDeviceState(String udid, int state, String message) {
		Device device = devices.get(udid);
		if (device == null) {
			device = new Device();
			device.udid = udid;
			devices.put(udid, device);
		}
		device.state = state;
		device.message = message == null ? "" : message;
	}

	/** Sets the client version policy: below minVersion the update is forced, below latestVersion optional. */
	public synchronized void setVersionPolicy(String latestVersion, String minVersion) {
		JsonObject policy = settings.getAsJsonObject("versionPolicy");
		policy.addProperty("LatestVersion", latestVersion);
		policy.addProperty("MinVersion", minVersion);
	}

	// ---- HTTP ----

	private void listen(int httpPort, boolean httpsRequired) {
		Throwable[] failure = new Throwable[1];
		// Threads made by the servers inherit the daemon flag of the thread that starts them.
		Thread starter = new Thread(() -> {
			try {
				InetAddress loopback = InetAddress.getLoopbackAddress();
				serve(HttpServer.create(new InetSocketAddress(loopback, httpPort), 0));
				try {
					HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
					serve(https);
				} catch (IOException e) {
					if (httpsRequired) {
						throw e;
					}
					System.err.println("Stub server: no https on 443 (" + e + ")");
				}
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub server could not start", failure[0]);
		}
	}

	private void serve(HttpServer server) {
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(HOME + "server.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		boolean ashx = path.toLowerCase(Locale.ROOT).endsWith(ASHX);
		Reply reply;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = route(exchange.getRequestMethod(), path, form(uri.getRawQuery()), body, exchange.getRequestHeaders());
			}
		} catch (Fault fault) {
			reply = fault.reply();
		} catch (RuntimeException e) {
			reply = new Fault(500, "Exception", e.toString(), "3").reply();
		}
		if (ashx) {
			exchange.getResponseHeaders().set("IMPVersion", settings.get("impVersion").getAsString());
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		boolean empty = reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
		if (!empty) {
			exchange.getResponseBody().write(reply.body);
		}
		exchange.close();
	}

	private Reply route(String method, String path, Map<String, String> query, byte[] body, Headers headers) {
		if (path.toLowerCase(Locale.ROOT).endsWith(ASHX) && "POST".equals(method)) {
			Map<String, String> form = form(new String(body, UTF_8));
			return imp.call(query.get("resource"), query.get("method"), form, gspState(headers));
		}
		if (path.equals("/api") && "POST".equals(method)) {
			return mdm(query.get("module"), query.get("method"), form(new String(body, UTF_8)), gspState(headers));
		}
		if (path.startsWith("/analytics/mobile/") && "POST".equals(method)) {
			return telemetry(path.substring("/analytics/mobile/".length()), body);
		}
		if (path.equals("/telemetry")) {
			return Reply.json(gson.toJsonTree(telemetry));
		}
		int at = path.indexOf("/cwbase/files/");
		if (at >= 0 && files.containsKey(path.substring(at))) {
			String file = path.substring(at);
			return new Reply(200, contentType(file), files.get(file));
		}
		throw new Fault(404, "NotFound", "No such resource: " + path, "3");
	}

	/** Decodes a form or query string (UTF-8). */
	static Map<String, String> form(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
		}
		return form;
	}

	/** The GSPState the cookie carries (GSPStateCount parts GSPState0.., Base64), or null. */
	private static String gspState(Headers headers) {
		Map<String, String> cookies = new HashMap<>();
		for (String header : headers.getOrDefault("Cookie", new ArrayList<>())) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
		}
		if (!cookies.containsKey("GSPStateCount")) {
			return null;
		}
		try {
			StringBuilder encoded = new StringBuilder();
			int count = Integer.parseInt(cookies.get("GSPStateCount"));
			for (int i = 0; i < count; i++) {
				encoded.append(cookies.getOrDefault("GSPState" + i, ""));
			}
			return new String(Base64.getMimeDecoder().decode(encoded.toString()), UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The session a GSPState names; pending ones only when allowed. Otherwise InvalidContextException. */
	Session session(String gspState, boolean allowPending) {
		Session session = null;
		if (gspState != null) {
			for (String pair : gspState.split("&")) {
				if (pair.startsWith("SessionID:")) {
					session = sessions.get(pair.substring("SessionID:".length()));
				}
			}
		}
		if (session == null || !session.state.equals(gspState) || (session.pending && !allowPending)) {
			throw new Fault(500, "InvalidContextException", "会话已失效，请重新登录", "3");
		}
		return session;
	}

	// ---- Device management ----

	private Reply mdm(String module, String method, Map<String, String> form, String gspState) {
		if (!"mdm".equals(module) || !("check_state".equals(method) || "device_register".equals(method))) {
			throw new Fault(404, "NotFound", "No such method: " + module + "/" + method, "3");
		}
		Session session = session(gspState, false);
		String udid = form.getOrDefault("udid", "");
		if (udid.isEmpty()) {
			return mdmReply("udid is required", 0, "");
		}
		if (!session.userCode.equalsIgnoreCase(form.getOrDefault("user_code", ""))) {
			return mdmReply("user_code does not match the signed-in user", 0, "");
		}
		Device device = devices.get(udid);
		if ("device_register".equals(method)) {
			for (JsonElement field : settings.getAsJsonObject("mdm").getAsJsonArray("requiredFields")) {
				if (form.getOrDefault(field.getAsString(), "").trim().isEmpty()) {
					return mdmReply(field.getAsString() + " is required", device == null ? 0 : device.state, "");
				}
			}
			// A new, unregistered or rejected device is (re)submitted; other states stay as they are.
			if (device == null || device.state == 0 || device.state == 4) {
				device = new Device();
				device.udid = udid;
				device.state = settings.getAsJsonObject("mdm").get("autoApprove").getAsBoolean() ? 1 : 3;
				devices.put(udid, device);
			}
			device.userCode = session.userCode;
			device.info.putAll(form);
		}
		return device == null ? mdmReply("", 0, "") : mdmReply("", device.state, device.message);
	}

	private Reply mdmReply(String error, int state, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", error);
		reply.addProperty("state", state);
		reply.add("required_fields", settings.getAsJsonObject("mdm").get("requiredFields").deepCopy());
		reply.addProperty("message", message);
		return Reply.json(reply);
	}

	// ---- Telemetry ----

	private Reply telemetry(String kind, byte[] body) {
		if (!kind.equals("UserBehavior") && !kind.equals("Exception") && !kind.equals("feedback/add")) {
			throw new Fault(404, "NotFound", "No such telemetry: " + kind, "3");
		}
		JsonElement posted;
		try {
			posted = JsonParser.parseString(new String(body, UTF_8));
		} catch (JsonParseException e) {
			posted = null;
		}
		if (posted == null || !posted.isJsonObject()) {
			throw new Fault(400, "BadRequest", "A JSON object is expected", "3");
		}
		JsonObject post = new JsonObject();
		post.addProperty("kind", kind);
		post.add("body", posted);
		telemetry.add(post);
		return Reply.text("true");
	}

	// ---- Files ----

	private void makeFiles() {
		for (JsonObject instance : instances.values()) {
			addFile(str(instance, "homePageUri"), instance.get("Name").getAsString());
		}
		JsonObject policy = settings.getAsJsonObject("versionPolicy");
		addFile(str(policy, "UpdateUrl"), "GSPAppCenter");
		addFile(str(policy, "SplashUrl"), "splash");
		for (JsonObject app : apps.values()) {
			String name = app.get("Name").getAsString();
			addFile(str(app, "Ico"), name);
			addFile(str(app, "Uri"), name);
			if (app.has("pictures")) {
				for (JsonElement picture : app.getAsJsonArray("pictures")) {
					addFile(picture.getAsString(), name);
				}
			}
			if (app.has("functions")) {
				for (JsonElement e : app.getAsJsonArray("functions")) {
					JsonObject function = e.getAsJsonObject();
					addFile(str(function, "Ico"), function.get("Name").getAsString());
					addFile(str(function, "Url"), function.get("Name").getAsString());
				}
			}
		}
		for (PushMessage push : pushMessages) {
			addFile(push.ico, push.title);
			addFile(push.uri, push.title);
		}
	}

	private void addFile(String path, String title) {
		if (path == null || !path.startsWith("/cwbase/files/") || files.containsKey(path)) {
			return;
		}
		byte[] content;
		if (path.endsWith(".png")) {
			content = image(path, "png");
		} else if (path.endsWith(".apk")) {
			content = apk(title);
		} else {
			String safe = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			content = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + safe + "</title></head>\n<body><h1>"
					+ safe + "</h1></body></html>\n").getBytes(UTF_8);
		}
		files.put(path, content);
	}

	/** A small square picture in a colour taken from the seed. */
	private static byte[] image(String seed, String format) {
		BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = picture.createGraphics();
		graphics.setColor(new Color(seed.hashCode() & 0xFFFFFF));
		graphics.fillRect(0, 0, 48, 48);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(picture, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A stand-in package: an archive that says what it stands for. */
	private static byte[] apk(String title) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/about.txt"));
			zip.write(("Stand-in package of " + title + "\n").getBytes(UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
	}

	// ---- Helpers ----

	static String str(JsonObject object, String key) {
		return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** An answer: status, content type and body. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(JsonElement json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
		}

		static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(UTF_8));
		}
	}

	/** A refused call: answered with {ErrorType, Message, ErrorLevel} and a status >= 300. */
	static final class Fault extends RuntimeException {
		final int status;
		final String type;
		final String level;

		Fault(int status, String type, String message, String level) {
			super(message);
			this.status = status;
			this.type = type;
			this.level = level;
		}

		/** A refusal the user can mend (wrong password, unknown receiver, ...): 500, GSPException, level 2. */
		Fault(String message) {
			this(500, "GSPException", message, "2");
		}

		Reply reply() {
			JsonObject error = new JsonObject();
			error.addProperty("ErrorType", type);
			error.addProperty("Message", getMessage());
			error.addProperty("ErrorLevel", level);
			return new Reply(status, "application/json; charset=utf-8", error.toString().getBytes(UTF_8));
		}
	}
}

/*
 * Part of the stand-in for the app's back end (stubs/server): the calls of the web service
 * RestFulServiceForIMP.ashx?resource=R&method=M, answered from StubServer's state.
 *
 * Sessions: a login issues GSPState "SessionID:..&UserName:..&UserCode:..&SysOrgName:..&AppInstanceName:..
 * &MobileSystem:..&MobileSystemVersion:.."; calls other than the no-cookie ones need it back in the
 * cookie. Passwords arrive encrypted with utils.EncryptUtil's scheme (AES/ECB/PKCS5Padding, Base64).
 * Login/SsoLogin's loginString is that scheme over {"UserID":..,"Password":..,"DomainPath":..}.
 * Certificate login: the certificate sent must verify the signature over RandomMsg, carry the
 * SerialNumber sent, have CN = a user code, and that user's certSerial must be its serial.
 */
package com.caldanor.stub.server;

import com.caldanor.stub.server.StubServer.Fault;
import com.caldanor.stub.server.StubServer.Message;
import com.caldanor.stub.server.StubServer.PushMessage;
import com.caldanor.stub.server.StubServer.Reply;
import com.caldanor.stub.server.StubServer.Session;
import com.caldanor.stub.server.StubServer.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import static com.caldanor.stub.server.StubServer.str;
import static java.nio.charset.StandardCharsets.UTF_8;

final class ImpService {
	private static final int PAGE = 10;
	private static final Reply TRUE = Reply.text("true");
	private static final String[] APP_KEYS = {"ID", "Ico", "Name", "Size", "AppType", "Version", "Note", "LastModifyTime",
			"Uri", "Group", "IsMustHave", "Identifiers"};

	private final StubServer s;
	private final SecureRandom random = new SecureRandom();

	ImpService(StubServer server) {
		s = server;
	}

	Reply call(String resource, String method, Map<String, String> f, String gspState) {
		String call = (resource + "/" + method).toLowerCase(Locale.ROOT);
		// Calls without a session
		switch (call) {
		case "serverinfo/getserverinfo":
			return serverInfo();
		case "serverinfo/checkupdate":
			return checkUpdate(json(f, "ClientContext"), f.getOrDefault("AppCode", ""));
		case "serverinfo/getserverversion":
			return serverVersion();
		case "login/login":
			return login(json(f, "context"));
		case "login/ssologin":
			return ssoLogin(f);
		case "login/resetpassword":
			return changePassword(user(p(f, "UserCode")), p(f, "OldPassword"), p(f, "NewPassword"));
		case "userinfo/getpasswordcomplexity":
			JsonObject policy = new JsonObject();
			policy.addProperty("description", str(s.settings.getAsJsonObject("passwordPolicy"), "description"));
			return Reply.json(policy);
		case "resetpassword/getmode":
			return Reply.text(str(instance(p(f, "appCode")), "resetMode"));
		case "resetpassword/sendnewcaptcha":
			return sendCaptcha(user(p(f, "UserCode")), instance(p(f, "AppCode")));
		case "resetpassword/verifycaptcha":
			return verifyCaptcha(user(p(f, "UserCode")), p(f, "Captcha"));
		case "resetpassword/resetpassword":
			return resetPassword(user(p(f, "UserCode")), p(f, "Token"), p(f, "password"));
		case "login/recoverlogin":
			recover(s.session(gspState, true));
			return TRUE;
		case "initialization/recoverloginandinitialize":
			Session recovered = s.session(gspState, true);
			recover(recovered);
			return initialize(recovered, s.users.get(recovered.userCode));
		case "login/logout":
			return logOut(s.session(gspState, true), f);
		default:
			break;
		}
		Session session = s.session(gspState, false);
		User u = s.users.get(session.userCode);
		switch (call) {
		case "login/beat":
			return TRUE;
		case "initialization/initialize":
			return initialize(session, u);
		// Apps
		case "mobileapp/getusersapp":
			return apps(u.apps);
		case "mobileapp/getrecommendapp":
			List<String> recommended = new ArrayList<>();
			for (JsonObject app : s.apps.values()) {
				if (app.has("recommend") && app.get("recommend").getAsBoolean()) {
					recommended.add(str(app, "ID"));
				}
			}
			return apps(recommended);
		case "mobileapp/getlatestapp":
			List<JsonObject> latest = new ArrayList<>(s.apps.values());
			latest.sort(Comparator.comparing((JsonObject app) -> str(app, "LastModifyTime")).reversed());
			List<String> latestIds = new ArrayList<>();
			for (JsonObject app : latest.subList(0, Math.min(PAGE, latest.size()))) {
				latestIds.add(str(app, "ID"));
			}
			return apps(latestIds);
		case "mobileapp/getappgroups":
			JsonArray groups = new JsonArray();
			for (JsonObject group : s.groups.values()) {
				JsonObject item = group.deepCopy();
				item.addProperty("Total", String.valueOf(appsWhere("Group", str(group, "Code"), true).size()));
				groups.add(item);
			}
			return Reply.json(groups);
		case "mobileapp/getenabledappbygroup":
			return apps(appsWhere("Group", p(f, "group"), true));
		case "mobileapp/searchapp":
			return apps(appsWhere("Name", p(f, "appName"), false));
		case "mobileapp/addusersapp":
			app(p(f, "AppID"));
			if (!u.apps.contains(p(f, "AppID"))) {
				u.apps.add(p(f, "AppID"));
			}
			return TRUE;
		case "mobileapp/removeusersapp":
			if (app(p(f, "AppID")).get("IsMustHave").getAsBoolean()) {
				throw new Fault("必备应用不能删除");
			}
			if (!u.apps.remove(p(f, "AppID"))) {
				throw new Fault("未添加该应用");
			}
			return TRUE;
		case "mobileapp/getappextendedinfo":
			JsonObject app = app(p(f, "AppID"));
			JsonObject info = new JsonObject();
			info.addProperty("Description", str(app, "description"));
			info.add("Pictures", app.has("pictures") ? app.get("pictures").deepCopy() : new JsonArray());
			return Reply.json(info);
		case "mobileappfunc/getappfuncs":
			JsonArray functions = new JsonArray();
			JsonObject owner = app(p(f, "AppID"));
			if (owner.has("functions")) {
				List<JsonObject> sorted = new ArrayList<>();
				owner.getAsJsonArray("functions").forEach(e -> sorted.add(e.getAsJsonObject()));
				sorted.sort(Comparator.comparingInt((JsonObject function) -> Integer.parseInt(str(function, "SortOrder"))));
				sorted.forEach(functions::add);
			}
			return Reply.json(functions);
		// User
		case "userinfo/getuserbaseinfo":
			JsonObject base = new JsonObject();
			base.addProperty("HasPic", u.head != null);
			base.addProperty("IsADUser", !u.domain.isEmpty());
			base.addProperty("UserEmail", u.email);
			base.addProperty("UserName", u.name);
			base.addProperty("UserTelNumber", u.tel);
			return Reply.json(base);
		case "userinfo/getuserhead":
			return Reply.text(u.head == null ? "" : u.head);
		case "userinfo/modifyhead":
			try {
				Base64.getMimeDecoder().decode(p(f, "Head"));
			} catch (IllegalArgumentException e) {
				throw new Fault("头像数据不正确");
			}
			u.head = p(f, "Head");
			return TRUE;
		case "userinfo/modifyemail":
			u.email = p(f, "Email");
			return TRUE;
		case "userinfo/modifyphonenumber":
			u.tel = p(f, "PhoneNumber");
			return TRUE;
		case "userinfo/modifypassword":
			return changePassword(u, p(f, "oldPsd"), p(f, "newPsd"));
		case "userinfo/searchgspuser":
			List<JsonObject> found = new ArrayList<>();
			String term = p(f, "userName").toLowerCase(Locale.ROOT);
			for (User other : s.users.values()) {
				if (other.name.toLowerCase(Locale.ROOT).contains(term) || other.code.toLowerCase(Locale.ROOT).contains(term)) {
					found.add(person(other));
				}
			}
			return list(page(found, f));
		case "userinfo/reportgps":
			s.locations.put(u.code, new String[] {p(f, "Lon"), p(f, "Lat")});
			return TRUE;
		// Messages
		case "offlinemessage/getreceivedmessages":
			List<JsonObject> received = new ArrayList<>();
			for (Message m : newestFirst(s.inbox(u.code))) {
				JsonObject item = new JsonObject();
				item.addProperty("MESSAGEID", m.id);
				item.addProperty("TOPIC", m.topic);
				item.addProperty("SENDTIME", m.sendTime);
				item.addProperty("SENDER", name(m.sender));
				item.addProperty("STATE", m.state.get(u.code));
				received.add(item);
			}
			return list(page(received, f));
		case "offlinemessage/getsendedmessages":
			List<Message> sentBox = new ArrayList<>();
			for (Message m : s.messages) {
				if (m.inSentBox && m.sender.equalsIgnoreCase(u.code)) {
					sentBox.add(m);
				}
			}
			List<JsonObject> sent = new ArrayList<>();
			for (Message m : newestFirst(sentBox)) {
				JsonObject item = new JsonObject();
				item.addProperty("MESSAGEID", m.id);
				item.addProperty("TOPIC", m.topic);
				item.addProperty("SENDTIME", m.sendTime);
				JsonArray targets = new JsonArray();
				m.receivers.forEach(r -> targets.add(name(r)));
				item.add("Targets", targets);
				sent.add(item);
			}
			return list(page(sent, f));
		case "offlinemessage/getmessage":
			Message m = message(u, p(f, "MessageID"));
			JsonObject detail = new JsonObject();
			detail.addProperty("ID", m.id);
			detail.addProperty("Topic", m.topic);
			detail.addProperty("Content", m.content);
			detail.addProperty("SendTime", m.sendTime);
			detail.add("Sender", person(s.users.get(m.sender)));
			JsonArray receivers = new JsonArray();
			m.receivers.forEach(r -> receivers.add(person(s.users.get(r))));
			detail.add("Receivers", receivers);
			return Reply.json(detail);
		case "offlinemessage/removereceivedmessage":
			if (s.inbox(u.code).contains(message(u, p(f, "MessageID")))) {
				message(u, p(f, "MessageID")).state.remove(u.code);
				return TRUE;
			}
			throw new Fault("消息不存在");
		case "offlinemessage/removesendedmessage":
			Message mine = message(u, p(f, "MessageID"));
			if (!mine.sender.equalsIgnoreCase(u.code) || !mine.inSentBox) {
				throw new Fault("消息不存在");
			}
			mine.inSentBox = false;
			return TRUE;
		case "offlinemessage/sendmessage":
			return sendMessage(u, json(f, "Message"));
		case "offlinemessage/updatereceivedmessagestate":
			Message read = message(u, p(f, "MessageID"));
			if (!read.state.containsKey(u.code)) {
				throw new Fault("消息不存在");
			}
			read.state.put(u.code, p(f, "newState"));
			return TRUE;
		case "offlinemessage/getnewmsgcount":
			int unread = 0;
			for (Message message : s.inbox(u.code)) {
				unread += "0".equals(message.state.get(u.code)) ? 1 : 0;
			}
			return Reply.text(String.valueOf(unread));
		// Push
		case "pushmessage/bindandroidpushchannel":
			s.channels.put(u.code, new String[] {f.getOrDefault("ClientType", ""), p(f, "ChannelID"), p(f, "PushUserID")});
			JsonArray pending = new JsonArray();
			for (PushMessage push : s.pushMessages) {
				if (push.receiver.equalsIgnoreCase(u.code) && !push.delivered) {
					push.delivered = true;
					JsonObject item = new JsonObject();
					item.addProperty("ID", push.id);
					item.addProperty("Uri", push.uri);
					item.addProperty("Title", push.title);
					item.addProperty("Content", push.content);
					item.addProperty("UserCode", push.receiver);
					pending.add(item);
				}
			}
			return Reply.json(pending);
		case "pushmessage/getuserpushmessage":
			List<JsonObject> userPushes = new ArrayList<>();
			for (PushMessage push : pushes(u)) {
				JsonObject item = new JsonObject();
				item.addProperty("Receiver", push.receiver);
				item.addProperty("ID", push.id);
				item.addProperty("AppID", push.appId);
				item.addProperty("Title", push.title);
				item.addProperty("Content", push.content);
				item.addProperty("Uri", push.uri);
				item.addProperty("MessageType", push.messageType);
				item.addProperty("CreateTime", push.createTime);
				userPushes.add(item);
			}
			return list(page(userPushes, f));
		case "pushmessage/getpushmessage":
			JsonArray all = new JsonArray();
			for (PushMessage push : pushes(u)) {
				JsonObject item = new JsonObject();
				item.addProperty("ID", push.id);
				item.addProperty("AppID", push.appId);
				item.addProperty("Ico", push.ico);
				item.addProperty("Uri", push.uri);
				item.addProperty("Title", push.title);
				item.addProperty("Content", push.content);
				all.add(item);
			}
			return Reply.json(all);
		case "pushmessage/deleteusermessage":
			if (!s.pushMessages.removeIf(push -> push.receiver.equalsIgnoreCase(u.code) && push.id.equals(p(f, "MsgID")))) {
				throw new Fault("通知不存在");
			}
			return TRUE;
		case "pushmessage/clearusermessage":
			s.pushMessages.removeIf(push -> push.receiver.equalsIgnoreCase(u.code));
			return TRUE;
		case "pushmessage/checkmessageunread":
			boolean held = s.pushMessages.stream().anyMatch(push -> push.receiver.equalsIgnoreCase(u.code) && push.id.equals(p(f, "PushMsgID")) && !push.delivered);
			return Reply.text(held ? "0" : "1");
		default:
			throw new Fault(404, "NotFound", "No such method: " + resource + "/" + method, "3");
		}
	}

	// ---- Server and login ----

	private Reply serverInfo() {
		JsonObject info = new JsonObject();
		info.addProperty("LicenseOrg", str(s.settings, "licenseOrg"));
		info.addProperty("ServerVersion", str(s.settings, "serverVersion"));
		JsonArray instances = new JsonArray();
		for (JsonObject instance : s.instances.values()) {
			JsonObject item = new JsonObject();
			item.add("Code", instance.get("Code"));
			item.add("Name", instance.get("Name"));
			item.add("IsDefault", instance.get("IsDefault"));
			instances.add(item);
		}
		info.add("AppInstances", instances);
		JsonArray authTypes = new JsonArray();
		s.authTypes.forEach(authTypes::add);
		info.add("ClientAuthTypes", authTypes);
		info.add("IsShowBizTime", s.settings.get("isShowBizTime"));
		return Reply.json(info);
	}

	private Reply checkUpdate(JsonObject client, String appCode) {
		JsonObject policy = s.settings.getAsJsonObject("versionPolicy");
		String version = str(client, "ClientVersion");
		String description = str(policy, "UpdateDescription");
		int opinion;
		if (!s.instances.containsKey(appCode)) {
			opinion = 3;
			description = "服务器上没有应用实例 " + appCode;
		} else if (compareVersions(version, str(policy, "MinVersion")) < 0) {
			opinion = 2;
		} else if (compareVersions(version, str(policy, "LatestVersion")) < 0) {
			opinion = 1;
		} else {
			opinion = 0;
			description = "";
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("UpdateOpinion", opinion);
		reply.addProperty("UpdateDescription", description);
		reply.addProperty("UpdateUrl", str(policy, "UpdateUrl"));
		reply.addProperty("LicenseOrg", str(s.settings, "licenseOrg"));
		reply.addProperty("ServerVersion", str(s.settings, "serverVersion"));
		reply.add("canAutoLogin", policy.get("canAutoLogin"));
		return Reply.json(reply);
	}

	/** Compares dotted versions by their numbers; a missing or empty version counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (m != n) {
				return Long.compare(m, n);
			}
		}
		return 0;
	}

	private Reply serverVersion() {
		JsonObject policy = s.settings.getAsJsonObject("versionPolicy");
		JsonObject reply = new JsonObject();
		reply.addProperty("ClientVersion", str(policy, "LatestVersion"));
		reply.addProperty("MinClientVersion", str(policy, "MinVersion"));
		reply.addProperty("SplashUrl", str(policy, "SplashUrl"));
		reply.addProperty("SplashVersion", str(policy, "SplashVersion"));
		reply.addProperty("ClientUrl", str(policy, "UpdateUrl"));
		return Reply.json(reply);
	}

	private Reply login(JsonObject c) {
		JsonObject instance = instance(str(c, "AppCode"));
		String type = authType(str(c, "TypeCode"));
		if (type.equals("Certificate")) {
			return signIn(certificateUser(c), instance, c, false);
		}
		User u = authenticate(type, str(c, "UserID"), decrypt(str(c, "Password")), str(c, "DomainPath"));
		return signIn(u, instance, c, true);
	}

	private Reply ssoLogin(Map<String, String> f) {
		JsonObject instance = instance(p(f, "appCode"));
		String type = authType(p(f, "authTypeValue"));
		JsonObject login;
		try {
			login = JsonParser.parseString(decrypt(p(f, "loginString"))).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			throw new Fault("登录参数不正确");
		}
		if (type.equals("Certificate")) {
			throw new Fault("证书认证不支持单点登录");
		}
		User u = authenticate(type, str(login, "UserID"), str(login, "Password"), str(login, "DomainPath"));
		JsonObject c = new JsonObject();
		c.addProperty("Station", "sso:" + f.getOrDefault("MobileProductID", ""));
		c.addProperty("MobileSystem", f.getOrDefault("MobileSystem", ""));
		return signIn(u, instance, c, true);
	}

	private User authenticate(String type, String userId, String password, String domain) {
		User u = s.users.get(userId);
		boolean domainOk = !type.equals("Windows") || (u != null && !u.domain.isEmpty() && u.domain.equalsIgnoreCase(domain));
		if (u == null || !domainOk || !u.password.equals(password)) {
			throw new Fault(type.equals("Windows") ? "域、用户名或密码错误" : "用户名或密码错误");
		}
		return u;
	}

	private User certificateUser(JsonObject c) {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(str(c, "CertBase64String"))));
			cert.checkValidity();
			Signature signature = Signature.getInstance(cert.getSigAlgName());
			signature.initVerify(cert);
			signature.update(str(c, "RandomMsg").getBytes(UTF_8));
			boolean signed = signature.verify(Base64.getMimeDecoder().decode(str(c, "SignedMsg")));
			String serial = cert.getSerialNumber().toString(16);
			String cn = "";
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
				if (rdn.getType().equalsIgnoreCase("CN")) {
					cn = rdn.getValue().toString();
				}
			}
			User u = s.users.get(cn);
			if (signed && serial.equalsIgnoreCase(str(c, "SerialNumber")) && u != null && serial.equalsIgnoreCase(u.certSerial)) {
				return u;
			}
		} catch (Exception e) {
			// A certificate that cannot be read or checked is refused below.
		}
		throw new Fault("证书无效或未登记");
	}

	/** Opens a session, or answers NeedModifyPassword / UserLogined. */
	private Reply signIn(User u, JsonObject instance, JsonObject c, boolean byPassword) {
		String code = str(instance, "Code");
		if (!u.instances.contains(code)) {
			throw new Fault("用户 " + u.code + " 不属于应用实例 " + code);
		}
		JsonObject reply = new JsonObject();
		if (byPassword && u.passwordExpired) {
			reply.addProperty("LoginResult", "NeedModifyPassword");
			return Reply.json(reply);
		}
		String station = str(c, "Station");
		// A new login from the same device replaces its old session.
		s.sessions.values().removeIf(other -> other.userCode.equals(u.code) && other.station.equals(station));
		boolean elsewhere = s.sessions.values().stream().anyMatch(other -> other.userCode.equals(u.code) && !other.pending);
		Session session = new Session();
		session.id = UUID.randomUUID().toString().replace("-", "");
		session.userCode = u.code;
		session.instance = code;
		session.station = station;
		session.pending = elsewhere;
		session.state = "SessionID:" + session.id + "&UserName:" + plain(u.name) + "&UserCode:" + plain(u.code)
				+ "&SysOrgName:" + plain(u.org) + "&AppInstanceName:" + plain(str(instance, "Name"))
				+ "&MobileSystem:" + plain(str(c, "MobileSystem")) + "&MobileSystemVersion:" + plain(str(c, "MobileSystemVersion"));
		s.sessions.put(session.id, session);
		reply.addProperty("LoginResult", elsewhere ? "UserLogined" : "Success");
		reply.addProperty("GSPState", session.state);
		reply.addProperty("IsEnableMDM", instance.get("enableMDM").getAsBoolean());
		reply.addProperty("ImpCloudID", str(instance, "tenantId"));
		reply.addProperty("MDMUserAuthType", str(instance, "mdmUserAuthType"));
		reply.addProperty("MDMUserToken", u.code);
		reply.addProperty("GPSInterval", str(instance, "gpsInterval"));
		return Reply.json(reply);
	}

	/** Values in GSPState may hold neither ':' nor '&'. */
	private static String plain(String value) {
		return value.replace(':', ' ').replace('&', ' ');
	}

	/** A pending session takes over: the user's other sessions end. */
	private void recover(Session session) {
		if (session.pending) {
			s.sessions.values().removeIf(other -> other != session && other.userCode.equals(session.userCode));
			session.pending = false;
		}
	}

	private Reply logOut(Session session, Map<String, String> f) {
		s.sessions.remove(session.id);
		String[] channel = s.channels.get(session.userCode);
		if (channel != null && channel[1].equals(f.get("ChannelID")) && channel[2].equals(f.get("PushUserID"))) {
			s.channels.remove(session.userCode);
		}
		return TRUE;
	}

	private Reply initialize(Session session, User u) {
		JsonObject instance = s.instances.get(session.instance);
		JsonObject init = new JsonObject();
		init.addProperty("HomePageUri", str(instance, "homePageUri"));
		init.addProperty("DefaultFragment", str(instance, "defaultFragment"));
		init.add("EnableSecondPasswordAuthen", instance.get("enableSecondPasswordAuthen"));
		init.add("MobileApps", appArray(u.apps));
		return Reply.json(init);
	}

	// ---- Passwords ----

	private Reply changePassword(User u, String oldCipher, String newCipher) {
		if (!u.password.equals(decrypt(oldCipher))) {
			throw new Fault("原密码错误");
		}
		setPassword(u, decrypt(newCipher));
		return TRUE;
	}

	private void setPassword(User u, String password) {
		JsonObject policy = s.settings.getAsJsonObject("passwordPolicy");
		if (password.length() < policy.get("minLength").getAsInt()) {
			throw new Fault(str(policy, "description"));
		}
		u.password = password;
		u.passwordExpired = false;
	}

	private Reply sendCaptcha(User u, JsonObject instance) {
		if (!u.instances.contains(str(instance, "Code"))) {
			throw new Fault("用户 " + u.code + " 不属于应用实例 " + str(instance, "Code"));
		}
		boolean byPhone = str(instance, "resetMode").equals("0");
		if ((byPhone ? u.tel : u.email).isEmpty()) {
			throw new Fault(byPhone ? "用户未登记手机号" : "用户未登记邮箱");
		}
		s.captchas.put(u.code, String.format("%06d", random.nextInt(1000000)));
		return Reply.json(new JsonObject());
	}

	private Reply verifyCaptcha(User u, String captcha) {
		if (!captcha.equals(s.captchas.get(u.code))) {
			throw new Fault("验证码错误");
		}
		s.captchas.remove(u.code);
		String token = UUID.randomUUID().toString().replace("-", "");
		s.resetTokens.put(u.code, token);
		return Reply.text(token);
	}

	private Reply resetPassword(User u, String token, String cipher) {
		if (!token.equals(s.resetTokens.get(u.code))) {
			throw new Fault("重置凭据无效，请重新获取验证码");
		}
		setPassword(u, decrypt(cipher));
		s.resetTokens.remove(u.code);
		return TRUE;
	}

	/** Reverses utils.EncryptUtil.encrypt. */
	static String decrypt(String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("CaldanorGSPKey16".getBytes(UTF_8), "AES"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), UTF_8);
		} catch (Exception e) {
			throw new Fault(400, "GSPException", "密码格式不正确", "3");
		}
	}

	// ---- Messages ----

	private Reply sendMessage(User u, JsonObject m) {
		Message message = new Message();
		if (m.has("Receivers") && m.get("Receivers").isJsonArray()) {
			for (JsonElement e : m.getAsJsonArray("Receivers")) {
				User receiver = s.users.get(str(e.getAsJsonObject(), "UserCode"));
				if (receiver == null) {
					throw new Fault("收件人 " + str(e.getAsJsonObject(), "UserName") + " 不存在");
				}
				if (!message.receivers.contains(receiver.code)) {
					message.receivers.add(receiver.code);
					message.state.put(receiver.code, "0");
				}
			}
		}
		if (message.receivers.isEmpty()) {
			throw new Fault("请选择收件人");
		}
		message.id = "M" + (++s.nextId);
		message.topic = str(m, "Topic");
		message.content = str(m, "Content");
		message.sendTime = StubServer.now();
		message.sender = u.code;
		s.messages.add(message);
		return Reply.text(message.id);
	}

	/** A message the user sent or received and still holds. */
	private Message message(User u, String id) {
		for (Message m : s.messages) {
			if (m.id.equals(id) && ((m.inSentBox && m.sender.equalsIgnoreCase(u.code)) || m.state.containsKey(u.code))) {
				return m;
			}
		}
		throw new Fault("消息不存在");
	}

	private static List<Message> newestFirst(List<Message> list) {
		List<Message> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparing((Message m) -> m.sendTime).thenComparing(m -> m.id).reversed());
		return sorted;
	}

	private List<PushMessage> pushes(User u) {
		List<PushMessage> list = new ArrayList<>();
		for (PushMessage push : s.pushMessages) {
			if (push.receiver.equalsIgnoreCase(u.code)) {
				list.add(push);
			}
		}
		list.sort(Comparator.comparing((PushMessage push) -> push.createTime).reversed());
		return list;
	}

	// ---- Helpers ----

	private JsonObject instance(String code) {
		JsonObject instance = s.instances.get(code);
		if (instance == null) {
			throw new Fault("应用实例 " + code + " 不存在");
		}
		return instance;
	}

	private String authType(String value) {
		for (JsonObject authType : s.authTypes) {
			if (str(authType, "opValue").equals(value)) {
				return value;
			}
		}
		throw new Fault("不支持的认证方式 " + value);
	}

	private User user(String code) {
		User u = s.users.get(code);
		if (u == null) {
			throw new Fault("用户 " + code + " 不存在");
		}
		return u;
	}

	private String name(String code) {
		User u = s.users.get(code);
		return u == null ? code : u.name;
	}

	private static JsonObject person(User u) {
		JsonObject person = new JsonObject();
		person.addProperty("UserCode", u.code);
		person.addProperty("UserName", u.name);
		return person;
	}

	private JsonObject app(String id) {
		JsonObject app = s.apps.get(id);
		if (app == null) {
			throw new Fault("应用 " + id + " 不存在");
		}
		return app;
	}

	/** IDs of the apps whose key equals (or, not exact, contains ignoring case) the value. */
	private List<String> appsWhere(String key, String value, boolean exact) {
		List<String> ids = new ArrayList<>();
		for (JsonObject app : s.apps.values()) {
			String field = str(app, key);
			if (exact ? field.equals(value) : field.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))) {
				ids.add(str(app, "ID"));
			}
		}
		return ids;
	}

	private JsonArray appArray(List<String> ids) {
		JsonArray array = new JsonArray();
		for (String id : ids) {
			JsonObject app = s.apps.get(id);
			if (app != null) {
				JsonObject wire = new JsonObject();
				for (String key : APP_KEYS) {
					wire.add(key, app.has(key) ? app.get(key) : new JsonPrimitive(""));
				}
				array.add(wire);
			}
		}
		return array;
	}

	private Reply apps(List<String> ids) {
		return Reply.json(appArray(ids));
	}

	private static Reply list(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return Reply.json(array);
	}

	/** The 1-based page "pageNumber" of a list. */
	private static <T> List<T> page(List<T> all, Map<String, String> f) {
		int page = Math.max(1, Integer.parseInt(f.getOrDefault("pageNumber", "1")));
		int from = Math.min(all.size(), (page - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** A required form field. */
	private static String p(Map<String, String> f, String key) {
		String value = f.get(key);
		if (value == null) {
			throw new Fault(400, "GSPException", "缺少参数 " + key, "3");
		}
		return value;
	}

	/** A form field holding JSON text. */
	private static JsonObject json(Map<String, String> f, String key) {
		try {
			return JsonParser.parseString(p(f, key)).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			throw new Fault(400, "GSPException", "参数 " + key + " 不是 JSON 对象", "3");
		}
	}
}

// Stand-in for the real dispatch server: the HTTP API at /rtv/api/v1/<fn> and the start of the whole program.
package com.bellenix.rtv.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	// the refusal texts the client maps in support/ResponseTranslator
	static final String NO_ACCOUNT = "\u8be5\u5e10\u53f7\u4e0d\u5b58\u5728"; // 该帐号不存在
	static final String WRONG_LOGON = "\u5bc6\u7801\u9519\u8bef\u6216\u7528\u6237\u540d\u4e0d\u5b58\u5728"; // 密码错误或用户名不存在
	static final String EMPTY_PASSWORD = "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a"; // 密码不能为空
	static final String DISABLED = "\u7528\u6237\u5904\u4e8e\u7981\u6b62\u4f7f\u7528\u72b6\u6001"; // 用户处于禁止使用状态
	static final String WRONG_PASSWORD = "\u5bc6\u7801\u4e0d\u6b63\u786e"; // 密码不正确
	static final String NO_PHONE = "\u8be5\u624b\u673a\u53f7\u7801\u4e0d\u5b58\u5728"; // 该手机号码不存在
	static final String RESET_FAILED = "\u91cd\u7f6e\u5bc6\u7801\u5931\u8d25"; // 重置密码失败
	static final String SAME_TG_NAME = "\u7cfb\u7edf\u4e2d\u5b58\u5728\u540c\u540d\u7684\u7ec4"; // 系统中存在同名的组

	/** A refusal: answered as a non-zero ret with this text as error. */
	static final class Refusal extends Exception {
		Refusal(String text) {
			super(text);
		}
	}

	/** One call's parameters (query string and form body); me is the caller's account once its token is checked. */
	record Req(Map<String, String> p, HttpExchange ex, Map<String, Object> me, byte[] file) {
		String get(String k) {
			return p.get(k);
		}

		int num(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
		}

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list(String k) {
			String v = p.get(k);
			return v == null ? null : (List<Map<String, Object>>) Json.parse(v);
		}

		int uid() {
			return Store.num(me, "uid");
		}
	}

	interface Api {
		Map<String, Object> call(Req r) throws Refusal;
	}

	/** A function and whether the client sends it with uid and token (setCommonReqParams with TOKEN). */
	record Route(boolean token, Api api) {}

	static final String FILES = "/rtv/files/";

	private final Store store;
	private final HttpServer http;
	private final Link link;
	private final ServerSocket oss;
	private final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private StubServer(Path dataFile, int httpPort, int ulPort, int dlPort) throws IOException {
		store = new Store(dataFile);
		api("logon", false, this::logon);
		api("logout", true, this::logout);
		api("check_ver", false, this::checkVer);
		api("sync_params", true, this::syncParams);
		api("get_rc_overview", true, this::rcOverview);
		api("get_remote_contacts", true, this::remoteContacts);
		api("sync_tg_list", true, this::syncTgList);
		api("sync_profile_list", true, this::syncProfileList);
		api("get_pin", false, this::getPin);
		api("reset_pwd", false, this::resetPwd);
		api("change_pwd", true, this::changePwd);
		api("create_tg", true, this::createTg);
		api("update_tg", true, this::updateTg);
		api("invite_tg", true, this::inviteTg);
		api("kickout_tg", true, this::kickoutTg);
		api("quit_tg", true, this::quitTg);
		api("join_tg", true, this::joinTg);
		api("file/upload", true, this::fileUpload);
		api("file/delete", true, this::fileDelete);
		api("file/distribute", true, this::fileDistribute);
		api("update_profile", true, this::updateProfile);
		api("set_params", true, this::setParams);
		api("feedback", true, this::feedback);
		api("sync_rule_info", true, this::syncRuleInfo);
		api("sync_fence_list", true, this::syncFenceList);
		api("get_camera_info", true, this::cameraInfo);
		link = new Link(store, ulPort, dlPort);
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/rtv/api/v1/", this::handle);
		http.createContext(FILES, this::serveFile);
		http.start();
		oss = new ServerSocket(0);
		Thread t = new Thread(this::ossLoop, "stub-oss");
		t.setDaemon(true);
		t.start();
	}

	public static StubServer start(Path dataFile, int httpPort, int ulPort, int dlPort) throws IOException {
		return new StubServer(dataFile, httpPort, ulPort, dlPort);
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int ulPort() {
		return link.ulPort;
	}

	public int dlPort() {
		return link.dlPort;
	}

	/** The code get_pin issued last for this phone (it would go out by SMS), or null. */
	public String lastPin(String phone) {
		synchronized (store) {
			Store.Pin pin = store.pins.get(phone);
			return pin == null ? null : pin.code();
		}
	}

	/** The console sends an MDM order (type, action 1 sync, 2 query, 3 enable, 4 disable) to a user; returns its seq. */
	public int mdmOrder(int uid, int type, int action) {
		synchronized (store) {
			return link.mdmOrder(uid, type, action);
		}
	}

	/** The state the user reported for an MDM order, or null while none came. */
	public Integer mdmState(int seq) {
		synchronized (store) {
			return link.mdmStates.get(seq);
		}
	}

	/** The console sends a door command to a user on behalf of an operator; returns its seq. */
	public int doorOrder(int uid, int door, int operator, int command, int duration) {
		synchronized (store) {
			return link.doorOrder(uid, door, operator, command, duration);
		}
	}

	/** The state the user replied to a door command, or null while none came. */
	public Integer doorState(int seq) {
		synchronized (store) {
			return link.doorStates.get(seq);
		}
	}

	/** The console shares the live stream of vsid with a user (D_ORDER_PULL); false when that stream is not live. */
	public boolean orderPull(int sharer, int target, int vsid) {
		synchronized (store) {
			return link.orderPull(sharer, target, vsid);
		}
	}

	/** The mode of the user's last answer (U_ORDER_PULL_ACK) to a share of vsid's stream, or null while none came. */
	public Integer pullAnswer(int uid, int vsid) {
		synchronized (store) {
			Map<Integer, Integer> answers = link.pullAnswers.get(uid);
			return answers == null ? null : answers.get(vsid);
		}
	}

	/** The url of the user's live stream, or null when the user pushes none. */
	public String liveStream(int uid) {
		synchronized (store) {
			return link.streams.get(uid);
		}
	}

	/** The console, for the source, orders the user to push its stream (D_ORDER_PUSH); returns the order's session. */
	public int orderPush(int source, int uid) {
		synchronized (store) {
			return link.orderPush(source, uid);
		}
	}

	/** The console orders the user to relay its IP camera of the channel (D_REQUEST_PUSH_ACK for that channel); returns the session. */
	public int orderRelay(int uid, int channel) {
		synchronized (store) {
			return link.orderRelay(uid, channel);
		}
	}

	/** The url of the stream the user announced live (U_NOTICE_NEW_VIDEO) on the channel, or null when there is none. */
	public String liveRelay(int uid, int channel) {
		synchronized (store) {
			return link.relays.getOrDefault(uid, Map.of()).get(channel);
		}
	}

	/** The console orders the user to stop pushing the channel (D_ORDER_STOP_PUSH). */
	public void orderStopPush(int source, int uid, int channel) {
		synchronized (store) {
			link.orderStopPush(source, uid, channel);
		}
	}

	/** The status of the user's answer (U_ORDER_STOP_PUSH_ACK) to a stop order for the channel, or null while none came. */
	public Integer stopAnswer(int uid, int channel) {
		synchronized (store) {
			return link.stopAnswers.getOrDefault(uid, Map.of()).get(channel);
		}
	}

	/** The status of the user's answer (U_ORDER_PUSH_ACK) to a push order, or null while none came. */
	public Integer pushAnswer(int session) {
		synchronized (store) {
			return link.pushAnswers.get(session);
		}
	}

	/** Whether the user's link is online: its U_ONLINE was acked and no U_OFFLINE came since. */
	public boolean online(int uid) {
		synchronized (store) {
			return link.online.contains(uid);
		}
	}

	/** How many U_AYA (are-you-alive) the user's link has sent. */
	public int ayaCount(int uid) {
		synchronized (store) {
			return link.ayas.getOrDefault(uid, 0);
		}
	}

	/** Whether the user is attached to the group (U_ATTACH acked, no U_DETACH since). */
	public boolean attached(int tgid, int uid) {
		synchronized (store) {
			return link.attached(tgid).contains(uid);
		}
	}

	/** Whether the user holds a valid token (logged on and not logged out). */
	public boolean loggedOn(int uid) {
		synchronized (store) {
			for (Map.Entry<String, Store.Session> e : new ArrayList<>(store.sessions.entrySet())) {
				if (store.session(e.getKey(), String.valueOf(uid)) != null) return true;
			}
			return false;
		}
	}

	/** The display name the server holds for a user (what the other members sync), or null. */
	public String displayName(int uid) {
		synchronized (store) {
			Map<String, Object> a = store.account(uid);
			return a == null ? null : (String) a.get("display_name");
		}
	}

	/** Publishes a client release: what check_ver answers from then on. */
	@SuppressWarnings("unchecked")
	public void release(String version, String minVersion, String url, String description) {
		synchronized (store) {
			Map<String, Object> c = (Map<String, Object>) store.root.get("client");
			c.put("version", version);
			c.put("min_version", minVersion);
			c.put("url", url);
			c.put("description", description);
		}
	}

	/** The port of the object store (the client's "oss_endpoint" is 127.0.0.1:this port). */
	public int ossPort() {
		return oss.getLocalPort();
	}

	public void stop() {
		try {
			oss.close();
		} catch (IOException e) {
			System.out.println("oss: " + e);
		}
		http.stop(0);
		link.stop();
	}

	/** Arguments: [httpPort [ulPort [dlPort [dataFile]]]]; 0 picks a free port. */
	public static void main(String[] args) throws IOException {
		int[] ports = {8080, 9001, 9002};
		for (int i = 0; i < Math.min(args.length, 3); i++) ports[i] = Integer.parseInt(args[i]);
		Path data = Path.of(args.length > 3 ? args[3] : "stubs/server/data.json");
		StubServer s = start(data, ports[0], ports[1], ports[2]);
		System.out.printf("stub server: http %d (/rtv/api/v1/), link ul %d dl %d, oss %d, data %s%n",
				s.httpPort(), s.ulPort(), s.dlPort(), s.ossPort(), data);
	}

	private void api(String fn, boolean token, Api a) {
		routes.put(fn, new Route(token, a));
	}

	private void handle(HttpExchange ex) throws IOException {
		String fn = ex.getRequestURI().getPath().substring("/rtv/api/v1/".length());
		Map<String, String> p = new HashMap<>();
		params(ex.getRequestURI().getRawQuery(), p);
		byte[] in = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		boolean multipart = type != null && type.startsWith("multipart/form-data");
		byte[] file = multipart ? multipart(in, type.substring(type.indexOf("boundary=") + 9), p) : null;
		if (!multipart) params(new String(in, StandardCharsets.UTF_8), p);
		Map<String, Object> rsp = new LinkedHashMap<>();
		int status = 200;
		Route route = routes.get(fn);
		if (route == null) {
			status = 404;
			rsp.put("ret", 404);
			rsp.put("error", "unknown function " + fn);
		} else {
			synchronized (store) {
				try {
					Map<String, Object> me = null;
					if (route.token()) {
						Store.Session s = store.session(p.get("token"), p.get("uid"));
						if (s == null) throw new Refusal("token invalid or expired");
						me = store.account(s.uid());
					}
					rsp.put("ret", 0);
					rsp.putAll(route.api().call(new Req(p, ex, me, file)));
				} catch (Refusal r) {
					rsp.put("ret", 1);
					rsp.put("error", r.getMessage());
				} catch (RuntimeException e) { // malformed parameters
					rsp.put("ret", 2);
					rsp.put("error", "bad request: " + e);
				}
			}
		}
		System.out.println("http " + fn + " -> " + rsp.get("ret") + (rsp.containsKey("error") ? " " + rsp.get("error") : ""));
		byte[] body = Json.write(rsp).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void params(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) into.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * A multipart/form-data body as data/remote/HttpConnPostPic writes it: form fields (URL-encoded values) go into
	 * the parameters, the file part's name into "filename"; returns the file part's bytes, or null without one.
	 */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> into) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (fileName.find()) {
				into.put("filename", new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name.find()) {
				into.put(name.group(1), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	// ---- passwords: as utils/PasswordEncoder sends them, mode 0 plain, any other the MD5 hex

	static String encode(int mode, String pwd) {
		if (mode == 0) return pwd;
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The account keeps "password" in the encoding "encrypt" (0, plain, as the data file has it). */
	static boolean samePassword(Map<String, Object> a, String given, int mode) {
		String stored = (String) a.get("password");
		int storedMode = Store.num(a, "encrypt");
		if (storedMode == 0) return encode(mode, stored).equals(given);
		return (mode == 0 ? encode(storedMode, given) : given).equals(stored);
	}

	/** A new password from the client, checked for emptiness and kept in the encoding it came in. */
	static void setPassword(Map<String, Object> a, String given, int mode) throws Refusal {
		if (given == null || given.isEmpty() || given.equals(encode(mode, ""))) throw new Refusal(EMPTY_PASSWORD);
		a.put("password", given);
		a.put("encrypt", mode);
	}

	// ---- the API functions

	private Map<String, Object> logon(Req r) throws Refusal {
		Map<String, Object> a = r.get("phone") != null ? store.account(r.get("phone")) : store.account(r.num("uid"));
		if (a == null) throw new Refusal(NO_ACCOUNT);
		String pwd = r.get("password");
		int mode = r.num("encrypt");
		if (pwd == null || pwd.isEmpty() || pwd.equals(encode(mode, ""))) throw new Refusal(EMPTY_PASSWORD);
		if (!samePassword(a, pwd, mode)) throw new Refusal(WRONG_LOGON);
		if (Boolean.TRUE.equals(a.get("disabled"))) throw new Refusal(DISABLED);

		int uid = Store.num(a, "uid");
		int mins = store.num("token_valid_mins");
		String token = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(token, new Store.Session(uid, System.currentTimeMillis() + mins * 60_000L));

		Map<String, Object> ar = new LinkedHashMap<>();
		ar.put("ip", r.ex().getLocalAddress().getAddress().getHostAddress());
		ar.put("ulport", link.ulPort);
		ar.put("dlport", link.dlPort);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("uid", uid);
		o.put("token", token);
		o.put("token_valid_mins", mins);
		o.put("mcc", store.num("mcc"));
		o.put("mnc", store.num("mnc"));
		o.put("orgid", Store.num(a, "orgid"));
		o.put("arlist", List.of(ar));
		o.put("tgstatuslist", idTs(store.groupsOf(uid), "tgid"));
		o.put("ts_profile", Store.num(a, "ts"));
		o.put("systime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return o;
	}

	private Map<String, Object> logout(Req r) {
		store.sessions.remove(r.get("token"));
		return Map.of();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> checkVer(Req r) {
		Map<String, Object> c = (Map<String, Object>) store.root.get("client");
		String mine = r.get("app_version") == null ? "0" : r.get("app_version");
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("compatibility", compareVersions(mine, (String) c.get("min_version")) >= 0);
		o.put("is_latest", compareVersions(mine, (String) c.get("version")) >= 0);
		o.put("client_version", c.get("version"));
		o.put("app_url", c.get("url"));
		o.put("latest_client_description", c.get("description"));
		o.put("force", c.get("force"));
		return o;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
					i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> syncParams(Req r) {
		Map<String, Object> ps = new LinkedHashMap<>();
		ps.put("uid", r.uid());
		ps.putAll((Map<String, Object>) r.me().get("params"));
		return Map.of("paramslist", List.of(ps));
	}

	/** The caller's organisation: its talk groups and the other users in it. */
	private Map<String, Object> rcOverview(Req r) {
		List<Map<String, Object>> tgs = new ArrayList<>(), pfs = new ArrayList<>();
		for (Map<String, Object> g : store.groups) {
			if (sameOrg(g, r.me()) && Store.num(g, "state") != 2) tgs.add(g);
		}
		for (Map<String, Object> a : store.accounts) {
			if (sameOrg(a, r.me()) && a != r.me()) pfs.add(a);
		}
		return Map.of("tgstatuslist", idTs(tgs, "tgid"), "pfstatuslist", idTs(pfs, "uid"));
	}

	private Map<String, Object> remoteContacts(Req r) {
		Map<String, Object> o = new LinkedHashMap<>();
		if (r.get("tgsynclist") != null) o.put("tginfolist", tgInfos(r, false));
		if (r.get("uidsynclist") != null) o.put("pfinfolist", pfInfos(r));
		return o;
	}

	private Map<String, Object> syncTgList(Req r) {
		return Map.of("tginfolist", tgInfos(r, true));
	}

	private Map<String, Object> syncProfileList(Req r) {
		return Map.of("pfinfolist", pfInfos(r));
	}

	private Map<String, Object> getPin(Req r) throws Refusal {
		String phone = r.get("phone");
		if (store.account(phone) == null) throw new Refusal(NO_PHONE);
		String code = String.format("%06d", random.nextInt(1_000_000));
		int exp = store.num("pin_exp_time");
		store.pins.put(phone, new Store.Pin(code, System.currentTimeMillis() + exp * 1000L));
		System.out.println("get_pin: code " + code + " for phone " + phone + " (purpose " + r.get("purpose") + ")");
		return Map.of("retry_time", store.num("pin_retry_time"), "exp_time", exp);
	}

	private Map<String, Object> resetPwd(Req r) throws Refusal {
		String phone = r.get("phone");
		Map<String, Object> a = store.account(phone);
		if (a == null) throw new Refusal(NO_PHONE);
		Store.Pin pin = store.pins.get(phone);
		if (pin == null || !pin.code().equals(r.get("code")) || pin.expires() < System.currentTimeMillis()) {
			throw new Refusal(RESET_FAILED);
		}
		setPassword(a, r.get("newpwd"), r.num("encrypt"));
		store.pins.remove(phone);
		return Map.of();
	}

	private Map<String, Object> changePwd(Req r) throws Refusal {
		int mode = r.num("encrypt");
		String old = r.get("oldpwd");
		if (old == null || !samePassword(r.me(), old, mode)) throw new Refusal(WRONG_PASSWORD);
		setPassword(r.me(), r.get("newpwd"), mode);
		return Map.of();
	}

	/** The caller's display name and picture; the new ts makes the others of the organisation fetch it (D_SD_PROFILE_CHANGE). */
	private Map<String, Object> updateProfile(Req r) {
		Map<String, Object> me = r.me();
		if (r.get("display_name") != null) me.put("display_name", r.get("display_name"));
		if (r.get("img_url") != null) me.put("img_url", r.get("img_url"));
		int ts = Store.num(me, "ts") + 1;
		me.put("ts", ts);
		for (Map<String, Object> a : store.accounts) {
			if (a != me && sameOrg(a, me)) link.send(Store.num(a, "uid"), Link.msg(0x4608, 8).putInt(r.uid()).putInt(ts));
		}
		return Map.of("ts", ts);
	}

	/** paramslist [{uid, ts, <key>_<id>: value}]: the caller's own parameters (an admin's: any of the organisation); answers the new sets. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> setParams(Req r) throws Refusal {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> e : r.list("paramslist")) {
			Map<String, Object> a = store.account(Store.num(e, "uid"));
			if (a == null || !sameOrg(a, r.me()) || (a != r.me() && Store.num(r.me(), "admin") == 0)) throw new Refusal(NO_ACCOUNT);
			Map<String, Object> ps = (Map<String, Object>) a.get("params");
			for (Map.Entry<String, Object> kv : e.entrySet()) {
				if (!kv.getKey().equals("uid") && !kv.getKey().equals("ts")) ps.put(kv.getKey(), kv.getValue());
			}
			ps.put("ts", Store.num(ps, "ts") + 1);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("uid", a.get("uid"));
			o.putAll(ps);
			out.add(o);
		}
		return Map.of("paramslist", out);
	}

	private Map<String, Object> feedback(Req r) {
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("uid", r.uid());
		f.put("type", r.num("type"));
		f.put("content", r.get("content"));
		store.feedback.add(f);
		System.out.println("feedback from " + r.uid() + ": " + r.get("content"));
		return Map.of();
	}

	/**
	 * caminfolist: the IP cameras the caller relays, as its account keeps them ("cameras", CameraInfo: display_name,
	 * channel 4 up, rtsp_main_url and rtsp_sub_url base64); none for an account without cameras.
	 */
	private Map<String, Object> cameraInfo(Req r) {
		Object cameras = r.me().get("cameras");
		return Map.of("caminfolist", cameras == null ? List.of() : cameras);
	}

	// ---- geofences: the fences of an organisation and the rules on them, each rule assigned to users ("uids")

	/**
	 * rulesynclist [{rid, ts}] (the rules the client holds): ruleinfolist with each rule assigned to the caller that it
	 * lacks or holds at another ts (FenceRule: rid, fenceid, ts, status, event 1 enter / 2 leave, start_time and
	 * end_time in seconds, 0 open), and for each one it holds that is gone or no longer its own the removed form
	 * (status 2) that makes the client drop it.
	 */
	private Map<String, Object> syncRuleInfo(Req r) {
		Map<Integer, Integer> held = new LinkedHashMap<>();
		List<Map<String, Object>> asked = r.list("rulesynclist");
		if (asked != null) for (Map<String, Object> e : asked) held.put(Store.num(e, "rid"), Store.num(e, "ts"));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> rule : store.rules) {
			int rid = Store.num(rule, "rid");
			if (Store.num(rule, "status") == 2 || !Store.member(rule, r.uid())) continue;
			Integer ts = held.remove(rid);
			if (ts == null || ts != Store.num(rule, "ts")) l.add(rule);
		}
		for (Map.Entry<Integer, Integer> e : held.entrySet()) l.add(Map.of("rid", e.getKey(), "ts", e.getValue(), "status", 2));
		return Map.of("ruleinfolist", l);
	}

	/**
	 * Fencesynclist [{fenceid, ts}] (ts -1 for a fence the client never had): fenceinfolist with each fence of the
	 * caller's organisation it holds at another ts (FenceInfo: fenceid, name, ts, ownerid, color, status, type 0 with
	 * circle_info {lat, lon, rad} or 1 with polygon_info [{lat, lon}]), and the removed form (status 2) of the others.
	 */
	private Map<String, Object> syncFenceList(Req r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> e : r.list("Fencesynclist")) {
			int id = Store.num(e, "fenceid");
			Map<String, Object> f = null;
			for (Map<String, Object> x : store.fences) {
				if (Store.num(x, "fenceid") == id) f = x;
			}
			Map<String, Object> owner = f == null ? null : store.account(Store.num(f, "ownerid"));
			if (f == null || Store.num(f, "status") == 2 || owner == null || !sameOrg(owner, r.me())) {
				l.add(Map.of("fenceid", id, "status", 2));
			} else if (Store.num(f, "ts") != Store.num(e, "ts")) {
				l.add(f);
			}
		}
		return Map.of("fenceinfolist", l);
	}

	/**
	 * What the console does when it deletes a geofence rule: the rule is gone (status 2, a new ts) and each user it was
	 * assigned to hears D_SD_RULE_DELETE 0x461C (RuleDeleteMsg: uid, rule id).
	 */
	public void pushRuleDelete(int rid) {
		synchronized (store) {
			for (Map<String, Object> rule : store.rules) {
				if (Store.num(rule, "rid") != rid) continue;
				rule.put("status", 2);
				rule.put("ts", Store.num(rule, "ts") + 1);
				for (Object u : (List<?>) rule.get("uids")) {
					int uid = ((Number) u).intValue();
					link.send(uid, Link.msg(0x461C, 8).putInt(uid).putInt(rid));
				}
			}
		}
	}

	/**
	 * What a dispatcher's console does: changes a user's parameters ("<key>_<id>" -> value) and pushes the whole set
	 * as D_SD_BMS_PARAM (seq, time, ts, count, then id u16 and value s32 each); the client lists the change as a system notice.
	 */
	@SuppressWarnings("unchecked")
	public void pushParams(int uid, Map<String, Integer> values) {
		synchronized (store) {
			Map<String, Object> ps = (Map<String, Object>) store.account(uid).get("params");
			ps.putAll(values);
			int ts = Store.num(ps, "ts") + 1;
			ps.put("ts", ts);
			Map<Integer, Integer> byId = new LinkedHashMap<>();
			for (Map.Entry<String, Object> kv : ps.entrySet()) {
				int cut = kv.getKey().lastIndexOf('_');
				if (cut > 0) byId.put(Integer.parseInt(kv.getKey().substring(cut + 1)), ((Number) kv.getValue()).intValue());
			}
			java.nio.ByteBuffer m = Link.msg(0x4616, 14 + 6 * byId.size()).putInt(ts)
					.putInt((int) (System.currentTimeMillis() / 1000)).putInt(ts).putShort((short) byId.size());
			for (Map.Entry<Integer, Integer> kv : byId.entrySet()) m.putShort(kv.getKey().shortValue()).putInt(kv.getValue());
			link.send(uid, m);
		}
	}

	/** An object stored by an OSS PUT (path-style, "/bucket/key"), or null. */
	public byte[] object(String path) {
		synchronized (store) {
			return store.objects.get(path);
		}
	}

	/** The emergency alarms received so far (uid, tgid, time, text). */
	public List<Map<String, Object>> alarms() {
		synchronized (store) {
			return new ArrayList<>(store.alarms);
		}
	}

	/** The geofence rule triggers (triggered true) and untriggers received so far, in order (uid, rid, triggered). */
	public List<Map<String, Object>> ruleEvents() {
		synchronized (store) {
			return new ArrayList<>(store.ruleEvents);
		}
	}

	/**
	 * The object store the client's OSS client talks to when its endpoint ("oss_endpoint") is 127.0.0.1:ossPort():
	 * PUT, GET and DELETE of path-style /bucket/key, uploads kept in memory, one request per connection. The OSS 2.9.5
	 * client names no bucket in the path for an ip:port endpoint: it asks for "//key", which the JDK's HttpServer
	 * refuses, hence a plain socket here; the path is kept with its slashes collapsed.
	 */
	private void ossLoop() {
		while (!oss.isClosed()) {
			try (Socket c = oss.accept()) {
				oss(c.getInputStream(), c.getOutputStream());
			} catch (IOException | RuntimeException e) {
				if (!oss.isClosed()) System.out.println("oss: " + e);
			}
		}
	}

	private void oss(InputStream raw, OutputStream out) throws IOException {
		InputStream in = new java.io.BufferedInputStream(raw);
		String[] request = line(in).split(" ");
		String method = request[0];
		String path = URLDecoder.decode(request[1].split("\\?")[0], StandardCharsets.UTF_8).replaceAll("/+", "/");
		int length = 0;
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
		}
		byte[] data = in.readNBytes(length);
		byte[] body = new byte[0];
		String status;
		synchronized (store) {
			if (method.equals("PUT")) {
				store.objects.put(path, data);
				status = "200 OK\r\nETag: \"" + UUID.nameUUIDFromBytes(data).toString().replace("-", "").toUpperCase() + "\"";
			} else if (method.equals("GET") && store.objects.containsKey(path)) {
				body = store.objects.get(path);
				status = "200 OK";
			} else if (method.equals("DELETE")) {
				store.objects.remove(path);
				status = "204 No Content";
			} else {
				status = "404 Not Found";
			}
		}
		System.out.println("oss " + method + " " + path + " -> " + status.substring(0, 3) + (method.equals("PUT") ? " (" + length + " bytes)" : ""));
		out.write(("HTTP/1.1 " + status + "\r\nx-oss-request-id: " + UUID.randomUUID().toString().replace("-", "")
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') b.append((char) c);
		}
		return b.toString();
	}

	// ---- talk groups: a change bumps the group's ts and is pushed over the link to the members concerned (0x46xx)

	/** A new group named tg_name, owned by the caller; the uids of the organisation are invited into it. */
	private Map<String, Object> createTg(Req r) throws Refusal {
		checkTgName(r.get("tg_name"), null);
		int tgid = 0;
		for (Map<String, Object> g : store.groups) tgid = Math.max(tgid, Store.num(g, "tgid"));
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("tgid", tgid + 1);
		g.put("tg_name", r.get("tg_name"));
		g.put("orgid", r.me().get("orgid"));
		g.put("ts", 1);
		g.put("tg_owner_id", r.uid());
		g.put("tg_right", 1);
		g.put("uids", new ArrayList<Object>(List.of(r.uid())));
		g.put("rank", r.me().get("rank"));
		g.put("dcg", 0);
		g.put("preconfig", 0);
		g.put("state", 0);
		store.groups.add(g);
		addMembers(r, g, ids(r.get("uids")));
		return Map.of("tginfo", g);
	}

	/** The owner renames the group (tgid, tg_name); the other members hear D_SD_TG_CHANGE. */
	private Map<String, Object> updateTg(Req r) throws Refusal {
		Map<String, Object> g = myGroup(r);
		if (Store.num(g, "tg_owner_id") != r.uid()) throw new Refusal("not the owner of talk group " + g.get("tgid"));
		checkTgName(r.get("tg_name"), g);
		g.put("tg_name", r.get("tg_name"));
		int ts = Store.num(g, "ts") + 1;
		g.put("ts", ts);
		for (int id : members(g)) {
			if (id != r.uid()) link.send(id, Link.msg(0x4607, 8).putInt(Store.num(g, "tgid")).putInt(ts));
		}
		return Map.of("tginfo", g);
	}

	/** A member invites uids (tgid, uids) of the organisation into the group. */
	private Map<String, Object> inviteTg(Req r) throws Refusal {
		Map<String, Object> g = myGroup(r);
		if (!addMembers(r, g, ids(r.get("uids"))).isEmpty()) g.put("ts", Store.num(g, "ts") + 1);
		return Map.of("tginfo", g);
	}

	/** The owner removes members (tgid, uids); anyone may remove himself (the client quits so). */
	private Map<String, Object> kickoutTg(Req r) throws Refusal {
		Map<String, Object> g = myGroup(r);
		List<Integer> uids = ids(r.get("uids"));
		if (Store.num(g, "tg_owner_id") != r.uid() && !uids.equals(List.of(r.uid()))) {
			throw new Refusal("not the owner of talk group " + g.get("tgid"));
		}
		removeMembers(r, g, uids);
		return Map.of("tginfo", g);
	}

	/** The caller leaves the group (tgid). */
	private Map<String, Object> quitTg(Req r) throws Refusal {
		removeMembers(r, myGroup(r), List.of(r.uid()));
		return Map.of();
	}

	/** The caller joins a group of the organisation (tgid), as an invited member does; answers it. */
	private Map<String, Object> joinTg(Req r) throws Refusal {
		Map<String, Object> g = store.group(r.num("tgid"));
		if (g == null || Store.num(g, "state") == 2 || !sameOrg(g, r.me())) throw new Refusal("no talk group " + r.get("tgid"));
		if (!Store.member(g, r.uid())) {
			addMembers(r, g, List.of(r.uid()));
			g.put("ts", Store.num(g, "ts") + 1);
		}
		return Map.of("tginfo", g);
	}

	/** The group tgid of which the caller is a member. */
	private Map<String, Object> myGroup(Req r) throws Refusal {
		Map<String, Object> g = store.group(r.num("tgid"));
		if (g == null || Store.num(g, "state") == 2 || !Store.member(g, r.uid())) throw new Refusal("no talk group " + r.get("tgid"));
		return g;
	}

	private void checkTgName(String name, Map<String, Object> self) throws Refusal {
		if (name == null || name.isEmpty()) throw new Refusal("tg_name empty");
		for (Map<String, Object> g : store.groups) {
			if (g != self && Store.num(g, "state") != 2 && name.equals(g.get("tg_name"))) throw new Refusal(SAME_TG_NAME);
		}
	}

	/** "[1,2]" as the client's IdListBuilder sends it. */
	private static List<Integer> ids(String list) {
		List<Integer> l = new ArrayList<>();
		if (list != null) for (Object o : (List<?>) Json.parse(list)) l.add(((Number) o).intValue());
		return l;
	}

	private static List<Integer> members(Map<String, Object> g) {
		List<Integer> l = new ArrayList<>();
		for (Object o : (List<?>) g.get("uids")) l.add(((Number) o).intValue());
		return l;
	}

	/**
	 * Adds the users of the caller's organisation not yet in the group: each hears D_SD_INVITE_TG (DSdInviteTg: tgid,
	 * inviter), the members before them D_SD_JOIN_TG (DSdJoinTg: tgid, joined uids, result).
	 */
	@SuppressWarnings("unchecked")
	private List<Integer> addMembers(Req r, Map<String, Object> g, List<Integer> uids) {
		List<Integer> before = members(g), joined = new ArrayList<>();
		for (int id : uids) {
			Map<String, Object> a = store.account(id);
			if (a != null && sameOrg(a, r.me()) && !before.contains(id) && !joined.contains(id)) joined.add(id);
		}
		if (joined.isEmpty()) return joined;
		((List<Object>) g.get("uids")).addAll(joined);
		int tgid = Store.num(g, "tgid");
		for (int id : joined) {
			if (id != r.uid()) link.send(id, Link.msg(0x4604, 8).putInt(tgid).putInt(r.uid()));
		}
		ByteBuffer m = Link.msg(0x4605, 10 + 4 * joined.size()).putInt(tgid).putShort((short) joined.size());
		for (int id : joined) m.putInt(id);
		m.putInt(0);
		for (int id : before) {
			if (id != r.uid()) link.send(id, m);
		}
		return joined;
	}

	/**
	 * Takes members out of the group; they and the members left hear D_SD_KICKOUT_TG (DSdKickoutTg: sequence, here the
	 * group's new ts, tgid, the removed uids, result).
	 */
	private void removeMembers(Req r, Map<String, Object> g, List<Integer> uids) throws Refusal {
		List<Integer> before = members(g), gone = new ArrayList<>();
		for (int id : uids) {
			if (before.contains(id) && !gone.contains(id)) gone.add(id);
		}
		if (gone.isEmpty()) throw new Refusal("not members of talk group " + g.get("tgid"));
		((List<?>) g.get("uids")).removeIf(o -> gone.contains(((Number) o).intValue()));
		int ts = Store.num(g, "ts") + 1;
		g.put("ts", ts);
		ByteBuffer m = Link.msg(0x4606, 14 + 4 * gone.size()).putInt(ts).putInt(Store.num(g, "tgid")).putShort((short) gone.size());
		for (int id : gone) m.putInt(id);
		m.putInt(0);
		for (int id : before) {
			if (id != r.uid()) link.send(id, m);
		}
	}

	// ---- files: file/upload keeps them in memory, served back under FILES; file/distribute tells the chosen members

	/** The bytes the server holds of an uploaded file under the client's file name, or null (gone or never uploaded). */
	public byte[] storedFile(String name) {
		synchronized (store) {
			for (Store.StoredFile f : store.files.values()) {
				if (f.name().equals(name)) return f.data();
			}
			return null;
		}
	}

	/** multipart: type, caption and the file part -> pid and the urls HttpUploadFile reads (one stored picture, no scaled copies). */
	private Map<String, Object> fileUpload(Req r) throws Refusal {
		if (r.file() == null) throw new Refusal("no file");
		int fid = ++store.lastFid;
		String name = r.get("filename") == null || r.get("filename").isEmpty() ? "file_" + fid : r.get("filename");
		store.files.put(fid, new Store.StoredFile(fid, r.uid(), r.get("type"), name, r.get("caption"), r.file()));
		System.out.println("file/upload: " + fid + " " + name + " (" + r.file().length + " bytes) from " + r.uid());
		String url = fileUrl(r, fid, name);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("pid", fid);
		o.put("img_small_url", url);
		o.put("img_large_url", url);
		o.put("img_hd_url", url);
		return o;
	}

	/** Fid (or, when 0, the url it was served under); only its uploader may delete it. */
	private Map<String, Object> fileDelete(Req r) throws Refusal {
		Store.StoredFile f = store.files.get(r.num("Fid"));
		if (f == null && r.get("url") != null) {
			for (Store.StoredFile x : store.files.values()) {
				if (r.get("url").endsWith(FILES + x.fid() + "/" + x.name())) f = x;
			}
		}
		if (f == null || f.uid() != r.uid()) throw new Refusal("file not found");
		store.files.remove(f.fid());
		System.out.println("file/delete: " + f.fid() + " " + f.name());
		return Map.of();
	}

	/**
	 * ids (users, or talk groups for their members but the sender), fid, ftype, description, Hd_url, small_url:
	 * each receiver gets D_SD_FILE 0x4619 (DEncodedStringsMsg: seq, sender, tgid or 0, fid, ftype, value,
	 * then description, Hd_url and small_url, each u16 length + base64).
	 */
	private Map<String, Object> fileDistribute(Req r) throws Refusal {
		Map<Integer, Integer> to = new LinkedHashMap<>(); // uid -> tgid it came through (0 direct)
		for (Object o : (List<?>) Json.parse(r.get("ids"))) {
			int id = ((Number) o).intValue();
			Map<String, Object> g = store.group(id);
			if (g != null && Store.member(g, r.uid())) {
				for (Object u : (List<?>) g.get("uids")) {
					if (((Number) u).intValue() != r.uid()) to.putIfAbsent(((Number) u).intValue(), id);
				}
			} else if (store.account(id) != null && sameOrg(store.account(id), r.me())) {
				to.put(id, 0);
			} else {
				throw new Refusal(NO_ACCOUNT);
			}
		}
		byte[][] texts = new byte[3][];
		String[] keys = {"description", "Hd_url", "small_url"};
		int len = 21;
		for (int i = 0; i < 3; i++) {
			String v = r.get(keys[i]) == null ? "" : r.get(keys[i]);
			texts[i] = java.util.Base64.getEncoder().encode(v.getBytes(StandardCharsets.UTF_8));
			len += 2 + texts[i].length;
		}
		for (Map.Entry<Integer, Integer> e : to.entrySet()) {
			java.nio.ByteBuffer m = Link.msg(0x4619, len).putInt(++store.lastFileNotice).putInt(r.uid()).putInt(e.getValue())
					.putInt(r.num("fid")).put((byte) r.num("ftype")).putInt(0);
			for (byte[] t : texts) m.putShort((short) t.length).put(t);
			link.send(e.getKey(), m);
		}
		System.out.println("file/distribute: fid " + r.num("fid") + " to " + to.keySet());
		return Map.of();
	}

	private String fileUrl(Req r, int fid, String name) {
		return "http://" + r.ex().getLocalAddress().getAddress().getHostAddress() + ":" + httpPort() + FILES + fid + "/"
				+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** GET FILES<fid>/<name>: the stored bytes. */
	private void serveFile(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring(FILES.length()).split("/", 2);
		Store.StoredFile f;
		synchronized (store) {
			f = path[0].matches("\\d+") ? store.files.get(Integer.parseInt(path[0])) : null;
		}
		System.out.println("file GET " + ex.getRequestURI().getPath() + " -> " + (f == null ? 404 : 200));
		if (f == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", f.name().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
		ex.sendResponseHeaders(200, f.data().length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(f.data());
		}
	}

	// ---- helpers shared by the functions

	private static boolean sameOrg(Map<String, Object> x, Map<String, Object> me) {
		return Store.num(x, "orgid") == Store.num(me, "orgid");
	}

	private static List<Object> idTs(List<Map<String, Object>> items, String idKey) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> m : items) l.add(Map.of(idKey, m.get(idKey), "ts", m.get("ts")));
		return l;
	}

	/** tginfo for each group in tgsynclist (the caller's groups without one): own ones, or any of the organisation. */
	private List<Object> tgInfos(Req r, boolean own) {
		List<Map<String, Object>> asked = r.list("tgsynclist");
		List<Object> l = new ArrayList<>();
		if (asked == null) {
			l.addAll(store.groupsOf(r.uid()));
			return l;
		}
		for (Map<String, Object> e : asked) {
			int tgid = Store.num(e, "tgid");
			Map<String, Object> g = store.group(tgid);
			boolean visible = g != null && Store.num(g, "state") != 2
					&& (own ? Store.member(g, r.uid()) : sameOrg(g, r.me()));
			l.add(Store.tgInfo(tgid, visible ? g : null));
		}
		return l;
	}

	/** pfinfo for each user in uidsynclist (all of the caller's organisation without one). */
	private List<Object> pfInfos(Req r) {
		List<Map<String, Object>> asked = r.list("uidsynclist");
		List<Object> l = new ArrayList<>();
		if (asked == null) {
			for (Map<String, Object> a : store.accounts) {
				if (sameOrg(a, r.me())) l.add(Store.profile(a));
			}
			return l;
		}
		for (Map<String, Object> e : asked) {
			Map<String, Object> a = store.account(Store.num(e, "uid"));
			l.add(a != null && sameOrg(a, r.me()) ? Store.profile(a) : Map.of("uid", Store.num(e, "uid"), "state", 2));
		}
		return l;
	}
}

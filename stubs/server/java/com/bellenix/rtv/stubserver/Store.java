// Stand-in for the real dispatch server: accounts, profiles and talk groups read from its data file, kept in memory.
package com.bellenix.rtv.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The whole state; callers hold its lock (synchronized (store)) while they read or change it. */
final class Store {
	/** Profile fields a client sees of an account (pfinfo); the rest (password, params) stays here. */
	static final String[] PROFILE_KEYS = {"uid", "ts", "display_name", "img_url", "phone", "dcgid", "rank",
			"priority", "admin", "default_grp", "preconfig", "orgid", "state"};

	record Session(int uid, long expires) {}
	record Pin(String code, long expires) {}
	record StoredFile(int fid, int uid, String type, String name, String caption, byte[] data) {}

	final Map<String, Object> root;
	final List<Map<String, Object>> accounts;
	final List<Map<String, Object>> groups;
	final List<Map<String, Object>> fences, rules; // geofences and the rules on them (assigned to "uids")
	final Map<String, Session> sessions = new HashMap<>(); // token -> session
	final Map<String, Pin> pins = new HashMap<>(); // phone -> last issued pin
	final Map<Integer, StoredFile> files = new LinkedHashMap<>(); // file/upload: fid -> file
	int lastFid, lastFileNotice;
	final Map<String, byte[]> objects = new HashMap<>(); // OSS "/bucket/key" -> uploaded bytes
	final List<Map<String, Object>> feedback = new ArrayList<>(); // feedback calls: uid, type, content
	final List<Map<String, Object>> alarms = new ArrayList<>(); // emergency alarms: uid, tgid, time, text
	final List<Map<String, Object>> ruleEvents = new ArrayList<>(); // rule (un)triggers: uid, rid, triggered

	@SuppressWarnings("unchecked")
	Store(Path file) throws IOException {
		root = (Map<String, Object>) Json.parse(Files.readString(file, StandardCharsets.UTF_8));
		accounts = (List<Map<String, Object>>) root.get("accounts");
		groups = (List<Map<String, Object>>) root.get("groups");
		fences = (List<Map<String, Object>>) root.get("fences");
		rules = (List<Map<String, Object>>) root.get("rules");
	}

	static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : ((Number) v).intValue();
	}

	int num(String key) {
		return num(root, key);
	}

	Map<String, Object> account(String phone) {
		for (Map<String, Object> a : accounts) {
			if (String.valueOf(a.get("phone")).equals(phone)) return a;
		}
		return null;
	}

	Map<String, Object> account(int uid) {
		for (Map<String, Object> a : accounts) {
			if (num(a, "uid") == uid) return a;
		}
		return null;
	}

	Map<String, Object> group(int tgid) {
		for (Map<String, Object> g : groups) {
			if (num(g, "tgid") == tgid) return g;
		}
		return null;
	}

	static boolean member(Map<String, Object> g, int uid) {
		for (Object o : (List<?>) g.get("uids")) {
			if (((Number) o).intValue() == uid) return true;
		}
		return false;
	}

	List<Map<String, Object>> groupsOf(int uid) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> g : groups) {
			if (num(g, "state") != 2 && member(g, uid)) l.add(g);
		}
		return l;
	}

	static Map<String, Object> profile(Map<String, Object> a) {
		Map<String, Object> p = new LinkedHashMap<>();
		for (String k : PROFILE_KEYS) {
			if (a.get(k) != null) p.put(k, a.get(k));
		}
		return p;
	}

	/** tginfo of a group the asker may see, else the removed form (state 2) that makes the client drop it. */
	static Map<String, Object> tgInfo(int tgid, Map<String, Object> g) {
		if (g != null) return g;
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("tgid", tgid);
		t.put("tg_name", "");
		for (String k : new String[] {"ts", "tg_owner_id", "tg_right", "rank", "dcg", "preconfig"}) t.put(k, 0);
		t.put("uids", List.of());
		t.put("state", 2);
		return t;
	}

	/** The user's session for this token and uid, or null when it is unknown, of someone else or expired. */
	Session session(String token, String uid) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null || !String.valueOf(s.uid()).equals(uid)) return null;
		if (s.expires() < System.currentTimeMillis()) {
			sessions.remove(token);
			return null;
		}
		return s;
	}
}

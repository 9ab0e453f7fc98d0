/*
 * Replacement for the app's server, which is not part of this project: a small working server with
 * its data in memory, JDK only. It answers each action that ApiClient posts to
 * /AsForSkipClass/index.php/<module>/Index/action (form-urlencoded, or multipart when a file is
 * sent) with {"error":"<code>","data":...}: "0" for success, other codes as ErrorCode.java lists
 * them. Uploaded files are kept and served back by GET at the URL the upload returns.
 * Start: java stubs/server/SkipClassServer.java PORT   (tests start it in-process on a free port)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SkipClassServer {

	public static void main(String[] args) throws IOException {
		SkipClassServer server = new SkipClassServer();
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("SkipClassServer on http://127.0.0.1:" + port);
	}

	/** A reply other than success: the error code, and data "" unless given. */
	public static class Fail extends RuntimeException {
		final String code;
		final Object data;

		public Fail(String code) {
			this(code, "");
		}

		public Fail(String code, Object data) {
			super(code);
			this.code = code;
			this.data = data;
		}
	}

	/** One request: its fields, its files and the address it reached. */
	public static class Req {
		public final Map<String, String> p = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		String base;

		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}
	}

	private HttpServer http;

	/** Newest app version (versionCode) and what check_update tells of it. */
	public int newestVersion = 1;
	public String updateDiscription = "";

	/**
	 * Users by uid: the fields get_infor returns (binding a map {sina, qq, renren}, "1" when bound),
	 * plus sid (school id) and type (the login type registered with). Missing fields read as "".
	 */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

	/** Schools as get_n_school lists them: {sid, schoolName}. */
	public final List<Map<String, Object>> schools = new ArrayList<>(List.of(obj("sid", "1", "schoolName", "测试大学"),
			obj("sid", "2", "schoolName", "东湖大学"), obj("sid", "3", "schoolName", "西山学院")));

	/** Departments of each school by sid: {name, sn}. */
	public final Map<String, List<Map<String, Object>>> deps = new HashMap<>(Map.of(
			"1", new ArrayList<>(List.of(obj("name", "计算机学院", "sn", "01"), obj("name", "外国语学院", "sn", "02"),
					obj("name", "经济管理学院", "sn", "03"))),
			"2", new ArrayList<>(List.of(obj("name", "文学院", "sn", "01"), obj("name", "物理学院", "sn", "02"))),
			"3", new ArrayList<>(List.of(obj("name", "艺术学院", "sn", "01")))));

	/** Plans: {pid, uid (publisher), sid, course, classdate, classtime, add, intro, rep, atime[, lat, lng]}. */
	public final List<Map<String, Object>> plans = new ArrayList<>();

	/** Enlistments: {pid, uid (applicant), atime, seen ("1" once the publisher saw it in apply_mine)}. */
	public final List<Map<String, Object>> applies = new ArrayList<>();

	/** Topic-wall posts: {pid, uid (author), intro, url ("" without picture), createtime}. */
	public final List<Map<String, Object>> posts = new ArrayList<>();

	/** Praises of posts: {pid, uid}. */
	public final List<Map<String, Object>> praises = new ArrayList<>();

	/**
	 * Comments: {ctid, type ("1" on a plan, "2" on a post), pid, uid (writer), content, ruid and rname
	 * (the user answered, "" when none), time, seen ("1" once the owner saw it in get_cm_list)}.
	 */
	public final List<Map<String, Object>> comments = new ArrayList<>();

	/** Reports: {uid, pid} (pid a post's, or the uid of a reported user). */
	public final List<Map<String, Object>> reports = new ArrayList<>();

	/** Blocks: {uid, buid} (uid blocked buid). */
	public final List<Map<String, Object>> blocks = new ArrayList<>();

	/** Day (yyyy-MM-dd) of each user's last daily sign-in, by uid. */
	public final Map<String, String> signedDays = new HashMap<>();

	/** Feedback (tickling): {uid, content}. */
	public final List<Map<String, Object>> feedback = new ArrayList<>();

	/** Invitations: {uid, intype, inname, innum}. */
	public final List<Map<String, Object>> invites = new ArrayList<>();

	/** The notice imtext gives, {imid, imgurl, url, content, version, state}; null for none. */
	public Map<String, Object> notice;

	/** Stored files by name, served at /files/<name>. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();

	private int lastId = 100;

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** Binds 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
			byte[] file;
			synchronized (this) {
				file = files.get(path.substring("/files/".length()));
			}
			send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
			return;
		}
		if (!"POST".equals(ex.getRequestMethod()) || !path.matches("/AsForSkipClass/index.php/\\w+/Index/action")) {
			send(ex, 404, new byte[0]);
			return;
		}
		Req req = new Req();
		req.base = base;
		read(ex, req);
		String reply;
		synchronized (this) {
			reply = answer(req);
		}
		send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the method named after the action; "1105" when there is none. */
	String answer(Req req) {
		String error = "0";
		Object data;
		try {
			Method m = getClass().getDeclaredMethod(req.get("action"), Req.class);
			data = m.invoke(this, req);
		} catch (NoSuchMethodException e) {
			error = "1105";
			data = "";
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof Fail)) {
				throw new RuntimeException(e.getCause());
			}
			Fail fail = (Fail) e.getCause();
			error = fail.code;
			data = fail.data;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("error", error);
		reply.put("data", data == null ? "" : data);
		return json(reply);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void read(HttpExchange ex, Req req) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), req);
			return;
		}
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void readMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				req.files.put(name.group(1), bytes);
			} else {
				req.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** Keeps a file and returns the URL it is served at. */
	String store(Req req, byte[] bytes, String ext) {
		String name = nextId() + ext;
		files.put(name, bytes);
		return req.base + "/files/" + name;
	}

	/** The signed-in user the request names by uid; "1116" (sign in again) when unknown. */
	Map<String, Object> me(Req req) {
		Map<String, Object> user = users.get(req.get("uid"));
		if (user == null) {
			throw new Fail("1116");
		}
		return user;
	}

	String uid(Req req) {
		me(req);
		return req.get("uid");
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	static long num(Object o) {
		try {
			return Long.parseLong(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The given fields of m as strings, "" when missing. */
	static Map<String, Object> pick(Map<String, ?> m, String... keys) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String k : keys) {
			row.put(k, s(m.get(k)));
		}
		return row;
	}

	/** The rows whose fields equal the given key/value pairs. */
	static List<Map<String, Object>> all(Collection<Map<String, Object>> rows, Object... keyValues) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> m : rows) {
			boolean match = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				match &= s(m.get((String) keyValues[i])).equals(s(keyValues[i + 1]));
			}
			if (match) {
				found.add(m);
			}
		}
		return found;
	}

	static Map<String, Object> find(Collection<Map<String, Object>> rows, Object... keyValues) {
		List<Map<String, Object>> found = all(rows, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Newest first: by the numeric field key, later-added first among equals. */
	static List<Map<String, Object>> newest(Collection<Map<String, Object>> rows, String key) {
		List<Map<String, Object>> list = new ArrayList<>(rows);
		Collections.reverse(list);
		list.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get(key))).reversed());
		return list;
	}

	/** The page asked for (page from 1, page_size default 10); "1125" for a page past the end. */
	static <T> List<T> page(Req req, List<T> rows) {
		int size = (int) Math.max(1, req.get("page_size").isEmpty() ? 10 : num(req.get("page_size")));
		int from = (int) (Math.max(1, num(req.get("page"))) - 1) * size;
		if (from > 0 && from >= rows.size()) {
			throw new Fail("1125");
		}
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** The user that row names by uid, or an empty map. */
	Map<String, Object> author(Map<String, Object> row) {
		Map<String, Object> user = users.get(s(row.get("uid")));
		return user == null ? Map.of() : user;
	}

	static final String[] AUTHOR = { "name", "head", "sex", "department", "grade" };

	/** A plan as TaokeBean reads it: its fields, its publisher's, and apply "1" when viewer enlisted. */
	Map<String, Object> planRow(Map<String, Object> plan, String viewer) {
		Map<String, Object> row = pick(plan, "pid", "uid", "sid", "course", "classdate", "classtime", "add", "intro", "rep",
				"atime");
		row.putAll(pick(author(plan), AUTHOR));
		row.put("apply", find(applies, "pid", plan.get("pid"), "uid", viewer) == null ? "0" : "1");
		return row;
	}

	/**
	 * A post as SignInDao reads it: its fields, counts, pr "1" when viewer praised it, its author's fields
	 * (all that the author's home page shows, which a tap on the row opens with them).
	 */
	Map<String, Object> postRow(Map<String, Object> post, String viewer) {
		Object pid = post.get("pid");
		Map<String, Object> row = pick(post, "pid", "intro", "url", "createtime", "uid");
		row.put("rcount", String.valueOf(all(comments, "type", "2", "pid", pid).size()));
		row.put("praise", String.valueOf(all(praises, "pid", pid).size()));
		row.put("pr", find(praises, "pid", pid, "uid", viewer) == null ? "0" : "1");
		row.putAll(pick(author(post), AUTHOR));
		row.putAll(pick(author(post), "school", "signature", "backlogo"));
		row.put("flower", String.valueOf(num(author(post).get("flower"))));
		return row;
	}

	/** A comment as ReplyBean reads it. */
	Map<String, Object> replyRow(Map<String, Object> c) {
		Map<String, Object> row = pick(c, "uid");
		row.putAll(pick(author(c), "name", "head"));
		row.putAll(pick(c, "content", "ruid", "rname", "time"));
		return row;
	}

	/** The plan (type "1") or post (type "2") a comment is on; null when gone. */
	Map<String, Object> target(Map<String, Object> c) {
		return find("1".equals(s(c.get("type"))) ? plans : posts, "pid", c.get("pid"));
	}

	/** Comments of type on the plan or post pid, newest first, paged. */
	Object replies(Req req, String type) {
		me(req);
		return page(req, newest(all(comments, "type", type, "pid", req.get("pid")), "ctid")).stream().map(this::replyRow)
				.toList();
	}

	/** Adds a comment of type to the plan or post pid: "1127" when empty, "1126" when it is gone. */
	Object comment(Req req, String type) {
		String uid = uid(req);
		if (req.get("content").trim().isEmpty()) {
			throw new Fail("1127");
		}
		if (find("1".equals(type) ? plans : posts, "pid", req.get("pid")) == null) {
			throw new Fail("1126");
		}
		Map<String, Object> c = obj("ctid", nextId(), "type", type, "pid", req.get("pid"), "uid", uid, "content",
				req.get("content"), "ruid", req.get("ruid"), "rname", req.get("rname"), "time", now(), "seen", "0");
		comments.add(c);
		return replyRow(c);
	}

	/** Comments by others on the user's plans and posts. */
	List<Map<String, Object>> commentsTo(String uid) {
		return comments.stream().filter(c -> !uid.equals(s(c.get("uid"))) && target(c) != null
				&& uid.equals(s(target(c).get("uid")))).toList();
	}

	/** Enlistments to the user's plans. */
	List<Map<String, Object>> appliesTo(String uid) {
		return applies.stream().filter(a -> find(plans, "pid", a.get("pid"), "uid", uid) != null).toList();
	}

	/** The posts the user sees: all but those of authors the user blocked. */
	List<Map<String, Object>> wall(String uid) {
		return posts.stream().filter(p -> find(blocks, "uid", uid, "buid", p.get("uid")) == null).toList();
	}

	/** Login type -> {id field, token field, binding flag, name shown}. */
	static final Map<String, String[]> PLATFORMS = Map.of("sinaId", new String[] { "sinaId", "sinaToken", "sina", "新浪微博" },
			"QQ", new String[] { "qqId", "qqToken", "qq", "QQ" }, "renren",
			new String[] { "rrenId", "rrenToken", "renren", "人人网" });

	/** The platform of the request's type: "1109" when none, "1110" when unknown. */
	static String[] platform(Req req) {
		String[] p = PLATFORMS.get(req.get("type"));
		if (p == null) {
			throw new Fail(req.get("type").isEmpty() ? "1109" : "1110");
		}
		return p;
	}

	/** The user holding this platform id (field idKey), or null. */
	Map<String, Object> holder(String idKey, String id) {
		return id.isEmpty() ? null : find(users.values(), idKey, id);
	}

	/**
	 * "1101" for an empty phone, "1102" for one not of 11 digits, "1103" for one not starting 13 to 19,
	 * "1106" (data: the holder's platform) when a user other than except has it.
	 */
	void checkPhone(String phone, Map<String, Object> except) {
		if (phone.isEmpty()) {
			throw new Fail("1101");
		}
		if (!phone.matches("\\d{11}")) {
			throw new Fail("1102");
		}
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Fail("1103");
		}
		for (Map<String, Object> u : all(users.values(), "phone", phone)) {
			if (u != except) {
				String[] p = PLATFORMS.get(s(u.get("type")));
				throw new Fail("1106", p == null ? "" : p[3]);
			}
		}
	}

	/** The school with this sid; "1107" when none. */
	Map<String, Object> school(String sid) {
		Map<String, Object> school = find(schools, "sid", sid);
		if (school == null) {
			throw new Fail("1107");
		}
		return school;
	}

	/** The user's school id: its sid, else that of the school it names. */
	String sidOf(Map<String, Object> user) {
		Map<String, Object> school = find(schools, "schoolName", user.get("school"));
		return user.get("sid") != null ? s(user.get("sid")) : school == null ? "" : s(school.get("sid"));
	}

	/** The user's binding flags, created unbound when missing. */
	@SuppressWarnings("unchecked")
	Map<String, Object> bindingOf(Map<String, Object> user) {
		if (!(user.get("binding") instanceof Map)) {
			user.put("binding", obj("sina", "", "qq", "", "renren", ""));
		}
		return (Map<String, Object>) user.get("binding");
	}

	static String credit(Map<String, Object> user) {
		return String.valueOf(num(user.get("cr")));
	}

	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** JSON of maps, lists, strings, numbers and booleans. */
	public static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(first ? "" : ",");
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				first = false;
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) o) {
				sb.append(first ? "" : ",");
				write(sb, item);
				first = false;
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	// ---- start ----

	/** data "1" when the version sent is the newest, else what the newest brings. */
	Object check_update(Req req) {
		if (Integer.parseInt(req.get("version")) >= newestVersion) {
			return "1";
		}
		files.put("taoke.apk", new byte[] { 'P', 'K' });
		return obj("version", String.valueOf(newestVersion), "url", req.base + "/files/taoke.apk",
				"discription", updateDiscription);
	}

	/** The user touid, as the signed-in user uid sees it: platform ids and tokens only for oneself. */
	Object get_infor(Req req) {
		Map<String, Object> me = me(req), user = users.get(req.get("touid"));
		if (user == null) {
			throw new Fail("1116");
		}
		Map<String, Object> info = pick(user, "uid", "name", "sex", "head", "school", "department", "sn", "grade", "phone",
				"signature", "backlogo", "flower", "atime");
		info.put("flower", String.valueOf(num(user.get("flower"))));
		info.put("cr", credit(user));
		info.put("dep", deps.getOrDefault(sidOf(user), List.of()));
		info.put("binding", bindingOf(user));
		for (String k : new String[] { "sinaId", "sinaToken", "qqId", "qqToken", "rrenId", "rrenToken" }) {
			if (user == me && user.get(k) != null) {
				info.put(k, s(user.get(k)));
			}
		}
		return info;
	}

	// ---- sign in and register ----

	/** The token a login or registration gives: {uid, sid, type (the type registered with)}. */
	Map<String, Object> token(Map<String, Object> user, String type) {
		return obj("uid", s(user.get("uid")), "sid", sidOf(user), "type", user.get("type") == null ? type : s(user.get("type")));
	}

	/** The platform id under the key type names: "1114" when empty, "1115" when no user holds it. */
	Object login(Req req) {
		String[] p = platform(req);
		String id = req.get(req.get("type"));
		if (id.isEmpty()) {
			throw new Fail("1114");
		}
		Map<String, Object> user = holder(p[0], id);
		if (user == null) {
			throw new Fail("1115");
		}
		user.put(p[1], req.get("token"));
		return token(user, req.get("type"));
	}

	/** A new user from RegisterBean's fields, bound to the platform it registers with. */
	Object reg(Req req) {
		String[] p = platform(req);
		String type = req.get("type"), id = req.get(type);
		if (id.isEmpty()) {
			throw new Fail("1111");
		}
		Map<String, Object> school = school(req.get("sid"));
		if (holder(p[0], id) != null) {
			throw new Fail("1112");
		}
		Map<String, Object> user = pick(req.p, "name", "sex", "head", "department", "sn", "grade", "phone");
		String uid = nextId();
		user.putAll(obj("uid", uid, "school", school.get("schoolName"), "signature", "", "backlogo", "", "flower", "0", "cr",
				"0", "atime", now(), "sid", school.get("sid"), "type", type, p[0], id, p[1], req.get("token")));
		bindingOf(user).put(p[2], "1");
		users.put(uid, user);
		return token(user, type);
	}

	/** "1106" (data: the platform the holder registered with) when a user has the phone. */
	Object rep_phone(Req req) {
		checkPhone(req.get("phone"), null);
		return "1";
	}

	Object get_n_school(Req req) {
		return schools;
	}

	Object dep_sn(Req req) {
		return deps.getOrDefault(s(school(req.get("sid")).get("sid")), List.of());
	}

	// ---- tab host: heartbeat and notices ----

	static Map<String, Object> unread(int num) {
		return obj("state", num > 0 ? "1" : "0", "num", num);
	}

	/**
	 * plan: enlistments to my plans not yet seen; sub: posts by others newer than the pid sent in sub;
	 * cm: comments to me not yet seen.
	 */
	Object heartbeat(Req req) {
		String uid = uid(req);
		long sub = num(req.get("sub"));
		return obj("plan", unread((int) appliesTo(uid).stream().filter(a -> !"1".equals(s(a.get("seen")))).count()),
				"sub", unread((int) wall(uid).stream().filter(p -> num(p.get("pid")) > sub && !uid.equals(s(p.get("uid"))))
						.count()),
				"cm", unread((int) commentsTo(uid).stream().filter(c -> !"1".equals(s(c.get("seen")))).count()));
	}

	Object imtext(Req req) {
		return notice == null ? "" : notice;
	}

	Object get_ad(Req req) {
		return "";
	}

	// ---- plans ----

	/** The plans within radius metres of lat, lng, newest first, paged; a plan without a position is near all. */
	Object ser_local_plan(Req req) {
		String uid = uid(req);
		double lat = dbl(req.get("lat")), lng = dbl(req.get("lng")), radius = dbl(req.get("radius"));
		List<Map<String, Object>> near = plans.stream().filter(p -> p.get("lat") == null || 111320 * Math.hypot(
				dbl(p.get("lat")) - lat, (dbl(p.get("lng")) - lng) * Math.cos(Math.toRadians(lat))) <= radius).toList();
		return page(req, newest(near, "pid")).stream().map(p -> planRow(p, uid)).toList();
	}

	static double dbl(Object o) {
		try {
			return Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	Object get_plan_list(Req req) {
		String uid = uid(req);
		return page(req, newest(plans, "pid")).stream().map(p -> planRow(p, uid)).toList();
	}

	/** "1137" when already enlisted; data "0" when the plan is gone. */
	Object apply_class(Req req) {
		String uid = uid(req), pid = req.get("pid");
		if (find(plans, "pid", pid) == null) {
			return "0";
		}
		if (find(applies, "pid", pid, "uid", uid) != null) {
			throw new Fail("1137");
		}
		applies.add(obj("pid", pid, "uid", uid, "atime", now(), "seen", "0"));
		return "1";
	}

	Object cancel_apply(Req req) {
		String uid = uid(req);
		return applies.removeAll(all(applies, "pid", req.get("pid"), "uid", uid)) ? "1" : "0";
	}

	/** Only its publisher deletes a plan (else data "0"); its enlistments and comments go with it. */
	Object del_plan(Req req) {
		String uid = uid(req), pid = req.get("pid");
		if (!plans.removeAll(all(plans, "pid", pid, "uid", uid))) {
			return "0";
		}
		applies.removeAll(all(applies, "pid", pid));
		comments.removeAll(all(comments, "type", "1", "pid", pid));
		return "1";
	}

	Object get_comment(Req req) {
		return replies(req, "1");
	}

	Object add_comment(Req req) {
		return comment(req, "1");
	}

	// ---- publish ----

	/** The new plan, or "1119".."1124" for the first empty field of course, date, time, place, intro, reward. */
	Object add_plan(Req req) {
		String uid = uid(req);
		String[] fields = { "course", "classdate", "classtime", "add", "intro", "rep" };
		for (int i = 0; i < fields.length; i++) {
			if (req.get(fields[i]).trim().isEmpty()) {
				throw new Fail(String.valueOf(1119 + i));
			}
		}
		Map<String, Object> plan = pick(req.p, "sid", "course", "classdate", "classtime", "add", "intro", "rep");
		plan.putAll(obj("pid", nextId(), "uid", uid, "atime", now()));
		plans.add(plan);
		return planRow(plan, uid);
	}

	// ---- messages tab ----

	/** One row per applicant to my plans, newest first: the plan's fields and the applicant's. Marks them seen. */
	Object apply_mine(Req req) {
		List<Map<String, Object>> mine = appliesTo(uid(req));
		mine.forEach(a -> a.put("seen", "1"));
		return page(req, newest(mine, "atime")).stream().map(a -> {
			Map<String, Object> row = pick(find(plans, "pid", a.get("pid")), "pid", "course", "classdate", "classtime", "add",
					"rep");
			row.put("uid", s(a.get("uid")));
			row.putAll(pick(author(a), "name", "head", "sex", "grade", "department", "phone"));
			row.put("atime", s(a.get("atime")));
			return row;
		}).toList();
	}

	/** The plans I enlisted for, latest enlistment first. */
	Object my_apply(Req req) {
		String uid = uid(req);
		List<Map<String, Object>> mine = newest(all(applies, "uid", uid), "atime").stream()
				.map(a -> find(plans, "pid", a.get("pid"))).filter(Objects::nonNull).toList();
		return page(req, mine).stream().map(p -> planRow(p, uid)).toList();
	}

	/**
	 * Comments by others on my plans and posts, newest first: {ctid, content, time, rhead, rname (the
	 * writer), type} beside the plan's (type "1") or the post's (type "2") fields. Marks them seen.
	 */
	Object get_cm_list(Req req) {
		String uid = uid(req);
		List<Map<String, Object>> mine = commentsTo(uid);
		mine.forEach(c -> c.put("seen", "1"));
		return page(req, newest(mine, "ctid")).stream().map(c -> {
			Map<String, Object> row = "1".equals(s(c.get("type"))) ? planRow(target(c), uid) : postRow(target(c), uid);
			row.putAll(pick(c, "ctid", "content", "time"));
			row.put("rhead", s(author(c).get("head")));
			row.put("rname", s(author(c).get("name")));
			row.put("type", s(c.get("type")));
			return row;
		}).toList();
	}

	// ---- square and credits ----

	/** Once a day per user ("1144" after): the credit sent is added. */
	Object signed(Req req) {
		String today = LocalDate.now().toString();
		if (today.equals(signedDays.get(uid(req)))) {
			throw new Fail("1144");
		}
		signedDays.put(req.get("uid"), today);
		return app_credit(req);
	}

	/** sign: "1" when the user signed in today. */
	Object my_credit(Req req) {
		Map<String, Object> user = me(req);
		return obj("credit", credit(user), "name", s(user.get("name")), "head", s(user.get("head")), "sign",
				LocalDate.now().toString().equals(signedDays.get(req.get("uid"))) ? "1" : "0");
	}

	/** Every user, highest credit first. */
	Object credit_rank(Req req) {
		me(req);
		return newest(users.values(), "cr").stream().map(u -> {
			Map<String, Object> row = pick(u, "uid", "head", "name", "sex", "department");
			row.put("cr", credit(u));
			return row;
		}).toList();
	}

	Object app_credit(Req req) {
		Map<String, Object> user = me(req);
		user.put("cr", String.valueOf(num(user.get("cr")) + num(req.get("credit"))));
		return "1";
	}

	// ---- topic wall ----

	/** The posts I see (not those of users I blocked), newest first. */
	Object get_sub_list(Req req) {
		String uid = uid(req);
		return page(req, newest(wall(uid), "pid")).stream().map(p -> postRow(p, uid)).toList();
	}

	/** The new post, its picture (multipart "$_FILES") stored; "1123" for an empty text. */
	Object sub_add(Req req) {
		String uid = uid(req);
		if (req.get("intro").trim().isEmpty()) {
			throw new Fail("1123");
		}
		byte[] picture = req.files.get("$_FILES");
		Map<String, Object> post = obj("pid", nextId(), "uid", uid, "intro", req.get("intro"), "url",
				picture == null ? "" : store(req, picture, ".jpg"), "createtime", now());
		posts.add(post);
		return postRow(post, uid);
	}

	/** "1145" when already praised; data "0" when the post is gone. */
	Object ini_praise(Req req) {
		String uid = uid(req), pid = req.get("pid");
		if (find(posts, "pid", pid) == null) {
			return "0";
		}
		if (find(praises, "pid", pid, "uid", uid) != null) {
			throw new Fail("1145");
		}
		praises.add(obj("pid", pid, "uid", uid));
		return "1";
	}

	/** A post without replies gives [] (the detail then says so); a page past the end "1125". */
	Object get_sub_comment(Req req) {
		if (num(req.get("page")) <= 1 && find(comments, "type", "2", "pid", req.get("pid")) == null) {
			uid(req);
			return List.of();
		}
		return replies(req, "2");
	}

	Object add_sub_comment(Req req) {
		return comment(req, "2");
	}

	Object report(Req req) {
		reports.add(obj("uid", uid(req), "pid", req.get("pid")));
		return "1";
	}

	/** Only its author deletes a post (else data "0"); its comments and praises go with it. */
	Object del_sub(Req req) {
		String uid = uid(req), pid = req.get("pid");
		if (!posts.removeAll(all(posts, "pid", pid, "uid", uid))) {
			return "0";
		}
		comments.removeAll(all(comments, "type", "2", "pid", pid));
		praises.removeAll(all(praises, "pid", pid));
		return "1";
	}

	/** "1146" without buid, "1147" when already blocked. */
	Object into_blist(Req req) {
		String uid = uid(req), buid = req.get("buid");
		if (buid.isEmpty()) {
			throw new Fail("1146");
		}
		if (find(blocks, "uid", uid, "buid", buid) != null) {
			throw new Fail("1147");
		}
		blocks.add(obj("uid", uid, "buid", buid));
		return "1";
	}

	// ---- me tab ----

	/** Sets the fields sent of name, sex, department, sn, grade. */
	Object edit_infor(Req req) {
		Map<String, Object> user = me(req);
		for (String k : new String[] { "name", "sex", "department", "sn", "grade" }) {
			if (req.p.containsKey(k)) {
				user.put(k, req.get(k));
			}
		}
		return "1";
	}

	/** Stores f_upload ("1135" when missing); type "1" makes it the user's head. */
	Object upload(Req req) {
		Map<String, Object> user = me(req);
		byte[] file = req.files.get("f_upload");
		if (file == null) {
			throw new Fail("1135");
		}
		String url = store(req, file, "1".equals(req.get("type")) ? ".jpg" : ".mp3");
		if ("1".equals(req.get("type"))) {
			user.put("head", url);
		}
		return obj("url", url);
	}

	/** "1106" (data: the holder's platform) when another user has the phone. */
	Object edit_phone(Req req) {
		Map<String, Object> user = me(req);
		checkPhone(req.get("phone"), user);
		user.put("phone", req.get("phone"));
		return "1";
	}

	/** The user moves to the school sid ("1107" when unknown). */
	Object edit_s(Req req) {
		Map<String, Object> user = me(req), school = school(req.get("sid"));
		user.put("sid", school.get("sid"));
		user.put("school", school.get("schoolName"));
		return "1";
	}

	Object edit_sign(Req req) {
		me(req).put("signature", req.get("signature"));
		return "1";
	}

	/** Binds the platform id sent under type's key; "1149" when another user holds it. */
	Object binding_token(Req req) {
		Map<String, Object> user = me(req);
		String[] p = platform(req);
		String id = req.get(req.get("type"));
		Map<String, Object> holder = holder(p[0], id);
		if (holder != null && holder != user) {
			throw new Fail("1149");
		}
		bindingOf(user).put(p[2], "1");
		user.put(p[0], id);
		user.put(p[1], req.get("token"));
		return "1";
	}

	Object unbind(Req req) {
		Map<String, Object> user = me(req);
		String[] p = platform(req);
		bindingOf(user).put(p[2], "");
		user.remove(p[0]);
		user.remove(p[1]);
		return "1";
	}

	// ---- other users ----

	/** Stores the multipart "file" ("1135" when missing) as the user's back picture; data is its url. */
	Object edit_backlogo(Req req) {
		Map<String, Object> user = me(req);
		byte[] file = req.files.get("file");
		if (file == null) {
			throw new Fail("1135");
		}
		String url = store(req, file, ".jpg");
		user.put("backlogo", url);
		return url;
	}

	// ---- settings ----

	/** The users I blocked, latest first: {uid, head, name}. */
	Object blist(Req req) {
		List<Map<String, Object>> mine = all(blocks, "uid", uid(req));
		Collections.reverse(mine);
		return page(req, mine).stream().map(b -> {
			Map<String, Object> row = obj("uid", s(b.get("buid")));
			row.putAll(pick(author(row), "head", "name"));
			return row;
		}).toList();
	}

	Object cancel_bl(Req req) {
		blocks.removeAll(all(blocks, "uid", uid(req), "buid", req.get("buid")));
		return "1";
	}

	/** Keeps the feedback; "1127" when empty. */
	Object tickling(Req req) {
		String uid = uid(req);
		if (req.get("content").trim().isEmpty()) {
			throw new Fail("1127");
		}
		feedback.add(obj("uid", uid, "content", req.get("content")));
		return "1";
	}

	// ---- invite friends ----

	/** Records the invitation: intype 1 Sina, 2 Tencent, 3 Renren; inname the names, comma-separated. */
	Object invite(Req req) {
		invites.add(obj("uid", uid(req), "intype", req.get("intype"), "inname", req.get("inname"), "innum", req.get("innum")));
		return "1";
	}
}

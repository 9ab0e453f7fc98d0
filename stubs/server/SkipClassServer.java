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
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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

	/** Users by uid: the fields get_infor returns. */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

	/** Stored files by name, served at /files/<name>. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();

	private int lastId = 0;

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

	static Map<String, Object> obj(Object... keyValues) {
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

	// ---- start (issue 2) ----

	/** data "1" when the version sent is the newest, else what the newest brings. */
	Object check_update(Req req) {
		if (Integer.parseInt(req.get("version")) >= newestVersion) {
			return "1";
		}
		files.put("taoke.apk", new byte[] { 'P', 'K' });
		return obj("version", String.valueOf(newestVersion), "url", req.base + "/files/taoke.apk",
				"discription", updateDiscription);
	}

	/** The user touid, as the signed-in user uid sees it. */
	Object get_infor(Req req) {
		me(req);
		Map<String, Object> user = users.get(req.get("touid"));
		if (user == null) {
			throw new Fail("1116");
		}
		return user;
	}

	// ---- sign in and register (issue 3) ----

	// ---- tab host: heartbeat and notices (issue 4) ----

	// ---- plans (issue 5) ----

	// ---- publish (issue 6) ----

	// ---- messages tab (issue 7) ----

	// ---- square and credits (issue 8) ----

	// ---- topic wall (issue 9) ----

	// ---- me tab (issue 10) ----

	// ---- other users (issue 11) ----

	// ---- settings (issue 12) ----

	// ---- invite friends (issue 13) ----
}

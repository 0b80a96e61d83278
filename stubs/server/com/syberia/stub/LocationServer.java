/*
 * Stand-in for the location service's server, which can't be had here. One small program on the
 * JDK's HTTP server, its state in memory, seeded from server-data.txt beside it. It serves the
 * paths the app asks for, by path whatever the host, and computes each answer from the request
 * and its state. Start it alone with
 *   java stubs/server/com/syberia/stub/LocationServer.java [port] [data file]
 * and point the app's hosts at it with the JVM's http.proxyHost and http.proxyPort.
 */
package com.syberia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocationServer {
	private static final String FEEDBACK = "999";

	private final Map<String, Company> companies = new LinkedHashMap<>();
	private final Map<String, Member> membersByKey = new HashMap<>();
	private final List<Report> reports = new ArrayList<>();
	private final List<Map<String, String>> positions = new ArrayList<>();
	private final List<Map<String, String>> feedbacks = new ArrayList<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private HttpServer server;

	static class Company {
		String id, start, end, version, notice;
		long interval;
		boolean suspended;
		final List<String> templates = new ArrayList<>();
		final List<String> landmarks = new ArrayList<>();
	}

	static class Member {
		String companyId, phone, name;
	}

	static class Report {
		String companyId, phone, time, text, lat, lng, mapLat, mapLng, address;
		final List<String> images = new ArrayList<>();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/server-data.txt");
		LocationServer server = start(port, data);
		System.out.println("location server stand-in on port " + server.port());
	}

	/** Starts a server on the port (0 for a free one) with the state read from the data file. */
	public static LocationServer start(int port, Path data) throws IOException {
		LocationServer stub = new LocationServer();
		stub.load(data);
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void load(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "company":
				Company c = new Company();
				c.id = f[1];
				c.interval = Long.parseLong(f[2]);
				c.start = f[3];
				c.end = f[4];
				c.version = f[5];
				c.suspended = "yes".equals(f[6]);
				c.notice = f[7];
				companies.put(c.id, c);
				break;
			case "template":
				companies.get(f[1]).templates.add("<Message btn=\"" + f[2] + "\" changeable=\"" + f[3] + "\" text=\"" + xml(f[4]) + "\"/>");
				break;
			case "landmark":
				companies.get(f[1]).landmarks.add("<Landmark lid=\"" + f[2] + "\" name=\"" + xml(f[3]) + "\" loclat=\"" + f[4]
						+ "\" loclng=\"" + f[5] + "\" radius=\"" + f[6] + "\" timestamp=\"" + f[7] + "\" address=\"" + xml(f[8])
						+ "\" memo=\"" + xml(f[9]) + "\" telno=\"" + xml(f[10]) + "\" noticeForwardKind=\"" + f[11] + "\"/>");
				break;
			case "member":
				addMember(f[1], f[2], f[3]);
				break;
			case "report":
				Report r = new Report();
				r.companyId = f[1];
				r.phone = f[2];
				r.time = f[3];
				r.text = f[4];
				r.lat = r.mapLat = f[5];
				r.lng = r.mapLng = f[6];
				r.address = f[7];
				reports.add(r);
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	/** A member's key is the same each time it logs in. */
	private String addMember(String companyId, String phone, String name) {
		Member m = new Member();
		m.companyId = companyId;
		m.phone = phone;
		m.name = name;
		String key = UUID.nameUUIDFromBytes((companyId + "|" + phone).getBytes(StandardCharsets.UTF_8)).toString();
		membersByKey.put(key, m);
		return key;
	}

	private String keyOf(String companyId, String phone) {
		for (Map.Entry<String, Member> e : membersByKey.entrySet()) {
			if (e.getValue().companyId.equals(companyId) && e.getValue().phone.equals(phone)) {
				return e.getKey();
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/location/")) {
				path = path.substring("/location".length());
			}
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			parse(exchange, params, files);
			if (path.equals("/TerminalRegisterStubServlet")) {
				reply(exchange, 200, "text/xml", register(params));
			} else if (path.equals("/WebRegister_register.do")) {
				reply(exchange, 200, "text/html", webRegister(exchange.getRequestMethod(), params));
			} else if (path.equals("/TerminalUpdateStubServlet")) {
				reply(exchange, 200, "text/xml", update(params));
			} else if (path.equals("/PositionRegisterStubServlet")) {
				reply(exchange, 200, "text/xml", position(params, files));
			} else if (path.equals("/ReportUpdateServlet")) {
				reply(exchange, 200, "application/json", moreReports(params));
			} else if (path.startsWith("/images/upload/") && pictures.containsKey(path.substring("/images/upload/".length()))) {
				byte[] picture = pictures.get(path.substring("/images/upload/".length()));
				exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
				exchange.sendResponseHeaders(200, picture.length);
				exchange.getResponseBody().write(picture);
			} else {
				reply(exchange, 404, "text/plain", "not found");
			}
		} finally {
			exchange.close();
		}
	}

	private String register(Map<String, String> p) {
		String key = keyOf(p.getOrDefault("lcid", ""), p.getOrDefault("telephone", ""));
		if (key == null) {
			String cause = companies.containsKey(p.get("lcid")) ? "该手机号不是此企业的成员" : "企业编号不存在";
			return result(1, cause, "");
		}
		return result(0, null, "<key>" + key + "</key>");
	}

	private String webRegister(String method, Map<String, String> p) {
		String form = "<form method=\"post\" action=\"/location/WebRegister_register.do\">手机号码 <input name=\"phone\"/>"
				+ " 企业编号 <input name=\"companyId\"/> <input type=\"submit\" value=\"注册\"/></form>";
		if (!"POST".equals(method)) {
			return page(form);
		}
		String phone = p.getOrDefault("phone", "");
		String companyId = p.getOrDefault("companyId", "");
		if (!companies.containsKey(companyId) || phone.length() != 11) {
			return page("<p>企业编号不存在或手机号码有误</p>" + form);
		}
		if (keyOf(companyId, phone) == null) {
			addMember(companyId, phone, phone);
		}
		return page("<p>注册成功</p><script>window.demo.clickOnAndroid('" + phone + "','" + companyId + "');</script>");
	}

	private String update(Map<String, String> p) {
		Member m = membersByKey.get(p.getOrDefault("key", ""));
		if (m == null) {
			return result(-1, "终端未注册，请重新登录", "");
		}
		Company c = companies.get(m.companyId);
		if (c.suspended) {
			return result(2, "企业服务已暂停", "");
		}
		if (compareVersions(p.getOrDefault("version", ""), c.version) < 0) {
			return result(1, "请升级到" + c.version + "版", "");
		}
		StringBuilder body = new StringBuilder();
		body.append("<interval>").append(c.interval).append("</interval><startTime>").append(c.start)
				.append("</startTime><endTime>").append(c.end).append("</endTime>");
		c.templates.forEach(body::append);
		c.landmarks.forEach(body::append);
		boolean notice = c.notice != null && !c.notice.isEmpty();
		return result(notice ? 9 : 0, notice ? c.notice : null, body.toString());
	}

	private String position(Map<String, String> p, Map<String, byte[]> files) {
		Member m = membersByKey.get(p.getOrDefault("key", ""));
		if (m == null) {
			return result(1, "终端未注册", "");
		}
		String btn = p.getOrDefault("btn", "");
		if (btn.isEmpty()) {
			positions.add(p);
		} else if (FEEDBACK.equals(btn)) {
			feedbacks.add(p);
		} else {
			Report r = new Report();
			r.companyId = m.companyId;
			r.phone = m.phone;
			r.time = p.getOrDefault("sendtime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
			r.text = p.getOrDefault("msg", "");
			r.lat = p.getOrDefault("lat", "0");
			r.lng = p.getOrDefault("lng", "0");
			r.mapLat = p.getOrDefault("maplat", "0");
			r.mapLng = p.getOrDefault("maplng", "0");
			r.address = "null";
			int n = 1;
			for (byte[] picture : files.values()) {
				String stored = r.time.substring(0, 8) + "\\" + m.phone + "_" + r.time + "_" + n++ + ".jpg";
				pictures.put(stored.replace('\\', '/'), picture);
				r.images.add(stored);
			}
			reports.add(r);
		}
		return result(0, null, "");
	}

	private String moreReports(Map<String, String> p) {
		String last = p.getOrDefault("strLastDate", "");
		int record = Integer.parseInt(p.getOrDefault("record", "10"));
		List<Report> found = new ArrayList<>();
		for (Report r : reports) {
			if (r.companyId.equals(p.get("strCompanyId")) && r.phone.equals(p.get("strMemberMobiles")) && r.time.compareTo(last) < 0) {
				found.add(r);
			}
		}
		found.sort((a, b) -> b.time.compareTo(a.time));
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < found.size() && i < record; i++) {
			Report r = found.get(i);
			json.append(i == 0 ? "" : ",").append("{\"memberMobile\":").append(json(r.phone))
					.append(",\"reportTime\":").append(json(r.time)).append(",\"reportText\":").append(json(r.text))
					.append(",\"address\":").append(json(r.address));
			for (int k = 0; k < 3; k++) {
				json.append(",\"imagePath").append(k + 1).append("\":").append(json(k < r.images.size() ? r.images.get(k) : ""));
			}
			json.append(",\"gpsLat\":").append(json(r.lat)).append(",\"gpsLng\":").append(json(r.lng))
					.append(",\"mapLat\":").append(json(r.mapLat)).append(",\"mapLng\":").append(json(r.mapLng)).append('}');
		}
		return json.append(']').toString();
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String result(int status, String cause, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><status>" + status + "</status>"
				+ (cause == null ? "" : "<cause>" + xml(cause) + "</cause>") + body + "</result>";
	}

	private static String page(String body) {
		return "<html><head><meta charset=\"UTF-8\"/></head><body>" + body + "</body></html>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				out.append('\\').append(ch);
			} else if (ch < 0x20) {
				out.append(String.format("\\u%04x", (int) ch));
			} else {
				out.append(ch);
			}
		}
		return out.append('"').toString();
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}

	/** Reads the query, a form body or a multipart body into fields and files. */
	private static void parse(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, params);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1), params, files);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(byte[] body, byte[] boundary, Map<String, String> params, Map<String, byte[]> files) {
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = between(headers, "name=\"");
			if (headers.contains("filename=\"")) {
				files.put(name, content);
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String between(String s, String prefix) {
		int from = s.indexOf(prefix) + prefix.length();
		return s.substring(from, s.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}

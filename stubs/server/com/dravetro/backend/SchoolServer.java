/*
 * Replacement for the school backend (its server cannot be had): a small working HTTP server on loopback.
 * POST /secure/valiate with form infkey answers {code:"1006", msg, data:{url, token}}; that url, POSTed the
 * form params, does the infkey's work on an in-memory store seeded from seed.json. Each answer is
 * {code (a string), msg, data}; "1006" is success.
 */
package com.dravetro.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SchoolServer {
	/** A request's form fields (multipart files under "@name", as stored paths). */
	public interface Api {
		Object handle(Map<String, String> p) throws Fail;
	}

	/** Refuses a request with the server's msg. */
	public static class Fail extends Exception {
		final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static SchoolServer running;
	final Gson gson = new Gson();
	final Map<String, Api> apis = new HashMap<String, Api>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Random random = new Random();
	List<Map<String, Object>> accounts;
	List<Map<String, Object>> classes;
	List<Map<String, Object>> students;
	List<Map<String, Object>> messages;
	List<Map<String, Object>> depts;
	/** The whole seeded store by name (grades, subjects, schoolBooks, lores, hobbies, resources, collects, learned). */
	Map<String, Object> catalogue;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	long nextId = 10000;
	private HttpServer http;
	String base;

	/** Starts the server once per JVM on 127.0.0.1:port (or returns the one running). */
	public static synchronized SchoolServer start(int port) throws IOException {
		if (running == null) {
			running = new SchoolServer();
			running.base = "http://127.0.0.1:" + port;
			running.seed();
			running.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			running.http.setExecutor(Executors.newFixedThreadPool(4));
			running.http.createContext("/", running::serve);
			running.http.start();
		}
		return running;
	}

	@SuppressWarnings("unchecked")
	void seed() throws IOException {
		InputStream in = SchoolServer.class.getResourceAsStream("/seed.json");
		String json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"@/", "\"" + base + "/");
		Map<String, Object> data = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
		accounts = (List<Map<String, Object>>) data.get("accounts");
		classes = (List<Map<String, Object>>) data.get("classes");
		students = (List<Map<String, Object>>) data.get("students");
		messages = (List<Map<String, Object>>) data.get("messages");
		depts = (List<Map<String, Object>>) data.get("depts");
		catalogue = data;
		for (Map<String, Object> a : accounts) a.put("password", md5((String) a.remove("password")));
		files.put("photo1.png", Files.image(0x35be66));
		files.put("agenda.pdf", Files.pdf("家长会议程"));
		files.put("shizi.pdf", Files.pdf("识字课件"));
		files.put("song.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		AccountApis.register(this);
		MessageApis.register(this);
		ResourceApis.register(this);
		AttendanceApis.register(this);
		MoralApis.register(this);
		CircleApis.register(this);
		MeApis.register(this);
	}

	/** Puts the store back as seed.json has it (each test starts from there). */
	public synchronized void reseed() throws IOException {
		smsCodes.clear();
		seed();
	}

	/** The stored messages, oldest first (what the screens created, changed or deleted). */
	public List<Map<String, Object>> messages() {
		return messages;
	}

	/** A list of the seeded store by name, e.g. "collects". */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) catalogue.get(name);
	}

	/** The SMS code last sent to phone (what the teacher reads on the phone), or null. */
	public synchronized String smsCodeFor(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized Map<String, Object> account(String account) {
		for (Map<String, Object> a : accounts) if (account.equals(a.get("account"))) return a;
		return null;
	}

	synchronized Map<String, Object> accountById(String id) throws Fail {
		for (Map<String, Object> a : accounts) if (num(a.get("id")) == num(id)) return a;
		throw new Fail("1001", "账号不存在");
	}

	/** Whether teacher userId teaches class c. */
	static boolean teaches(Map<String, Object> c, Object userId) {
		return ((List<?>) c.get("teachers")).stream().anyMatch(t -> num(t) == num(userId));
	}

	static long num(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return (long) Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String need(Map<String, String> p, String key) throws Fail {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) throw new Fail("1001", "缺少参数" + key);
		return v.trim();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/agreement.html")) {
				send(ex, 200, "text/html; charset=UTF-8", "<html><body><h3>用户使用协议</h3><p>使用本应用即表示同意本协议。</p></body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/pages/") && ((Map<?, ?>) catalogue.get("pages")).containsKey(path.substring(7))) {
				send(ex, 200, "text/html; charset=UTF-8", String.valueOf(((Map<?, ?>) catalogue.get("pages")).get(path.substring(7))).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/dynamic/")) {
				String html;
				synchronized (this) {
					html = CircleApis.page(this, String.valueOf(ex.getRequestURI().getQuery()));
				}
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/files/")) {
				Files.serve(this, ex, path.substring(7));
				return;
			}
			Map<String, String> p = form(ex);
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			if (path.equals("/secure/valiate")) {
				String infkey = p.get("infkey");
				if (!apis.containsKey(infkey)) throw new Fail("1001", "接口不存在");
				String token = UUID.randomUUID().toString();
				synchronized (this) {
					tokens.put(token, infkey);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("url", base + "/api/" + infkey);
				data.put("token", token);
				answer.put("data", data);
			} else if (path.startsWith("/api/")) {
				String infkey = path.substring(5);
				String token = ex.getRequestHeaders().getFirst("token");
				synchronized (this) {
					if (token == null || !infkey.equals(tokens.get(token))) throw new Fail("1003", "令牌无效");
				}
				Object data;
				synchronized (this) {
					data = apis.get(infkey).handle(p);
				}
				answer.put("data", data);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			answer.put("code", "1006");
			answer.put("msg", "成功");
			json(ex, answer);
		} catch (Fail f) {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("code", f.code);
			answer.put("msg", f.getMessage());
			json(ex, answer);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Files.multipart(this, buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9), p);
			return p;
		}
		String body = buf.toString(StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	static List<Object> list() {
		return new ArrayList<Object>();
	}
}

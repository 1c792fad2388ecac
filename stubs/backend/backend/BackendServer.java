/*
 * Stand-in for the app's backend (the doctor service behind HttpUrl), for tests and local runs.
 * Plain HTTP on 127.0.0.1, every path with or without the /crm-tkbp-p prefix. Routes under /data/ answer JSON
 * with the envelope key "result" (HTTP 200, application/json;charset=UTF-8); every other path is a static file
 * (voice clips, pictures, heads, ECG zips) from the server's temp folder, served without a session.
 * Spec: shared notes api.md; replies are shaped as connect/http/handle/HttpHandle and the data/entity classes read them.
 * Seed: seed.json beside this class: doctors doc01/123456 (id 7), doc02/abc12345 (id 8), doc03/123456 (id 9, disabled),
 * patients and dialogs; see seed().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	static final String PREFIX = "/crm-tkbp-p";
	static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
	static final List<String> PATIENT_ROUTES = Arrays.asList("/data/dialog/listdialog", "/data/expert/sendDialog", "/data/advice/save",
			"/data/advice/findMedicationPictureList", "/data/bloodsugar/listBloodSugar", "/data/bp/listBp", "/data/heart/list",
			"/data/bp/listMeasurePlan", "/data/medication/listMedicationPlan", "/data/medication/listMedicationPlanByDate");

	static class Doctor {
		int id, gender, heads;
		String account, pwd, name, head;
		boolean enabled;
		JSONObject info;
	}

	/** One stored record: t = its time (ms), t2 = end time or message id, kind = record type / attachment type. */
	static class Item {
		long t, t2;
		int kind;
		JSONObject j;

		Item(long t, long t2, int kind, JSONObject j) {
			this.t = t;
			this.t2 = t2;
			this.kind = kind;
			this.j = j;
		}
	}

	static class Pat {
		int id, doctor;
		JSONObject info;
		final List<Item> msgs = new ArrayList<>(), bp = new ArrayList<>(), sugar = new ArrayList<>(), plans = new ArrayList<>(),
				meds = new ArrayList<>(), images = new ArrayList<>(), hearts = new ArrayList<>();
		final List<JSONArray> advices = new ArrayList<>();
	}

	private HttpServer server;
	private ExecutorService pool;
	private final File root;
	private final List<Doctor> doctors = new ArrayList<>();
	private final Map<Integer, Pat> patients = new LinkedHashMap<>();
	private final Map<String, Doctor> sessions = new HashMap<>();
	private final Random rnd = new Random(20160120);
	private final long now0 = System.currentTimeMillis() / 1000 * 1000, day0;
	private int nextId = 1, nextMid = 1000;
	private long fence; // the last end_date handed out by listLatestMessage
	private JSONObject seed;
	/** The app's versions published on the server (seed.json "versions"): the latest, and the lowest that may still run. */
	public volatile int latestVersion, lowestVersion;

	private BackendServer() throws Exception {
		System.setProperty("java.awt.headless", "true");
		root = Files.createTempDirectory("backend").toFile();
		day0 = Instant.ofEpochMilli(now0).atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		seed();
	}

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer();
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			s.server.createContext("/", s);
			s.pool = Executors.newFixedThreadPool(6);
			s.server.setExecutor(s.pool);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		delete(root);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in at " + s.baseUrl() + "  (doc01/123456, doc02/abc12345, doc03 disabled)");
	}

	/** Test hook: the patient writes a text message to his doctor (as the patient app would); returns its id. */
	public synchronized int patientSays(int uid, String text) {
		Pat p = patients.get(uid);
		Item m = msg(p, Math.max(System.currentTimeMillis(), fence), 1, 0, "", "", text);
		return setId(m, ++nextMid);
	}

	/** Test hook: the patient uploads a home blood pressure reading taken now (as the patient app would). */
	public synchronized void patientMeasures(int uid, int sys, int dia, int pulse) throws Exception {
		bp(patients.get(uid), System.currentTimeMillis() / 1000 * 1000, sys, dia, pulse, 0);
	}

	/** Test hook: the advice items last saved for the patient (save.action "data"), or null. */
	public synchronized JSONArray lastAdvice(int uid) {
		List<JSONArray> a = patients.get(uid).advices;
		return a.isEmpty() ? null : a.get(a.size() - 1);
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = norm(ex.getRequestURI().toString().replaceAll("[?#].*", ""));
			byte[] body = ex.getRequestBody().readAllBytes();
			if (!path.startsWith("/data/")) {
				file(ex, path);
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery(), false);
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] upload = null;
			if (ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
				q.putAll(query(new String(body, StandardCharsets.ISO_8859_1), true));
			} else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				upload = multipart(body, ct, q);
			} else if (body.length > 0) {
				upload = body;
			}
			JSONObject out;
			synchronized (this) {
				out = api(path.endsWith(".action") ? path.substring(0, path.length() - 7) : path, q, upload, ex);
			}
			send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Collapses '//', drops a leading or embedded "http://host" (base + "/" + absolute URL) and the context prefix. */
	static String norm(String p) {
		p = ("/" + p).replace('\\', '/').replaceAll("/{2,}", "/");
		int h = p.indexOf("/http:/");
		if (h < 0) h = p.indexOf("/https:/");
		if (h >= 0) {
			String rest = p.substring(p.indexOf(":/", h) + 2);
			p = rest.indexOf('/') < 0 ? "/" : rest.substring(rest.indexOf('/'));
		}
		if (p.equals(PREFIX) || p.startsWith(PREFIX + "/")) p = p.substring(PREFIX.length());
		return p.isEmpty() ? "/" : p;
	}

	private void file(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path.substring(1)).getCanonicalFile();
		if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".amr") ? "audio/amr" : n.endsWith(".zip") ? "application/zip" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	/** k=v&k=v, values taken raw: valid %XX sequences are UTF-8 decoded; '+' is a space in form bodies and in "text". */
	static Map<String, String> query(String raw, boolean form) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = dec(e < 0 ? kv : kv.substring(0, e), form);
			m.put(k, e < 0 ? "" : dec(kv.substring(e + 1), form || k.equals("text")));
		}
		return m;
	}

	static String dec(String s, boolean plus) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); // the request line arrives as Latin-1 chars
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			int hi = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, lo = i + 2 < b.length ? Character.digit(b[i + 2], 16) : -1;
			if (b[i] == '%' && hi >= 0 && lo >= 0) {
				o.write(hi * 16 + lo);
				i += 2;
			} else {
				o.write(plus && b[i] == '+' ? ' ' : b[i]);
			}
		}
		return new String(o.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Returns the first file part (any name: one with a filename or a non-text type); other parts go into q. */
	static byte[] multipart(byte[] body, String ct, Map<String, String> q) {
		int bi = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
		if (bi < 0) return body.length > 0 ? body : null;
		String bd = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1), sep = {'\r', '\n', '\r', '\n'};
		byte[] file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2, next = indexOf(body, delim, start);
			if (next < 0) break;
			int he = indexOf(body, sep, start);
			if (he >= 0 && he < next) {
				String head = new String(body, start, he - start, StandardCharsets.UTF_8), low = head.toLowerCase(Locale.ROOT);
				byte[] data = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
				int ti = low.indexOf("content-type:");
				boolean isFile = low.contains("filename=") || ti >= 0 && !low.substring(ti + 13).trim().startsWith("text/");
				int ni = low.indexOf("name=\"");
				if (isFile) {
					if (file == null) file = data;
				} else if (ni >= 0) {
					q.put(head.substring(ni + 6, head.indexOf('"', ni + 6)), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] a, byte[] k, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - k.length; i++) {
			for (int j = 0; j < k.length; j++) if (a[i + j] != k[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** The installed version (the app sends its version code as current_version_code) against the published ones: 2 none, 1 forced, 0 optional. */
	private JSONObject update(int installed) throws Exception {
		if (installed >= latestVersion) return res(2).put("msg", "已是最新版本");
		return res(installed < lowestVersion ? 1 : 0).put("msg", "有新版本");
	}

	private String session(HttpExchange ex) {
		List<String> cs = ex.getRequestHeaders().get("Cookie");
		if (cs != null) for (String c : cs) for (String part : c.split(";")) {
			String t = part.trim();
			if (t.startsWith("JSESSIONID=") && sessions.containsKey(t.substring(11))) return t.substring(11);
		}
		return null;
	}

	// ---------------------------------------------------------------- API

	private JSONObject api(String path, Map<String, String> q, byte[] upload, HttpExchange ex) throws Exception {
		if (path.equals("/data/expert/login")) return login(q, ex);
		if (path.equals("/data/expert/updateApk")) return update((int) num(q, "current_version_code", 0));
		String sid = session(ex);
		if (sid == null) return res(-1).put("msg", "not login");
		Doctor d = sessions.get(sid);
		int size = (int) Math.min(1000, Math.max(1, num(q, "pagesize", 10)));
		Pat p = null;
		for (String k : new String[]{"uid", "u_id", "id"}) if (p == null && q.containsKey(k)) p = patients.get((int) num(q, k, -1));
		if (p != null && p.doctor != d.id) p = null;
		switch (path) {
		case "/data/expert/info":
			return copy(d.info, res(0)).put("headpicture", d.head);
		case "/data/expert/updatePassword": {
			String old = q.getOrDefault("oldpwd", ""), nw = q.getOrDefault("newpwd", "");
			if (!old.equals(d.pwd)) return res(1).put("msg", "原密码错误");
			if (nw.length() < 6 || nw.length() > 32) return res(2).put("msg", "新密码长度应为6-32位");
			d.pwd = nw;
			return res(0).put("msg", "密码修改成功");
		}
		case "/data/expert/uploadExpertPicture":
			if (upload == null || upload.length == 0) return res(1).put("msg", "未收到图片");
			d.head = "upload/head/doc" + d.id + "_" + (++d.heads) + ".png";
			write(d.head, upload);
			return res(0).put("msg", "上传成功");
		case "/data/user/list": {
			JSONArray a = new JSONArray();
			for (Pat x : patients.values()) if (x.doctor == d.id) a.put(summary(x, copy(x.info, new JSONObject()), Long.MIN_VALUE));
			return res(0).put("data", a);
		}
		case "/data/user/listLatestMessage": {
			long from = num(q, "from", -1);
			JSONArray a = new JSONArray();
			for (Pat x : patients.values()) {
				if (x.doctor != d.id || x.msgs.isEmpty() || x.msgs.get(x.msgs.size() - 1).t < from) continue;
				JSONObject o = summary(x, copy(x.info, new JSONObject()), from);
				a.put(o);
			}
			fence = (System.currentTimeMillis() / 1000 + 1) * 1000;
			return res(0).put("end_date", ts(fence)).put("data", a);
		}
		case "/data/user/getUser":
			return p == null ? res(1).put("msg", "患者不存在") : copy(p.info, res(0));
		}
		if (!PATIENT_ROUTES.contains(path)) return res(1).put("msg", "unknown request " + path);
		if (p == null) return res(3).put("msg", "患者不存在或已解除绑定");
		switch (path) {
		case "/data/dialog/listdialog": {
			long from = num(q, "from", -1);
			List<Item> l = new ArrayList<>();
			for (Item m : p.msgs) if (from < 0 || m.t2 < from) l.add(m);
			JSONArray a = new JSONArray();
			for (Item m : l.subList(Math.max(0, l.size() - size), l.size())) a.put(m.j);
			return res(0).put("data", a);
		}
		case "/data/expert/sendDialog": {
			boolean voice = "2".equals(q.get("type")) || "2".equals(q.get("attachmentContentType")) || upload != null && !q.containsKey("text");
			String text = q.getOrDefault("text", "");
			if (voice && (upload == null || upload.length == 0)) return res(1).put("msg", "未收到语音文件");
			if (!voice && text.isEmpty()) return res(1).put("msg", "消息内容为空");
			Item m = msg(p, Math.max(System.currentTimeMillis(), fence), 3, voice ? 2 : 0, "", "", voice ? "" : text);
			int mid = setId(m, ++nextMid);
			m.j.put("plid", (int) num(q, "plid", 0));
			if (voice) {
				m.j.put("attachment_uri2", "upload/voice/" + p.id + "/m" + mid + ".amr");
				write(m.j.getString("attachment_uri2"), upload);
			}
			return copy(m.j, res(0)).put("mid", mid).put("path", m.j.getString("attachment_uri2"));
		}
		case "/data/advice/save": {
			JSONArray data;
			try {
				data = new JSONArray(q.getOrDefault("data", ""));
			} catch (Exception e) {
				return res(1).put("msg", "医嘱内容无效");
			}
			if (data.length() == 0) return res(1).put("msg", "医嘱内容为空");
			p.advices.add(data);
			List<String> names = new ArrayList<>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.optJSONObject(i);
				JSONArray ms = o == null ? null : o.optJSONArray("medications");
				if (ms != null) for (int k = 0; k < ms.length(); k++) names.add(ms.getJSONObject(k).optString("name"));
				else if (o != null && !o.optString("name").isEmpty()) names.add(o.optString("name"));
			}
			p.info.put("adviceStatus", 1);
			setId(msg(p, Math.max(System.currentTimeMillis(), fence), 2, 0, "", "to:addadvice", "医嘱：" + String.join("、", names)), ++nextMid);
			return res(0).put("msg", "医嘱已保存");
		}
		case "/data/advice/findMedicationPictureList": {
			int type = (int) num(q, "type", 0);
			return res(0).put("data", newest(p.images, size, i -> i.kind == type));
		}
		case "/data/bloodsugar/listBloodSugar":
		case "/data/bp/listBp": {
			List<Item> src = path.contains("Sugar") ? p.sugar : p.bp;
			long b = num(q, "begin", -1), e = num(q, "end", -1);
			if (b != -1 && !path.contains("Sugar")) { // the 24-hour chart of a measure plan: every reading in [begin, end]
				JSONArray a = newest(src, size, i -> i.t >= b && (e == -1 || i.t <= e));
				return res(0).put("data", a);
			}
			return res(0).put("data", newest(src, size, i -> (e == -1 || i.t < e) && (b == -1 || i.t >= b)));
		}
		case "/data/heart/list": {
			int type = (int) num(q, "type", 2);
			long e = num(q, "endTime", -1);
			return res(0).put("dataURL", newest(p.hearts, size, i -> i.kind == type && (e == -1 || i.t < e)));
		}
		case "/data/bp/listMeasurePlan": {
			long e = num(q, "endTime", -1);
			return res(0).put("data", newest(p.plans, size, i -> e == -1 || i.t2 < e));
		}
		case "/data/medication/listMedicationPlan": {
			long e = num(q, "end", -1);
			return res(0).put("data", newest(p.meds, size, i -> e == -1 || i.t < e));
		}
		case "/data/medication/listMedicationPlanByDate": {
			long b = num(q, "begin", Long.MIN_VALUE), e = num(q, "end", Long.MAX_VALUE);
			return res(0).put("data", newest(p.meds, 1000, i -> i.t <= e && i.t2 >= b));
		}
		}
		return res(1).put("msg", "unknown request " + path);
	}

	private JSONObject login(Map<String, String> q, HttpExchange ex) throws Exception {
		String acc = q.getOrDefault("account", ""), pwd = q.getOrDefault("password", "");
		if (acc.isEmpty() || pwd.isEmpty()) return res(4).put("msg", "请输入账号和密码");
		Doctor d = null;
		for (Doctor x : doctors) if (x.account.equalsIgnoreCase(acc)) d = x;
		if (d == null) return res(1).put("msg", "账号不存在");
		if (!d.pwd.equals(pwd)) return res(2).put("msg", "密码错误");
		if (!d.enabled) return res(3).put("msg", "账号已停用");
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
		sessions.put(sid, d);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return res(0).put("msg", "登录成功");
	}

	/** Adds the message-list fields: latest message, its time and the count of incoming messages since 'from'. */
	private static JSONObject summary(Pat p, JSONObject o, long from) throws Exception {
		if (p.msgs.isEmpty()) return o;
		Item last = p.msgs.get(p.msgs.size() - 1);
		int n = 0;
		for (Item m : p.msgs) if (m.t >= from && m.j.getInt("nametype") != 3) n++;
		o.put("msgTime", last.t).put("latest_message", last.kind == 2 ? "[语音]" : last.kind == 1 ? "[图片]" : last.j.getString("message"));
		if (from != Long.MIN_VALUE) o.put("message_count", n);
		return o;
	}

	private static JSONArray newest(List<Item> items, int n, Predicate<Item> f) {
		List<Item> l = new ArrayList<>();
		for (Item i : items) if (f.test(i)) l.add(i);
		l.sort(Comparator.comparingLong((Item i) -> i.t).reversed());
		JSONArray a = new JSONArray();
		for (int k = 0; k < l.size() && k < n; k++) a.put(l.get(k).j);
		return a;
	}

	private static JSONObject res(int r) throws Exception {
		return new JSONObject().put("result", r);
	}

	private static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
			String k = it.next();
			to.put(k, from.get(k));
		}
		return to;
	}

	private static long num(Map<String, String> q, String k, long def) {
		try {
			return Long.parseLong(q.get(k).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String fmt(long t, String p) {
		return new SimpleDateFormat(p, Locale.US).format(new Date(t));
	}

	static String ts(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm:ss");
	}

	/** BP / sugar time: "yyyy-MM-dd HH:mm:ss SSS", with the milliseconds. */
	static String tss(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm:ss SSS");
	}

	private static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	// ---------------------------------------------------------------- files

	private void write(String rel, byte[] data) throws IOException {
		File f = new File(root, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/** A solid-colour PNG placeholder. */
	private String png(String rel, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		write(rel, out.toByteArray());
		return rel;
	}

	/** An AMR-NB clip: "#!AMR\n" and 12.2 kbit/s frames (32 bytes per 20 ms) of silence. */
	private String amr(String rel, int secs) throws IOException {
		byte[] b = new byte[6 + secs * 50 * 32];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
		for (int i = 6; i < b.length; i += 32) b[i] = 0x3C;
		write(rel, b);
		return rel;
	}

	private static void delete(File f) {
		File[] l = f.listFiles();
		if (l != null) for (File c : l) delete(c);
		f.delete();
	}

	// ---------------------------------------------------------------- seed

	/** Seeds doctors, patients and dialogs from seed.json beside this class; readings, plans and records are made from them. */
	private void seed() throws Exception {
		seed = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
		JSONArray docs = seed.getJSONArray("doctors"), pats = seed.getJSONArray("patients");
		for (int i = 0; i < docs.length(); i++) doctor(docs.getJSONObject(i));
		for (int i = 0; i < pats.length(); i++) patient(pats.getJSONObject(i));
		latestVersion = seed.getJSONObject("versions").getInt("latest");
		lowestVersion = seed.getJSONObject("versions").getInt("lowest");
		JSONObject dialogs = seed.getJSONObject("dialogs");
		for (Pat p : patients.values()) if (dialogs.has("" + p.id)) talk(p, dialogs.getJSONArray("" + p.id));
		List<Item> all = new ArrayList<>();
		for (Pat p : patients.values()) all.addAll(p.msgs);
		all.sort(Comparator.comparingLong((Item i) -> i.t).thenComparingInt(i -> i.j.optInt("u_id")));
		for (Item m : all) setId(m, ++nextMid);
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	private void doctor(JSONObject s) throws Exception {
		Doctor d = new Doctor();
		int id = d.id = s.getInt("id");
		String acc = d.account = s.getString("account"), name = d.name = s.getString("name");
		String pos = s.getString("position"), div = s.getString("division"), spec = s.getString("specialty");
		d.pwd = s.getString("password");
		d.gender = s.getInt("gender");
		d.enabled = s.getBoolean("enabled");
		d.head = png("upload/head/doc" + id + ".png", 120, 120, 0x2E7D32 + id * 0x1010);
		d.info = obj("id", id, "account", acc, "name", name, "gender", d.gender, "birthday", "197" + (id - 5) + "-04-1" + (id - 6),
				"birthplace", "浙江杭州", "position", pos, "work_units", "市第一人民医院", "workdivision", div, "specialty", spec,
				"email", acc + "@hospital.example", "save_time", now0 - 400 * DAY, "details", name + "，" + div + pos + "，擅长" + spec + "。",
				"status", d.enabled ? "1" : "0", "tel", "0571-8800100" + id, "tel_1", "1381000000" + id, "tel_2", "",
				"salesname", "客服小刘", "salestel", "4008001234");
		doctors.add(d);
	}

	private void patient(JSONObject s) throws Exception {
		int id = s.getInt("id"), doc = s.getInt("doctor"), g = s.getInt("gender"), service = s.getInt("serviceType"), surgery = s.getInt("surgery");
		String name = s.getString("name"), surgeryText = s.getString("surgeryText");
		Pat p = new Pat();
		p.id = id;
		p.doctor = doc;
		String dname = doctors.stream().filter(d -> d.id == doc).findFirst().get().name;
		p.info = obj("id", id, "name", name, "namepy", s.getString("namepy"), "gender", g, "birthday", s.getString("birthday"), "serviceType", service, "surgery", surgery,
				"isnewbingding", s.getInt("isnewbingding"), "adviceStatus", 0, "headpicture", png("upload/head/p" + id + ".png", 96, 96, g == 1 ? 0x1565C0 : 0xC2185B),
				"height", g == 1 ? 172 : 160, "weight", g == 1 ? 74 : 57, "e_id", doc, "e_name", dname, "doctor_name", dname,
				"hospital", "市第一人民医院", "birthplace", "浙江杭州", "desc", "术后随访患者", "blood_type", "A",
				"tel_type", "手机", "tel_number", "138001300" + id, "family_tel", "139001300" + id, "credentials", "身份证",
				"addr_province", "浙江省", "addr_city", "杭州市", "addr_county", "西湖区", "addr_street", "文三路", "addr_doorplate", id + "号",
				"home_addr", "浙江省杭州市西湖区文三路" + id + "号", "service_begin", fmt(day0 - 60 * DAY, "yyyy-MM-dd"),
				"service_end", fmt(day0 + 305 * DAY, "yyyy-MM-dd"), "medicat_history", s.getString("medicatHistory"));
		if (surgery == 1) p.info.put("surgery_date", fmt(day0 - s.getInt("surgeryDaysAgo") * DAY, "yyyy-MM-dd")).put("surgery_summary", surgeryText);
		else p.info.put("surgery_evaluate", surgeryText);
		patients.put(id, p);
		records(p, service == 4 ? 14 : 0);
	}

	/** Readings, plans, pictures and ECG records of one patient, all in the days before today. */
	private void records(Pat p, int high) throws Exception {
		for (int d = 1; d <= 20; d++) { // home BP, twice a day
			for (long t : new long[]{day0 - d * DAY + 7 * HOUR + 20 * MIN + 15000, day0 - d * DAY + 19 * HOUR + 40 * MIN + 45000})
				bp(p, t, 122 + high + rnd.nextInt(26), 74 + high / 2 + rnd.nextInt(16), 60 + rnd.nextInt(28), 0);
		}
		for (int d = 1; d <= 14; d++) { // blood sugar: fasting, 2 h after breakfast, random every 5th day
			sugar(p, day0 - d * DAY + 7 * HOUR + 5 * MIN + 30250, 1, 5.0 + rnd.nextInt(30) / 10.0);
			sugar(p, day0 - d * DAY + 9 * HOUR + 10 * MIN + 20250, 2, 7.0 + rnd.nextInt(52) / 10.0);
			if (d % 5 == 0) sugar(p, day0 - d * DAY + 15 * HOUR + 30 * MIN + 40250, 3, 6.0 + rnd.nextInt(60) / 10.0);
		}
		for (int j = 0; j < 12; j++) { // 24-hour ambulatory plans, one every 3 days
			long b = day0 - (3 + 3 * j) * DAY + 8 * HOUR, e = b + DAY;
			double dip = new double[]{0.14, 0.05, -0.05, 0.24}[j % 4];
			int sys = 128 + high + rnd.nextInt(10), dia = 80 + high / 2 + rnd.nextInt(6), n = 0, ss = 0, sz = 0, ml = 0, dayS = 0, nightS = 0, dn = 0, nn = 0;
			for (long t = b + 250; t <= e; ) {
				int h = (int) (Math.floorMod(t - day0, DAY) / HOUR);
				boolean night = h < 6 || h >= 22;
				int s = (int) Math.round(sys * (night ? 1 - dip : 1) + rnd.nextInt(9) - 4), z = (int) Math.round(dia * (night ? 1 - dip / 2 : 1) + rnd.nextInt(7) - 3);
				int pr = (night ? 58 : 70) + rnd.nextInt(12);
				bp(p, t, s, z, pr, 1);
				n++;
				ss += s;
				sz += z;
				ml += pr;
				if (night) { nightS += s; nn++; } else { dayS += s; dn++; }
				t += (night ? 60 : 30) * MIN;
			}
			double dec = (dayS / (double) dn - nightS / (double) nn) / (dayS / (double) dn);
			int rhythm = dec < 0 ? 120 : dec < 0.10 ? 110 : dec < 0.20 ? 100 : 130;
			p.plans.add(new Item(b, e, 0, obj("id", nextId++, "uid", p.id, "begin", ts(b), "end", ts(e), "avgSS", ss / n, "avgSZ", sz / n,
					"avgML", ml / n, "status", j == 5 ? 0 : 1, "day_interval", 30, "night_interval", 60, "rhythm", rhythm, "save_time", ts(e + 10 * MIN))));
		}
		JSONArray drugs = seed.getJSONArray("drugs"), pics = seed.getJSONArray("pictures");
		for (int j = 0; j < 12; j++) { // the first four still running (end ""), the others stopped after 30 days
			long b = day0 - (10 + 8 * j) * DAY + 8 * HOUR;
			JSONArray drug = drugs.getJSONArray(j);
			String dose = drug.getString(1), per = j % 3 == 0 ? "08:00 " + dose + ",20:00 " + dose : "08:00 " + dose;
			p.meds.add(new Item(b, j < 4 ? Long.MAX_VALUE : b + 30 * DAY, 0, obj("id", nextId++, "name", drug.getString(0), "begin", ts(b),
					"end", j < 4 ? "" : ts(b + 30 * DAY), "dose", Double.parseDouble(dose), "per", per, "unit", "mg", "effect", drug.getString(2),
					"source", "医嘱", "type", 1, "update_time", b, "save_time", ts(b))));
		}
		for (int i = 0; i < pics.length(); i++) { // type 11 blood fat, 12 liver/kidney, 0 other; days ago; colour
			JSONArray pic = pics.getJSONArray(i);
			int[] x = {pic.getInt(0), pic.getInt(1), Integer.parseInt(pic.getString(2), 16)};
			long t = day0 - x[1] * DAY + 10 * HOUR;
			int id = nextId++;
			String name = x[0] == 11 ? "血脂" : x[0] == 12 ? "肝肾功能" : "其他检查";
			p.images.add(new Item(t, 0, x[0], obj("id", id, "name", name + "检查单", "typename", name, "type", x[0],
					"files2", png("upload/img/" + p.id + "/i" + id + ".png", 120, 160, x[2]), "image_date", fmt(t, "yyyy-MM-dd"),
					"save_date", ts(t), "save_time", ts(t))));
		}
		for (int k = 0; k < 12; k++) heartRecord(p, 2, day0 - (1 + 2 * k) * DAY + 9 * HOUR + 15 * MIN + k * MIN, 30, 1, k);
		for (int k = 0; k < 11; k++) heartRecord(p, 1, day0 - (2 + 2 * k) * DAY + 10 * HOUR + 30 * MIN, 12, 12, k);
	}

	private void bp(Pat p, long t, int s, int d, int pulse, int model) throws Exception {
		p.bp.add(new Item(t, 0, model, obj("id", nextId++, "heigh", s, "low", d, "pulse_rate", pulse, "model", model, "time", tss(t), "save_time", ts(t + MIN))));
	}

	private void sugar(Pat p, long t, int type, double v) throws Exception {
		p.sugar.add(new Item(t, 0, type, obj("id", nextId++, "data", v, "date", tss(t), "type", type, "save_time", ts(t + MIN))));
	}

	/** type 2 single lead (1 channel), type 1 12-lead (12 channels); every 4th record is sinus only, every 5th has many premature beats. */
	private void heartRecord(Pat p, int type, long b, int secs, int chans, int k) throws Exception {
		int id = nextId++, abnormal = k % 4 == 3 ? 0 : k % 5 == 4 ? 2 : 1;
		String base = "ecg_" + id, url = "upload/ecg/" + p.id + "/" + base + ".zip";
		EcgRecord r = new EcgRecord(new File(root, url), base, chans, secs, b, id, abnormal, k % 3 == 1);
		String result = r.pvc + r.sp == 0 ? "正常窦性心律" : String.join(",", r.sp > 0 ? "室上性早搏" : "", r.pvc > 0 ? "室性早搏" : "").replaceAll("^,|,$", "");
		int index = Math.max(1000, 2100 - r.pvc * 120 - r.sp * 60 - Math.abs(r.avgHr - 70) * 3);
		long e = b + secs * 1000L;
		p.hearts.add(new Item(b, e, type, obj("id", id, "begin", b, "end", e, "saveTime", e + 2 * MIN, "save_time", ts(e + 2 * MIN),
				"avgRate", r.avgHr, "pvcCount", r.pvc, "spCount", r.sp, "heartCount", r.beats, "ECGIndex", index, "serviceResult", result, "url", url)));
	}

	/** k-th newest heart record of the type. */
	private static Item heart(Pat p, int type, int k) {
		List<Item> l = new ArrayList<>();
		for (Item i : p.hearts) if (i.kind == type) l.add(i);
		l.sort(Comparator.comparingLong((Item i) -> -i.t));
		return l.get(k);
	}

	/**
	 * Seed dialog, rows of (sender, kind, text): sender 1 patient, 2 system/advice, 3 doctor; kind "", "voice", "img" or a "to:" link.
	 * In the text, {heart TYPE K} is the begin time of the K-th newest heart record of that type, {plan K} the dates of the K-th plan.
	 */
	private void talk(Pat p, JSONArray rows) throws Exception {
		int n = rows.length();
		for (int i = 0; i < n; i++) {
			long t = now0 - (n - i) * 9 * HOUR - p.id * MIN;
			JSONArray row = rows.getJSONArray(i);
			String kind = row.getString(1), uri = "", text = row.getString(2);
			Matcher h = Pattern.compile("\\{heart (\\d+) (\\d+)\\}").matcher(text), pl = Pattern.compile("\\{plan (\\d+)\\}").matcher(text);
			if (h.find()) text = h.replaceFirst(ts(heart(p, Integer.parseInt(h.group(1)), Integer.parseInt(h.group(2))).t));
			if (pl.find()) {
				Item plan = p.plans.get(Integer.parseInt(pl.group(1)));
				text = pl.replaceFirst(fmt(plan.t, "yyyy-MM-dd") + "~" + fmt(plan.t2, "yyyy-MM-dd"));
			}
			int att = 0;
			if (kind.equals("voice")) {
				att = 2;
				uri = amr("upload/voice/" + p.id + "/v" + t / 1000 + ".amr", 2 + i % 4);
			} else if (kind.equals("img")) {
				att = 1;
				uri = png("upload/chat/" + p.id + "/c" + t / 1000 + ".png", 160, 120, 0x8D6E63);
			} else if (kind.equals("to:kidney") || kind.equals("to:bloodlipids") || kind.equals("to:other")) {
				int type = kind.equals("to:kidney") ? 12 : kind.equals("to:bloodlipids") ? 11 : 0;
				att = 1;
				for (Item im : p.images) if (im.kind == type) uri = im.j.getString("files2");
			}
			msg(p, t, row.getInt(0), att, uri, kind.startsWith("to:") ? kind : "", text);
		}
	}

	private Item msg(Pat p, long t, int who, int att, String uri, String link, String text) throws RuntimeException {
		try {
			String name = who == 1 ? p.info.getString("name") : who == 2 ? "系统消息" : p.info.getString("doctor_name");
			Item m = new Item(t, 0, att, obj("u_id", p.id, "d_id", p.doctor, "e_id", p.doctor, "plid", 0, "nametype", who, "name", name,
					"message", text, "time", t, "attachment_type", att, "attachment_uri2", uri, "link", link));
			p.msgs.add(m);
			return m;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int setId(Item m, int id) {
		m.t2 = id;
		try {
			m.j.put("id", id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return id;
	}
}

package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app server that the client talks to (the real one can't be had here).
 * A plain socket HTTP/1.1 server on the loopback address, so that response header names keep
 * their exact case, which the client reads case-sensitively.
 *
 * POST /process/c and /process/filepreview: the operation is in the "cmd" header, the body is a
 * sequence of "key:value\0" records (a form's file field F as
 * "@F.filename:NAME\0@F.data=LEN:BYTES\0"). It serves from a data folder:
 *   apps/ID/          installed-able apps (config.xml at the root): GETAPPLIST, GETAPP, QUERYLATESTAPP
 *   www/PATH          the back-end documents that a url record names (host ignored): URLREQ,
 *                     FORMSUBMIT, AJAXREQ, DOWNLOAD, PREVIEW
 *   client/version.txt QUERYLATESTCLIENT; the reply's <url> names the client package
 *                     www/client/client.apk, which the client fetches with DOWNLOAD
 * In a page answered to FORMSUBMIT, ${field} becomes the submitted field and ${files} the names
 * and sizes of the submitted files; in an AJAX answer ${content} becomes what the script sent.
 *
 * GET|POST /xpush/NAME: the push routes, served from DATA_DIR/push/ (see PushRoutes).
 *
 * Start: javac -d OUT stubs/server/stubserver/*.java && java -cp OUT stubserver.AppServer PORT DATA_DIR [BYTES_PER_SECOND]
 * (the last one stands for a slow link: answers are sent at that pace, so a request can be
 * watched and cancelled while its body arrives).
 */
public class AppServer {

	private final File dir;
	private final ServerSocket server;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final PushRoutes push;
	/** Every request served, in order, for tests to read. */
	public final List<Request> received = new CopyOnWriteArrayList<>();
	/** The pace answers are sent at, in bytes per second; 0 sends them at once. */
	public volatile int bytesPerSecond;

	public AppServer(int port, File dir) throws IOException {
		this.dir = dir;
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.push = new PushRoutes(dir);
	}

	public static void main(String[] args) throws IOException {
		AppServer s = new AppServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("app server stand-in on 127.0.0.1:" + s.getPort() + " serving " + args[1]);
		s.bytesPerSecond = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		s.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves on a daemon thread. */
	public AppServer start() {
		Thread t = new Thread(this::run, "app-server-stand-in");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	private void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One request as read off the socket. */
	public static class Request {
		public String method, path, query;
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public byte[] body;
	}

	/** One answer; header names are written exactly as given. */
	public static class Response {
		public int status = 200;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public byte[] body = new byte[0];

		Response type(String contentType) {
			headers.put("Content-Type", contentType);
			return this;
		}

		Response text(String s) {
			body = s.getBytes(StandardCharsets.UTF_8);
			return this;
		}
	}

	/**
	 * Sends what is written in chunks of a tenth of bytesPerSecond, one every 100 ms (the rest at
	 * once when it turns 0).
	 */
	private class Paced extends FilterOutputStream {
		Paced(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			while (len > 0) {
				int rate = bytesPerSecond;
				int n = rate > 0 ? Math.min(len, Math.max(1, rate / 10)) : len;
				out.write(b, off, n);
				out.flush();
				off += n;
				len -= n;
				try {
					Thread.sleep(rate > 0 ? 100 : 0);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
	}

	private void serve(Socket s) {
		try (s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				Request req = read(in);
				if (req == null) {
					return;
				}
				Response rsp;
				try {
					rsp = handle(req);
				} catch (Exception e) {
					rsp = fault(500, String.valueOf(e));
				}
				write(bytesPerSecond > 0 ? new Paced(out) : out, rsp);
				if ("close".equalsIgnoreCase(req.headers.get("Connection"))) {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c < 0 && b.size() == 0) {
			return null;
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	static Request read(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		Request req = new Request();
		String[] parts = line.split(" ");
		req.method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		int q = target.indexOf('?');
		req.path = q < 0 ? target : target.substring(0, q);
		req.query = q < 0 ? "" : target.substring(q + 1);
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int c = line.indexOf(':');
			if (c > 0) {
				String name = line.substring(0, c).trim();
				String value = line.substring(c + 1).trim();
				req.headers.merge(name, value, (a, b) -> a + "," + b);
			}
		}
		int len = Integer.parseInt(req.headers.getOrDefault("Content-Length", "0").split(",")[0]);
		req.body = in.readNBytes(len);
		return req;
	}

	static void write(OutputStream out, Response rsp) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(rsp.status)
				.append(rsp.status == 200 ? " OK" : " Error").append("\r\n");
		for (Map.Entry<String, String> e : rsp.headers.entrySet()) {
			h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		h.append("Content-Length: ").append(rsp.body.length).append("\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		out.write(rsp.body);
		out.flush();
	}

	/** A file's data record key: "@FIELD.data=LEN". */
	private static final Pattern FILE_DATA = Pattern.compile("(@.*)\\.data=(\\d+)");

	/** The body's key:value\0 records in order; a file's bytes are kept under "@FIELD.data". */
	static List<String[]> records(byte[] body) {
		List<String[]> list = new ArrayList<>();
		int i = 0;
		while (i < body.length) {
			int colon = indexOf(body, (byte) ':', i);
			if (colon < 0) {
				break;
			}
			String key = new String(body, i, colon - i, StandardCharsets.UTF_8);
			int start = colon + 1;
			int end;
			Matcher file = FILE_DATA.matcher(key);
			if (file.matches()) {
				int len = Integer.parseInt(file.group(2));
				end = start + len;
				list.add(new String[] { file.group(1) + ".data", new String(body, start, len, StandardCharsets.ISO_8859_1) });
			} else {
				end = indexOf(body, (byte) 0, start);
				if (end < 0) {
					end = body.length;
				}
				list.add(new String[] { unescapeKey(key), new String(body, start, end - start, StandardCharsets.UTF_8) });
			}
			i = end + 1;
		}
		return list;
	}

	private static String unescapeKey(String key) {
		return key.replace("$colon", ":").replace("$dollar", "$");
	}

	private static int indexOf(byte[] b, byte v, int from) {
		for (int i = from; i < b.length; i++) {
			if (b[i] == v) {
				return i;
			}
		}
		return -1;
	}

	private static String first(List<String[]> recs, String key) {
		for (String[] r : recs) {
			if (r[0].equals(key)) {
				return r[1];
			}
		}
		return null;
	}

	Response handle(Request req) throws IOException {
		received.add(req);
		Response rsp = route(req);
		String cookie = req.headers.get("Cookie");
		String sid = cookie == null ? null : cookie.replaceFirst(".*JSESSIONID=", "").replaceFirst(";.*", "");
		if (sid == null || !sessions.contains(sid)) {
			sid = Long.toHexString(Double.doubleToLongBits(Math.random()));
			sessions.add(sid);
			rsp.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		}
		return rsp;
	}

	Response route(Request req) throws IOException {
		if (req.path.equals(LocRoutes.PATH)) {
			return LocRoutes.handle(dir, req);
		}
		String cmd = req.headers.getOrDefault("cmd", "");
		if (req.path.startsWith("/xpush/")) {
			return push.route(req);
		}
		List<String[]> recs = records(req.body);
		if (req.path.equals("/process/filepreview") || cmd.equals("PREVIEW")) {
			return preview(req, recs);
		}
		if (!req.path.equals("/process/c")) {
			return fault(404, "no route " + req.path);
		}
		switch (cmd) {
		case "GETAPPLIST":
			return appList();
		case "GETAPP":
			return getApp(req);
		case "QUERYLATESTAPP":
			return latestApp(req);
		case "QUERYLATESTCLIENT":
			return latestClient(req);
		case "URLREQ":
			return document(req, recs, false);
		case "FORMSUBMIT":
			return document(req, recs, true);
		case "AJAXREQ":
			return ajax(req, recs);
		case "DOWNLOAD":
			return download(req, recs);
		case "EXITAPP":
		case "EXITCLIENT":
		case "EXITPUSHPROCESS":
			return new Response().type("text/xml").text("<result><resultcode>0</resultcode><msg>" + cmd + "</msg></result>");
		default:
			return fault(400, "unknown cmd " + cmd);
		}
	}

	static Response fault(int code, String msg) {
		return new Response().type("text/xml").text("<fault><code>" + code + "</code><msg>" + xml(msg)
				+ "</msg><faultactor/><detail/></fault>");
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private File appDir(String id) {
		File f = new File(dir, "apps/" + id);
		return id != null && !id.contains("..") && new File(f, "config.xml").isFile() ? f : null;
	}

	private static String configRoot(File app) throws IOException {
		String s = Files.readString(new File(app, "config.xml").toPath(), StandardCharsets.UTF_8);
		return s.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim();
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(2).trim() : "";
	}

	private Response appList() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
		File[] apps = new File(dir, "apps").listFiles();
		if (apps != null) {
			Arrays.sort(apps);
			for (File app : apps) {
				if (appDir(app.getName()) != null) {
					String root = configRoot(app);
					String size = String.valueOf(zip(app).length);
					sb.append(root.replaceFirst("<(\\w+)", "<$1 size=\"" + size + "\"")).append('\n');
				}
			}
		}
		return new Response().type("text/xml; charset=UTF-8").text(sb.append("</apps>").toString());
	}

	/** The folder zipped, entries relative to it. */
	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			addToZip(z, folder, "");
		}
		return b.toByteArray();
	}

	private static void addToZip(ZipOutputStream z, File f, String name) throws IOException {
		File[] files = f.listFiles();
		Arrays.sort(files);
		for (File c : files) {
			String n = name + c.getName();
			if (c.isDirectory()) {
				addToZip(z, c, n + "/");
			} else {
				z.putNextEntry(new ZipEntry(n));
				z.write(Files.readAllBytes(c.toPath()));
				z.closeEntry();
			}
		}
	}

	/** 200 with the bytes from the offset of a "range: bytes=N-" header. */
	static Response ranged(Request req, byte[] all) {
		int from = 0;
		String range = req.headers.get("range");
		if (range != null && range.startsWith("bytes=")) {
			from = Math.min(all.length, Integer.parseInt(range.substring(6).replace("-", "").trim()));
		}
		Response rsp = new Response().type("application/octet-stream");
		rsp.body = Arrays.copyOfRange(all, from, all.length);
		rsp.headers.put("orglen", String.valueOf(all.length));
		return rsp;
	}

	private Response getApp(Request req) throws IOException {
		File app = appDir(req.headers.get("appid"));
		return app == null ? fault(404, "no app " + req.headers.get("appid")) : ranged(req, zip(app));
	}

	private Response latestApp(Request req) throws IOException {
		File app = appDir(req.headers.get("appid"));
		if (app == null) {
			return fault(404, "no app " + req.headers.get("appid"));
		}
		String version = element(configRoot(app), "version");
		return new Response().type("text/xml; charset=UTF-8").text("<result><latestversion>" + xml(version)
				+ "</latestversion><msg>" + xml(element(configRoot(app), "appname") + " " + version)
				+ "</msg></result>");
	}

	private Response latestClient(Request req) throws IOException {
		File v = new File(dir, "client/version.txt");
		String version = v.isFile() ? Files.readString(v.toPath()).trim() : "0";
		return new Response().type("text/xml; charset=UTF-8").text("<result><latestversion>" + xml(version)
				+ "</latestversion><msg>Client " + xml(version) + "</msg><force>0</force><url>http://"
				+ req.headers.getOrDefault("Host", "127.0.0.1") + "/client/client.apk</url></result>");
	}

	/** The www/ file that a back-end url names, or null. */
	private File www(String url) {
		if (url == null) {
			return null;
		}
		String path;
		try {
			path = url.startsWith("http") ? URI.create(url.replace(" ", "%20")).getPath() : url;
		} catch (IllegalArgumentException e) {
			return null;
		}
		File f = new File(dir, "www/" + path.replaceFirst("^/+", ""));
		return path.contains("..") || !f.exists() ? null : f;
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".xml")) return "text/xml; charset=UTF-8";
		if (n.endsWith(".json")) return "application/json; charset=UTF-8";
		if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
		if (n.endsWith(".xhtml") || n.endsWith(".uixml") || n.endsWith(".html") || n.endsWith(".htm"))
			return "application/uixml+xml; charset=UTF-8";
		return "application/octet-stream";
	}

	private Response document(Request req, List<String[]> recs, boolean form) throws IOException {
		String url = first(recs, "url");
		File f = www(url);
		if (f == null || !f.isFile()) {
			return fault(404, "not found: " + url);
		}
		Response rsp = new Response().type(contentType(f.getName()));
		rsp.body = Files.readAllBytes(f.toPath());
		if (form) {
			String page = new String(rsp.body, StandardCharsets.UTF_8);
			StringBuilder files = new StringBuilder();
			String name = null;
			for (String[] r : recs) {
				if (r[0].startsWith("#")) {
					page = page.replace("${" + r[0].substring(1) + "}", xml(r[1]));
				} else if (r[0].startsWith("@") && r[0].endsWith(".filename")) {
					name = r[1];
				} else if (r[0].startsWith("@") && r[0].endsWith(".data")) {
					files.append(files.length() > 0 ? ", " : "").append(name).append(" (")
							.append(r[1].length()).append(" bytes)");
				}
			}
			page = page.replace("${files}", xml(files.toString()));
			rsp.text(page.replaceAll("\\$\\{[^}]*\\}", ""));
		}
		return rsp;
	}

	private Response ajax(Request req, List<String[]> recs) throws IOException {
		String url = first(recs, "url");
		if (url == null) {
			url = req.headers.get("url");
		}
		File f = www(url);
		if (f == null || !f.isFile()) {
			// passed on as the back end's status 404, which the script's fail callback receives
			Response rsp = fault(404, "not found: " + url);
			rsp.status = 404;
			return rsp;
		}
		String content = first(recs, "content");
		String text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
		return new Response().type(contentType(f.getName())).text(text.replace("${content}", content == null ? "" : xml(content)));
	}

	private Response download(Request req, List<String[]> recs) throws IOException {
		String url = first(recs, "url");
		File f = url == null ? new File(dir, "client/client.apk") : www(url);
		if (f == null || !f.isFile()) {
			return fault(404, "not found: " + url);
		}
		Response rsp = ranged(req, Files.readAllBytes(f.toPath()));
		rsp.headers.put("Content-Disposition", "attachment; filename="
				+ Base64.getEncoder().encodeToString(f.getName().getBytes(StandardCharsets.UTF_8)));
		return rsp;
	}

	/**
	 * A file's pages: a folder's files in name order (images), or a text file cut into pages at
	 * form feeds. The page asked for is "pagenum" (from 1). There is no other form of a file's
	 * pages (text as images or images as text), which the filepreview header says with an empty or
	 * "0" switch, so that the client's page bar does not ask for one.
	 */
	private Response preview(Request req, List<String[]> recs) throws IOException {
		String url = first(recs, "url");
		File f = www(url);
		if (f == null) {
			return fault(404, "not found: " + url);
		}
		String p = first(recs, "pagenum");
		int page = p == null || p.isEmpty() ? 1 : Integer.parseInt(p.trim());
		Response rsp = new Response();
		int total;
		if (f.isDirectory()) {
			File[] pages = f.listFiles(File::isFile);
			Arrays.sort(pages);
			total = pages.length;
			File one = pages[Math.max(0, Math.min(page, total) - 1)];
			rsp.type(contentType(one.getName())).body = Files.readAllBytes(one.toPath());
			rsp.headers.put("filepreview", "totalpage=" + total + ";type=1;switch=;datatype=0");
		} else {
			String[] pages = Files.readString(f.toPath(), StandardCharsets.UTF_8).split("\f");
			total = pages.length;
			// the client takes a text page only under exactly "text/plain" (UTF-8 text)
			rsp.type("text/plain").text(pages[Math.max(0, Math.min(page, total) - 1)]);
			rsp.headers.put("filepreview", "totalpage=" + total + ";type=0;switch=0;datatype=0");
		}
		return rsp;
	}
}

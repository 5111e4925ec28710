/*
 * Serves the push routes from the push subfolder of the data folder, keeping each esn's
 * subscriptions only in a map held in memory by this instance, so a new esn starts with none.
 * route dispatches on the path after /xpush/. poll and doclist both go through waiting, which
 * rereads the metainfo.xml of every numbered docs folder on each call, so documents added while
 * the server runs are seen. getchannels rewrites each channel tag's subscribe attribute with a
 * regex and zips the result with the logos. subscribe changes nothing if any channel id in the
 * body is missing from list.xml.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The push routes of the app server stand-in (GET or POST /xpush/NAME), for the client's push
 * service. The device is the "esn" header; its subscriptions are kept in memory per esn.
 * From the data folder:
 *   push/channels/list.xml   the channels: &lt;channels&gt;&lt;channel id="news" name="News"
 *                            logo="news.png"&gt;[&lt;param key=".." name=".." type=".."/&gt;]&lt;/channel&gt;...
 *                            with the logos beside it
 *   push/docs/ID/            one pushed document (ID a number): metainfo.xml, whose
 *                            &lt;doc type=".." channel="news" title=".."/&gt; also names its channel
 *                            and title, and any other files of the document
 * getchannels: that folder as a zip, each channel marked subscribe="true|false" for the device,
 *              with header Push-Type: POLL
 * subscribe / unsubscribe: the &lt;channel&gt; ids of the body are added to / removed from the device's
 *              subscriptions; answers &lt;result&gt;&lt;resultcode&gt;0&lt;/resultcode&gt;&lt;msg&gt;..&lt;/msg&gt;&lt;/result&gt;
 * poll:        &lt;poll&gt;newdoc&lt;/poll&gt; when a document of a subscribed channel has an id above
 *              the "maxdocid" header, else &lt;poll&gt;nodoc&lt;/poll&gt;
 * doclist:     those documents, as &lt;doclist hasmore="false"&gt;&lt;doc channel=".."&gt;&lt;id&gt;..
 *              &lt;/id&gt;&lt;title&gt;..&lt;/title&gt;&lt;updated&gt;..&lt;/updated&gt;&lt;/doc&gt;...&lt;/doclist&gt;
 * getdoc?id=ID: the document's folder as a zip.
 */
class PushRoutes {

	private final File dir;
	private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();

	PushRoutes(File dir) {
		this.dir = new File(dir, "push");
	}

	AppServer.Response route(AppServer.Request req) throws IOException {
		String esn = req.headers.getOrDefault("esn", "");
		Set<String> subscribed = subscriptions.computeIfAbsent(esn, k -> ConcurrentHashMap.newKeySet());
		switch (req.path.substring("/xpush/".length())) {
		case "getchannels":
			return channels(subscribed);
		case "subscribe":
			return subscribe(new String(req.body, StandardCharsets.UTF_8), subscribed, true);
		case "unsubscribe":
			return subscribe(new String(req.body, StandardCharsets.UTF_8), subscribed, false);
		case "poll":
			return xml(waiting(req, subscribed).isEmpty() ? "<poll>nodoc</poll>" : "<poll>newdoc</poll>");
		case "doclist":
			return doclist(waiting(req, subscribed));
		case "getdoc":
			return getdoc(req.query.replaceFirst("^id=", ""));
		default:
			return AppServer.fault(404, "no route " + req.path);
		}
	}

	private static AppServer.Response xml(String text) {
		return new AppServer.Response().type("text/xml; charset=UTF-8").text(text);
	}

	private static AppServer.Response zip(byte[] data) {
		AppServer.Response rsp = new AppServer.Response().type("application/zip");
		rsp.body = data;
		return rsp;
	}

	private String listXml() throws IOException {
		File list = new File(dir, "channels/list.xml");
		return list.isFile() ? Files.readString(list.toPath(), StandardCharsets.UTF_8) : "<channels></channels>";
	}

	private Set<String> channelIds() throws IOException {
		Set<String> ids = new TreeSet<>();
		Matcher m = Pattern.compile("<channel\\s[^>]*\\bid=\"([^\"]*)\"").matcher(listXml());
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	private AppServer.Response channels(Set<String> subscribed) throws IOException {
		Matcher m = Pattern.compile("<channel(\\s[^>]*?)\\s*(/?)>").matcher(listXml());
		StringBuilder list = new StringBuilder();
		while (m.find()) {
			String attrs = m.group(1).replaceAll("\\s+subscribe=\"[^\"]*\"", "");
			Matcher id = Pattern.compile("\\bid=\"([^\"]*)\"").matcher(attrs);
			boolean on = id.find() && subscribed.contains(id.group(1));
			m.appendReplacement(list, Matcher.quoteReplacement("<channel" + attrs + " subscribe=\"" + on + "\"" + m.group(2) + ">"));
		}
		m.appendTail(list);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("list.xml"));
			z.write(list.toString().getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
			File[] logos = new File(dir, "channels").listFiles(f -> f.isFile() && !f.getName().equals("list.xml"));
			if (logos != null) {
				Arrays.sort(logos);
				for (File logo : logos) {
					z.putNextEntry(new ZipEntry(logo.getName()));
					z.write(Files.readAllBytes(logo.toPath()));
					z.closeEntry();
				}
			}
		}
		AppServer.Response rsp = zip(b.toByteArray());
		rsp.headers.put("Push-Type", "POLL");
		return rsp;
	}

	private AppServer.Response subscribe(String body, Set<String> subscribed, boolean on) throws IOException {
		Set<String> known = channelIds();
		Matcher m = Pattern.compile("<channel>([^<]*)</channel>").matcher(body);
		Set<String> ids = new TreeSet<>();
		while (m.find()) {
			String id = m.group(1).trim();
			if (!known.contains(id)) {
				return xml("<result><resultcode>1</resultcode><msg>no channel " + AppServer.xml(id) + "</msg></result>");
			}
			ids.add(id);
		}
		if (on) {
			subscribed.addAll(ids);
		} else {
			subscribed.removeAll(ids);
		}
		return xml("<result><resultcode>0</resultcode><msg>" + (on ? "subscribed " : "unsubscribed ")
				+ AppServer.xml(String.join(",", ids)) + "</msg></result>");
	}

	/** A document's metainfo.xml &lt;doc&gt; attribute, or "". */
	private static String docAttr(String meta, String name) {
		Matcher m = Pattern.compile("<doc\\s[^>]*\\b" + name + "=\"([^\"]*)\"").matcher(meta);
		return m.find() ? m.group(1) : "";
	}

	/** The documents of subscribed channels with an id above the maxdocid header, by id. */
	private TreeSet<Long> waiting(AppServer.Request req, Set<String> subscribed) throws IOException {
		long max = Long.parseLong(req.headers.getOrDefault("maxdocid", "0").trim());
		TreeSet<Long> ids = new TreeSet<>();
		File[] docs = new File(dir, "docs").listFiles(f -> f.getName().matches("\\d+") && new File(f, "metainfo.xml").isFile());
		for (File doc : docs == null ? new File[0] : docs) {
			String meta = Files.readString(new File(doc, "metainfo.xml").toPath(), StandardCharsets.UTF_8);
			long id = Long.parseLong(doc.getName());
			if (id > max && subscribed.contains(docAttr(meta, "channel"))) {
				ids.add(id);
			}
		}
		return ids;
	}

	private AppServer.Response doclist(TreeSet<Long> ids) throws IOException {
		if (ids.isEmpty()) {
			return xml("<doclist/>");
		}
		StringBuilder sb = new StringBuilder("<doclist hasmore=\"false\">");
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (long id : ids) {
			File meta = new File(dir, "docs/" + id + "/metainfo.xml");
			String text = Files.readString(meta.toPath(), StandardCharsets.UTF_8);
			sb.append("<doc channel=\"").append(docAttr(text, "channel")).append("\"><id>").append(id)
					.append("</id><title>").append(docAttr(text, "title")).append("</title><updated>")
					.append(fmt.format(new Date(meta.lastModified()))).append("</updated></doc>");
		}
		return xml(sb.append("</doclist>").toString());
	}

	private AppServer.Response getdoc(String id) throws IOException {
		File doc = new File(dir, "docs/" + id);
		if (!id.matches("\\d+") || !new File(doc, "metainfo.xml").isFile()) {
			return AppServer.fault(404, "no document " + id);
		}
		return zip(AppServer.zip(doc));
	}
}

/*
 * Answers location XML requests from the data folder, finding the request type and Base64 key with
 * regexes rather than an XML parser. For "querytask" the fifth "|" field of the decoded key names
 * the task file, which is returned inside a resultcode 0 response. For "statusnotify" each
 * self-closing location element is appended to reported.txt under a lock on the class.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the location server: POST /services/xLocService (the path LocTaskInfo.getServerUrl
 * builds), an XML request in, an XML response out, as the client's xloc.http.event classes speak:
 * <request type="querytask|statusnotify"><key>BASE64</key>...</request>, where the key is Base64
 * of "imsi|imei|tenantid|userid|taskid". It serves from the data folder:
 *   loc/tasks/TASKID.xml  the task of TASKID, an application element answered to "querytask", e.g.
 *                         <application id="A1"><cellidfrequence>0</cellidfrequence>
 *                         <gpsfrequence>1</gpsfrequence><wififrequence>0</wififrequence>
 *                         <reportfrequence>1</reportfrequence><weekfilter>1111111</weekfilter>
 *                         <timefilter>00002400</timefilter><startdate></startdate><enddate></enddate>
 *                         <reportid>R1</reportid><taskid>T1</taskid></application>
 *   loc/reported.txt      "statusnotify": each reported location element appended as one line,
 *                         after the decoded key and a tab
 * Answers: <response><resultcode>0</resultcode>[application]</response>; resultcode 1 with a msg
 * for an unknown task or request.
 */
final class LocRoutes {

	static final String PATH = "/services/xLocService";

	private static final Pattern TYPE = Pattern.compile("<request\\s+type=\"([^\"]*)\"");
	private static final Pattern KEY = Pattern.compile("<key>([^<]*)</key>");
	private static final Pattern LOCATION = Pattern.compile("<location\\b[^>]*/>");

	private LocRoutes() {
	}

	static AppServer.Response handle(File dir, AppServer.Request req) throws IOException {
		String xml = new String(req.body, StandardCharsets.UTF_8);
		Matcher t = TYPE.matcher(xml);
		Matcher k = KEY.matcher(xml);
		String type = t.find() ? t.group(1) : "";
		String key = k.find() ? new String(Base64.getDecoder().decode(k.group(1).trim()), StandardCharsets.UTF_8) : "";
		File loc = new File(dir, "loc");
		if (type.equals("querytask")) {
			String[] f = key.split("\\|", -1);
			String taskid = f.length > 4 ? f[4] : "";
			File task = new File(loc, "tasks/" + taskid + ".xml");
			if (taskid.isEmpty() || taskid.contains("/") || taskid.contains("..") || !task.isFile()) {
				return result("1", "no task " + taskid);
			}
			String app = Files.readString(task.toPath(), StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim();
			return new AppServer.Response().type("text/xml; charset=UTF-8")
					.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><resultcode>0</resultcode>" + app + "</response>");
		}
		if (type.equals("statusnotify")) {
			StringBuilder lines = new StringBuilder();
			Matcher m = LOCATION.matcher(xml);
			while (m.find()) {
				lines.append(key).append('\t').append(m.group()).append('\n');
			}
			loc.mkdirs();
			synchronized (LocRoutes.class) {
				Files.writeString(new File(loc, "reported.txt").toPath(), lines, StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			return result("0", "ok");
		}
		return result("1", "unknown request " + type);
	}

	private static AppServer.Response result(String code, String msg) {
		return new AppServer.Response().type("text/xml; charset=UTF-8").text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><resultcode>"
				+ code + "</resultcode><msg>" + AppServer.xml(msg) + "</msg></response>");
	}
}

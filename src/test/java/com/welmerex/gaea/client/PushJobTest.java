/*
 * Runs push end to end against a stub server. Static helpers lay out the app, channels, message
 * page and settings on both sides, and pushDocument drops a document on the server. await and
 * awaitNotification settle the program in bounded rounds until the screen or the notification list
 * shows the expected result. The test subscribes through the page's push form, pushes a news
 * document and opens its notification. It then opens the listed message and checks its reply page,
 * including that the select's label is not cut short after the onload script.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * Push from the program's start: subscribe on a page's push form, a document appears on the
 * server, the push service polls and fetches it, sends its form to the app server, stores the
 * reply as a message and posts a notification; opening it lists the message, and opening the
 * message shows the reply page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File f, String text) throws Exception {
		// Creates missing folders first, so any path under the temporary roots can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * App "demo" (home page HOME) on the device and the server, the server's channels news and
	 * sport, and the settings pointing at the server.
	 */
	static void setUp(File srv, File dev, int port, String home) throws Exception {
		String config = "<app scope=\"1\"><appid>demo</appid><appname>Demo</appname><version>1.0</version>"
				+ "<homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"true\"/></app>";
		// The same config and home page go to the server's apps folder and the device's gaea/apps
		// folder.
		for (File root : new File[] { new File(srv, "apps/demo"), new File(dev, "gaea/apps/demo") }) {
			write(new File(root, "config.xml"), config);
			write(new File(root, "index.xhtml"), home);
		}
		// The server's channel list, which the subscribe form's news checkbox picks from.
		write(new File(srv, "push/channels/list.xml"),
				"<channels><channel id=\"news\" name=\"News\" logo=\"\"/><channel id=\"sport\" name=\"Sport\" logo=\"\"/></channels>");
		// The reply page: ${city} is filled from the pushed document's params, the onload script
		// changes the div from none to loaded, and Blue is the selected option.
		write(new File(srv, "www/push/msg.xhtml"),
				"<html><head><title>Message</title></head><body onload=\"document.getElementById('d').innerHTML='loaded'\">"
						+ "<font>Weather for ${city}</font><div id=\"d\">none</div><select name=\"color\"><option value=\"r\">Red</option>"
						+ "<option value=\"b\" selected=\"selected\">Blue</option></select></body></html>");
		String setting = new String(Files.readAllBytes(new File("src/main/assets/sys/setting.xml").toPath()), StandardCharsets.UTF_8);
		// Only the first normalport is replaced, e.g. port 51234 gives
		// <normalport>51234</normalport>, so the device talks to the stub server.
		write(new File(dev, "gaea/data/sys/setting.xml"),
				setting.replaceFirst("<normalport>\\d+</normalport>", "<normalport>" + port + "</normalport>"));
		// Not the first start, so the settings file stays as written.
		Context app = RuntimeEnvironment.getApplication();
		ActivityUtil.savePreference(app, "softversion", ActivityUtil.getSoftwareVersion(app));
	}

	/** Puts document ID of CHANNEL on the server. */
	static void pushDocument(File srv, int id, String channel, String title) throws Exception {
		// The metainfo names the channel, the title and app demo. It asks for a POST to the
		// message page with cookie sid=1 and passes city=Bern, which fills ${city}.
		write(new File(srv, "push/docs/" + id + "/metainfo.xml"), "<metainfo><doc type=\"form_gaea\" channel=\"" + channel + "\" title=\""
				+ title + "\"/><appid>demo</appid><url>http://127.0.0.1/push/msg.xhtml</url><method>post</method>"
				+ "<charset>UTF-8</charset><cookies>sid=1</cookies><params><param name=\"city\">Bern</param></params></metainfo>");
	}

	/**
	 * Lets the program run (threads in real time, the push service's 30 s polls in looper time)
	 * until the top screen shows TEXT.
	 */
	static void await(Launcher l, String text) {
		// At most 25 settle rounds, stopping early once the text shows on the top screen.
		for (int i = 0; i < 25 && !Launcher.texts(l.top().getWindow().getDecorView()).contains(text); i++) {
			l.settle();
		}
		// The failure message lists what the screen showed instead.
		assertTrue(text + " in " + Launcher.texts(l.top().getWindow().getDecorView()),
				Launcher.texts(l.top().getWindow().getDecorView()).contains(text));
	}

	/** Lets the program run until a notification is posted. */
	static List<Notification> awaitNotification(Launcher l) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// At most 25 settle rounds; the list may still be empty, which the caller's size check
		// catches.
		for (int i = 0; i < 25 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			l.settle();
		}
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void subscribeThenPushedDocumentIsNotifiedAndOpens() throws Exception {
		File srv = tmp.newFolder("srv");
		AppServer server = new AppServer(0, srv).start();
		File dev = tmp.newFolder("dev");
		// The home page's push form has the news checkbox ticked and a Subscribe button.
		setUp(srv, dev, server.getPort(), "<html><head><title>Home</title></head><body><push>"
				+ "<input type=\"checkbox\" name=\"push_channel\" value=\"news\" checked=\"true\"/>"
				+ "<input type=\"submit\" value=\"Subscribe\"/></push></body></html>");
		Launcher l = new Launcher();
		// No app name, so the program opens its start screen, which lists Demo.
		l.launch(dev, null);
		await(l, "Demo");
		l.step("click:Demo");
		await(l, "Subscribe");
		l.step("click:Subscribe");
		// The success message shows in a dialog that OK then closes.
		await(l, "订阅频道成功!");
		l.step("click:OK");

		pushDocument(srv, 101, "news", "Rain today");
		// The document is only reached by the push service's polling, which the settle rounds move
		// forward.
		List<Notification> posted = awaitNotification(l);
		assertEquals(1, posted.size());
		// The notification's title is the pushed document's title.
		assertEquals("Rain today", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// Sending the notification's intent opens the message list, which shows the document
		// title.
		posted.get(0).contentIntent.send();
		await(l, "Rain today");
		assertTrue(l.top() instanceof PushMessageListActivity);
		ListView list = l.top().findViewById(R.id.pushbodylayout);
		// Clicking the first row opens the stored reply page, rendered with Bern in place of
		// ${city}.
		list.performItemClick(list.getChildAt(0), 0, 0);
		await(l, "Weather for Bern");
		assertTrue(l.top() instanceof BaseActivity);
		// the select's picked item stays whole after the onload script has the page laid out again
		await(l, "loaded");
		TextView picked = (TextView) Launcher.findIn(l.top().getWindow().getDecorView(), "Blue");
		// An ellipsis count of 0 means the label's first line is shown whole after the relayout.
		assertEquals(0, picked.getLayout().getEllipsisCount(0));
		server.stop();
	}
}

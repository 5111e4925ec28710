/*
 * Drives subscription through the push tag against an AppServer on a free port. PushJobTest.setUp
 * writes a home page with two push forms: checkboxes for news and sport, and a hidden
 * unpush_channel for sport. Launcher then clicks through subscribe and drop, and
 * Services.channelMng is checked after each confirmation. Finally the server is given one document
 * per channel, and exactly one notification and one stored message, the news one, must come back.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * Subscription state through the push tag: two channels subscribed, one unsubscribed; the other
 * stays subscribed and polled, and the server sends no more documents of the dropped one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unsubscribingOneChannelKeepsTheOthersPolled() throws Exception {
		File srv = tmp.newFolder("srv");
		// Port 0 lets the server take any free port, so the real one is read back with getPort for
		// the client's settings.
		AppServer server = new AppServer(0, srv).start();
		File dev = tmp.newFolder("dev");
		PushJobTest.setUp(srv, dev, server.getPort(), "<html><head><title>Home</title></head><body><push>"
				+ "<input type=\"checkbox\" name=\"push_channel\" value=\"news\" checked=\"true\"/>"
				+ "<input type=\"checkbox\" name=\"push_channel\" value=\"sport\" checked=\"true\"/>"
				+ "<input type=\"submit\" value=\"Subscribe\"/></push><push>"
				+ "<input type=\"hidden\" name=\"unpush_channel\" value=\"sport\"/>"
				+ "<input type=\"submit\" value=\"Drop sport\"/></push></body></html>");
		Launcher l = new Launcher();
		l.launch(dev, null);
		PushJobTest.await(l, "Demo");
		l.step("click:Demo");
		PushJobTest.await(l, "Subscribe");
		l.step("click:Subscribe");
		// The confirmation alert must be up before OK is clicked; clicking earlier would find no
		// such button.
		PushJobTest.await(l, "订阅频道成功!");
		l.step("click:OK");
		// Both checkboxes are checked, so one submit subscribes two channels.
		assertEquals(2, Services.channelMng.getSubscribedChannels().size());
		// This second form sends only the hidden unpush_channel value sport.
		l.step("click:Drop sport");
		PushJobTest.await(l, "取消订阅成功!");
		l.step("click:OK");
		List<SubscribeInfo> left = Services.channelMng.getSubscribedChannels();
		assertEquals(1, left.size());
		assertEquals("news", left.get(0).channelId);

		PushJobTest.pushDocument(srv, 7, "news", "Still polled");
		PushJobTest.pushDocument(srv, 8, "sport", "Not wanted");
		// Document 8 is in the dropped channel, so only document 7 may produce a notification.
		assertEquals(1, PushJobTest.awaitNotification(l).size());
		// Settling first lets the program finish storing the message before the list is read.
		l.settle();
		List<DocInfo> messages = Services.docMng.getPushInfoList();
		assertEquals(1, messages.size());
		assertEquals("Still polled", messages.get(0).title);
		server.stop();
	}
}

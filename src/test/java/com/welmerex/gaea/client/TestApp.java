/*
 * Sets up storage for a local test app: a settings file copied from the app's asset with a port
 * that nothing answers on, plus the app's config.xml and a home page built from the given head and
 * body fragments. Each install call overwrites these files for that app id.
 */
package com.welmerex.gaea.client;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes a local app for a test: apps/ID/config.xml and its home page index.xhtml, and the
 * settings pointing at a loopback port nothing listens on, so that no server of the machine
 * answers the program (its push polling included).
 */
public class TestApp {

	public static void install(File storage, String appid, String head, String body) throws IOException {
		int port;
		// Binding port 0 on loopback gets a free port. The try block closes the socket before the
		// port is used, so nothing listens there afterwards.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		String setting = new String(Files.readAllBytes(new File("src/main/assets/sys/setting.xml").toPath()), StandardCharsets.UTF_8);
		// The replace only matches if the asset holds exactly "<normalport>8686<". Otherwise the
		// settings keep the asset's port unchanged.
		ServerAppRig.write(new File(storage, "gaea/data/sys/setting.xml"), setting.replace("<normalport>8686<", "<normalport>" + port + "<"));
		// The config's homepage is res:index.xhtml, which resolves to the index.xhtml written next
		// to it.
		ServerAppRig.write(new File(storage, "gaea/apps/" + appid + "/config.xml"), "<app scope=\"1\"><appid>" + appid
				+ "</appid><appname>" + appid + "</appname><version>1.0</version><homepage src=\"res:index.xhtml\"/>"
				+ "<icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"false\"/></app>");
		ServerAppRig.write(new File(storage, "gaea/apps/" + appid + "/index.xhtml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<html><head><title>" + appid + "</title>" + head + "</head><body>" + body + "</body></html>");
	}

}

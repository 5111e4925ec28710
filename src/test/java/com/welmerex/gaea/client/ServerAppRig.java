/*
 * Builds what the server tests share. The server starts on a free loopback port and serves its
 * data folder. Storage comes from StandIn.storage, which needs that port, and the same app config
 * is written to both the server's and the client's app folders. page writes client pages and www
 * writes server documents. launch opens the app from the desktop. settleUntil polls the program
 * while the server thread answers.
 */
package com.welmerex.gaea.client;



import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;


import stubserver.AppServer;

/**
 * For the server tests: the stand-in app server on a free loopback port, serving from its own
 * data folder, and a fresh storage root whose settings point at it, with one app "Demo" (id demo,
 * network access) whose pages the test writes. The server knows the app too, so that the app
 * version check lets its pages open.
 */
public final class ServerAppRig {

	/**
	 * App demo, version 1.0, with network access and res:index.xhtml as its home page.
	 */
	static final String CONFIG = "<app scope=\"1\"><appid>demo</appid><appname>Demo</appname><version>1.0</version>"
			+ "<homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"true\"/></app>";

	public final File storage;
	public final File data;
	public final AppServer server;
	/** "http://127.0.0.1:PORT/", the start of the back-end urls that server pages use. */
	public final String base;

	public ServerAppRig(File tmp) throws IOException {
		data = new File(tmp, "server");
		server = new AppServer(0, data).start();
		// Must follow the server's start, because the settings written here carry its port.
		storage = StandIn.storage(tmp, server);
		base = "http://127.0.0.1:" + server.getPort() + "/";
		// The server and client copies hold the same version, 1.0, so the version check finds
		// nothing newer to offer.
		write(new File(data, "apps/demo/config.xml"), CONFIG);
		write(new File(storage, "gaea/apps/demo/config.xml"), CONFIG);
	}

	/** A page of the app (index.xhtml is its home page). */
	public void page(String name, String xhtml) throws IOException {
		write(new File(storage, "gaea/apps/demo/" + name), xhtml);
	}

	/** A back-end document of the server, named by the url path. */
	public void www(String path, byte[] body) throws IOException {
		File f = new File(data, "www/" + path);
		// Paths may hold subfolders, so the parents are made first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body);
	}

	/** Starts the program and opens the app from the desktop. */
	public Launcher launch() {
		Launcher l = new Launcher();
		// No app id is given, so the program opens on its desktop, where Demo is then clicked.
		l.launch(storage, null);
		l.step("click:Demo");
		return l;
	}

	/** Settles until done holds, for at most 30 s (the program's threads and the server work meanwhile). */
	public static void settleUntil(Launcher l, BooleanSupplier done) {
		// It settles at least once even if done already holds. After 30 s it returns without
		// failing, so callers must assert the outcome themselves.
		long end = System.currentTimeMillis() + 30000;
		l.settle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			l.settle();
		}
	}

	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}

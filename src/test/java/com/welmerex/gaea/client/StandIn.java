/*
 * Builds the files the server tests start from. config and app write an app folder holding
 * config.xml and index.xhtml. storage copies the packaged setting.xml with the server's port put
 * in, and records the current software version in the program's shared preferences before the
 * program is launched.
 */
package com.welmerex.gaea.client;

import android.content.Context;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * Test set-up around the stand-in app server: its data folder, a fresh storage folder whose
 * settings point at it, and app folders.
 */
final class StandIn {

	private StandIn() {
	}

	/** config.xml of an app with network access and a res:index.xhtml home page. */
	static String config(String id, String name, String version) {
		// Values are joined in as they are, so id, name and version must not hold XML markup
		// characters.
		return "<app scope=\"1\"><appid>" + id + "</appid><appname>" + name + "</appname><version>" + version
				+ "</version><description>" + name + " app</description><homepage src=\"res:index.xhtml\"/>"
				+ "<icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"true\"/></app>";
	}

	/** Writes an app folder (config.xml and index.xhtml) under dir/ID. */
	static void app(File dir, String id, String name, String version, String indexPage) throws IOException {
		ServerAppRig.write(new File(dir, id + "/config.xml"), config(id, name, version));
		ServerAppRig.write(new File(dir, id + "/index.xhtml"), indexPage);
	}

	/**
	 * A fresh storage folder whose data/sys/setting.xml is the asset's with the server's port. The
	 * program is marked as having run before, so that it keeps this file instead of copying the
	 * asset again.
	 */
	static File storage(File tmp, AppServer server) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// Only an exact match of <normalport>8686</normalport> is replaced; if the asset differs,
		// the file silently keeps the old port.
		String setting = new String(app.getAssets().open("sys/setting.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("<normalport>8686</normalport>", "<normalport>" + server.getPort() + "</normalport>");
		// Always "sd" under tmp, so one tmp folder can hold only one storage folder.
		File storage = new File(tmp, "sd");
		ServerAppRig.write(new File(storage, "gaea/data/sys/setting.xml"), setting);
		// The preferences file is named after the project package, and commit writes it
		// synchronously, so it is in place before the launch reads it.
		app.getSharedPreferences(AppConstant.getProjectPackage(app), 0).edit()
				.putString("softversion", ActivityUtil.getSoftwareVersion(app)).commit();
		return storage;
	}
}

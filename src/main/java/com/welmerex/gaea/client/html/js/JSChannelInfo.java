/*
 * Shows one push ChannelInfo to scripts as read-only properties. Whoever fills the object sets the
 * public info field, and each getter reads it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.valueobj.ChannelInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "ChannelInfo" object: one push channel from PushManager.getChannels().
 */
public class JSChannelInfo extends ScriptableObject {
	private static final long serialVersionUID = -8473012574585130717L;

	/**
	 * This is a fresh ChannelInfo until replaced, so the getters read its defaults rather than a
	 * null object.
	 */
	public ChannelInfo info = new ChannelInfo();

	public String jsGet_channelId() {
		return info.channelId;
	}

	public String jsGet_name() {
		return info.name;
	}

	public String jsGet_logofile() {
		return info.logofile;
	}

	/**
	 * Whether the channel is subscribed, as the server sent it.
	 */
	public String jsGet_subscribe() {
		// The value is a string, not a boolean, so scripts have to compare it as text.
		return info.subscribe;
	}

	@Override
	public String getClassName() {
		return "ChannelInfo";
	}

	public String jsGet_objName() {
		return "channelinfo";
	}
}

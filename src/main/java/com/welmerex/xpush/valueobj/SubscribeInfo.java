package com.welmerex.xpush.valueobj;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A channel subscription: the channel, the parameters the channel offers and the values chosen for
 * this subscription (null when none).
 */
public class SubscribeInfo {
	public String channelId;
	public String name;
	public String logofile;
	public List<LinkedHashMap<String, String>> channelParams;
	public List<LinkedHashMap<String, String>> subParams;
}

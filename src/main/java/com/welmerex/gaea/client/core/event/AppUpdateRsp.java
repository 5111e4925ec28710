package com.welmerex.gaea.client.core.event;

/**
 * Holder for a parsed client update reply; it carries no data yet.
 */
public class AppUpdateRsp {
}

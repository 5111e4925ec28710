package com.welmerex.gaea.client.os;

/**
 * Font sizes shared by the views. The settings overwrite them once they are loaded.
 */
public class Font {
	/** Normal text size in pixels. */
	public static int FONT_NORMAL = 14;
	/** Default text size in pixels. */
	public static int DEFAULT_FONT_SIZE = 14;
}

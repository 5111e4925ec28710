package com.welmerex.gaea.client.html.view.gif;

/**
 * Callback of GifDecode when decoding ends.
 */
public interface GifAction {
	/**
	 * @param parseStatus true when at least one frame was decoded
	 * @param frameIndex the number of decoded frames, or -1 on failure
	 */
	void parseOk(boolean parseStatus, int frameIndex);
}

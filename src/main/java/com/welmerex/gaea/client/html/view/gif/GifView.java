/*
 * An ImageView that plays a GIF frame by frame. The constructor registers the view with a
 * GifDecode for the file and starts decoding. If the file was already decoded, a DrawThread starts
 * at once; otherwise the decoder is started and a successful parseOk callback starts it.
 * DrawThread pulls a frame into the shared currentImage every 200 ms and posts a message so the
 * Handler shows it. stopDrawThread and destroy end the animation.
 */
package com.welmerex.gaea.client.html.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView implements GifAction {
	private Bitmap currentImage;
	private DrawThread drawThread = null;
	private String path = null;
	private InputStream is = null;

	private GifDecode gifDecoder;

	/**
	 * Handler() binds to the Looper of the thread that builds the view, so setImageBitmap runs
	 * there and not on DrawThread.
	 */
	private final Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				GifView.this.drawImage();
			} catch (Exception ex) {
				Log.e(ex.toString());
			}
		}
	};

	public GifView(Context context, String filepath) {
		super(context);
		path = filepath;
		gifDecoder = new GifDecode(filepath);
		// The view is registered before decoding starts, so the decoder already knows it when
		// decoding begins.
		gifDecoder.setGifView(this);
		startToDecoder();

	}

	public void startToDecoder() {
		is = FileUtil.getFileInputStream(path, getContext());
		// If the stream cannot be opened, nothing starts and the view stays empty.
		if (is != null) {
			if (gifDecoder.hasDecoded()) {
				drawThread = new DrawThread();
				drawThread.start();
				try {
					// An already decoded file needs no stream, so it is closed right away;
					// otherwise the open stream goes to the decoder.
					is.close();
				} catch (IOException e) {

				}
			} else {
				gifDecoder.setInputStream(is);
				gifDecoder.start();
			}
		}
	}

	private void reDraw() {
		if (redrawHandler != null) {
			// The message carries no data, because handleMessage only redraws whatever
			// currentImage holds.
			Message msg = redrawHandler.obtainMessage();
			redrawHandler.sendMessage(msg);
		}
	}

	private void drawImage() {
		if (currentImage != null) {
			setImageBitmap(currentImage);
		}
	}

	public void stopDrawThread() {
		if (drawThread != null) {
			drawThread.stopThread();
			drawThread.interrupt();
			drawThread = null;
			Log.i("stop draw thread");
		}
		if (gifDecoder != null) {
			gifDecoder.interrupt();
			gifDecoder.destroy();
			// gifDecoder is null after this, so startToDecoder must not be called again on this
			// view.
			gifDecoder = null;
			Log.i("stop decoder thread");
		}
	}

	private class DrawThread extends Thread {
		private boolean isRun = true;

		public void stopThread() {
			isRun = false;
			interrupt();
		}

		@Override
		public void run() {
			while (isRun) {
				// A null frame ends the loop, but reDraw still runs and drawImage skips null, so
				// the last frame stays visible. Each frame is held for a fixed 200 ms, and an
				// interrupt during sleep ends the thread.
				currentImage = gifDecoder.next();
				if (currentImage == null) {
					isRun = false;
				}
				reDraw();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// Any running DrawThread is stopped before a new one starts, so only one thread moves
		// frames at a time.
		if (parseStatus) {
			if (drawThread != null) {
				drawThread.stopThread();
				drawThread = null;
			}
			drawThread = new DrawThread();
			drawThread.start();

		}
	}

	/**
	 * Unlike stopDrawThread, this keeps the gifDecoder reference and recycles the current bitmap.
	 * An interrupt that arrives outside sleep still ends DrawThread, because its next sleep throws
	 * at once.
	 */
	public void destroy() {
		if (gifDecoder != null) {
			gifDecoder.destroy();
		}

		if (drawThread != null) {
			drawThread.interrupt();
			drawThread = null;
		}
		if (currentImage != null) {
			currentImage.recycle();
			currentImage = null;
		}

	}

}

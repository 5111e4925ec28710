package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welmerex.gaea.client.html.view.Preview;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * The page image of a preview element: the image file of the Preview (imgUrl_) scaled to fit
 * the view, centred and keeping its proportions. setPView hands the bitmap to the surrounding
 * GeneralImageView.
 */
public class PreViewImage extends android.view.View {
	private Bitmap bitmap_;
	private final Paint paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PreViewImage(Context context) {
		super(context);
	}

	public void setContent(Preview preview, Context context) {
		bitmap_ = null;
		if (preview != null && preview.imgUrl_ != null && preview.imgUrl_.length() > 0) {
			bitmap_ = FileUtil.getNoCacheBitmap(preview.imgUrl_, context);
		}
		invalidate();
	}

	public void setPView(Preview.GeneralImageView pView) {
		if (pView != null) {
			pView.mBitmap = bitmap_;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFit(canvas, bitmap_, getWidth(), getHeight(), paint_);
	}

	/**
	 * Draws bitmap as large as fits in width x height, centred; nothing without a bitmap.
	 */
	static void drawFit(Canvas canvas, Bitmap bitmap, int width, int height, Paint paint) {
		if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
			return;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw <= 0 || bh <= 0) {
			return;
		}
		float scale = Math.min((float) width / bw, (float) height / bh);
		float w = bw * scale;
		float h = bh * scale;
		float left = (width - w) / 2;
		float top = (height - h) / 2;
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
	}
}

package com.welmerex.gaea.client.html.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * The native image of an img element. setImgView shows the element's local image (or its
 * default source while a remote one loads) and keeps its pressed image (focussrc) in
 * clickdrawable. bp keeps the bitmap last shown, so ImgView can put it back after a press.
 */
public class ImageViewE extends ImageView {
	public ImgView imageView;
	public Drawable clickdrawable;
	public Bitmap bp;

	public ImageViewE(Context context) {
		super(context);
	}

	/**
	 * @param img the img element shown, or null for the placeholder of a GIF not loaded yet
	 * @param gifImg the GIF element this view stands in for, or null
	 * @param isGif true when standing in for a GIF
	 */
	public void setImgView(ImgView img, GifImgView gifImg, boolean isGif) {
		imageView = img;
		clickdrawable = null;
		if (isGif || img == null) {
			return;
		}
		Context context = getContext();
		if (img.focussrc != null && img.focussrc.length() > 0) {
			clickdrawable = FileUtil.getDrawable(img.focussrc, context);
		}
		Bitmap bitmap = null;
		if (img.isLocalFile()) {
			bitmap = FileUtil.getBitmap(img.imgUrl, context);
		}
		if (bitmap == null && img.setdefalutsrc) {
			bitmap = BitmapFactory.decodeFile(img.defaultsrc);
		}
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bp = bm;
		super.setImageBitmap(bm);
	}
}

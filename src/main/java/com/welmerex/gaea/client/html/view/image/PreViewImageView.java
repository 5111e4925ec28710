package com.welmerex.gaea.client.html.view.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * The native view of an img with url="preview": the element's image scaled to fit the view,
 * centred and keeping its proportions. When the element's image path changes (a remote image
 * arrived) the new image is loaded on the next draw. In ImageViewActivity, whose layout has its
 * own zoomable imageView, the image is shown there.
 */
public class PreViewImageView extends android.view.View {
	private ImgView img_;
	private String loadedPath_;
	private Bitmap bitmap_;
	private final Paint paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PreViewImageView(Context context) {
		super(context);
	}

	public void setContent(ImgView img, Context context) {
		img_ = img;
		load();
		// In ImageViewActivity the page image goes into the activity's own zoomable imageView.
		if (context instanceof Activity) {
			android.view.View shown = ((Activity) context).findViewById(R.id.imageView);
			if (shown instanceof ImageView && bitmap_ != null) {
				((ImageView) shown).setImageBitmap(bitmap_);
			}
		}
	}

	private void load() {
		String path = (img_ != null) ? img_.imgUrl : null;
		if (path == null || path.equals(loadedPath_)) {
			return;
		}
		loadedPath_ = path;
		bitmap_ = FileUtil.getBitmap(path, getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		load();
		PreViewImage.drawFit(canvas, bitmap_, getWidth(), getHeight(), paint_);
	}
}

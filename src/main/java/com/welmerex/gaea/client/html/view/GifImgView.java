/*
 * Shows an image element as an animated GifView when its source is an existing local file, or
 * after setImageBody has rebuilt an existing GifView; otherwise it shows a placeholder ImageViewE.
 * setParent resolves the source path and reads the CSS width and height. For an existing local
 * file, it also decodes the bitmap once so that any missing dimension can be filled in from the
 * image's aspect ratio. getPreferredSpan then reports those sizes to layout. setImageBody accepts
 * a downloaded path or byte array, recomputes the size, swaps in a new GifView and requests
 * relayout, while setSrc repeats the sizing when the source changes.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.gif.GifView;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class GifImgView extends View {
	private GifView gf = null;
	private String alt_;
	private String imageSrc;
	private String imgUrl_;
	public String href_;
	/**
	 * Link target type produced by Utils.linkTargetType from the target attribute.
	 */
	public short target_;
	private ImageViewE imgView = null;
	/**
	 * True unless the resolved source contains "http:/".
	 */
	private boolean isLocalFile_ = true;
	private boolean isLocalFileExist_ = false;
	/**
	 * Set by setImageBody when it rebuilds gf, so that getView later produces a GifView instead of
	 * the placeholder.
	 */
	private boolean isCorretNetGif_ = false;
	/**
	 * -1 means unknown. The value is filled from CSS, from the decoded bitmap, or from the
	 * fallback in getPreferredSpan.
	 */
	private int imgViewWidth_ = 0;
	private int imgViewHeight_ = 0;

	public GifImgView(Element elem) {
		super(elem);
		// Size starts at -1 by -1 until getPreferredSpan fills each axis.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	/**
	 * The "_blank" default here is overwritten when setParent rereads the target with an empty
	 * default.
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();

		href_ = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");

		String target = set.getAttribute_Str(HtmlConst.attrIdToName(234),
				"_blank");
		target_ = Utils.linkTargetType(target);

		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
	}

	/**
	 * imageSrc and imgUrl_ both hold the resolved path. imageSrc also has backslashes turned into
	 * forward slashes and is the path that is decoded and handed to GifView, while the existence
	 * check uses imgUrl_.
	 */
	public void setParent(View parent) {
		super.setParent(parent);

		AttributeSet set = getAttributes();

		String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		target_ = Utils.linkTargetType(target);

		imgUrl_ = set.getAttribute_Str(HtmlConst.attrIdToName(253), "");

		imageSrc = getUrlPath(imgUrl_);
		imgUrl_ = getUrlPath(imgUrl_);
		isLocalFile_ = imageSrc.contains("http:/") ? false : true;

		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);

		// A non-positive CSS width becomes -1 (unknown), and a width larger than the screen is
		// capped at Global.screenWidth_. The height has no cap.
		imgViewWidth_ = cssTable_.getStyleWidth(Global.screenWidth_);
		if (imgViewWidth_ <= 0) {
			imgViewWidth_ = -1;
		}
		if (imgViewWidth_ > Global.screenWidth_) {
			imgViewWidth_ = Global.screenWidth_;
		}

		imgViewHeight_ = cssTable_.getStyleHeight(0);
		if (imgViewHeight_ <= 0) {
			imgViewHeight_ = -1;
		}

		imageSrc = imageSrc.replace('\\', '/');
		if (isLocalFile_) {
			File fi = new File(imgUrl_);

			if (fi.exists()) {
				isLocalFileExist_ = true;
			} else {
				isLocalFileExist_ = false;
			}
		}

		if (isLocalFileExist_) {

			Bitmap image_ = null;
			Log.i("get gif bitmap=" + imageSrc);
			try {
				image_ = BitmapFactory.decodeFile(imageSrc);
			} catch (Exception e) {
				Log.i(e.toString());
			} catch (OutOfMemoryError e) {
				// An out-of-memory failure while decoding leaves image_ null, so the dimensions
				// stay as CSS gave them.
				System.gc();
			}

			if (image_ != null) {
				int imgWidth_ = image_.getWidth();
				int imgHeight_ = image_.getHeight();

				// Integer division keeps the aspect ratio. With CSS width 200 only and a 400x300
				// bitmap, the height becomes 200*300/400 = 150. With neither set, the bitmap size
				// is used. With height 100 only, the width becomes 100*400/300 = 133. If both are
				// set, neither changes.
				if (imgViewWidth_ > 0 && imgViewHeight_ < 0) {
					imgViewHeight_ = imgViewWidth_ * imgHeight_ / imgWidth_;
				} else if (imgViewWidth_ < 0 && imgViewHeight_ < 0) {
					imgViewWidth_ = imgWidth_;
					imgViewHeight_ = imgHeight_;
				} else if (imgViewWidth_ < 0 && imgViewHeight_ > 0) {
					imgViewWidth_ = imgViewHeight_ * imgWidth_ / imgHeight_;
				}
			}
		}

		checkBindKey();
	}

	/**
	 * Axis 0 is width, axis 1 is height, and any other axis returns 0. A positive CSS value wins
	 * and is stored in both the view dimension and size. Otherwise a known dimension is used, and
	 * failing that Utils.getAnScreenWidthNum(50) is used for either axis.
	 */
	public int getPreferredSpan(int axis, Context context) {
		int len = 0;
		switch (axis) {
		case 0:
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			if (width > 0) {
				len = imgViewWidth_ = width;
				size.width_ = len;
			} else {
				if (imgViewWidth_ < 0) {
					size.width_ = Utils.getAnScreenWidthNum(50);
					len = size.width_;
				} else {
					size.width_ = len = imgViewWidth_;
				}
			}
			break;
		case 1:
			int height = cssTable_.getStyleHeight(0);

			if (height > 0) {
				len = imgViewHeight_ = height;
				size.height_ = len;
			} else {
				if (imgViewHeight_ < 0) {
					size.height_ = Utils.getAnScreenWidthNum(50);
					len = size.height_;
				} else {
					size.height_ = len = imgViewHeight_;
				}
			}
			break;
		}

		return len;
	}

	public android.view.View getView(final Context context) {

		// A GifView is created and kept in gf on every call, even when the placeholder branch is
		// returned, so release and setImageBody can reach it.
		gf = new GifView(context, imageSrc);

		if (isLocalFileExist_ || isCorretNetGif_) {
			gf.setId(viewId);
			gf.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(android.view.View arg0) {
					HtmlPage page = getPage();
					// Clicks do nothing when href_ is empty. popContextmenu gets the first chance,
					// and only when it returns false is the link opened with target_.
					if (href_.length() > 0) {
						String onClick = getUrlPath(href_);

						if (!popContextmenu(onClick, gf.getContext())) {
							if (onClick != null) {
								AttributeLink link = new AttributeLink(onClick,
										target_);
								if (href_.length() > 0)
									page.handleLinkOpen(link, GifImgView.this,
											false, (Activity) gf.getContext());
							}
						}
					}
				}
			});

			return gf;
		} else {
			imgView = new ImageViewE(context);

			imgView.setImgView(null, this, true);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setId(viewId);
			imgView.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(android.view.View arg0) {
					HtmlPage page = getPage();
					if (href_.length() > 0) {

						String onClick = getUrlPath(href_);

						if (!popContextmenu(onClick, context)) {
							if (onClick != null) {
								AttributeLink link = new AttributeLink(onClick,
										target_);
								if (href_.length() > 0)
									page.handleLinkOpen(link, GifImgView.this,
											false, (Activity) gf.getContext());
							}
						}
					}
				}
			});
			return imgView;
		}

	}

	/**
	 * The GifView's drawing thread is stopped before the reference is dropped, then the superclass
	 * releases its own state.
	 */
	public void release() {
		if (gf != null) {
			gf.stopDrawThread();
			gf = null;
		}

		super.release();
	}

	/**
	 * A null path is ignored. The bitmap is decoded only to fill in missing dimensions, using the
	 * same rules as setParent, and is recycled right after. A relayout failure is only logged.
	 */
	public void setImageBody(String imagePath) {

		if (imagePath != null) {
			Bitmap image_ = null;

			imageSrc = imagePath;

			Log.i("get gif bitmap=" + imageSrc);
			try {
				image_ = BitmapFactory.decodeFile(imageSrc);
			} catch (Exception e) {
				Log.i(e.toString());
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			if (image_ != null) {
				int imgWidth_ = image_.getWidth();
				int imgHeight_ = image_.getHeight();

				if (imgViewWidth_ > 0 && imgViewHeight_ < 0) {
					imgViewHeight_ = imgViewWidth_ * imgHeight_ / imgWidth_;
				} else if (imgViewWidth_ < 0 && imgViewHeight_ < 0) {
					imgViewWidth_ = imgWidth_;
					imgViewHeight_ = imgHeight_;
				} else if (imgViewWidth_ < 0 && imgViewHeight_ > 0) {
					imgViewWidth_ = imgViewHeight_ * imgWidth_ / imgHeight_;
				}

				image_.recycle();
			}

			if (gf != null) {
				gf.stopDrawThread();

				// The old gf's context is read before gf is reassigned, so the new GifView shares
				// that context and view id.
				gf = new GifView(gf.getContext(), imageSrc);
				gf.setId(viewId);
				isCorretNetGif_ = true;
			}

			try {
				preferenceChanged(null, 0, 0);
			} catch (Exception e) {
				Log.e("Gif error because page is finished.");
			}
		}
	}

	/**
	 * The bytes are written to a file under data/tmp named by the current time in milliseconds,
	 * then passed to the path overload. Any write exception returns early and leaves the image
	 * unchanged.
	 */
	public void setImageBody(byte[] content) {
		String path = Global.getFileRootPath() + "data/tmp" + "/"
				+ System.currentTimeMillis();

		File file = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content);
			out.close();
		} catch (Exception e) {
			return;
		}

		setImageBody(path);
	}

	public String getAlt() {
		return alt_;
	}

	public void setAlt(String alt) {
		this.alt_ = alt;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(227), alt_);
	}

	public String getID() {
		return id_;
	}

	public void setID(String id) {
		this.id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(228), id_);
	}

	public String getName() {
		return name_;
	}

	void setName(String name) {
		this.name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(200), name_);
	}

	public String getSrc() {
		return checkUrl(imgUrl_);
	}

	/**
	 * This is a no-op when the resolved new source equals the current one, ignoring case. The raw
	 * src goes into the attribute, while imgUrl_ holds the resolved form. isLocalFileExist_ is
	 * reset first, so a remote source never keeps an earlier local flag.
	 */
	public void setSrc(String src) {
		String turl = getUrlPath(src);
		if (!this.imgUrl_.equalsIgnoreCase(turl)) {
			this.imgUrl_ = src;
			AttributeSet set = getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(253), imgUrl_);

			imgUrl_ = getUrlPath(imgUrl_);
			isLocalFile_ = imgUrl_.contains("http:/") ? false : true;

			imgViewWidth_ = cssTable_.getStyleWidth(Global.screenWidth_);
			if (imgViewWidth_ <= 0) {
				imgViewWidth_ = -1;
			}
			if (imgViewWidth_ > Global.screenWidth_) {
				imgViewWidth_ = Global.screenWidth_;
			}

			imgViewHeight_ = cssTable_.getStyleHeight(0);
			if (imgViewHeight_ <= 0) {
				imgViewHeight_ = -1;
			}
			String target = set.getAttribute_Str(HtmlConst.attrIdToName(234),
					"");
			target_ = Utils.linkTargetType(target);

			imageSrc = imgUrl_.replace('\\', '/');
			isLocalFileExist_ = false;
			if (isLocalFile_) {
				File fi = new File(imgUrl_);

				if (fi.exists()) {
					isLocalFileExist_ = true;
				} else {
					isLocalFileExist_ = false;
				}
			}

			if (isLocalFileExist_) {

				Bitmap image_ = null;
				Log.i("get gif bitmap=" + imageSrc);
				try {
					image_ = BitmapFactory.decodeFile(imageSrc);
				} catch (Exception e) {
					Log.i(e.toString());
				} catch (OutOfMemoryError e) {
					System.gc();
				}

				if (image_ != null) {
					int nwidth = imgViewWidth_;
					int nheight = imgViewHeight_;

					int imgWidth_ = image_.getWidth();
					int imgHeight_ = image_.getHeight();

					if (imgViewWidth_ > 0 && imgViewHeight_ < 0) {
						imgViewHeight_ = imgViewWidth_ * imgHeight_
								/ imgWidth_;
					} else if (imgViewWidth_ < 0 && imgViewHeight_ < 0) {
						imgViewWidth_ = imgWidth_;
						imgViewHeight_ = imgHeight_;
					} else if (imgViewWidth_ < 0 && imgViewHeight_ > 0) {
						imgViewWidth_ = imgViewHeight_ * imgWidth_
								/ imgHeight_;
					}

					// The CSS sizes captured before the fill-in are compared with the bitmap size.
					// An exact match rebuilds the GifView and returns without relayout and without
					// rereading id and name. Any mismatch stops drawing and calls
					// preferenceChanged so layout picks up the new size.
					if (nwidth == imgWidth_ && nheight == imgHeight_) {
						image_.recycle();

						if (gf != null) {
							gf.stopDrawThread();

							gf = new GifView(gf.getContext(), imageSrc);
							gf.setId(viewId);
						}
						return;
					} else {

						// 停止本次的图片加载；
						if (gf != null) {
							gf.stopDrawThread();
						}

						image_.recycle();
						// 重新规划图像大小；
						preferenceChanged(null, 0, 0);
					}
				}
			}

			// id and name are reread from the attributes after any source change that does not
			// take the early return above.
			id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
			name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");

		}

	}

	public String getHref() {
		return href_;
	}

	public void setHref(String href_) {

		this.href_ = href_;

		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(216), href_);

	}

	/**
	 * Returns the raw attribute string rather than the converted target_ field.
	 */
	public String getTarget() {

		AttributeSet set = getAttributes();

		String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "");

		return target;
	}

	/**
	 * Only the attribute is updated; the target_ field keeps its old value until setParent or
	 * setSrc rereads it.
	 */
	public void setTarget(String target_) {

		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(234), target_);

	}

	public boolean isLocalFile() {
		return isLocalFile_;
	}
}

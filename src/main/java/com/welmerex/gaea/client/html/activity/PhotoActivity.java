/*
 * Full-screen photo viewer that shows an album's photos in a gallery and lets the user page
 * through them, pinch-zoom, drag, and use zoom and fit buttons. onCreate reads the photo list,
 * start index and styling from the launching intent's "bundle" extra, and pops the album view from
 * ParamStack. It then builds one ImageView per photo, loading a cached file when one exists and
 * requesting the shown photo over the network when not. The fields matrix, savedMatrix, scalePer,
 * isLarge, isSleek and mid hold the transform of the current image. previewFullScreen resets them
 * whenever the selection, orientation or list changes, and the touch and button handlers build on
 * them. A background thread hides the navigation bars five seconds after the last touch, and a
 * broadcast carrying ACTION replaces the photo list and rebuilds the views.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ImageAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.image.ImageLoadTask;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.xloc.location.Log;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends Activity implements OnTouchListener, OnItemSelectedListener, OnItemClickListener, OnClickListener {
	private CustomGallery imageGallery;
	private ImageAdapter imageAdapter;
	private ArrayList<Photo> photoArrayList;
	/**
	 * Position of the photo on screen; every matrix operation targets imageViews.get(index), so it
	 * must stay within the list.
	 */
	private int index = 0;
	private TextView titleTextView;
	private ImageView backImageView;
	private ImageView gohomeImageView;
	private RelativeLayout photoTaskbar;
	private LinearLayout photoImagetopbar;
	private TextView bottomCaption;
	/**
	 * Flipped on every ACTION_DOWN in onTouch; the timer thread counts seconds only while it is
	 * true.
	 */
	private boolean isShow = false;
	/**
	 * Seconds since the last touch or reveal; onTouch and onItemClick reset it to 0, which
	 * restarts the five-second countdown.
	 */
	private int startTime = 0;
	/**
	 * Volatile so the timer thread sees the write made in onDestroy and leaves its loop.
	 */
	private volatile boolean destroyed = false;
	private AlbumView ab;
	private Photo photo;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private static final int NONE = 0;// 初始状态
	private static final int DRAG = 1;// 拖动
	private static final int ZOOM = 2;// 缩放
	/**
	 * Copied from Global when the activity is built; onConfigurationChanged refreshes both values.
	 */
	private int screenW = Global.screenWidth_;
	private int screenH = Global.screenHeight_;
	/**
	 * Last scale factor applied by a fit, a pinch or a zoom button; zoomSmall and zoomLarge step
	 * it by 0.1.
	 */
	private float scalePer = 0;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the second pointer went down; newDist / oldDist gives the pinch scale.
	 */
	private float oldDist = 1f;
	/**
	 * One view per entry of photoArrayList, in the same order. The adapter wraps this same list,
	 * so notifyDataSetChanged shows a rebuild.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>(0);

	private static final String ACTION = "com.welmerex.gaea.client.html.activity.PhotoActivity";
	private int bmpWidth;
	private int bmpHeight;
	/**
	 * True when scalePer holds the factor of the current matrix; the zoom methods choose their
	 * formula by it.
	 */
	private boolean isLarge;
	private boolean ishideCaption;
	/**
	 * True while the image sits in a preset fit; single-finger drag is ignored until a pinch or
	 * the large button clears it.
	 */
	private boolean isSleek;
	/**
	 * Scratch values that initAllAdapter overwrites for each photo.
	 */
	String path = "";
	String tmpUrl = "";

	private String defaultIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.prephoto);

		// 获取传递过来的参数
		ab = (AlbumView) ParamStack.popObj();
		// Without the "bundle" extra, getBundleExtra returns null and the next line throws.
		Bundle temp = this.getIntent().getBundleExtra("bundle");
		photoArrayList = temp.getParcelableArrayList("photoList");
		index = temp.getInt("index", 0);
		ishideCaption = temp.getBoolean("ishideCaption", false);
		int preBgColor = temp.getInt("preBgColor");
		int preFontColor = temp.getInt("preFontColor");
		int preFontSize = temp.getInt("preFontSize");
		defaultIcon = temp.getString("defaultIcon");

		// 设置imageGallery相关属性
		imageGallery = (CustomGallery) findViewById(R.id.imageGallerySwitcherView);
		// Must run before the adapter is created, because it fills imageViews; passing index
		// limits the network request to the photo shown first.
		initAllAdapter(PhotoActivity.this, index);
		imageAdapter = new ImageAdapter(imageViews);
		imageGallery.setAdapter(imageAdapter);
		imageGallery.setBackgroundColor(preBgColor);
		imageGallery.setSelection(index);
		imageGallery.setSpacing(10);
		imageGallery.setFadingEdgeLength(0);
		imageGallery.setOnItemSelectedListener(this);
		imageGallery.setOnItemClickListener(this);
		imageGallery.setOnTouchListener(this);
		imageGallery.setGravity(Gravity.CENTER);
		photoImagetopbar = (LinearLayout) findViewById(R.id.photoImagetopbar);
		photoTaskbar = (RelativeLayout) findViewById(R.id.photo_taskbar);
		titleTextView = (TextView) findViewById(R.id.desktop_taskbar_text);
		// 1-based position, e.g. index 2 of 7 photos gives "3 / 7".
		titleTextView.setText(String.valueOf((index + 1) + " / " + photoArrayList.size()));
		backImageView = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		backImageView.setOnClickListener(this);
		gohomeImageView = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
		gohomeImageView.setVisibility(View.INVISIBLE);
		bottomCaption = (TextView) findViewById(R.id.photoCaption);
		// An empty photo list throws here, since get(0) has no element.
		photo = photoArrayList.get(index);
		bottomCaption.setText(photo.photoCaption);
		bottomCaption.setTextColor(preFontColor);
		bottomCaption.setTextSize(preFontSize);
		// Bars start hidden, matching isShow being false.
		this.setGone();
		initTopButton();

		isLarge = false;
		isSleek = true;

		initDrawableSize();

		// 导航栏显示5秒后自动隐藏
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				isShow = false;
				setGone();
			}
		};
		// While isShow is true, sleeps one second per pass and counts; after five passes with no
		// reset it posts to the handler. So the bars hide five seconds after the last touch. Stops
		// once destroyed is set.
		Thread t = new Thread() {
			@Override
			public void run() {
				while (!destroyed) {
					if (isShow) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Log.v("error");
						}
						startTime = startTime + 1;
						if (startTime >= 5) {
							startTime = 0;
							handler.sendEmptyMessage(0);
						}
					}
				}

			}
		};
		t.start();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		this.registerReceiver(br, filter);
	}

	// 隐藏导航栏
	private void setGone() {
		if (photoTaskbar != null) {
			photoTaskbar.setVisibility(View.GONE);
		}
		if (photoImagetopbar != null) {
			photoImagetopbar.setVisibility(View.GONE);
		}
		if (bottomCaption != null) {
			bottomCaption.setVisibility(View.GONE);
		}
	}

	// 显示导航栏
	private void setVisible() {
		if (photoTaskbar != null && !ishideCaption) {
			photoTaskbar.setVisibility(View.VISIBLE);
		}
		if (photoImagetopbar != null && photoImagetopbar.getVisibility() != View.VISIBLE) {
			photoImagetopbar.setVisibility(View.VISIBLE);
		}
		if (bottomCaption != null && bottomCaption.getVisibility() != View.VISIBLE) {
			bottomCaption.setVisibility(View.VISIBLE);
		}
	}

	// 初始化imageView
	// 加载本地缓存的图片，指定位置的网络图片无缓存时发起请求
	private void initAllAdapter(Context mContext, int downLoadPos) {
		imageViews.clear();
		int Len = photoArrayList.size();
		Drawable itemDraw = null;
		for (int i = 0; i < Len; i++) {
			// requestPhoto reads this field, so it must point at the current photo before that
			// call.
			photo = photoArrayList.get(i);
			itemDraw = null;
			if (ab != null) {
				path = EventObj.IMG_CACHEDIR;
				tmpUrl = ab.checkUrl(photo.photoSrc);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File file = new File(path);
				if (file.exists()) {
					photo.photoSrc = path;
				} else if (downLoadPos == i) {
					if (photo.isSrcNetImage && photo.photoSrc.startsWith("http://")) {
						requestPhoto();
					}
				}
			}

			// 获取图片数据(优先src路径的图，然后icon及默认图片)
			if (photo.photoSrc.length() > 0) {
				itemDraw = FileUtil.getDrawable(photo.photoSrc, PhotoActivity.this);
			}
			if (null == itemDraw) {
				if (photo.photoIcon.length() > 0) {
					itemDraw = FileUtil.getDrawable(photo.photoIcon, PhotoActivity.this);
				}
				if (null == itemDraw && defaultIcon.length() > 0) {
					itemDraw = FileUtil.getDrawable(defaultIcon, PhotoActivity.this);
				}
			}
			ImageView tempImageView = new ImageView(mContext);
			tempImageView.setImageDrawable(itemDraw);
			imageViews.add(tempImageView);
		}
	}

	/**
	 * Sets the photo field and requests it only while reqSrcIndex is 3 or less; requestPhoto
	 * increments it, so from 0 this allows four attempts.
	 */
	private void getItemImage(int pos) {
		photo = photoArrayList.get(pos);
		if (photo.isSrcNetImage && photo.photoSrc.startsWith("http://")) {
			if (photo.reqSrcIndex <= 3) { // 限制每张图片的重复请求次数
				requestPhoto();
			}
		}
	}

	/**
	 * Builds one image request for the photo field's URL, tagged with the album view and the
	 * current index, and runs it through ImageLoadTask. The attempt counter rises before the task
	 * runs.
	 */
	private void requestPhoto() { // 加载大图
		if (ab != null) {
			ArrayList<HttpReqInfo> requests = new ArrayList<HttpReqInfo>(0);
			HttpReqInfo httpReqInfo = new HttpReqInfo();
			httpReqInfo.refreshImg = ab;
			httpReqInfo.index = index;
			httpReqInfo.isWhich = true;
			httpReqInfo.dlgid_ = ab.viewId;
			httpReqInfo.command_ = EventObj.Command_OpenUrl;
			httpReqInfo.appid_ = ab.getPage().appid_;
			httpReqInfo.pushidentifier_ = ab.getPage().pushidentifier_;
			httpReqInfo.picUrl = photo.photoSrc;
			photo.reqSrcIndex++;
			requests.add(httpReqInfo);
			new ImageLoadTask().execute(requests);
		}
	}

	/**
	 * Replaces the list with the broadcast's, rebuilds every view without network requests, then
	 * reselects and refits the current photo.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION)) {
				Bundle temp = intent.getBundleExtra("bundle");
				photoArrayList = temp.getParcelableArrayList("photoList");
				initAllAdapter(context, -1);
				imageAdapter.notifyDataSetChanged();
				imageGallery.setSelection(index);
				initDrawableSize();
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		index = pos;
		initDrawableSize();
		getItemImage(index);
		titleTextView.setText(String.valueOf((index + 1) + " / " + photoArrayList.size()));
		bottomCaption.setText(photo.photoCaption);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.desktop_taskbar_goback:
			this.release();
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isShow) {
			this.setVisible();
			startTime = 0;
		} else {
			this.setGone();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		Global.screenWidth_ = dm.widthPixels;
		Global.screenHeight_ = dm.heightPixels;
		screenW = Global.screenWidth_;
		screenH = Global.screenHeight_;

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 判断竖屏
			Global.getGlobal().isLandscape = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 判断横屏
			Global.getGlobal().isLandscape = true;
		}

		initDrawableSize();
	}

	/**
	 * Each button may be absent from the layout, hence the null checks. Only the large button
	 * clears isSleek and so enables dragging.
	 */
	private void initTopButton() { // 初始化各种预览按钮
		ImageView previewLarge = (ImageView) findViewById(R.id.preview_large);
		ImageView previewSmall = (ImageView) findViewById(R.id.preview_small);
		ImageView previewFullscreen = (ImageView) findViewById(R.id.preview_fullscreen);
		ImageView previewOriginal = (ImageView) findViewById(R.id.preview_original);

		if (previewLarge != null) {
			previewLarge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSleek = false;
					imageViews.get(index).setScaleType(ScaleType.MATRIX);
					zoomLarge();
				}
			});
		}
		if (previewSmall != null) {
			previewSmall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageViews.get(index).setScaleType(ScaleType.MATRIX);
					zoomSmall();
				}
			});
		}
		if (previewFullscreen != null) {
			previewFullscreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previewFullScreen();
				}
			});
		}
		if (previewOriginal != null) {
			previewOriginal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previewOriginal();
				}
			});
		}
	}

	// 横竖屏切换,或者预览模式切换
	private void initDrawableSize() {
		Drawable tempD = imageViews.get(index).getDrawable();
		if (tempD != null) {
			bmpWidth = tempD.getIntrinsicWidth();
			bmpHeight = tempD.getIntrinsicHeight();
		}
		previewFullScreen();
		int h = screenH / 2;
		if (!ishideCaption) {
			h = h - Utils.getScreenHeightNum(50); // 显示标题栏时缩放中心上移
		}
		mid.set(screenW / 2, h);
	}

	/**
	 * An image smaller than the screen is shown at natural size and centred, e.g. 200x100 on
	 * 480x800 translates by (140, 350). Otherwise CENTER_INSIDE with an identity matrix.
	 */
	private void previewOriginal() {
		scalePer = 0;
		isLarge = false;
		isSleek = true;
		if (bmpWidth < screenW && bmpHeight < screenH) {
			matrix.reset();
			matrix.postTranslate((screenW - bmpWidth) / 2, (screenH - bmpHeight) / 2);
			imageViews.get(index).setImageMatrix(matrix);
		} else {
			imageViews.get(index).setScaleType(ScaleType.CENTER_INSIDE);
			matrix.reset();
			imageViews.get(index).setImageMatrix(matrix);
		}
	}

	/**
	 * Fits the image to the screen. A wide small image is scaled to the height on a landscape
	 * screen, otherwise to the width; e.g. 240x120 on 480x800 gives scale 2.0 and ty 280. A tall
	 * small image is scaled to the height. A large image is scaled to the width when wider, else
	 * to the height; e.g. 1000x2000 on 480x800 gives 0.4 and tx 40.
	 */
	private void previewFullScreen() {
		scalePer = 0;
		isSleek = true;
		matrix.reset();
		float tx = 0;
		float ty = 0;
		if (bmpWidth < screenW && bmpHeight < screenH) {
			float tempMultiple = 0;
			if (bmpWidth >= bmpHeight) {
				if (screenW > screenH) {
					tempMultiple = (float) screenH / bmpHeight;
					matrix.postScale(tempMultiple, tempMultiple);
					tx = (screenW - bmpWidth * tempMultiple) / 2;
					matrix.postTranslate(tx, ty);
				} else {
					tempMultiple = (float) screenW / bmpWidth;
					matrix.postScale(tempMultiple, tempMultiple);
					ty = (screenH - bmpHeight * tempMultiple) / 2;
					matrix.postTranslate(tx, ty);
				}
				this.scalePer = tempMultiple;
				isLarge = true;
			} else {
				tempMultiple = (float) screenH / bmpHeight;
				matrix.postScale(tempMultiple, tempMultiple);
				tx = (screenW - bmpWidth * tempMultiple) / 2;
				matrix.postTranslate(tx, ty);
				this.scalePer = tempMultiple;
				isLarge = true;
			}
			// MATRIX scale type is needed for setImageMatrix to take effect.
			imageViews.get(index).setScaleType(ScaleType.MATRIX);
		} else if (bmpWidth < screenW && bmpHeight < screenH) {
			isLarge = false;
			imageViews.get(index).setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			float tempMultiple = 0;
			if (bmpWidth >= bmpHeight) {
				tempMultiple = (float) screenW / bmpWidth;
				matrix.postScale(tempMultiple, tempMultiple);
				ty = (screenH - bmpHeight * tempMultiple) / 2;
				matrix.postTranslate(tx, ty);
				this.scalePer = tempMultiple;
				isLarge = true;
			} else {
				tempMultiple = (float) screenH / bmpHeight;
				matrix.postScale(tempMultiple, tempMultiple);
				tx = (screenW - bmpWidth * tempMultiple) / 2;
				matrix.postTranslate(tx, ty);
				this.scalePer = tempMultiple;
				isLarge = true;
			}
			imageViews.get(index).setScaleType(ScaleType.MATRIX);
		}
		imageViews.get(index).setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		startTime = 0;
		ImageView view = imageViews.get(index);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			isShow = !isShow;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px apart the fingers are ignored, keeping newDist / oldDist away from tiny
			// divisors; mid moves to the finger midpoint until the next initDrawableSize.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (!isSleek) {
					matrix.set(savedMatrix);
					float xoffset = event.getX() - start.x;
					float yoffset = event.getY() - start.y;
					matrix.postTranslate(xoffset, yoffset);
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// E.g. fingers going from 100 to 150 px apart give 1.5 relative to the
					// snapshot.
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
					scalePer = scale;
					isLarge = true;
					isSleek = false;
				}
			}
			break;
		}

		view.setImageMatrix(matrix);
		return false;
	}

	/**
	 * Reads pointers 0 and 1, so it is called only after a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Steps scalePer down by 0.1. With isLarge the factor is temp / scalePer, e.g. 2.0 to 1.9
	 * gives 0.95; otherwise it is (1 + temp) over the matrix's current x-scale. A factor below 0.5
	 * is ignored.
	 */
	private void zoomSmall() {
		float temp = scalePer;
		temp = (float) (temp - 0.1);
		float mscale_x = 0;
		float[] values = new float[9];
		matrix.getValues(values);
		mscale_x = values[0];
		if (isLarge) {
			mscale_x = temp / scalePer;
		} else {
			mscale_x = (1 + temp) / mscale_x;
		}
		if (mscale_x < 0.5) {
			return;
		}
		scalePer = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		imageViews.get(index).setImageMatrix(matrix);
	}

	/**
	 * Same as zoomSmall but upward, with no limit; e.g. scalePer 2.0 becomes 2.1 and the matrix
	 * scales by 1.05 about mid.
	 */
	private void zoomLarge() {
		float temp = scalePer;
		temp = (float) (temp + 0.1);
		float mscale_x = 0;
		float[] values = new float[9];
		matrix.getValues(values);
		mscale_x = values[0];
		if (isLarge) {
			mscale_x = temp / scalePer;
		} else {
			mscale_x = (temp + 1) / mscale_x;
		}
		scalePer = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		imageViews.get(index).setImageMatrix(matrix);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		unregisterReceiver(br);
	}

	/**
	 * Called by the back button just before finish; drops the activity's references to views, data
	 * and matrices.
	 */
	public void release() {
		imageGallery = null;
		photo = null;
		mid = null;
		start = null;
		matrix = null;
		ab = null;
		imageAdapter = null;
		savedMatrix = null;
		photoArrayList = null;
		bottomCaption = null;
		titleTextView = null;
		backImageView = null;
		gohomeImageView = null;
		photoTaskbar = null;
		photoImagetopbar = null;
	}
}

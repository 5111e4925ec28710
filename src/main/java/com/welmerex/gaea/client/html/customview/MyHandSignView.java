/*
 * Works as a signature pad. Finger strokes build up in an offscreen bitmap that sits over a
 * background image or colour. After each stroke the bitmap is saved as a PNG, and its path is
 * written back into the owning HandSignView's attributes. The constructor copies the size, pen,
 * flags and background from that HandSignView, then paints the background and any signature saved
 * earlier into the bitmap. Touches go from onTouchEvent to touch_start, touch_move and touch_up.
 * While a finger is down, the page's ScrollView sends its events here through onTouch, with
 * coordinates shifted into this view's frame.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;

public class MyHandSignView extends View implements View.OnTouchListener, ColorPickerDialog.OnColorChangedListener{

	/**
	 * Minimum movement in pixels, on either axis, before touch_move extends the path; smaller
	 * jitter is dropped.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Labels for the long-press menu. Entry 1 is swapped in place between its two labels, so it
	 * also records whether erase mode is on for this instance.
	 */
	private String[] operations = { "选择颜色", "擦除", "全部擦除" };
	/**
	 * Draws into mBitmap. Committed strokes and the erase operations land here, and saveToFile
	 * writes the result.
	 */
	public Canvas mCanvas;
	/**
	 * The stroke in progress. onDraw shows it until touch_up commits it to mCanvas and resets it.
	 */
	private Path mPath;
	private Paint mBitmapPaint;
	private Bitmap mBitmap;
	private int width;
	private int height;
	/**
	 * Set only when no background image loads. It defaults to 0xffeaeaea when the CSS returns its
	 * -2 "not set" value.
	 */
	public int bgColor_;
	public Bitmap bgImg_ = null;
	/**
	 * A new Matrix is the identity, so bgImg_ is drawn at the origin without scaling.
	 */
	public final static Matrix matrix = new Matrix();
	
	public Paint mPaint;
	
	/**
	 * Starts as the HandSignView file name and is replaced by the full getSignPath result at the
	 * end of the constructor. It must not be null, because getSignPath calls length() on it.
	 */
	public String hsPath_;
	private boolean isDisabled_;
	private boolean isReadonly_;
	public boolean isHandSign(){
		return handSign;
	}
	/**
	 * Becomes true once touch_move extends a path; erase-all and clear() set it back to false.
	 */
	public boolean handSign = false;
	private HandSignView hansSView;
	 public MyHandSignView(Context context, boolean istitle, HandSignView hv) {
	        super(context);
	        
	        isDisabled_ = hv.isDisabled_;
	        isReadonly_ = hv.isReadOnly_;
	        
	        mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setDither(true);
	        mPaint.setColor(hv.penColor_);

	        hsPath_ = hv.fileName_;
	        hansSView = hv;
	        // A width or height of zero or less falls back to the screen width minus 1, or to
	        // Utils.getScreenHeightNum(200).
	        if (hv.size.width_ <= 0)
				width = Global.screenWidth_ - 1;
			else
				width = hv.size.width_;
			
			if (hv.size.height_ <= 0)
				height = Utils.getScreenHeightNum(200);
			else
				height = hv.size.height_;

			// 获取背景的设置
			String tdBackgrountImage = hv.cssTable_.getBackgroundImage();
			Drawable d = null;
			// 如果是背景图片，就获取背景图片
			// 背景图片优先
			if (tdBackgrountImage != null
					&& tdBackgrountImage.length() > 0) {
				// 判断图片是本地图片还是url添加的网络图片
				if (tdBackgrountImage.trim().toLowerCase()
						.startsWith("sys")) {
					// 获取本地已经添加的路径
					String urlPath = Utils
							.getUrlImgPath(tdBackgrountImage);
					d = FileUtil.getDrawable(urlPath, hv.getPage().context);
				} else {
					String urlPath = hv
							.getUrlPath(tdBackgrountImage);
					d = FileUtil.getDrawable(urlPath,
							hv.getPage().context);
				}
			}
			// 背景图片优先于背景颜色
			if (d != null) {
				bgImg_ = DrawableUtil.drawabletoBitmap(d, width, height);
			}else {
				// 取背景颜色
				bgColor_ = hv.cssTable_.getBackgroundColor(-2);
				// 如果无设置默认为浅灰色
				if (bgColor_ == -2) {
					bgColor_ = 0xffeaeaea;
				}
			}

	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setStrokeJoin(Paint.Join.ROUND);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        
	        // Loads the path of an earlier saved image from the attribute named by
	        // HtmlConst.attrIdToName(201), with "" as default. saveToFile writes to the same
	        // attribute, which is how a saved signature is reloaded below.
	        hansSView.value_ = hansSView.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "");
	        if (mBitmap == null) {
	        	// The background is baked into the bitmap so that the saved PNG includes it.
	        	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
	        	mCanvas = new Canvas(mBitmap);
	        	if(bgImg_!=null){
	        		mCanvas.drawBitmap(bgImg_, matrix, mPaint);
	        	}else {
					mCanvas.drawColor(bgColor_);
	        	}
			}
	        if(hansSView.value_!=null&&hansSView.value_.length()>0){
	        	Bitmap bp = FileUtil.getNoCacheBitmap(hansSView.value_, context);
	        	if(bp != null)
	        		mCanvas.drawBitmap(bp, 0, 0, mPaint);
	        }
	        
	        // The stroke width is set only after the background and the earlier image are drawn.
	        mPaint.setStrokeWidth(hv.m_iPenWidth);
	        
	        mPath = new Path();
	        
	        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	        
	        hsPath_ = getSignPath();
	        // A long press on the pad opens its pen menu (colour, erase, erase all).
	        setOnLongClickListener(new OnLongClickListener() {
	        	public boolean onLongClick(View v) {
	        		onCreateDialog(getContext()).show();
	        		return true;
	        	}
	        });
	    }

	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	// Layers back to front: background, then the bitmap (background plus committed
	    	// strokes), then the live path. The background drawn here stays visible where erasing
	    	// has cleared the bitmap to transparent.
	    	if(bgImg_!=null){
        		canvas.drawBitmap(bgImg_, matrix, mPaint);
	    	}else {
				canvas.drawColor(bgColor_);
	    	}
	    	
	        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
	        canvas.drawPath( mPath, mPaint);
	    }
	    
	    
	    private float mX, mY;

	    private void touch_start(float x, float y) {
	    	if (isDisabled_ || isReadonly_)
				return;
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    private void touch_move(float x, float y) {
	    	if (isDisabled_ || isReadonly_)
				return;
	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            // Quadratic smoothing to the midpoint, with the previous point as control.
	            // Example: previous (0,0), new (10,4): dx is 10, which is at least 4, so the curve
	            // ends at (5,2).
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	            handSign = true;
	        }
	    }
	    private void touch_up() {
	    	if (isDisabled_ || isReadonly_)
				return;
	        // Extends the curve to the last point, since quadTo stops at midpoints.
	        mPath.lineTo(mX, mY);
	        // commit the path to our offscreen
	        mCanvas.drawPath(mPath, mPaint);
	        // kill this so we don't double draw
	        mPath.reset();
	    }

	    /**
	     * Writes mBitmap as PNG (the quality value 75 does not affect PNG output) and stores the
	     * absolute path in the same attribute the constructor reads. Any exception is logged and
	     * swallowed, and in that case the attribute is left unchanged.
	     */
	    public void saveToFile(String filename){
			try {
				File file = FileUtil.createFile(filename);
				FileOutputStream fos = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
				fos.flush();
				fos.close();
				String path = file.getAbsolutePath();
				if(hansSView != null){
					hansSView.getAttributes().setAttribute(HtmlConst.attrIdToName(201), path);
				}
			} catch (Exception e) {
				Log.i("save hand sign to file failed" + e.toString());
			} 
		}
	    
	    /**
	     * Position of the last ACTION_DOWN, used for the tap test; reset to -1 after a tap.
	     */
	    private float oldx = -1;
	    private float oldy = -1;
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();
	        // Events are dropped here only when both flags are set. With a single flag set,
	        // touch_start, touch_move and touch_up ignore the stroke themselves.
	        if (isDisabled_ && isReadonly_)
				return true;
	        super.onTouchEvent(event); // detects the long press

	        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	// The context must be an Activity. While the finger is down, this view becomes
		        	// the page ScrollView's touch listener, so that view's events reach onTouch;
		        	// ACTION_UP removes it.
		        	ScrollView sv = ((ScrollView)((Activity)getContext()).findViewById(R.id.scrollView));
					if(sv != null){
						sv.setOnTouchListener(this);
					}
		            touch_start(x, y);
		            oldx = x;
	            	oldy = y;
		            invalidate();
		            break;
		        case MotionEvent.ACTION_MOVE:
		            touch_move(x, y);
		            invalidate();
		            break;
		        case MotionEvent.ACTION_UP:
		        	ScrollView sv2 = ((ScrollView)((Activity)getContext()).findViewById(R.id.scrollView));
					if(sv2 != null){
						sv2.setOnTouchListener(null);
					}
		            touch_up();
		            // A tap (a movement of 2 px or less on both axes) reports the event as unhandled
		            // and skips the save. The stroke is already committed by touch_up. Example: down
		            // at (10,10), up at (100,11) is a stroke and is saved.
		            if(Math.abs(x - oldx) <= 2 && Math.abs(y - oldy) <= 2){
		            	oldx = -1;
		            	oldy = -1;
		            	return false;
		            }
		            // Neither flag may be set for a save; in that case touch_up already skipped
		            // the stroke.
		            if (isDisabled_ || isReadonly_)
		            	break;
		            invalidate();
		            saveToFile(hsPath_);
		            break;
	        }
	        
	        return true;
	    }
	    
	    /**
	     * Builds root + "data/tmp/" + name, adding ".png" if it is missing. An empty name gets a
	     * timestamp-based "tmp" name. Backslashes become '/', and each "//" collapses once;
	     * replace does not overlap, so "///" becomes "//". Example: root "/r/" and name "sign1"
	     * give "/r/data/tmp/sign1.png".
	     */
	    public String getSignPath(){
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(Global.getFileRootPath());
			sb.append("data/tmp");
			if(hsPath_.length()>0){
				sb.append("/").append(hsPath_);
				if(!hsPath_.endsWith(".png")){
					sb.append(".png");
				}
			} else {
				String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d%02d");
				sb.append("/tmp").append(datename).append(".png");
			}

			return sb.toString().replace('\\', '/').replace("//", "/");
	    }
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Maps scroll-view coordinates into this view: it subtracts this view's window x and y
			// and adds itop, the offset built from Global screen sizes and the PageActivity title
			// and header heights. The context must be a PageActivity.
			int[] location = new int[2];
			getLocationInWindow(location);
			Context con = this.getContext();
			int itop = Global.screenHeight_-Global.screenDrawH+((PageActivity)con).titleHeight+((PageActivity)con).headerHeight;
			if(v instanceof ScrollView){
				return this.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()-location[0], event.getY()+itop-location[1], event.getMetaState()));
			}else if (v instanceof HorizontalScrollView) {
				// A HorizontalScrollView also adds its horizontal scroll. Events from any other
				// source are consumed without being forwarded.
				return this.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()+v.getScrollX()-location[0], event.getY()+itop-location[1], event.getMetaState()));
			}
			return true;
		}
		
		
		protected Dialog onCreateDialog(Context context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			Dialog dialog = builder.setIcon(R.drawable.empty)
			.setTitle("请选择操作")
			.setItems(operations, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Every choice first turns off CLEAR mode, then applies its own change.
					mPaint.setXfermode(null);
					switch(whichButton){
					
						case 0:
							// The picker starts at the current pen colour and reports the chosen
							// one through colorChanged.
							new ColorPickerDialog(getContext(), MyHandSignView.this, mPaint.getColor()).show();
							break;
						case 1:
							if(operations[1].equals("擦除")){
								operations[1] = "取消擦除";
								// In CLEAR mode, strokes turn mBitmap pixels transparent,
								// including the baked-in background.
								mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
							}else {
								operations[1] = "擦除";
								mPaint.setXfermode(null);
							}
							break;
						case 2:
							// Erase-all clears the whole bitmap to transparent without repainting
							// the background. The screen still shows the background through
							// onDraw, but a later save has none. clear() differs here.
							mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
							Rect rect = new Rect(0, 0, width, height);
							// FILL is needed so the rectangle clears its whole area instead of
							// only its outline; STROKE is restored right after for drawing.
							mPaint.setStyle(Paint.Style.FILL);
							mCanvas.drawRect(rect, mPaint);
							mPaint.setStyle(Paint.Style.STROKE);
							mPaint.setXfermode(null);
							invalidate();
							handSign = false;
							break;
					}
					dialog.dismiss();
				}
			})
			.create();
			return dialog;
		}
		
		/**
		 * Clears every stroke, then repaints the background into the bitmap so that a later save
		 * includes it again.
		 */
		public void clear(){
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			Rect rect = new Rect(0, 0, width, height);
			mPaint.setStyle(Paint.Style.FILL);
			mCanvas.drawRect(rect, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setXfermode(null);
			if(bgImg_!=null){
				mCanvas.drawBitmap(bgImg_, matrix, mPaint);
			}else {
				mCanvas.drawColor(bgColor_);
			}
			invalidate();
			handSign = false;
		}
		
		public void setPenSize(int penSize){
			mPaint.setStrokeWidth(penSize);
		}
		
		public void setPenColor(int color){
			mPaint.setColor(color);
		}
		
		/**
		 * The flags are read on each touch event, so a change applies to the next gesture.
		 */
		public void setDisabled(boolean isDisabled){
			isDisabled_ = isDisabled;
		}
		
		public void setReadOnly(boolean isReadonly){
			isReadonly_ = isReadonly;
		}

		/**
		 * 颜色选择返回
		 */
		@Override
		public void colorChanged(int color) {
			mPaint.setColor(color);
			
		}
		/**
		 * activity exit
		 */
		public void OnExit() {
			// Must be the last call on this view: onDraw, the touch handlers and the setters use
			// these fields without null checks. Both bitmaps are recycled, not just dropped.
			if (mPath != null) {
				mPath = null;
			}
			if (mBitmapPaint != null) {
				mBitmapPaint = null;
			}
			if (mPaint != null) {
				mPaint = null;
			}
			if (mCanvas != null) {
				mCanvas = null;
			}
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			if(bgImg_!=null){
				bgImg_.recycle();
				bgImg_ = null;
			}
		}
}

/*
 * Shows one image page from the active window full screen and lets the user pan, zoom and page
 * through images. onCreate fetches the HTML page by the intent's index, builds its page bar and
 * fits the image to the screen through an image matrix. Touch events, the zoom buttons and the
 * fullscreen and fit buttons all edit the shared matrix, while scale_per, isLarge and isSleek
 * record which scaling state the next button press or fling starts from. onDestroy releases the
 * page's cached bitmaps and, when isClean is set, its view tree.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.common.CacheBitmap;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.PageBarpreview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageViewActivity extends PageActivity implements View.OnTouchListener, 
													GestureDetector.OnGestureListener {
	/**
	 * The matrix currently applied to the image; savedMatrix is a snapshot taken when a gesture
	 * starts, so each move event rebuilds from it instead of adding to the last move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	 
	// 这3个点用来做图片移动和缩放的
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	 // 这3个状态分别来判断
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Gesture state set by onTouch: DRAG after one finger goes down, ZOOM after a second finger
	 * lands far enough away, NONE once any finger lifts.
	 */
	int mode = NONE;
    private ImageView view;
    int bmpWidth;
    int bmpHeight;
    private GestureDetector mDetecotor;
	private PageBarpreview pageBarView;
    
    private int screenW = Global.screenWidth_;   //Activity的宽度
    private int screenH = Global.screenHeight_;  //Activity的高度
    /**
     * When true, button zoom steps are relative to scale_per; when false, the matrix's current x
     * scale is treated as 1 + scale_per.
     */
    private boolean isLarge; 
    private boolean isSleek;    //是否一页只显示一个图片
    /**
     * Holds the fit scale after fitting, the last pinch ratio after a pinch, and 0 right after the
     * fullscreen or fit buttons, before being stepped by 0.1 per zoom button press.
     */
    private float scale_per = 0.0f; // 定义一个浮点型变量来缓存当前图片的缩放比
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		ActivityUtil.setFullscreen(this);
		// A missing index gives -1, which ends setup before any content view is set.
		pageIndex = this.getIntent().getIntExtra("pageIndex", -1);
		if (pageIndex < 0) {
			return;
		}
		
		// Module 0 is cast to the window manager, and its active window supplies the page list
		// that pageIndex selects from.
		com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule(
				(short) 0);
		if (mod != null) {
			Window win = ((WinManagerModule) mod).getActiveWindow();
			if (win != null && pageIndex>=win.getHtmlPages().size()) {
				return;
			}
			if (win != null) {

				page = win.getHtmlPages().get(pageIndex);
			}

			if (page == null) {
				return;
			}
			int layoutid = R.layout.windowimagelayout;

			setContentView(layoutid);
			page.setContext(this);
			
	        mDetecotor = new GestureDetector(this);
			
			isLarge = true;
			isSleek = true;
			// Looks among the root block's children for tag type 3 with at least two children; the
			// first child's view is built and the second is taken as the page bar used for fling
			// paging. If several match, the last one is kept.
			BlockView view = (BlockView)page.rootView_;
			if (view != null) {
				ArrayList<com.welmerex.gaea.client.html.view.View>  vs = view.childViews_;
				int sz = vs.size();
				for(int i=0;i<sz;i++){
					com.welmerex.gaea.client.html.view.View vt = vs.get(i);
					if(vt.getTagType()==3){
						if(vt.getChilds().size() >= 2){
							com.welmerex.gaea.client.html.view.View view_p = vt.getChilds().get(0);
							view_p.getView(this);
							pageBarView = (PageBarpreview) vt.getChilds().get(1);
							pageBarView.getView(this);
							 
						}
					} 
				}
			}

		}
		String target = this.getIntent().getStringExtra("target");
		// Opening with target "self" replaces the previous activity: it is popped, released as a
		// page when it is one, and finished, unless its class name contains "AppDesktop".
		if("self".equals(target)){
			//关闭上一个窗口
			Activity  act =  ParamStack.pop();
			if(act!=null && act.getClass().getName().indexOf("AppDesktop") <0){				
				try{
					((PageActivity)act).release(true);
				}catch (Exception e) {
					Log.d("是直接进入应用的act不属于基本page");
				}
				JSWindowValue.isClearTimer = false;
				act.finish();
			}			
		}		
		AppActivityManager.addActivity(this);
		setUpTopButton();
		
		view = (ImageView) findViewById(R.id.imageView);
        view.setOnTouchListener(this);
  
 		// A missing drawable leaves both sizes at 0, which selects the width branch below.
 		Drawable bp = view.getDrawable();
 		if (bp != null) {
 			bmpWidth = bp.getIntrinsicWidth();
 			bmpHeight = bp.getIntrinsicHeight();
 		}
        // Fits the longer side to the screen and centres the other axis, e.g. a 400x300 image on
        // an 800x1280 screen scales by 800/400 = 2 and moves down by (1280 - 600) / 2 = 340.
        if (bmpWidth >= bmpHeight) { // 如果图片的宽不小于图片的高
            float multiple = (float) screenW / bmpWidth; // 求出缩放比
            matrix.postScale(multiple, multiple); // 缩放
            matrix.postTranslate(0, (screenH - bmpHeight * multiple) / 2); // 平移，这个平移的距离就是移动到居中显示的那个距离
            scale_per = multiple; // 并赋给缓存变量
        }else{
            float multiple = (float) screenH / bmpHeight; // 求出缩放比
            matrix.postScale(multiple, multiple); // 缩放
            matrix.postTranslate((screenW - bmpWidth * multiple) / 2, 0); // 平移，这个平移的距离就是移动到居中显示的那个距离
            scale_per = multiple; // 并赋给缓存变量
        }
         view.setScaleType(ImageView.ScaleType.MATRIX);
         view.setImageMatrix(matrix);
 
  

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int mCurrentOrientation = getResources().getConfiguration().orientation;
		// Width and height are swapped in landscape so the fit and centring math uses the current
		// orientation's sides.
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			screenW = Global.screenWidth_;
			screenH = Global.screenHeight_;
		}else if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
			screenW = Global.screenHeight_;
			screenH = Global.screenWidth_;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is routed through the page's own close link so the page handles closing;
			// without a page the activity just finishes. Menu is consumed and does nothing.
			AttributeLink link=new AttributeLink("script:close", (short) 1);
			if (page != null) {
				page.handleLinkOpen(link, null, false,this);
			} else {
				finish();
			}
			ret = true;
			break;
		case KeyEvent.KEYCODE_MENU: 			
			ret = true;
			break;
		default:
			break;
		}

		return ret;
	}
 

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		Iterator<String> ie = cacheDrawable.keySet().iterator();
		if(ie.hasNext()){ 
			Drawable bp = cacheDrawable.get(ie.next());
		}
		cacheDrawable.clear();
		cacheDrawable = null;

		// Each cached bitmap drops this page's reference and is recycled only when no other page
		// still references it. This needs page.uniqueIdentifier_, so it must run before page is
		// cleared below.
		Iterator<String> it = cacheBitmap.keySet().iterator();
		while (it.hasNext()) {
			CacheBitmap cbp = cacheBitmap.get(it.next());
			if (cbp != null) {
				Bitmap bp = cbp.getBitmap(page.uniqueIdentifier_);
				if (bp != null) {
					cbp.refPages.remove(page.uniqueIdentifier_);
					if (!cbp.checkRefPages()) {
						bp.recycle();
					}
				}
			}
		}
		cacheBitmap.clear();
		cacheBitmap = null;
		AppActivityManager.removeActivity(this);
		if(menuDatas != null && isClean){
			menuDatas.clear();
			menuDatas = null; 
		}
		
		// The page's view tree and lookup maps are released only when isClean is set.
		if (page != null && isClean) {
			bodyView = null;
			if(page.rootView_ != null){
				((BlockView)page.rootView_).release();
				page.rootView_ = null;
			}  
			if(page.idMap_ != null){
				page.idMap_.clear();
				page.idMap_ = null;
			}
			if(page.nameMap_ != null){
				page.nameMap_.clear();
				page.nameMap_ = null;
			}
			if(page.tagMap_ != null){
				page.tagMap_.clear();
				page.tagMap_ = null;
			}
			if(page.pageRect_ != null){
				page.pageRect_ = null;
			}
			if(page.context != null){
				page.context = null;
			}
			page.release();
			page = null;
		}
		System.gc();
	}
	
	private void setUpTopButton(){
		ImageView preview_large = (ImageView) findViewById(R.id.preview_large);
		ImageView preview_small = (ImageView) findViewById(R.id.preview_small);
		ImageView preview_fullscreen = (ImageView) findViewById(R.id.preview_fullscreen);
		ImageView preview_original = (ImageView) findViewById(R.id.preview_original);  
		if(preview_large != null){
			preview_large.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					// Zooming in turns off fling paging until the fullscreen or fit button sets
					// isSleek again.
					isSleek = false;
					view.setScaleType(ImageView.ScaleType.MATRIX); 
					ZoomLarge();	
				}
			});
		}
		
		if(preview_small != null){
			preview_small.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					view.setScaleType(ImageView.ScaleType.MATRIX); 
					ZoomSmall();	
				}
			});
		}
		if(preview_fullscreen != null){
			preview_fullscreen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					scale_per = 0f;
					isLarge = false;
					isSleek = true;
					
					// Shows the image at 1:1: an image smaller than the screen in both sides is
					// centred with integer halves, e.g. 400x300 on 800x1280 moves by (200, 490); a
					// larger one is placed at the top-left corner.
					if(bmpWidth < screenW && bmpHeight < screenH){
						matrix.reset();
						matrix.postTranslate((screenW - bmpWidth)/2, (screenH - bmpHeight)/2);
						view.setImageMatrix(matrix);
					}else{ 
						view.setScaleType(ImageView.ScaleType.MATRIX);
						matrix.reset();
						view.setImageMatrix(matrix);
					}

				}
			});
		}
		
		if(preview_original != null){
			preview_original.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					// Restores the same fit-to-screen layout that onCreate computes and sets
					// isLarge so later zoom steps are relative.
					scale_per = 0f;
					isSleek = true;

					matrix.reset();
					
	                if (bmpWidth >= bmpHeight) { // 如果图片的宽不小于图片的高
	                    float multiple = (float) screenW / bmpWidth; // 求出缩放比
	                    matrix.postScale(multiple, multiple); // 缩放
	                    matrix.postTranslate(0, (screenH - bmpHeight * multiple) / 2); // 平移，这个平移的距离就是移动到居中显示的那个距离
	                    scale_per = multiple; // 并赋给缓存变量
	                    isLarge = true;
	                }else{
	                    float multiple = (float) screenH / bmpHeight; // 求出缩放比
	                    matrix.postScale(multiple, multiple); // 缩放
	                    matrix.postTranslate((screenW - bmpWidth * multiple) / 2, 0); // 平移，这个平移的距离就是移动到居中显示的那个距离
	                    scale_per = multiple; // 并赋给缓存变量
	                    isLarge = true;
	                }
	                view.setScaleType(ImageView.ScaleType.MATRIX);
	                view.setImageMatrix(matrix);
	                
				}
			});
		}
	}

	
	// 获得两个触点之间的距离
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers, e.g. points (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 获得两个触点之间的中点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * Steps the zoom down by 0.1 about mid, which holds the last pinch midpoint or (0,0) before
	 * any pinch. After the fit scale 2, temp is 1.9 and the factor 1.9 / 2 = 0.95; after the
	 * fullscreen button the matrix scale is 1 and scale_per 0, so the factor is 0.9 / 1 = 0.9.
	 */
	private void ZoomSmall() { 
		float temp = scale_per; // 拿到图片现在缩放比率
		temp -= 0.1; // 缩放比率减小0.1
		float[] f = new float[9];
		matrix.getValues(f);
		float mscale_x = f[0];
		if(isLarge){
			mscale_x = temp/scale_per;
		}else{
			mscale_x = (temp+1)/mscale_x;
		}

		// 如果小于最小缩放比就不变
		if (!((mscale_x) < 0.5)) { 
	 			scale_per = temp; // 将当前比率设置为缓存
	  		// 缩放是通过矩阵来控制的
	  		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y); 
	  		// 最后显示矩阵
	  		view.setImageMatrix(matrix); 
		}

	}
	
	/** 处理放大事件 */
	private void ZoomLarge() { 
		// Steps the zoom up by 0.1 with no upper limit. After the fullscreen button, presses give
		// factors 1.1 / 1 and then 1.2 / 1.1, so the total scale follows 1 + scale_per.
		float temp = scale_per; // 拿到图片现在缩放比率
		temp += 0.1; // 缩放比率增大0.1
		float[] f = new float[9];
		matrix.getValues(f);
		float mscale_x = f[0];
		if(isLarge){
			mscale_x = temp/scale_per;
		}else{
			mscale_x = (temp+1)/mscale_x;
		}

 		scale_per = temp; // 将当前比率设置为缓存
  		// 缩放是通过矩阵来控制的
  		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y); 
  		// 最后显示矩阵
  		view.setImageMatrix(matrix); 

	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The manual drag and pinch handling runs only when the gesture detector leaves the event
		// unconsumed; every listener method here returns false.
		if (!mDetecotor.onTouchEvent(event)) {
			ImageView view = (ImageView) v;
			view.setScaleType(ImageView.ScaleType.MATRIX);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 按下事件
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				// 设置开始点位置
				start.set(event.getX(), event.getY());
	 
				mode = DRAG;
				break;
			// 当屏幕上已经有触点(手指)按下，
			// 此时再有一个手指按下后触发这个事件
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger less than 10 pixels from the first does not start a pinch, so
				// the mode stays DRAG.
				oldDist = spacing(event);
			// 如果连续两点距离大于10，则判定为多点模式
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
			// 设置中间位置
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
		 
			case MotionEvent.ACTION_UP:
			// 任一触点松开时结束拖动或缩放
			case MotionEvent.ACTION_POINTER_UP:
				// After a finger lifts the mode is NONE, so the remaining finger does not pan
				// until a new ACTION_DOWN.
				mode = NONE;
				break;
		// 注意手指滑动事件：1.单点拖动 2.多点缩放
			case MotionEvent.ACTION_MOVE:
		 
				if (mode == DRAG) {
					matrix.set(savedMatrix);
			// 设置移动
					float xoffset = event.getX() - start.x; // 获得x轴的移动距离
					float yoffset = event.getY() - start.y; // 获得y轴的移动距离
					matrix.postTranslate(xoffset, yoffset); // 将平移结果赋予矩阵
				}  
				else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// The ratio is relative to the finger spacing at the pinch start, e.g. 100
						// to 150 pixels gives 1.5 about the midpoint; it also becomes scale_per so
						// button steps continue from it.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y); // 缩放
	
						scale_per = scale;
						isLarge = true;
						isSleek = false;
					}
				}
				break;
		 	}
		 view.setImageMatrix(matrix);
			}
		 
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Paging by fling works only in single-image mode and when a page bar was found.
		if(isSleek && pageBarView != null){
			
	        float x1 = e1.getX();
	        float x2 = e2.getX();
	        float y1 = e1.getY();
	        float y2 = e2.getY();

	        // Both thresholds use the screen height, e.g. on a 1280-pixel-high screen a fling is
	        // ignored after more than 320 pixels of vertical travel and must move over 426 pixels
	        // sideways.
	        if(Math.abs(y2 - y1) > Global.screenHeight_/4){
	        	return false;
	        }
	        
	        // A right swipe opens the previous page and a left swipe the next one, each only
	        // inside the page bar's current range.
	        if (x2 - x1 > Global.screenHeight_/3) {
	       
	        	//上一页
				if (pageBarView.m_iCurPage > 1) {
					pageBarView.doOpenWindow(1);
				}
	        } else if (x1 - x2 > Global.screenHeight_/3) {
	      
	        	// 下一页
				if (pageBarView.m_iCurPage < pageBarView.m_iTotalPage) {
					pageBarView.doOpenWindow(2);
				}
			} 
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}

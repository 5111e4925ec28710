/*
 * Shows one page of the active window as a popup-sized activity and runs that page's script hooks
 * around it. onCreate reads the page index from the intent, fetches that page from the active
 * Window, and sizes and positions the popup from the page's style text. It then inflates the popup
 * layout and places the root view's children into header, body and footer containers.
 * dispatchTouchEvent records press points in ParamStack, closes the popup on touches beyond its
 * bounds and drives the pull-up and pull-down divs. onFling runs per-region swipe scripts, and the
 * lifecycle callbacks forward to the page's onstart, onstop and ondestroy handlers. The size,
 * windowX/windowY, title, header and footer heights computed in onCreate are shared by the touch
 * handling, the region tests and the rebuild paths.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.common.CacheBitmap;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements OnGestureListener only so that mDetecotor can route flings to onFling. The other
 * gesture callbacks return false or do nothing, so those touches fall through to the handling in
 * dispatchTouchEvent.
 */
public class PopPageActivity extends PageActivity implements GestureDetector.OnGestureListener {
	/**pop的布局界面**/
	public ScrollView   popPageSv;	
	/**要显示的page在windows的pages的索引**/
	private int  pageIndex=-1;
	/**判断title是否显示**/
	public boolean isTitleShow  = true;
	/**判断菜单是否显示**/
	public boolean isMenubarGone = false;
	/**标题栏高度**/
	public int  titleHeight= 0;
	
	/**
	 * Popup width and height in pixels, set in onCreate. It also bounds the outside-touch check,
	 * the fling thresholds and the region tests, and onConfigurationChanged overwrites it. It
	 * stays null when onCreate returns early.
	 */
	Size size = null;
	/**
	 * Y of the last press and of the latest move, in popup coordinates. Their difference decides a
	 * pull: more than 10 px down at the top, or more than 20 px up at the bottom.
	 */
	private int downY = 0;
	private int moveY = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		// The -1 default means no page was passed, and then the whole setup below is skipped.
		pageIndex = getIntent().getIntExtra("pageIndex", -1);
		String jsStyle = getIntent().getStringExtra("jsPopStyle");
		if(pageIndex>=0){
			//获取windows
			com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule((short) 0);		
			if(mod!=null){
				Window win = ((WinManagerModule)mod).getActiveWindow();
				// Returning here leaves the activity with no content view, no gesture detector and
				// no AppActivityManager registration.
				if(win==null || pageIndex>=win.getHtmlPages().size())
					return;
				if(win!=null)
					page = win.getHtmlPages().get(pageIndex);
				if(page == null){
					return;
				} 
				//曲线图页面不强制竖屏
				if(page.reportView_ != null && page.reportView_ instanceof CurveChartView){
					
				}
				else if( page.pWindow_ != null )
				{
					if( ! page.pWindow_.supportLand)
					{
						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
					}
				}
				Global g = Global.getGlobal();
				// isLandscape is only updated for portrait or landscape; any other orientation
				// value leaves the global flag as it was.
				int mCurrentOrientation = getResources().getConfiguration().orientation;
				if ( mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
					g.isLandscape = false;
				}else if ( mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ){
					g.isLandscape = true;
				}
				// Binds the page to this popup, so that link handling and the isFinishing check in
				// onDestroy refer to this activity.
				page.setContext(this);
				// 238: style 属性
				String style = page.getDocument().getRootElement().getAttributes().getAttribute_Str(HtmlConst.attrIdToName(238),"");
				// The style on the page's root element wins, and the intent's jsPopStyle is only a
				// fallback. An empty string is the final fallback, so the indexOf calls below
				// never see null.
				if(style == null || style.length()==0)style = jsStyle;
				if(style == null || style.length()==0) style = "";
				size = new Size(0, 0);
				int ScreenW = Global.screenWidth_;
				int ScreenH = Global.screenHeight_;
				size = Utils.getWidthAndHeightByStyle( style,ScreenW,ScreenH);				
				// A non-positive dimension defaults to three quarters of the screen, and a larger
				// one is clipped to the screen. Example: on a 1080x1920 screen, a style giving
				// width 0 and height 2500 yields 810x1920.
				if(size.width_ <= 0 )
					size.width_ = ScreenW*3/4;
				if(size.width_ > ScreenW)
					size.width_ = ScreenW; 
				if(size.height_ <=0 )
					size.height_ = ScreenH*3/4;
				if(size.height_ > ScreenH)
					size.height_ = ScreenH; 
				
				// The same size goes to the window attributes and to the root BlockView, so the
				// page lays out to exactly the window's size.
				lp.width =size.width_;
				lp.height = size.height_;
				BlockView block = (BlockView)page.rootView_;
				block.setVisableSize(new Size(size.width_, size.height_), this);
				block.setSize( size.width_, size.height_, this );
				// Pops a press point from ParamStack on every creation, so the stack is consumed
				// even when only the "relative" placement uses it.
				int point[] = ParamStack.popXy(); 
				// Only when the style has "location:" is a keyword searched for anywhere in the
				// style text. The first keyword matched in this order wins, so a style containing
				// both "left" and "top" docks left. windowX/windowY keep the window's top-left on
				// screen. Example: screen width 1080, width 810, "top": windowX=(1080-810)/2=135,
				// windowY=0.
				if(style.indexOf("location:") >=0)
				{
					if(style.indexOf("left")>0)
					{
						lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						windowX=0;
						windowY=(ScreenH-lp.height)/2;
					}else	if(style.indexOf("top")>0)
					{
						lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						windowX=(ScreenW-lp.width)/2;
						windowY=0;
					}else	if(style.indexOf("right")>0)
					{
						lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						windowX=ScreenW-lp.width;
						windowY=(ScreenH-lp.height)/2;
					}else	if(style.indexOf("bottom")>0)
					{
						lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						windowX=(ScreenW-lp.width)/2;
						windowY=ScreenH-lp.height;
					}else if(style.indexOf("normal")>0)
					{
						lp.gravity = Gravity.CENTER;
						windowX=(ScreenW-lp.width)/2;
						windowY=(ScreenH-lp.height)/2;
					}
					else if(style.indexOf("relative")>0)
					{
						lp.gravity = Gravity.TOP | Gravity.LEFT;;
						lp.x = point[0];
						lp.y = point[1];
						windowX=point[0];
						windowY=point[1];
					} else if( style.indexOf("owndefine") > 0 ){
						// Takes the text after the keyword, between its first '(' and first ')',
						// and splits it at the first comma. Example: "owndefine(40,120)" gives
						// lp.x=40 and lp.y=120. Non-numeric parts become 0 through the parseToInt
						// default.
						int index = style.indexOf("owndefine");
						String value = style.substring(index).trim();
						int pos =value.indexOf('(');
						int pos2  =value.indexOf(')');
						value = value.substring(pos+1, pos2);
						pos = value.indexOf(',');
						String strX = value.substring(0, pos);
						String strY = value.substring(pos+1);
						
						lp.gravity = Gravity.TOP | Gravity.LEFT;;
						lp.x = Utils.parseToInt(strX, 0);
						lp.y = Utils.parseToInt(strY, 0);
						windowX=lp.x;
						windowY=lp.y;
					}else{
						lp.gravity = Gravity.CENTER;
						windowX=(ScreenW-lp.width)/2;
						windowY=(ScreenH-lp.height)/2;
					}
				}else{
					lp.gravity = Gravity.CENTER;
					windowX=(ScreenW-lp.width)/2;
					windowY=(ScreenH-lp.height)/2;
				}
				
				// The no-title feature has to be requested before setContentView; Android rejects
				// it once content has been set.
				requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
				getWindow().setAttributes(lp);
				setContentView(R.layout.poppagelayout);	
				popPageSv =(ScrollView)findViewById(R.id.scrollView);
				
				if(page !=null){
					// Points the page at this scroll view, so page code that scrolls or measures
					// pageSv works on the popup.
					page.pageSv = popPageSv;
					if(!page.isShowScrollBar_){
						popPageSv.setVerticalScrollBarEnabled(false);
					}
				}
				
				RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.poppage_taskbar);
				TextView titleText = (TextView) findViewById(R.id.desktop_taskbar_text);	
				//返回按钮
				ImageView deskTopTaskBarGoBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
				deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The back button closes through the page's own link handler, the same
						// "script:close" path used for touches outside the popup.
						AttributeLink link = new AttributeLink("script:close", (short)1);
						page.handleLinkOpen(link, null, false, PopPageActivity.this);
					}
				});
				
				//回首页按钮
				ImageView deskTopTaskBarGoHome = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
				deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Home button: saves a snapshot of this popup under the chosen widget
						// item's id, updates SwitchAppManager's lists, then posts the gohome
						// script event.
						Utils.dismissPopupWindowS();
						
						View view=PopPageActivity.this.getWindow().getDecorView();
						if (!view.isDrawingCacheEnabled()) {
								view.setDrawingCacheEnabled(true);
						}
						
						// Falls back to the desktop's current item when nothing was stacked. If
						// both are null, no snapshot is saved but the event is still posted.
						WidgetItem menuData = (WidgetItem)ParamStack.popObj();
						//选中的窗口--为空时取当前桌面项
						if( menuData == null ) menuData = AppDesktop.currentWidgetItem;
						//保存快照到本地file
						SwitchAppManager switchAppManager = SwitchAppManager.getInstance();
						int i_w = Global.screenWidth_;
						// The snapshot is screen-wide. Its height is the screen minus the scaled
						// task bar and menu heights, and RGB_565 stores no alpha.
						int i_h = Global.screenHeight_-
								Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_)-
								Utils.getAnScreenHeightNum(Global.getGlobal().menuHeight_);
						Bitmap drawingCache =Bitmap.createBitmap(i_w, i_h, Bitmap.Config.RGB_565);
						Canvas cvs=new Canvas();
						cvs.setBitmap(drawingCache);
						// Translates the canvas up by a scaled offset, so that many top pixels of
						// the decor view are left out of the snapshot.
						cvs.translate(0, -Utils.getAnScreenHeightNum(26));
						view.draw(cvs);
						if(menuData!=null&&drawingCache!=null){
							FileUtil.saveSwitchAppImage(drawingCache, menuData.id);
							switchAppManager.addNewAppList(2, menuData);
							switchAppManager.remove(1, menuData);
							// The bitmap is recycled only after FileUtil has written it.
							drawingCache.recycle();
						}
						ExecuteScriptEvent event=new ExecuteScriptEvent();
						event.script_ = "script:gohome";
						EventManager.getInstance().postEvent(2, event,
								PopPageActivity.this);
					}
				});
				
				if(page.title_ != null){
					titleText.setText(page.title_);
				}
				
				// titleHeight is 0 when the title is hidden and a scaled 52 otherwise. It feeds
				// bodyHeight and the header, body and footer hit tests.
				if(!page.isTitleShow){
					isTitleShow = false;
					titleHeight = 0;
				}else{
					isTitleShow = true;
					titleHeight = Utils.getAnScreenHeightNum(52);
				}
				
				if(!isTitleShow){
					titleLayout.setVisibility(View.GONE);
				}
				mBodylayout = (RelativeLayout)findViewById(R.id.bodylayout);
				mHeader =  (RelativeLayout)findViewById(R.id.myheader);
				mFooter =  (RelativeLayout)findViewById(R.id.myfooter);
				
				//添加图片下载请求
				ArrayList<HttpReqInfo> imageReqs = page.getImageRequest(page);
				// Image downloads start before the child views are built.
				startToLoadImage(imageReqs);
				BlockView view = (BlockView)page.rootView_;
				if( view != null ){
					ArrayList<com.welmerex.gaea.client.html.view.View> vs = view.childViews_;
					int sz = vs.size();
					int cId = 0;
					// 标签类型 42: header, 43: footer, 3: body；属性 530/531: 左右滑动脚本
					for( int i=0; i<sz; i++ ){
						com.welmerex.gaea.client.html.view.View vt = vs.get(i);
						if( vt.getTagType() == 42 ){
							onl2rscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(530),"");				
							onr2lscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(531),"");	
							headerHeight = ((BlockView)vt).contentSize_.height_;
							if(vt.cssTable_.getStyleHeight(0)>0)
								headerHeight = vt.cssTable_.getStyleHeight(0);
						}else if( vt.getTagType() == 43 ){
							onl2rscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(530),"");				
							onr2lscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(531),"");	
							footerHeight = ((BlockView)vt).contentSize_.height_;
							if(vt.cssTable_.getStyleHeight(0)>0)
								footerHeight = vt.cssTable_.getStyleHeight(0);
						}else if( vt.getTagType() == 3 ){
							onl2rscroll_body = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(530),"");				
							onr2lscroll_body = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(531),"");	
						}
					}
					
					// Example: lp.height 1440, title 78, screenHeight_ 1920 with screenDrawH 1860,
					// header 100, footer 80, giving 1440-78-60-100-80 = 1122.
					bodyHeight = lp.height - titleHeight - (Global.screenHeight_- Global.screenDrawH) - headerHeight - footerHeight;
					for( int i=0; i<sz; i++ ){
						  com.welmerex.gaea.client.html.view.View vt = vs.get(i);
						  View w = vt.getView(this);
						  if( w != null ){
							  ViewGroup.LayoutParams p = vt.getLayoutParam();
							  RelativeLayout.LayoutParams rll;
							  if( vt.getTagType() == 3 ) {
								  // A body shorter than the available space is stretched to
								  // bodyHeight. A taller one wraps its content, so the scroll view
								  // scrolls it.
								  if (p.height <= bodyHeight) {	  
									  rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bodyHeight); 
								  } else {
									  rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								  }
							  } else {
								  rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							  }
							  
							  // Chains each view below the previously added one when that view's
							  // id is at least 100; ids below 100, including the initial 0, add no
							  // rule. Header and footer get fresh params right after this, so the
							  // rule only takes effect for other views.
							  if( cId >= 100){
								  rll.addRule(RelativeLayout.BELOW, cId);									
							  }
							  if(vt.getTagType() == 42 || vt.getTagType() == 43){
								  // A headerOrfooterHeight of -1 means wrap the content; any other
								  // value is used as a fixed height.
								  rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, vt.headerOrfooterHeight == -1 ? RelativeLayout.LayoutParams.WRAP_CONTENT : vt.headerOrfooterHeight);
							  }
							  if( vt.getTagType() == 42 ){
								  mHeader.addView(w, rll);
							  } else if( vt.getTagType() == 43 ){
								  mFooter.addView(w, rll);
							  } else {
								  bodyView = (BlockView) vt;
								  mBodylayout.addView(w, rll);
								  mBodylayout.setBackgroundColor(Color.TRANSPARENT);
								  // WholeBodyH is the larger of bodyHeight and the body's own
								  // height. dispatchTouchEvent compares scrollY plus the scroll
								  // view height to it to detect the bottom.
								  page.WholeBodyH = bodyHeight >= p.height ? bodyHeight : p.height;
							  }
							  cId = w.getId();
						  }
					}
				}
			}
			else
			{
				setContentView(R.layout.poppagelayout);
			}

			String target = getIntent().getStringExtra("target");
			// With target "self", the activity that opened this popup is finished unless it is the
			// desktop. Its release(true) is attempted first, and an activity that is not a
			// PageActivity only logs.
			if( "self".equals(target) )
			{
				//发现从以前的框中启动
				Activity act=ParamStack.pop();
				if( act!= null && act.getClass().getName().indexOf("AppDesktop")<0 )
				{
					try{
						((PageActivity)act).release(true);
					}catch(Exception e){
						Log.d("是直接进入应用的act不属于基本page");
					}
					act.finish();
					
				}
			}
			// Registered here; onDestroy removes it again.
			AppActivityManager.addActivity(this);
			if( page != null )
			{
				if(page.script != null )
				{
					// The deferred page script runs once and is then cleared, so it is not run
					// again. Errors are printed and do not stop creation.
					try {
						page.getJS().getContext().evaluateString(
								page.getJS().getGlobalObj(),
								page.script.toString(), "script", 1, null);
						page.script = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A null onload_ also passes this test.
				if(!"".equals(page.onload_)){
					try{
						page.onLoad();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Cleared only after the pending script and onload have run.
				page.pageLock = false;
				
				mDetecotor = new GestureDetector(this);
			}
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		if( page != null )
		{
			try{
				// As in onStop and onDestroy, the hook runs only when its handler text is not
				// empty, and its exceptions are caught so the lifecycle continues.
				if(!"".equals(page.onstart_)){
					page.onStart();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		//如果后台退回，lastlink要清空
		if(page!=null){
			// Cleared before super.onResume, so a link followed before the app went to the
			// background is not treated as the last one.
			page.lastLink=null;
		}
		super.onResume();
		
		// With no settings info in Global, every activity tracked by AppActivityManager is
		// finished and the process is killed.
		if(Global.getOaSetInfo()==null){
			//把栈中所有act都结束
			AppActivityManager.removeAllActivity();
    		int pid = android.os.Process.myPid();  
            android.os.Process.killProcess(pid); 
		  
    		this.finish();
    		System.exit(0);
    		
    		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    		am.restartPackage(getPackageName());
    		return ;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if( page != null )
		{
			try{
				if(!"".equals(page.onstop_)){
					page.onStop();
				}
			}catch(Exception e){
				Log.e("popactivity stop error");
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
				
		if( page != null ) {
			// 执行 js 的 ondestroy的事件
			try{
				if(!"".equals(page.ondestroy_)){
					page.onDestroy();
				}
			}catch(Exception e){
				
				e.printStackTrace();
			}
			// The page is removed from the active window only when this activity is really
			// finishing and isClean is set. A page at index 0, or one not in the list (-1), stays.
			if(page.context!=null&&((Activity)page.context).isFinishing()){
				if(isClean){
					WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
					Window activeWin = wmg.getActiveWindow();
					if(activeWin.getHtmlPages().indexOf(page) > 0 )
						activeWin.removePage(page);
				}
			}
		}
		
		if (isClean) {
			// Frees cached bitmaps. Each bitmap first drops this page's id from its referencing
			// pages and is recycled only when checkRefPages then reports false.
			Iterator<String> ie = cacheDrawable.keySet().iterator();
			if (ie.hasNext()) {
				Drawable bp = cacheDrawable.get(ie.next());
			}
			
			cacheDrawable.clear();
			cacheDrawable = null;
			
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
		}
		
		AppActivityManager.removeActivity(this);
		
		if(menuDatas!=null&&isClean){
			menuDatas.clear();
			menuDatas = null;
		}
		
		// Runs after the cache loop, because that loop still reads page.uniqueIdentifier_.
		if(page!=null&&isClean){			
			if(page.rootView_!=null){
				((BlockView)page.rootView_).release();
				page.rootView_=null;
			}
			if(page.idMap_!=null){
				page.idMap_.clear();
				page.idMap_ = null;
			}
			if(page.nameMap_!=null){
				page.nameMap_.clear();
				page.nameMap_ = null;
			}
			if(page.tagMap_!=null){
				page.tagMap_.clear();
				page.tagMap_ = null;
			}
			if(page.pageRect_!=null)
				page.pageRect_ = null;
			if(page.context!=null)
				page.context = null;
			page.release();
			page=null;
		}
		
		// Stops the JS GPS only when JSWindowValue.isClearTimer is set.
		if(JSWindowValue.isClearTimer) {
			stopJSGps();		
		}

		mImageLoadTask = null;
		mImageInnerLoadTask = null;
		System.gc();
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Any press makes every EditText on the page non-focusable, so a focused field loses focus
		// when the user touches elsewhere.
		if(page!=null&&page.editViewList_!=null){
			//按下时让editText失去焦点
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				int editViewSize = page.editViewList_.size();
				if(editViewSize > 0){
					for(int i=0; i<editViewSize; i++){
						EditText eidtTextView = page.editViewList_.get(i);
						if(ev!=null){
							eidtTextView.setFocusable(false);
						}
					}
				}
			}
		}

		// The detector sees the event first. When onFling ran a swipe script it returns true, and
		// the event is not dispatched to child views.
		if (mDetecotor.onTouchEvent(ev))
			return true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int)ev.getY();
			// Converts to screen coordinates using the window origin. Example: windowX 135 and
			// touch x 200 give 335. The pushed point is what a "relative" popup opened next pops
			// in onCreate.
			int pWindowX =  windowX + (int)ev.getX();
			int pWindowY =  windowY + downY;
			ParamStack.pushXy(pWindowX, pWindowY);
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();
			
			// 在弹出窗口外抬起时关闭
			if(upX> size.width_ || upY> size.height_) {
				AttributeLink link = new AttributeLink("script:close", (short)1);
				page.handleLinkOpen(link, null, false, this);
				return true;
			}
			else if(upX < 0  || upY < 0) {
				AttributeLink link = new AttributeLink("script:close", (short)1);
				page.handleLinkOpen(link, null, false, this);
				return true;
			}
			
			if(popPageSv != null){
				int scrollY = popPageSv.getScrollY();
				int scrollH = popPageSv.getHeight();
				
				// On release the up-div is hidden. Its onSrcoll fires only if a pull-down was
				// armed and the view is still at the top, and the content is scrolled back to 0.
				if(page.upHdiv != null){
					if(page.upHdiv.isCSSDisplay())
						page.upHdiv.setCSSDisplay("none");
					
					if(page.isLoadUpHdiv && page.isUpHDivShow && scrollY == 0){
						page.upHdiv.onSrcoll();
					}
					if(!(popPageSv.getScrollY()==0)&&  page.isUpHDivShow){
						popPageSv.scrollTo(0, 0);
					}
					page.isUpHDivShow = false;	
				}
				
				if(page.downHdiv != null){
					
					// The down-div fires only when the view ends exactly at WholeBodyH, that is,
					// when it is scrolled fully to the bottom.
					if(page.isLoadDownHdiv && page.isDownHDivShow && scrollY + scrollH == page.WholeBodyH){
						page.downHdiv.onSrcoll();
					}
					
					if(page.downHdiv.isCSSDisplay())
						page.downHdiv.setCSSDisplay("none");
					
					page.isDownHDivShow = false;
				}	
				
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(popPageSv != null){
				moveY = (int)ev.getY();
				int scrollY = popPageSv.getScrollY();
				int scrollH = popPageSv.getHeight();
				
				if(page.upHdiv != null){
					// A pull-down starts at the top after more than 10 px of downward travel. The
					// first reveal scrolls by the div's height so the visible content does not
					// jump.
					if(scrollY == 0 && moveY - downY > 10){
						
						page.isLoadUpHdiv = true;
						page.isLoadDownHdiv = false;
						page.upHdiv.setCSSDisplay("block");
						if(!page.isUpHDivShow){
							popPageSv.scrollTo(0, page.upHdiv.getLayoutParam().height);
						}
						
						page.isUpHDivShow = true;								
					}
				}
				//WholeBodyH表示可滚动区域的总高
				if(page.downHdiv != null){
					// A pull-up needs a scrolled view resting exactly at the bottom and more than
					// 20 px of upward travel.
					if(scrollY != 0 && scrollY + scrollH == page.WholeBodyH && downY - moveY > 20){	
						page.isLoadUpHdiv = false;
						page.isLoadDownHdiv = true;
						page.downHdiv.setCSSDisplay("block");
						page.isDownHDivShow = true;
					}
				}	
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Rebuilds the three containers from the root's current children. Unlike onCreate, it also
	 * reads the menubar (tag 12) for menubarHerght and skips it when placing views. bodyHeight is
	 * reused from onCreate.
	 */
	public void refreshAllPopView(){
		mHeader.removeAllViews();
		mFooter.removeAllViews();
		mBodylayout.removeAllViews();

		BlockView view = (BlockView)page.rootView_;
		view.setNeedReconstruct(view, true);
		if( view != null ){
			ArrayList<com.welmerex.gaea.client.html.view.View> vs = view.childViews_;
			int rootSize = vs.size();
			int cId = 0;
			// 标签类型 12: menubar, 42: header, 43: footer, 3: body, 1: root
			for (int i=0; i<rootSize; i++) {
				com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				if (vt.getTagType() == 12) {
					if(!((MenuBarView)(vt)).isShow()){
						isMenubarGone = true;
						menubarHerght = 0;
					}else{
						isMenubarGone = false;
						menubarHerght = Utils.getAnScreenHeightNum(50);
					}
				}else if( vt.getTagType() == 42 ){
					headerHeight = ((BlockView)vt).contentSize_.height_;
					if(vt.cssTable_.getStyleHeight(0)>0)
						headerHeight = vt.cssTable_.getStyleHeight(0);
				}else if( vt.getTagType() == 43 ){
					footerHeight = ((BlockView)vt).contentSize_.height_;
					if(vt.cssTable_.getStyleHeight(0)>0)
						footerHeight = vt.cssTable_.getStyleHeight(0);
				}
			}
			for( int i=0; i<rootSize; i++ ){
				  com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				  if(vt.getTagType() == 12)
					  continue;
				  View w = vt.getView( this);
				  if( w != null ){
					  boolean isFullBody = false;
					  ViewGroup.LayoutParams p = vt.getLayoutParam();
					  RelativeLayout.LayoutParams rll;
					  // Only a body directly under the root (tag 1) can be stretched to
					  // bodyHeight. The other views take the full parent height at their own
					  // width.
					  if( vt.getTagType() == 3  && vt.pParentView_ != null && vt.pParentView_.getTagType() == 1) {
						  if (p.height <= bodyHeight) {	  
							  rll = new RelativeLayout.LayoutParams(p.width, bodyHeight);
							  isFullBody = true;
						  } else {
							  rll = new RelativeLayout.LayoutParams(p.width, RelativeLayout.LayoutParams.FILL_PARENT);
						  }
					  } else {
						  rll = new RelativeLayout.LayoutParams(p.width, RelativeLayout.LayoutParams.FILL_PARENT);
					  }
					  
					  if( cId >= 100){
						  rll.addRule(RelativeLayout.BELOW, cId);									
					  }
					  if(vt.getTagType() == 42 || vt.getTagType() == 43){
						  rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, vt.headerOrfooterHeight == -1 ? ((BlockView) vt).contentSize_.height_ : vt.headerOrfooterHeight);
					  }
					  if( vt.getTagType() == 42 ){
						  mHeader.addView(w, rll);
					  } else if( vt.getTagType() == 43 ){
						  mFooter.addView(w, rll);
					  } else {
						  mBodylayout.addView(w, rll);	
						  // When the body is not stretched, its background moves to the
						  // container's parent and the body itself becomes transparent.
						  if(!isFullBody){
							  View parent = (View)mBodylayout.getParent();
							  parent.setBackgroundDrawable(w.getBackground());
							  w.setBackgroundColor(Color.TRANSPARENT);
						  }
					  }
					  cId = w.getId();
				  }
			}
		}
	}
	
	/**
	 * Example: 1440 - 78 title - 0 menubar - 100 header - 80 footer = 1182.
	 */
	public int getBodyVisibleHeight(int popPageHeight){
		return popPageHeight - titleHeight - menubarHerght - headerHeight - footerHeight;
	}
	@Override
	public void refreshAllView() {
		super.refreshAllView();

		// After the base refresh, the root view is told that every preference changed.
		page.rootView_.preferenceAllChanged(null, page.context);	
	}
	@Override
	public boolean onDown(MotionEvent e) {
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
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A fling counts only when vertical drift stays within a quarter of the popup height,
		// horizontal travel exceeds a third of its width, and both ends lie in the same region.
		// Example: 810x1440 needs more than 270 px across with at most 360 px of drift. It returns
		// true only when a script ran.
		if(page == null || page.js_ == null)
			return false;
		
		float x1 = e1.getX(), x2 = e2.getX(), y1 = e1.getY(), y2 = e2.getY();
		if(Math.abs(y2-y1) > size.height_/4)return false; 
		
		if(x2 - x1 > size.width_/3) { 
			if(isInHeader(y1) && isInHeader(y2)) {
				if(onl2rscroll_header!=null && onl2rscroll_header.length()>0) {
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(),
							onl2rscroll_header, "onl2rscroll_header", 1, null);
				}else
					return false;
			}else if(isInBody(y1) && isInBody(y2)) {
				if(onl2rscroll_body!=null && onl2rscroll_body.length()>0) {
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(),
							onl2rscroll_body, "onl2rscroll_body", 1, null);
				}else
					return false;
			}else if(isInFooter(y1) && isInFooter(y2)) {
				if(onl2rscroll_footer!=null && onl2rscroll_footer.length()>0) {
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(),
							onl2rscroll_footer, "onl2rscroll_footer", 1, null);
				}else
					return false;
			}else
				return false;
		}
		else if(x1 - x2 > size.width_/3) {
			if(isInHeader(y1) && isInHeader(y2)) {
				if(onr2lscroll_header!=null && onr2lscroll_header.length()>0) {
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(),
							onr2lscroll_header, "onr2lscroll_header", 1, null);
				}else
					return false;
			}else if(isInBody(y1) && isInBody(y2)) {
				if(onr2lscroll_body!=null && onr2lscroll_body.length()>0) {
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(),
							onr2lscroll_body, "onr2lscroll_body", 1, null);
				}else
					return false;
			}else if(isInFooter(y1) && isInFooter(y2)) {
				if(onr2lscroll_footer!=null && onr2lscroll_footer.length()>0) {
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(),
							onr2lscroll_footer, "onr2lscroll_footer", 1, null);
				}else
					return false;
			}else
				return false;
		}else{
			return false;
		}
		return true; 
	}
	
	/**
	 * Screen position of the popup's top-left, set in onCreate and added to local touch
	 * coordinates in dispatchTouchEvent.
	 */
	private int windowX=0;
	private int windowY=0;
	
	boolean isInHeader(float y) {
		// Bounds are exclusive, so a point exactly on a boundary belongs to no region and cannot
		// trigger a swipe script.
		return y > titleHeight && y < titleHeight + headerHeight;
	}
	
	boolean isInBody(float y) {
		// The body runs from below the header down to the top of the footer, above the menubar.
		return y > titleHeight + headerHeight && y < size.height_ - menubarHerght - footerHeight;
	}
	
	boolean isInFooter(float y) {
		return y > size.height_ - menubarHerght - footerHeight && y < size.height_ - menubarHerght;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);   
		// Refreshes the display info and saves the screen size. It switches resolution to the
		// popup size, then sets both the screen and popup sizes to the full screen for the new
		// orientation (for example 1080x1920 becomes 1920x1080 in landscape). It rebuilds the
		// views, calls changeResolution again with the saved values and resizes the window.
		Global g = Global.getGlobal();
		g.getDisplayInfo(this);
		int widthBak = Global.screenWidth_;
		int heightBak = Global.screenHeight_;
		g.changeResolution(true, size.width_, size.height_, this);
		int min = Math.min(widthBak, heightBak);
		int max = Math.max(widthBak, heightBak);
		int mCurrentOrientation = getResources().getConfiguration().orientation;
	    if ( mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
	    	Log.i("portrait scape ||||||||||||||||||");
	    	g.isLandscape = false;
			Global.screenWidth_ = min;
			Global.screenHeight_ = max;
			size.width_ = min;
			size.height_ = max;
	    }else if ( mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ){
	    	Log.i("landscape scape ------------------");
	    	g.isLandscape = true;
	    	Global.screenWidth_ = max;
			Global.screenHeight_ = min;
			size.width_ = max;
			size.height_ = min;
	    }
	    BlockView block = (BlockView)page.rootView_;
		block.setVisableSize(new Size(size.width_, size.height_), this);
		page.rootView_.setSize( size.width_, size.height_, this );	
		
		refreshAllPopView();
		
		Global.getGlobal().changeResolution(true, widthBak, heightBak, this);
		getWindow().getAttributes().width = size.width_;
		getWindow().getAttributes().height = size.height_;
		getWindow().setAttributes(getWindow().getAttributes());
	}
}

/*
 * Shows one HtmlPage from the active window of the window-manager module. onCreate sizes the
 * page's root BlockView to the current orientation and picks a layout from the page's title and
 * menu-bar flags. On first load it then runs the page's inline script and onload handler.
 * Lifecycle callbacks forward to the page's start, stop and destroy handlers. Touch dispatch sets
 * edit-box focus from the touch point and drives pull-down and pull-up divs through page flags
 * shared across the down, move and up events, while horizontal flings run header, body or footer
 * scripts.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.common.CacheBitmap;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.location.LocationTask;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;

import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.javascript.Context;

public class BaseActivity extends PageActivity implements GestureDetector.OnGestureListener {
	public ScrollView sv;
	boolean isMenubarGone = false;
	/**
	* 已经是否是第一次加载或者标记为重新加载
	* true 第一次加载或者标记为重新加载
	*/
	private boolean isFirstLoad = false;
	/**
	 * Y of the last press the gesture detector did not consume, compared with moveY to tell a
	 * pull-down (more than 10 pixels down) from a pull-up (more than 20 up).
	 */
	private int downY = 0;
	private int moveY = 0;

	public void onCreate(Bundle savedInstanceState) {
		Log.i("start to create activity=" + System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// -1 when the intent has no index; then the whole setup below, including registration with
		// AppActivityManager, is skipped.
		pageIndex = getIntent().getIntExtra("pageIndex", -1);	
		// Defaults to true, so an intent without this extra counts as a first load and triggers
		// image loading, the inline script and onload.
		isFirstLoad = getIntent().getBooleanExtra("isfirstLoad", true);
		if (pageIndex >= 0) {
			// Module 0 is cast to WinManagerModule; its active window holds the page list that
			// pageIndex indexes into.
			com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule(
					(short) 0);
			if (mod != null) {

				WinManagerModule wm = (WinManagerModule) mod;
				Window win = wm.getActiveWindow();
				// An index past the end of the page list stops onCreate before any content view is
				// set.
				if (win != null && pageIndex >= win.getHtmlPages().size())
					return;
				if (win != null) {

					page = win.getHtmlPages().get(pageIndex);
				
				}
				// Without a page there is nothing to lay out, so setup stops here before
				// setContentView.
				if (page == null) {
					
					return;
				}			
				
				// Portrait is forced unless the page shows a curve chart, or its window is absent
				// or has supportLand set.
				if ((page.reportView_ == null || !(page.reportView_ instanceof CurveChartView))&&page.pWindow_!=null&&!page.pWindow_.supportLand) {
					
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
					
				}
				
				Global g = Global.getGlobal();
				// The stored width and height are reordered to match the current orientation: the
				// short side becomes the width in portrait and the long side in landscape. For
				// example, a stored 1280x720 in portrait gives width 720, height 1280, and
				// screenDrawH of 1280 minus the task bar height.
				int min = Math.min(Global.screenWidth_, Global.screenHeight_);
				int max = Math.max(Global.screenWidth_, Global.screenHeight_);
				Configuration configuration=this.getResources().getConfiguration();
				int mCurrentOrientation=configuration.orientation;
				
				if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){//纵向
					g.isLandscape = false;	
					Global.screenDrawH = max - Global.getGlobal().taskBarHeight_;
					Global.screenWidth_ = min;
					Global.screenHeight_ = max;
				}else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){//横向
					g.isLandscape = true;
					Global.screenDrawH = min - Global.getGlobal().taskBarHeight_;
					Global.screenWidth_ = max;
					Global.screenHeight_ = min;	
					
				}
				  int width = Global.screenWidth_;
				  int height = Global.screenHeight_;
		            // A curve chart gets at least the long side as its width, so a 720x1280
		            // portrait screen sizes the block 1280x1280.
		            if (page.reportView_ != null && page.reportView_ instanceof CurveChartView) {
		                if (width <= height) width = height;

		            }
			
				BlockView block = (BlockView) page.rootView_;
				if (block==null) {
					return ;
				}
				// Visible and full size get the same numbers here, whereas refreshAllView passes a
				// height of 0 to setSize.
				block.setVisableSize(new Size(width,height  ), this);
				block.setSize(width,height , this);
				
				// Layouts are tried in order: grid pages first, then no title and no menu bar,
				// then no title, then no menu bar; a page showing both keeps windowlayout.
				// isTitleShow is false only for the two no-title layouts.
				int i=R.layout.windowlayout;
				boolean isTitleShow = true;
				if (page.isGridView) {
					i = R.layout.windowlistlayout;
				} else if(!page.isTitleShow&&!page.showMenubar){//不要底部任务栏和title时新的布局
					i=R.layout.windowclearlayout;	
					isTitleShow = false;
				}else if(!page.isTitleShow){//加载不要头的布局
					i=R.layout.windowbarlayout;	
					isTitleShow = false;
				}
				else if(!page.showMenubar){//加载不要尾的布局
					i=R.layout.windowtasklayout;	
				}
				
				setContentView(i);			
				setTitleAndBar(isTitleShow);
				initMenuBarCallBack();
				
				// Image requests are sent only on a first load or a load marked for reload.
				if (isFirstLoad) {
				    
				    ArrayList<HttpReqInfo> imageReqs = page.getImageRequest(page);
     
				    startToLoadImage(imageReqs);
				}
				
				// The page's context is set to this activity before setUpHtmlView builds the
				// views; onDestroy later checks this context for isFinishing.
				page.setContext(this);					
				// The gesture detector feeds onFling. The body, header and footer layouts are
				// looked up only after setContentView, since they exist only in the inflated
				// layout.
				mDetecotor=new GestureDetector(this);
				mBodylayout = (RelativeLayout) findViewById(R.id.bodylayout);
				mHeader = (RelativeLayout) findViewById(R.id.myheader);
				mFooter = (RelativeLayout) findViewById(R.id.myfooter);
				setUpHtmlView();
				// A location task starts for every page set up here; onDestroy stops GPS only when
				// JSWindowValue.isClearTimer is set.
				gpsTask_ = new LocationTask(page);
				gpsTask_.startGetGpsLocation();
			
			} else {
				
				// When module 0 is absent a plain windowlayout is shown and no page is set up.
				setContentView(R.layout.windowlayout);
				
			}
			// Can be null if the chosen layout has no scrollView; the touch handling checks sv
			// before using it.
			sv=(ScrollView) findViewById(R.id.scrollView);
			if (page!=null) {
			    page.pageSv=sv;
                
            }
			if (page!=null&&!page.isShowScrollBar_&&sv!=null) {
			    
			    sv.setVerticalScrollBarEnabled(false);//隐藏scrollbar
			}
			// 如果是从其他page传过来的，则关闭原来page
			if ("self".equals(this.getIntent().getStringExtra(
					"target"))&&isFirstLoad) {

				// With target self on a first load, the activity popped from ParamStack is closed:
				// every AlertActivity in the manager list is finished first. The popped activity
				// is then released and finished unless its class name contains AppDesktop.
				Activity act = ParamStack.pop();
				//关掉所有的alert
				ArrayList<Activity> activitys = AppActivityManager.getActivitys();
				if (activitys!=null) {

					for(int actSize = activitys.size()-1;  actSize>= 0; actSize--) {

						Activity alertAct = AppActivityManager.getActivitys()
								.get(actSize);
						 if(alertAct!=null&&(alertAct instanceof AlertActivity)) {
							 
							 alertAct.finish();
						  }
					}
				}

				if (act != null
						&& act.getClass().getName().indexOf("AppDesktop") < 0) {
					// The cast fails for an activity that is not a PageActivity; that is only
					// logged, and the activity is still finished below.
					try {
					((PageActivity) act).release(true);
					} catch (Exception e) {
	                    Log.d("是直接进入应用的act不属于基本page");
	                    
	                }
					// Cleared before finishing, so that, unless it is set again, a BaseActivity
					// being destroyed skips stopJSGps.
					JSWindowValue.isClearTimer = false;
					act.finish();
				}
			}
			// Reached only when setup did not return early; onDestroy removes the activity in
			// every case.
			AppActivityManager.addActivity(this);
			if (page != null) {

				// The inline script runs once, on first load, and is emptied after success so it
				// cannot run again (a refresh gathers it anew).
				if (page.script != null && isFirstLoad
						&& page.getJS() != null
						&& page.getJS().getContext() != null) {
					try {
						page.getJS().getContext()
								.evaluateString(page.getJS().getGlobalObj(),
										page.script.toString(), "script", 1, null);
						page.script = new StringBuffer();
					} catch (Exception e) {
						// 出错时进入Context后再执行一次
						try {
							// On failure the script runs once more after Context.enter attaches a
							// Rhino context to this thread; on this path the buffer is left as it
							// was.
							Context.enter();
							page.getJS()
									.getContext()
									.evaluateString(page.getJS().getGlobalObj(),
											page.script.toString(), "script", 1,
											null);
						} catch (Exception e1) {
							Log.e("js______________error");
							e1.printStackTrace();
						}

					}
				}
				// onLoad runs only on first load and when onload_ is not the empty string; its
				// exceptions are printed and do not stop creation.
				if (!"".equals(page.onload_)&&isFirstLoad) {
					try {
	 
						page.onLoad();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// pageLock is released at the end of creation, after the script and onload have
				// run.
				page.pageLock = false;
			}

			Log.i("end to create activity=" + System.currentTimeMillis());
			appHandler = super.getAppHandler();
		}

	}

	protected void onStart() {

		super.onStart();
		
		
		if (page != null) {

			try {
				// Each handler runs only when its attribute is not the empty string; exceptions
				// are caught so a failing page handler does not stop the lifecycle.
				if (!"".equals(page.onstart_)) {
					page.onStart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	protected void onResume() {

		if (page != null) {
			// lastLink is cleared on every resume, before the base class runs.
			page.lastLink = null;
		}
		super.onResume();
		
		// When the global OA settings are gone, every tracked activity is removed and the process
		// is killed.
		if(com.welmerex.gaea.client.os.Global.getOaSetInfo()==null){
		    
            AppActivityManager.removeAllActivity();
            int pid=android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            finish();		
            System.exit(0);
            ActivityManager am = (ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }

	}

	protected void onStop() {

		super.onStop();
		if (page != null) {

			try {
				if (!"".equals(page.onstop_)) {
					page.onStop();
				}
			} catch (Exception e) {
				Log.e("baseactivity stop error");
			}
		}

	}
	
	

	protected void onDestroy() {
	    super.onDestroy();
		if (page != null){
			try {
				if (!"".equals(page.ondestroy_)) {
					page.onDestroy();
				}
			} catch (Exception e) {
				e.printStackTrace();

				
			}
				
			// A finishing page that sits past index 0 in the active window is removed from it; the
			// first page, or one not in the list, stays.
			if (page.context!=null&&((Activity)page.context).isFinishing()&&isClean) {
			    
                WinManagerModule wmg=((WinManagerModule)EventManager.getInstance().
                        getModule((short) 0));
                Window activeWin=wmg.getActiveWindow();
                if (activeWin.getHtmlPages().indexOf(page)>0) {
                    
                    activeWin.removePage(page);
                    
                    
                }
            }
			
		}
		
		// Each cached bitmap that is shared with other pages loses only this page's reference, and
		// is recycled only once checkRefPages reports that no pages are left.
		if (isClean) {
			
			Iterator<String> ie=(cacheDrawable.keySet()).iterator();
			if (ie.hasNext()) {
				
				Drawable bp=cacheDrawable.get(ie.next());
			}
			cacheDrawable.clear();
			cacheDrawable = null;
			
			Iterator<String> it=(cacheBitmap.keySet()).iterator();
			while (it.hasNext()) {
				
				CacheBitmap cbp=cacheBitmap.get(it.next());
				if (cbp!=null) {
					Bitmap bp=cbp.getBitmap(page.uniqueIdentifier_);
					if (bp!=null) {
						
						cbp.refPages.remove(page.uniqueIdentifier_);						
						if (cbp.checkRefPages()==false) {
							bp.recycle();
						}
					}
				}
			}
			cacheBitmap.clear();
			cacheBitmap = null;
		}
		
		// Removal from the activity list happens whether or not isClean is set.
		AppActivityManager.removeActivity(this);
		
		if (menuDatas != null && isClean) {
			menuDatas.clear();
			menuDatas = null;
		}
		
		// The view tree, the id, name and tag maps and the context are dropped before
		// page.release. The field is then nulled so later callbacks skip the page.
		if (page != null && isClean){
			
			bodyView=null;
			
			if (page.rootView_!=null) {
				((BlockView)page.rootView_).release();
				page.rootView_=null;
			}
			if (page.idMap_ != null) {
				page.idMap_.clear();
				page.idMap_ = null;
			}
			if (page.nameMap_ != null) {
				page.nameMap_.clear();
				page.nameMap_ = null;
			}
			if (page.tagMap_!=null) {
				page.tagMap_.clear();
				page.tagMap_=null;
			}
			if (page.pageRect_ != null) {
				page.pageRect_ = null;
			}
			if (page.context != null) {
				page.context = null;
			}
			
			page.release();
			page = null;
			
		}
		//停止gps
		if(JSWindowValue.isClearTimer){
			stopJSGps();
		}
		mImageLoadTask = null;
		mImageInnerLoadTask = null;
		
		System.gc();
		
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press every edit box of the page is made focusable only if the raw screen point
        // lies inside it. For example, a box at (100,300) sized 200x50 accepts x from 100 to 300
        // and y from 300 to 350; the others become unfocusable.
        if (page != null&&page.editViewList_!=null&&ev.getAction()== MotionEvent.ACTION_DOWN) {
			//处理文本框jsid获取失效问题
	       
            int editViewSize = page.editViewList_.size();
            if(editViewSize>0){
                for (int i=0; i<editViewSize; i++){
                    EditText eidtTextView = page.editViewList_.get(i);
                    if (eidtTextView!=null) {
                        
                        int[] textLocation = new int[2];
                        eidtTextView.getLocationOnScreen(textLocation);
                        
                        int eHeight = eidtTextView.getHeight();
                        int eWidth = eidtTextView.getWidth();
                        
                        int x = (int) ev.getRawX();
                        int y = (int) ev.getRawY();
                        
                        if (x>=textLocation[0]&&y>=textLocation[1]
                                &&(x-textLocation[0])<=eWidth&&(y-textLocation[1])<=eHeight) {
                            
                            eidtTextView.setFocusable(true);
                        }else{
                            
                            eidtTextView.setFocusable(false);
                        }
                        
                        
                    }
                    
                }
            }                       
        }
	   boolean setTrue= false;
	   // Events the gesture detector consumes, a fling that ran a script, return true without
	   // reaching the views or the pull logic below.
	   if (!(mDetecotor!=null&&mDetecotor.onTouchEvent(ev))) {
	         switch (ev.getAction()) { 
	              case MotionEvent.ACTION_DOWN:                  
                     downY=(int)ev.getY();
                     // The press point is also pushed onto ParamStack.
                     ParamStack.pushXy((int)ev.getX(), (int)ev.getY());
	                  break;	                  
	              case MotionEvent.ACTION_UP:
	                  
	                  // On release the top div is hidden. Its onSrcoll runs when the pull was
	                  // armed and the view sits at scroll 0, and a view left scrolled while the
	                  // div counts as shown is moved back to 0. The bottom div's onSrcoll runs
	                  // only when the view's bottom edge equals WholeBodyH. Both shown flags are
	                  // then cleared.
	                  if(sv!=null){
	                      
	                      int scrollY =sv.getScrollY();
	                      int scrollH=sv.getHeight();
	                      

	                          if(page.upHdiv!=null){
	                              
	                            if (page.upHdiv.isCSSDisplay()) {
	                                 try {
	                                     page.upHdiv.setCSSDisplay("none");
	                               } catch (Exception e) {  
	                                     Log.e("upHdiv error number2 because of page is refreshing");
	                                 }
	                            }
	                              if(page.isLoadUpHdiv&&page.isUpHDivShow&&scrollY==0){
	                                  
	                                  page.upHdiv.onSrcoll();

	                              }
	                              if (sv.getScrollY()!=0) {	                                  
	                                  if (page.isUpHDivShow) {

	                                      sv.scrollTo(0, 0);
	                                  }
	                              }	                              
	                              page.isUpHDivShow=false;
	                          }

	                          if(page.downHdiv!=null){

	                              if(page.isLoadDownHdiv&&page.isDownHDivShow
	                                      &&scrollY+scrollH==page.WholeBodyH){
	                                  
	                                  page.downHdiv.onSrcoll();	                                  
	                              }
	                              if (page.downHdiv.isCSSDisplay()) {
	                              	try {
	                              		page.downHdiv.setCSSDisplay("none");
	                              	} catch (Exception e) {  
	                              		Log.e("dowHdiv error number2 because of page is refreshing");
	                              	}
	                              }
	                              page.isDownHDivShow=false;
	                          }
	                          
	                  }
	                	                	
	                  break;
	              
	              case MotionEvent.ACTION_MOVE:
	                  
	                  if(sv!=null){
	                      
	                     
	                          moveY=(int)ev.getY();
	                          
	                      int scrollY =sv.getScrollY();
	                      int scrollH=sv.getHeight();
	                      if ( page.upHdiv != null) {
	                		  // A pull-down arms the top div at scroll 0 with a move more than 10
	                		  // pixels below the press, such as a press at y 200 and a move to
	                		  // 211. The first time, the view is scrolled by the div's height;
	                		  // isUpHDivShow stops later moves from scrolling again.
	                		  if (scrollY==0&&moveY-downY>10) { 								           			
	                	            page.isLoadUpHdiv=true;
	                	            page.isLoadDownHdiv=false;
	                        		try {
	                        			page.upHdiv.setCSSDisplay("block");
	                        		} catch (Exception e) {  
	                        			Log.e("upHdiv number1 error because of page is refreshing");
	                        		}
	                		       if(page.isUpHDivShow==false){
	                		           
		                                sv.scrollTo(0, page.upHdiv.getLayoutParam().height); 
	                		       }
	                		         page.isUpHDivShow=true;
	                		  } 
	                		  
	                	  }
	                      if ( page.downHdiv != null) {
	                		  // A pull-up arms the bottom div only when scrolled to the end and
	                		  // more than 20 pixels above the press. For example, scrollY 1500
	                		  // plus height 500 equals a WholeBodyH of 2000, with a press at 400
	                		  // and a move to 379.
	                		  if (scrollY!=0&&scrollY+scrollH==page.WholeBodyH&&downY-moveY>20) {
	                	            page.isLoadUpHdiv=false;
	                	            page.isLoadDownHdiv=true;
	                            	try {
	                            		page.downHdiv.setCSSDisplay("block");
	                            	} catch (Exception e) {  
		                            	Log.e("dowHdiv number1 error because of page is refreshing");
		                            }
	                		         page.isDownHDivShow=true;
	                		  }
	                	  }   
	                  }	                  
	                  break;
	              }
	          setTrue = super.dispatchTouchEvent(ev); 
		}else{
			setTrue =  true;
		}
		  return setTrue;
	}
	public int getBodyVisibleHeight(){

		// Drawable height minus title, menu bar, header and footer; for example 1200 - 60 - 80 -
		// 100 - 40 = 920.
		return Global.screenDrawH - titleHeight - menubarHerght - headerHeight - footerHeight;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    // The page is rebuilt for the new screen size after the base class handles the change.
	    refreshAllView();
	}
	
    @Override
    public boolean onDown(MotionEvent e) {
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(page != null && page.js_!=null){
			float x1=e1.getX();
			float x2=e2.getX();
			float y1=e1.getY();
			float y2=e2.getY();

			// A fling counts only if its vertical travel is at most a quarter of the screen height
			// and its horizontal travel exceeds a third of the width. On 720x1280, going from x
			// 100 to x 400 with 200 vertical is left to right (300 > 240, 200 <= 320).
			float ydf = Math.abs(y2 - y1);
			if(ydf > Global.screenHeight_ / 4){
			    return false;
			}
			
			boolean l2r = false;
			boolean r2l = false;
			if(x2 - x1 > Global.screenWidth_ / 3){
				l2r = true;
			}else if(x1-x2 > Global.screenWidth_ / 3){
				r2l = true;
			}else{
				return false;
			}
			
			// Start and end must fall in the same region; the script for that region and direction
			// runs in the page's global scope, and true is returned only if a script ran.
			if(isInHeader(y1) && isInHeader(y2)){
				if(l2r && onl2rscroll_header != null && onl2rscroll_header.length() > 0){
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(), onl2rscroll_header, "onl2rscroll_header", 1, null);
				}else if(r2l && onr2lscroll_header != null && onr2lscroll_header.length() > 0){
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(), onr2lscroll_header, "onr2lscroll_header", 1, null);
				}else
					return false;					
			}else if(isInBody(y1) && isInBody(y2)){
				if(l2r && onl2rscroll_body != null && onl2rscroll_body.length() > 0){
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(), onl2rscroll_body, "onl2rscroll_body", 1, null);
				}else if(r2l && onr2lscroll_body != null && onr2lscroll_body.length() > 0){
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(), onr2lscroll_body, "onr2lscroll_body", 1, null);
				}else
					return false;
			}else if(isInFooter(y1) && isInFooter(y2)){
				if(l2r && onl2rscroll_footer != null && onl2rscroll_footer.length() > 0){
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(), onl2rscroll_footer, "onl2rscroll_footer", 1, null);
				}else if(r2l && onr2lscroll_footer != null && onr2lscroll_footer.length() > 0){
					page.js_.getContext().evaluateString(page.js_.getGlobalObj(), onr2lscroll_footer, "onr2lscroll_footer", 1, null);
				}else
					return false;					
			}else
				return false;
			
			return true;
		}
		return false;
	}
	
	boolean isInHeader(float position){
		// With the task bar on top, its height (screen height minus drawable height) is subtracted
		// so positions count from the drawable area. The header lies strictly between titleHeight
		// and titleHeight plus headerHeight.
		if(Global.taskBarTop){
			float taskBarOffset = Global.screenHeight_ - Global.screenDrawH;
			position -= taskBarOffset;
		}
		if(position > titleHeight && position < headerHeight + titleHeight)
			return true;
		else
			return false;
	}
	
	boolean isInBody(float position){
		if(Global.taskBarTop){
			float taskBarOffset = Global.screenHeight_ - Global.screenDrawH;
			position -= taskBarOffset;
		}
		// The body lies strictly between the bottom of the header and the top of the footer, which
		// sits the menu bar and footer heights above screenDrawH.
		if(position > titleHeight + headerHeight && position < Global.screenDrawH - menubarHerght - footerHeight)
			return true;
		else 
			return false;
	}
	
	boolean isInFooter(float position){
		if(Global.taskBarTop){
			float taskBarOffset = Global.screenHeight_ - Global.screenDrawH;
			position -= taskBarOffset;
		}
		// The footer lies strictly between its top and the top of the menu bar.
		if(position > Global.screenDrawH - menubarHerght - footerHeight && position < Global.screenDrawH - menubarHerght)
			return true;
		else
			return false;
	}
	
	public void refreshAllView() {
		super.refreshAllView();
		// The root block is resized to the current screen with height 0 passed to setSize. The
		// three layouts are emptied before setUpHtmlView fills them again.
		BlockView html = (BlockView) page.rootView_;
		html.childViewPreferenceChanged(html);
		html.setVisableSize(new Size(Global.screenWidth_, Global.screenHeight_), page.context);
		html.setSize(Global.screenWidth_, 0, page.context);
		
		mHeader.removeAllViews();
		mFooter.removeAllViews();
		mBodylayout.removeAllViews();
		
		setUpHtmlView();
	}
}

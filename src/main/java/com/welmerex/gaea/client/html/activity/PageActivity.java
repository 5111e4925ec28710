/*
 * Hosts a rendered HtmlPage on Android. It places the page's header, body and footer views into
 * relative layouts, sized from the global drawable screen height, and wires the title bar and menu
 * bar buttons to script links. Those links run through the page or are posted to EventManager. The
 * hardware back and menu keys go to views the page binds for them, with popup dismissal or
 * script:close as the fallback. onActivityResult routes camera, file, decode and Bluetooth
 * results, by request code or by the id of the view that started the request, back to those views
 * or to the page's JavaScript holders. App install and removal run on worker threads and report
 * back through a Handler; the class also keeps small image caches and recomputes the screen
 * globals on rotation.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.bluetooth.BluetoothPrintService;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.CacheBitmap;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.SettingImageAdapter;
import com.welmerex.gaea.client.html.js.JSGpsValue;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BluetoothScanView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.image.ImageInnerLoadTask;
import com.welmerex.gaea.client.os.image.ImageLoadTask;
import com.welmerex.gaea.client.os.image.UserTask;
import com.welmerex.gaea.client.os.location.LocationTask;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.ui.WizardSubscribePage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.mozilla.javascript.Function;

public class PageActivity extends Activity {
	/**
	 * Receives the UNINSTALL message from uninstallApp's worker thread, which posts to it
	 * directly, so it must be set (for example from getAppHandler) before uninstallApp runs.
	 */
	public Handler appHandler;
	/**
	 * Set by uninstallApp and read by the UNINSTALL branch of the handler, which removes the
	 * matching local widget and then resets both fields to empty strings.
	 */
	public String appid = "";
	public String appversion = "";
	
	/**
	 * Values of Message.what that the install and uninstall worker threads send to the handler.
	 */
	public static final int INSTALL = 100;
	public static final int UNINSTALL = 200;

	public Handler mHandler = new Handler();
	/**
	 * Pixel heights of the page regions. setTitleAndBar fills titleHeight, initMenuBarCallBack
	 * fills menubarHerght, and setUpHtmlView fills the header, footer and body heights.
	 * setUpHtmlView subtracts all of them from Global.screenDrawH, so the first two must be set
	 * before it runs.
	 */
	public int headerHeight = 0;
	public int footerHeight = 0;
	public int titleHeight = 0;
	public int menubarHerght = 0;
	public int toolbarHeight = 0;
	public int bodyHeight = 0;
	/**
	 * Starts at -1. In the settings app the save button runs script:savesetting only when this is
	 * 0, and script:saveadvsetting otherwise.
	 */
	public int pageIndex = -1;

	/**
	 * The page shown by this activity; most methods dereference it without a check, so it must be
	 * assigned before they are called.
	 */
	public HtmlPage page = null;
	/** Shows the location in the page's gps elements; started with the page. */
	protected LocationTask gpsTask_;

	/**
	 * Last started loader tasks; a new one starts only when the field is null or the previous task
	 * reports FINISHED.
	 */
	public ImageLoadTask mImageLoadTask;
	public ImageInnerLoadTask mImageInnerLoadTask;
	/**
	 * Holds the body view; onActivityResult looks up the view that started a request here by its
	 * id.
	 */
	public RelativeLayout mBodylayout = null;
	
	protected RelativeLayout mHeader = null;
	protected RelativeLayout mFooter = null;

	protected LinearLayout mMenubar = null;
	protected ProgressDialog appProgressDialog;

	public ArrayList<MenuBarView.MainMenuData> menuDatas;
	private MenuBarView.MainMenuData menubarClick;
	
	// holder data
	public HashMap<String, Drawable> cacheDrawable = new HashMap<String, Drawable>(0);
	public HashMap<String, CacheBitmap> cacheBitmap = new HashMap<String, CacheBitmap>(0);

	public boolean isClean = false;
	/**
	 * The tag-type-3 view that setUpHtmlView last added to mBodylayout.
	 */
	public BlockView bodyView = null;

	//支持左右滑动不刷新页面
	GestureDetector mDetecotor;
	/**
	 * Filled by setUpHtmlView from the header, footer and body views, one value for each scroll
	 * direction; the empty string means the attribute was not set.
	 */
	public String onl2rscroll_header;
	public String onl2rscroll_footer;
	public String onl2rscroll_body;
	public String onr2lscroll_header;
	public String onr2lscroll_footer;
	public String onr2lscroll_body;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as consumed; only the default branch hands the key back to the system.
		boolean isConsumed = true;
		//提前拦截事件
		Module mod = EventManager.getInstance().getModule((short) 0);
		if(mod != null){
			Window win = ((WinManagerModule)mod).getActiveWindow();
		    HtmlPage page = win.getActivePage();
		    if(page != null && page.pageLock){
		    	return true;
		    }
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A bound view supplies the action. The first non-empty candidate wins, in this order:
			// the attribute read into href, the one read into onclick, and the href_ of link
			// attribute 218. The chosen value is resolved with getUrlPath and turned into a link
			// whose target defaults to "_blank".
			if (page.bindBackKeyView_ != null) {
				String href = page.bindBackKeyView_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(216), "");
				String onclick = page.bindBackKeyView_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(219), "");
				String target = page.bindBackKeyView_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
				AttributeLink tmp = page.bindBackKeyView_.getAttributes().getAttribute_Link(218);
				// When all three candidates are empty, nothing runs but the key still counts as
				// consumed.
				String lableHref = new String();

				if (tmp != null && tmp.href_ != null && tmp.href_.length() > 0) {
					lableHref = tmp.href_;
				}

				if (href.length() > 0) {
					href = page.bindBackKeyView_.getUrlPath(href);
					AttributeLink link = Utils.linkHref(target, href);
					if (link != null) {
						page.handleLinkOpen(link, page.bindBackKeyView_, false, this);
					}
				}
				else if (onclick.length() > 0) {
					onclick = page.bindBackKeyView_.getUrlPath(onclick);
					AttributeLink link = Utils.linkHref(target, onclick);
					if (link != null) {
						page.handleLinkOpen(link, page.bindBackKeyView_, false, this);
					}
				}
				else if (lableHref.length() > 0) {
					lableHref = page.bindBackKeyView_.getUrlPath(lableHref);
					AttributeLink link = Utils.linkHref(target, lableHref);
					if (link != null) {
						page.handleLinkOpen(link, page.bindBackKeyView_, false, this);
					}
				}
			}
			else {
				// Without a bound view, back closes only the topmost popup kept on ParamStack.
				// When there is none, it runs script:close on the page.
				PopupWindow popWindow = ParamStack.popPopUpWindow();
				if (popWindow != null) {
					popWindow.dismiss();
				}
				else {
					AttributeLink link = new AttributeLink("script:close", (short) 1);
					page.handleLinkOpen(link, null, false, this);
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// The menu key follows the same candidate order as the back key, using the view bound
			// for the menu.
			if (page.bindMenuKeyView_ != null) {
				String href = page.bindMenuKeyView_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(216), "");
				String onclick = page.bindMenuKeyView_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(219), "");
				String target = page.bindMenuKeyView_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
				AttributeLink tmp = page.bindMenuKeyView_.getAttributes().getAttribute_Link(218);
				String lableHref = new String();

				if (tmp != null && tmp.href_ != null && tmp.href_.length() > 0) {
					lableHref = tmp.href_;
				}

				if (href.length() > 0) {
					href = page.bindMenuKeyView_.getUrlPath(href);
					AttributeLink link = Utils.linkHref(target, href);
					if (link != null) {
						page.handleLinkOpen(link, page.bindMenuKeyView_, false, this);
					}
				}
				else if (onclick.length() > 0) {
					onclick = page.bindMenuKeyView_.getUrlPath(onclick);
					AttributeLink link = Utils.linkHref(target, onclick);
					if (link != null) {
						page.handleLinkOpen(link, page.bindMenuKeyView_, false, this);
					}
				}
				else if (lableHref.length() > 0) {
					lableHref = page.bindMenuKeyView_.getUrlPath(lableHref);
					AttributeLink link = Utils.linkHref(target, lableHref);
					if (link != null) {
						page.handleLinkOpen(link, page.bindMenuKeyView_, false, this);
					}
				}
			}
			else {
				// {{ 隐藏弹窗
				Utils.dismissPopupWindowS();
				// }}隐藏弹窗
			}
			break;
		default:
			// Keys other than back and menu return false so the system applies its default
			// handling.
			isConsumed = false;
			break;
		}
		return isConsumed;
	}

	public void startToLoadImage(ArrayList<HttpReqInfo> imageReqs) {
		// A null or empty list starts nothing.
		if (imageReqs != null && imageReqs.size() > 0) {
			onImageLoad(imageReqs);
		}
	}
	private void onImageLoad(ArrayList<HttpReqInfo> imageReqs) {
		// A call made while the previous task is still pending or running starts no new task, and
		// its requests are not kept.
		if (mImageLoadTask == null || mImageLoadTask.getStatus() == UserTask.Status.FINISHED) {
			Log.i("try to load images");
			mImageLoadTask = (ImageLoadTask) new ImageLoadTask().execute(imageReqs);
		}
	}

	/**
	 * Same rule as onImageLoad, but for the inner-image loader and its own task field.
	 */
	public void startToLoadInnerImage(ArrayList<HttpReqInfo> imageReqs) {
		if (imageReqs != null && imageReqs.size() > 0) {
			if (mImageInnerLoadTask == null || mImageInnerLoadTask.getStatus() == UserTask.Status.FINISHED) {
				Log.i("try to load Innerimages");
				mImageInnerLoadTask = (ImageInnerLoadTask) new ImageInnerLoadTask().execute(imageReqs);
			}
		}
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);

			// 当重连打印机的时候，获得返回值
			if (requestCode == 1) {
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					boolean isCtrlP = data.getExtras().getBoolean("isCtrlP");
					String content = data.getExtras().getString("mycontent");
					// Get the BLuetoothDevice object
					BluetoothDevice device = page.mBluetoothAdapter.getRemoteDevice(address);
					// A fixed service UUID; the socket created from it is not kept, and the
					// connection itself is made by the print service.
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
					try {
						device.createRfcommSocketToServiceRecord(uuid);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Attempt to connect to the device
					if (page.mChatService == null) {
						page.mChatService = new BluetoothPrintService(this, new Handler());
					}
					page.mChatService.connect(device);
					if (isCtrlP) {
						page.printer(this, "", content);
					} else {
						Toast.makeText(this, R.string.open_bluetooth, Toast.LENGTH_SHORT).show();
					}
				}

			} else if (requestCode == 2) {
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled, so set up a session
					page.mChatService = new BluetoothPrintService(this, new Handler());
					// 连接打印机
					Intent serverIntent = new Intent(this, DeviceListActivity.class);
					serverIntent.putExtra("isCtrlPrinter", page.isCtrlPrinter);
					serverIntent.putExtra("content", page.printerContent);
					serverIntent.putExtra("type", page.printType);
					startActivityForResult(serverIntent, 1);
				} else {
					// User did not enable Bluetooth or an error occurred
					Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			// 蓝牙连接
			else if (requestCode == 256) {
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = BluetoothScanView.mBluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				try {
					device.createRfcommSocketToServiceRecord(uuid);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BluetoothScanView.mChatService.connect(device);
			} else if (requestCode == 512) {
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled, so set up a session
					if (BluetoothScanView.mChatService != null) {
						if (BluetoothScanView.mChatService.getState() == 0) {
							// Start the Bluetooth services
							BluetoothScanView.mChatService.start();
						}
					}
					// 连接打印机
					Intent serverIntent = new Intent(this, DeviceListActivity.class);
					startActivityForResult(serverIntent, 256);

				}
			} else {
				String filepath = "";
				if (data != null) {
					filepath = data.getStringExtra("filename");
					int ScannerctrlId = data.getIntExtra("ScannerctrlId", -10);
					if (ScannerctrlId != -10) {
						requestCode = ScannerctrlId;
					}
				}

				View v = mBodylayout.findViewById(requestCode);
				if (v != null) {
					// The view's tag selects the handler: "camera", "inputfile" or "decode". A
					// view with any other tag is left alone.
					if (v.getTag().equals("camera")) {// 照相机的返回
						// Stays true once the photo has been stored, which ends the method. It
						// turns false when the photo file is missing or any step throws; control
						// then falls through to the thumbnail fallback below.
						boolean isExcpetion = true;
						String name = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
						CameraView.MyCameraView cv = (CameraView.MyCameraView) v;
						if (cv != null) {
							String filename = "";
							Bitmap mBitmap = null;
							Bundle extras = null; 
							if(data != null) {
								extras = data.getExtras();
							}
							
							int dstwidth = cv.dstwidth;
							
							// Mode 0 reads the captured photo's path from column 1 of the row at
							// Global.photoUri, then clears the uri. Other modes simply take the
							// "value" extra as the path.
							if (cv.getMode() == 0) {
								try {
									ContentResolver cr = this.getContentResolver();
									Cursor cursor = cr.query(Global.photoUri, null, null, null, null);
									cursor.moveToFirst();
									if (cursor != null) {
										String photopath = cursor.getString(1); 
										cursor.close();
										Global.photoUri = null;
										
										File pfile = new File(photopath);
										if(pfile.exists()) {
											// A dstwidth of 0 moves the photo as-is. If the rename
											// fails, the view is given the original photo path
											// instead.
											if(dstwidth == 0) {//不压缩
												String dpath = "";
												// A temppath containing "." is used as the full file
												// path. Otherwise it is a directory, created when
												// missing, and the name is tempFileName plus ".jpg"
												// if that suffix is absent, or "tmp" plus a
												// timestamp. For example, "/sdcard/pics/" with name
												// "a" gives "/sdcard/pics//a.jpg", which becomes
												// "/sdcard/pics/a.jpg" after the "//" replace.
												if(!cv.temppath.contains(".")) {
													File tfile = new File(cv.temppath);
													if(!tfile.exists()) {
														tfile.mkdirs();
													}
													if (cv.tempFileName != null && cv.tempFileName.length() > 0) {
														dpath = cv.temppath + "/" + cv.tempFileName;
														if (!cv.tempFileName.endsWith(".jpg")) {
															dpath += ".jpg";
														}
													} else {
														dpath = cv.temppath + "/" + "tmp" + name + ".jpg";
													}
													dpath = dpath.replace("//", "/");
												} else {
													dpath = cv.temppath;
												}
												
												File dfile = new File(dpath);
												
												if (pfile.renameTo(dfile)) {
													pfile.delete();
												} else {
													dpath = photopath;
												}
												
												
												cv.setCameraPath(dpath);
												return; 

											} else {//压缩
												String dpath = "";
												if(!cv.temppath.contains(".")) {
													File tfile = new File(cv.temppath);
													if(!tfile.exists()) {
														tfile.mkdirs();
													}
													if (cv.tempFileName != null && cv.tempFileName.length() > 0) {
														dpath = cv.temppath + "/" + cv.tempFileName;
														if (!cv.tempFileName.endsWith(".jpg")) {
															dpath += ".jpg";
														}
													} else {
														dpath = cv.temppath + "/" + "tmp" + name + ".jpg";
													}
													dpath = dpath.replace("//", "/");
												} else {
													dpath = cv.temppath;
												}
												// Scales the photo to dstwidth and writes it to
												// dpath. If scaling fails, the photo is moved
												// unscaled and a long toast reports its size in
												// bytes.
												if(!DrawableUtil.scaleAndSaveBitmapByWidth(photopath, dstwidth, dpath)) {
													String temppath = "";
													if(!cv.temppath.contains(".")) {
														File tfile = new File(cv.temppath);
														if(!tfile.exists()) {
															tfile.mkdirs();
														}
														if (cv.tempFileName != null && cv.tempFileName.length() > 0) {
															temppath = cv.temppath + "/" + cv.tempFileName;
															if (!cv.tempFileName.endsWith(".jpg")) {
																temppath += ".jpg";
															}
														} else {
															temppath = cv.temppath + "/" + "tmp" + name + ".jpg";
														}
														dpath = temppath.replace("//", "/");
													} else {
														temppath = cv.temppath;
													}
													
													File dfile = new File(dpath);
													long slength = pfile.length();
													if (pfile.renameTo(dfile)) {
														pfile.delete();
													} else {
														dpath = photopath;
													}
													
													
													cv.setCameraPath(dpath);
													
													Toast.makeText(this, "图片缩放失败，已使用原始拍照图片，图片大小为" + slength + ";请进入相机设置选项设置拍照像素后重试!", Toast.LENGTH_LONG).show();
													return;
												}
												// After a successful scale the original photo is
												// deleted and isExcpetion stays true, so the method
												// returns right after the try block.
												cv.setCameraPath(dpath);
												//删掉多余的拍照图片
												pfile.delete();
											}
										} else {
											isExcpetion = false;
										}
									}
								} catch (Exception e) {
									isExcpetion = false;
								}
								if(isExcpetion) {
									return;
								}
								// Fallback path: the same naming rule builds the target file, and
								// the "data" bitmap from the result extras is saved there with
								// dstwidth, 0 and 85. The view gets the path only if that save
								// succeeds.
								if(cv.temppath.contains(".")) {
									filename = cv.temppath; 
								} else {
									File tfile = new File(cv.temppath);
									if(!tfile.exists()) {
										tfile.mkdirs();
									}
									if (cv.tempFileName != null && cv.tempFileName.length() > 0) {
										filename = cv.temppath + "/" + cv.tempFileName;
										if (!cv.tempFileName.endsWith(".jpg")) {
											filename += ".jpg";
										}
									} else {
										filename = cv.temppath + "/" + "tmp" + name + ".jpg";
									}
									filename = filename.replace("//", "/");
								}

								if(extras != null) {
									mBitmap = (Bitmap) extras.get("data");
									if (mBitmap != null) {
										if(DrawableUtil.scaleAndSaveBitmap(mBitmap, filename, dstwidth,0,85)) {
											cv.setCameraPath(filename);
										}
									}
								}
							} else {
								cv.setCameraPath(extras.getString("value"));
							}
						}
					} else if (v.getTag().equals("inputfile")) {// 文件的返回
						// The file view receives the "filename" extra, or the empty string when
						// the result carried no data.
						InputFileView.FileView fv = (InputFileView.FileView) v;
						if (fv != null) {
							fv.setFilePath(filepath);
						}
					}else if (v.getTag().equals("decode")) {// 解码选择返回
						DecodeView.MyDecodeView dv = (DecodeView.MyDecodeView)v;
						CharSequence styled = null;
						if(data !=null){
							styled = data.getCharSequenceExtra("styled");
						}
						String number = "";
						if (styled != null) {
							number = styled.toString();
							try{
								// Only the last line is kept: "abc\n123" becomes "123". Text
								// without a newline is kept whole.
								if(number.lastIndexOf("\n") != -1){
									number = number.substring(number.lastIndexOf("\n") + 1);
								}
							}catch(Exception e){
								number = "";
							}
						}
						if(dv != null){
							dv.setDecodeNumber(number);
						}
					}
				}
				//返回javascript api 回调
				if(requestCode == 1905 || requestCode == 1907){
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(Global.photoUri, null, null, null, null);
					boolean isSuccess = false;
					String filePath = "";
					if (cursor != null) {
						cursor.moveToFirst();
						String photopath = cursor.getString(1); 
						cursor.close();
						Global.photoUri = null;
						//进行图片的转换
						File pfile = new File(photopath);
						if(pfile.exists()) {
							File dfile = new File(Global.cameraSavepath);
							try {
								if(!dfile.exists()) {
									dfile.mkdirs();
								}
							} catch(Exception exception) {
								
							}
							// Target file: Global.cameraSaveFileName with ".jpg" appended if
							// missing, or "tmp" plus a timestamp. It goes inside
							// Global.cameraSavepath, with "//" collapsed to "/".
							if (Global.cameraSaveFileName != null && Global.cameraSaveFileName.length() > 0) {
								filePath = Global.cameraSavepath + "/" + Global.cameraSaveFileName;
								if (!filePath.endsWith(".jpg")) {
									filePath += ".jpg";
								}
							} else {
								String name = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
								filePath = Global.cameraSavepath + "/" + "tmp" + name + ".jpg";
							}
							filePath = filePath.replace("//", "/");
							
							File dfile1 = new File(filePath);
							try {
								if(!dfile1.exists()) {
									dfile1.createNewFile();
								}
							} catch (Exception e) {
								
							}
							// A dstWidth_ of 0 keeps the original pixels. Otherwise the photo is
							// scaled to that width. The save path globals are reset in both cases
							// so the next capture sets them again.
							// Util.startCamera (1905) leaves no holder: its photo keeps its pixels.
							if(page.jsCameraWindowHolder == null || page.jsCameraWindowHolder.dstWidth_ == 0) {
								//原像素图片
								isSuccess = pfile.renameTo(dfile1);
								if (isSuccess) {
									pfile.delete();
								}
								Global.cameraSavepath = null;
								Global.cameraSaveFileName = null;
							} else {
								//按照规则缩放
								try {
									isSuccess = DrawableUtil.scaleAndSaveBitmapByWidth(photopath, page.jsCameraWindowHolder.dstWidth_, filePath);
									Global.cameraSavepath = null;
									Global.cameraSaveFileName = null;
								} catch (Exception exception) {
									isSuccess = false;
								}
							}
						}
					}
					// Only 1907 reports back to the holder and clears it; 1905 just stores the
					// file.
					if(requestCode == 1907) {
						page.jsCameraWindowHolder.afterReturn(isSuccess, filePath);
						page.jsCameraWindowHolder = null;
					}			
					
					
					
				} else if(requestCode == 1908){
					// Request 1908 passes the "value" extra to the camera holder as a success,
					// then clears the holder.
					Bundle extras = data.getExtras();
					String value = extras.getString("value");
					page.jsCameraWindowHolder.afterReturn(true, value);
					page.jsCameraWindowHolder = null;
				} else if(requestCode == 1909) {
					// Request 1909 keeps the last line of the "styled" text, as the decode view
					// branch does. It reports that line, a success flag and the current time as
					// "yyyy-MM-dd HH:mm:ss" to the decode holder, then clears the holder.
					boolean isSucess_ = true;
					CharSequence styled = null;
					if(data !=null){
						styled = data.getCharSequenceExtra("styled");
					}
					String number = "";
					if (styled != null) {
						number = styled.toString();
						try{
							if(number.lastIndexOf("\n") != -1){
								number = number.substring(number.lastIndexOf("\n") + 1);
							}
						}catch(Exception e){
							isSucess_ = false;
							number = "";
						}
					}
					Calendar calendar=Calendar.getInstance();//new一个Calendar对象
					SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//获取当前时间
					page.jsDecodeHolder.afterReturn(isSucess_, number, sf.format(calendar.getTime()));
					page.jsDecodeHolder = null;
				}
					
				
			}
		}
	}

	public Handler getAppHandler() {
		// Each call builds a new Handler bound to the calling thread's Looper, so it must be
		// called on a thread that has one, normally the UI thread; the worker threads below post
		// to it.
		Handler thandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// INSTALL: msg.obj is the error text from SrvManager.setupService, and an empty
				// string means success. msg.arg1 carries the startType passed to installApp.
				if (msg.what == INSTALL) {
					hiddenDialog();
					String errInfo = (String) msg.obj;
					// On failure the pending JavaScript install callback is dropped and an error
					// alert is shown.
					if (errInfo.length() > 0) {
						SrvManager.jsOnSetupAppCallBack_ = null;
						// 提示安装失败
						String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", PageActivity.this);
						String RES_MSG_SETUPFAIL = StringUtil.getResourceString("res_msg_setupfail", PageActivity.this);
						Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, RES_MSG_SETUPFAIL, "", PageActivity.this, null);
					} else {
						// 安装成功后，刷新桌面图标
						if (SrvManager.jsOnSetupAppCallBack_ != null) {
							// 刷新全局图标
							AppManager.getInstance().updateAllWidget();
							// 更新切换界面的应用
							SwitchAppManager.getInstance().searchInstalledWidget();
							try {
								SrvManager.jsOnSetupAppCallBack_.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_,
										new Object[] {});
							} catch (Exception e) {
								SrvManager.jsOnSetupAppCallBack_ = null;
								Log.e("jsOnSetupAppCallBack_ is running error");
							}
							SrvManager.jsOnSetupAppCallBack_ = null;
							return;
						}

						// 提示安装成功
						
						String RES_MSG_SETUPSUCCESS = StringUtil.getResourceString("res_msg_setupsuccess", PageActivity.this);
						String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", PageActivity.this);
						
						// startType 1 to 4 picks the script the success alert runs when dismissed.
						// Any other value leaves the action empty.
						String nextAction = "";
						if (msg.arg1 == 1) { // welcome
							nextAction = "script:srvmng.start.welcomestart";
						} else if (msg.arg1 == 2) { // desktop
							nextAction = "script:srvmng.start.desktopstart";
						} else if (msg.arg1 == 3) {
							nextAction = "script:srvmng.start.basestart";
						} else if (msg.arg1 == 4) { // user manual setup
							nextAction = "script:srvmng.start.userdesktopstart";
						}

						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_SETUPSUCCESS, nextAction, PageActivity.this, null);
					}
					// Reached after a failure alert or a success alert, so both cases refresh the
					// widget lists.
					AppManager.getInstance().updateAllWidget();
					// 更新切换界面的应用
					SwitchAppManager.getInstance().searchInstalledWidget();
				}
				// UNINSTALL: removes the local widget recorded by uninstallApp, refreshes the
				// icons, then either calls and clears the JavaScript remove callback or shows a
				// toast.
				if (msg.what == UNINSTALL) {
					hiddenDialog();
					//删除本地WidItem数据
					AppManager.getInstance().removeLocalWidget(appid, appversion);
					appid = "";
					appversion = "";
					
					// 刷新全局图标
					AppManager.getInstance().updateAllWidget();
					if (SrvManager.jsOnRemoveAppCallBack_ != null) {
						try {
							SrvManager.jsOnRemoveAppCallBack_.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_,
									new Object[] {});
						} catch (Exception e) {
							SrvManager.jsOnRemoveAppCallBack_ = null;
							Log.e("jsOnRemoveAppCallBack_ is running error");
						}
						SrvManager.jsOnRemoveAppCallBack_ = null;
					} else {
						String RES_MSG_REMOVESUCCESS = StringUtil.getResourceString("res_msg_removesuccess", PageActivity.this);
						Toast.makeText(PageActivity.this, RES_MSG_REMOVESUCCESS, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return thandler;
	}

	/**
	 * Dismisses whichever progress dialog is open, since the install and uninstall dialogs share
	 * one field; calling it with no dialog open does nothing.
	 */
	public void hiddenDialog() {
		if (appProgressDialog != null) {
			appProgressDialog.dismiss();
			appProgressDialog = null;
		}
	}

	/**
	 * Not cancelable, so it stays until the handler calls hiddenDialog on INSTALL or UNINSTALL.
	 */
	public void showInstallDialog(Context context) {
		String RES_MSG_SETUPWAIT = StringUtil.getResourceString("res_msg_setupwait", context);
		appProgressDialog = new ProgressDialog(context);
		appProgressDialog.setIcon(R.drawable.msgbox_info);
		appProgressDialog.setTitle(R.string.res_msg_tip);
		appProgressDialog.setMessage(RES_MSG_SETUPWAIT);
		appProgressDialog.setIndeterminate(true);
		appProgressDialog.setCancelable(false);
		appProgressDialog.show();
	}
    
	public void showUninstallDialog() {
		String RES_MSG_UNINSTALLWAIT = StringUtil.getResourceString("res_msg_uninstallwait", PageActivity.this);
		appProgressDialog = new ProgressDialog(PageActivity.this);
		appProgressDialog.setIcon(R.drawable.msgbox_info);
		appProgressDialog.setTitle(R.string.res_msg_tip);
		appProgressDialog.setMessage(RES_MSG_UNINSTALLWAIT);
		appProgressDialog.setIndeterminate(true);
		appProgressDialog.setCancelable(false);
		appProgressDialog.show();
	}
	
	/**
	 * Runs SrvManager.setupService off the UI thread and posts its result to apphandler as an
	 * INSTALL message, with startType in arg1. The handler's INSTALL branch closes the dialog and
	 * shows the outcome.
	 */
	public void installApp(final String reqSrvId, final String filename, final Handler apphandler, boolean isShowProgress,
			final int startType, final Context context) {

		if (isShowProgress) {
			showInstallDialog(context);
		}

		Thread install = new Thread() {
			@Override
			public void run() {
				String errInfo = SrvManager.setupService(reqSrvId, filename, context);
				Message msg = new Message();
				msg.what = INSTALL;
				msg.obj = errInfo;
				msg.arg1 = startType;	
				apphandler.sendMessage(msg);
			}
		};
		install.start();
	}

	/**
	 * Records id and version for the handler, runs SrvManager.removeService on a worker thread,
	 * and then sends UNINSTALL to the appHandler field.
	 */
	public void uninstallApp(final String id, final String serverVersion, boolean isShowProgress, final Function 
			onRemoveAppCallBack, final Context mContext) {
		if (isShowProgress) {
			showUninstallDialog();
		}
		appid = id;
		appversion = serverVersion;
		Thread uninstall = new Thread() {
			@Override
			public void run() {
				SrvManager.removeService(id, true, onRemoveAppCallBack, PageActivity.this);
				Message msg = new Message();
				// Unsubscription runs on its own thread; the UNINSTALL message is sent without
				// waiting for it.
				new Thread() {
					@Override
					public void run() {
						// 取消订阅
						WizardSubscribePage page = new WizardSubscribePage(PageActivity.this);
						page.aotoUnSubscribes(PageActivity.this, id);
						
					}

				}.start();
				msg.what = UNINSTALL;
				appHandler.sendMessage(msg);
			}
		};
		uninstall.start();
	}

	// 桌面布局taskbar按钮处理
	public void setDeskTopTaskBarData() {
		ImageView deskTopTaskBarGoBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);

		// The back button asks for confirmation; accepting runs script:forceexit.
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", PageActivity.this);
				String EXITSYSTIPS = StringUtil.getResourceString("exitSysTips", PageActivity.this);

				Utils.showAlert(UIbase.AlertType.ALERT_ASK, RES_MSG_TIP, EXITSYSTIPS, "script:forceexit", PageActivity.this, null);
			}
		});

		TextView titleText = (TextView) findViewById(R.id.desktop_taskbar_text);
		titleText.setText(Global.getOaSetInfo().title_);
	}

	public void setDeskTopGoHome() {
		ImageView deskTopTaskBarGoHome = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
		// For the settings and register apps, the home button gets a save icon and runs that app's
		// save script instead of going home.
		if (page.appid_.equals("home_gaea_setting@welmerex") || page.appid_.equals("home_gaea_register@welmerex")) {
			deskTopTaskBarGoHome.setImageResource(R.drawable.desktop_taskbarsave_click);
		}
		deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page.appid_.equals("home_gaea_setting@welmerex")) {
					if (pageIndex != 0) {
						AttributeLink link = new AttributeLink("script:saveadvsetting", (short) 1);
						page.handleLinkOpen(link, null, false, PageActivity.this);
					} else {
						AttributeLink link = new AttributeLink("script:savesetting", (short) 1);
						page.handleLinkOpen(link, null, false, PageActivity.this);
					}
				} else if (page.appid_.equals("home_gaea_register@welmerex")) {
					AttributeLink link = new AttributeLink("script:savauserinfo", (short) 1);
					page.handleLinkOpen(link, null, false, PageActivity.this);
				} else {
					// {{ 隐藏弹窗
					Utils.dismissPopupWindowS();

					
				
					// Other apps snapshot the screen before going home. The bitmap is the screen
					// width wide and the screen height minus the scaled task bar and menu heights
					// tall. It is shifted up by getAnScreenHeightNum(26) pixels, so that strip at
					// the top of the decor view falls outside it.
					View view = getWindow().getDecorView();
					if(!view.isDrawingCacheEnabled()){
						view.setDrawingCacheEnabled(true);
					}

					// The widget comes from ParamStack, or from AppDesktop.currentWidgetItem when
					// the stack holds none. Without a widget the snapshot is neither saved nor
					// recycled.
					WidgetItem menuData = (WidgetItem)ParamStack.popObj();
					if (menuData == null)
					{
						menuData = AppDesktop.currentWidgetItem;
					}

					SwitchAppManager switchAppManager = SwitchAppManager.getInstance();
					int width = Global.screenWidth_;
					int height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_) - Utils.getAnScreenHeightNum(Global.getGlobal().menuHeight_);
					Bitmap drawingCache = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					Canvas cvs = new Canvas();
					cvs.setBitmap(drawingCache);
					cvs.translate(0, -Utils.getAnScreenHeightNum(26));
					view.draw(cvs);

					if (menuData != null && drawingCache != null)
					{
						// The snapshot is stored under the widget id, and the widget is added to
						// switch list 2 and removed from list 1 before the gohome script event is
						// posted.
						FileUtil.saveSwitchAppImage(drawingCache, menuData.id);
						switchAppManager.addNewAppList(2, menuData);
						switchAppManager.remove(1, menuData);

						drawingCache.recycle();

					}
				
			     ExecuteScriptEvent event1 = new ExecuteScriptEvent();
			     event1.script_ = "script:gohome";
			     EventManager.getInstance().postEvent(2, event1, PageActivity.this);

			     // }}隐藏弹窗
				}
			}
		});
	}

	public void setTitleAndBar(boolean flag) {
		// A false flag only zeroes titleHeight and leaves the title layout as it is. A true flag
		// either hides the bar with height 0, or shows the page title at a scaled height of 50 and
		// wires the back and home buttons.
		if (flag) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.deskhome_taskbar);
			if (!page.isTitleShow) {
				titleHeight = 0;
				titleLayout.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) findViewById(R.id.desktop_taskbar_text);
				if (page instanceof HtmlPage) {
					if (page.title_ != null) {
						titleText.setText(page.title_);
					}
				}

				titleLayout.setVisibility(View.VISIBLE);
				titleHeight = Utils.getAnScreenHeightNum(50);
				setBackImageCallBack();
				setDeskTopGoHome();
			}

		} else {
			titleHeight = 0;
		}

	}

	public void setBackImageCallBack() {
		ImageView deskTopTaskBarGoBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same lock check as onKeyDown, then the same fallback: close the topmost
				// ParamStack popup, or run script:close when there is none.
				Module mod = EventManager.getInstance().getModule((short) 0);
				if(mod != null){
					Window win = ((WinManagerModule)mod).getActiveWindow();
				    HtmlPage page = win.getActivePage();
				    if(page.pageLock){
				    	return;
				    }
				}
				PopupWindow popWindow = ParamStack.popPopUpWindow();
				if (popWindow != null) {
					popWindow.dismiss();
				}
				else {
					AttributeLink link = new AttributeLink("script:close", (short) 1);
					page.handleLinkOpen(link, null, false, PageActivity.this);
				}
			}
		});
	}

	public void initMenuBarCallBack() {
		// The bar is wired only for pages that show it and are not grid views; a grid-view page
		// gets its bar hidden and a height of 0.
		if (page.showMenubar && !page.isGridView) {
			mMenubar = (LinearLayout) findViewById(R.id.menuBar);
			
			menubarHerght = Utils.getAnScreenHeightNum(50);
			ImageView baseMenuBarMainMenu = (ImageView) findViewById(R.id.base_viewport_menubar_mainmenu);
			ImageView baseMenuBarGoHome = (ImageView) findViewById(R.id.base_viewportt_menubar_gohome);
			ImageView baseMenuBarLogo = (ImageView) findViewById(R.id.base_viewport_menubar_logo);
			ImageView baseMenuBarSwitchApp = (ImageView) findViewById(R.id.base_viewport_menubar_switchapp);
			ImageView baseMenuBarSetting = (ImageView) findViewById(R.id.base_viewport_menubar_setting);

			baseMenuBarMainMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// menuDatas and menubarClick are set by setUpHtmlView, so it must have run
					// before the button is pressed. With no menu data the configured onclick link
					// runs; otherwise the data and page are pushed on ParamStack for
					// DialogActivity.
					if (menuDatas == null) {
						if (!("".equals(menubarClick.onclick_.trim()))) {
							AttributeLink link = Utils.linkHref(menubarClick.target_, menubarClick.onclick_);
							if (link != null) {
								AppActivityManager.getTopActivity();
								page.handleLinkOpen(link, null, false, PageActivity.this);
							}
						}
					} else {
						// {{ 隐藏弹窗
						Utils.dismissPopupWindowS();

						ParamStack.pushObj(menuDatas);
						ParamStack.pushPage(page);
						Intent it = new Intent(PageActivity.this, DialogActivity.class);
						startActivity(it);
						// }}隐藏弹窗
					}
				}
			});

			baseMenuBarGoHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// {{ 隐藏弹窗
					Utils.dismissPopupWindowS();
					View view = getWindow().getDecorView();
					if(!view.isDrawingCacheEnabled()){
						view.setDrawingCacheEnabled(true);
					}
					WidgetItem menuData = (WidgetItem)ParamStack.popObj();
					
					if (menuData == null)
					{
						menuData = AppDesktop.currentWidgetItem;
					}

					SwitchAppManager switchAppManager = SwitchAppManager.getInstance();
					int width = Global.screenWidth_;
					// This snapshot is Global.screenDrawH tall and translated by screenDrawH minus
					// screenHeight_, so it keeps the bottom of the decor view. For example, a
					// height of 1280 with drawH 1200 shifts by -80 and captures rows 80 to 1279.
					int height = Global.screenDrawH;
					Bitmap drawingCache = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					Canvas cvs = new Canvas();
					cvs.setBitmap(drawingCache);
					cvs.translate(0, Global.screenDrawH - Global.screenHeight_);
					view.draw(cvs);

					if (menuData != null && drawingCache != null)
					{
						FileUtil.saveSwitchAppImage(drawingCache, menuData.id);
						switchAppManager.addNewAppList(2, menuData);
						switchAppManager.remove(1, menuData);

						drawingCache.recycle();

					}
                     
				     ExecuteScriptEvent event = new ExecuteScriptEvent();
				     event.script_ = "script:gohome";
				     EventManager.getInstance().postEvent(2, event, PageActivity.this);

					// }}隐藏弹窗
				}
			});

			baseMenuBarLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// {{ 隐藏弹窗
					Utils.dismissPopupWindowS();
				}
			});

			baseMenuBarSwitchApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExecuteScriptEvent event = new ExecuteScriptEvent();
				     event.script_ = "script:goswitchapp";
				     EventManager.getInstance().postEvent(2, event, PageActivity.this);
				}
			});

			baseMenuBarSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A four-column settings grid shown in a popup under the button; item 1 posts
					// script:exit, and every other item only closes the popup.
					GridView gvp = new GridView(PageActivity.this);
					gvp.setColumnWidth(Utils.getAnScreenWidthNum(50));
					gvp.setNumColumns(4);
					gvp.setGravity(Gravity.CENTER);
					gvp.setPadding(2, 2, 0, 0);
					gvp.setBackgroundResource(R.drawable.controlbar_pupup_bg);
					gvp.setAdapter(new SettingImageAdapter(PageActivity.this, gvp));
					final PopupWindow pop = new PopupWindow(gvp, -1, Utils.getAnScreenWidthNum(70), true);
					pop.setBackgroundDrawable(new BitmapDrawable());
					gvp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							pop.dismiss();

							switch (arg2) {
							case 0:
								break;
							case 1:
								ExecuteScriptEvent event = new ExecuteScriptEvent();
								event.script_ = "script:exit";
								EventManager.getInstance().postEvent(2, event, PageActivity.this);
								break;
							default:
								break;
							}
						}
					});
					pop.showAsDropDown(v, 0, 0);
				}
			});

		} else {
			menubarHerght = 0;
			if (page.isGridView) {
				mMenubar = (LinearLayout) findViewById(R.id.menuBar);
				mMenubar.setVisibility(View.GONE);
			}
		}
	}

	public void setUpHtmlView() { // xml动态布局
		// 相对布局
		BlockView view = (BlockView) page.rootView_;
		view.setNeedReconstruct(view, true);

		if (view != null) {

			ArrayList<com.welmerex.gaea.client.html.view.View> vs = view.childViews_;
			int sz = vs.size();
			//计算body高度
			for (int i = 0; i < sz; i++) {
				com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				// Tag type 42 goes to the header and 43 to the footer. For both, a positive CSS
				// height replaces the content height. Tag type 3 is the body, which uses its
				// content height.
				if (vt.getTagType() == 42) {
					headerHeight = ((BlockView) vt).contentSize_.height_;
					if (vt.cssTable_.getStyleHeight(0) > 0) {
						headerHeight = vt.cssTable_.getStyleHeight(0);
					}
					//左右滑动不刷新
					onl2rscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(530), "");
					onr2lscroll_header = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(531), "");

				} else if (vt.getTagType() == 43) {
					footerHeight = ((BlockView) vt).contentSize_.height_;
					if (vt.cssTable_.getStyleHeight(0) > 0) {
						footerHeight = vt.cssTable_.getStyleHeight(0);
					}
					//左右滑动不刷新
					onl2rscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(530), "");
					onr2lscroll_footer = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(531), "");
				} else if (vt.getTagType() == 3) {
					bodyHeight = ((BlockView) vt).contentSize_.height_;
					//左右滑动不刷新
					onl2rscroll_body = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(530), "");
					onr2lscroll_body = vt.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(531), "");
				}

			}
			// header和footer超出可绘制高度时，压缩footer
			if (headerHeight + footerHeight > Global.screenDrawH) {
				footerHeight = Global.screenDrawH - headerHeight;
				if (footerHeight < 0)
					footerHeight = 0;
				bodyHeight = 0;

			}
			// The space left for the body. For example, drawH 1200 minus title 50, menu bar 50,
			// header 100 and footer 80, with toolbar 0, gives 920.
			final int bodyheight = Global.screenDrawH - titleHeight - menubarHerght - headerHeight - footerHeight - toolbarHeight;
			for (int i = 0; i < sz; i++) {
				com.welmerex.gaea.client.html.view.View vt = vs.get(i);
				
				// A tag-12 menu bar supplies menuDatas; when it builds none, its onclick becomes
				// the fallback for the main-menu button.
				if (vt.getTagType() == 12) {
					MenuBarView menuV = (MenuBarView) vt;
					menuDatas = menuV.buildMenuData(); 
					//更多菜单没有数据时，默认按照更多菜单的配置进行解析
					if (menuDatas == null){
						menubarClick = menuV.onclick;
					}
				}
				View w = vt.getView(PageActivity.this);
				if (w != null) {

					ViewGroup.LayoutParams p = vt.getLayoutParam();
					RelativeLayout.LayoutParams rll;

					// BodyView高度取屏幕高度并不一定是实际高度
					if (vt.getTagType() == 3 && vt.pParentView_ != null && vt.pParentView_.getTagType() == 1
							&& p.height <= bodyheight) {
						rll = new RelativeLayout.LayoutParams(p.width, bodyheight);
					}
					// header footer高度取实际高度,竖向宽度填满
					else if (vt.getTagType() == 42) {
						rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
					} else if (vt.getTagType() == 43) {
						rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
					} else {
						rll = new RelativeLayout.LayoutParams(p.width, RelativeLayout.LayoutParams.MATCH_PARENT);
					}

					// mHeader, mFooter and mBodylayout must already refer to layouts. Views of
					// other tag types get layout params but are not added.
					if (vt.getTagType() == 42) {
						mHeader.addView(w, rll);
					} else if (vt.getTagType() == 43) {
						mFooter.addView(w, rll);
					} else if (vt.getTagType() == 3) {
						bodyView = (BlockView) vt;
						mBodylayout.addView(w, rll);
						// The page's whole body height is the larger of the space left and the
						// body's own height.
						page.WholeBodyH = bodyheight >= p.height ? bodyheight : p.height;
					}
				}
			}
		}

	}

	public void refreshAllView() {

	}


	public void release(boolean isClean) {
		this.isClean = isClean;
	}

	public Drawable getCacheDrawable(String path) {
		Drawable d = null;
		// Returns null when the map is empty or has no entry for the path.
		if (cacheDrawable != null && cacheDrawable.isEmpty() == false) {
			d = cacheDrawable.get(path);
		}
		return d;
	}

	public Bitmap getCacheBitmap(String path, String pageID) {
		Bitmap bp = null;
		if (cacheBitmap != null && cacheBitmap.isEmpty() == false) {
			CacheBitmap cbp = cacheBitmap.get(path);
			// Returns whatever the cached entry yields for pageID, or null on a miss.
			if (cbp != null) {
				bp = cbp.getBitmap(pageID);
				if(bp != null) {
					return bp;
				}
			}
		}
		return bp;
	}

	public void putCacheBitmap(String path, Bitmap d, String pageID) {
		if (cacheBitmap == null) {
			cacheBitmap = new HashMap<String, CacheBitmap>(0);
		}

		// The size is checked before the put, so the map can grow to 51 entries. Once it holds 51,
		// even a key already present is not replaced.
		if (cacheBitmap.size() <= 50) {
			cacheBitmap.put(path, new CacheBitmap(d, pageID));
		}
	}
	
	public void putCacheDrawable(String path, Drawable d) {
		// Takes up to 21 non-null drawables whose intrinsic width squared is at most 10000. A
		// width of 100 gives 10000 and passes; 101 gives 10201 and is refused.
		if (cacheDrawable.size() <= 20 && d != null && (d.getIntrinsicWidth()*d.getIntrinsicWidth()<=10000)) {
			cacheDrawable.put(path, d);
		}
	}
	public void putBgCacheDrawable(String path, Drawable d) {
		// Same count limit as putCacheDrawable, but with no null or size check on the drawable.
		if (cacheDrawable.size() <= 20) {
			cacheDrawable.put(path, d);
		}
	}
	
	public void stopJSGps() {
		// Stops the JavaScript GPS holder only if it was opened, then the page's location task,
		// and clears both. An exception from any step ends the method silently, skipping the steps
		// after it.
		try {
		if (JSGpsValue.gpsholder != null && JSGpsValue.openGps==true) {
			JSGpsValue.gpsholder.stopUpdateLocation();
			JSGpsValue.openGps = false;
			JSGpsValue.gpsholder = null;
		}
		if (gpsTask_ != null) {
			gpsTask_.stopUpdateLocation();
			gpsTask_ = null;
		}
		}catch(Exception e){
			
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// page.onResize is called before this method refreshes the screen globals below.
		if (page != null){
			page.onResize();
		}
		super.onConfigurationChanged(newConfig);
		if (!(this instanceof PopPageActivity)) {
			Global.getGlobal().getDisplayInfo(PageActivity.this);
			int min = Math.min(Global.screenWidth_, Global.screenHeight_);
			int max = Math.max(Global.screenWidth_, Global.screenHeight_);

			int mCurrentOrientation = getResources().getConfiguration().orientation;

			// Portrait uses the shorter side as width; landscape uses the longer side. The
			// drawable height is the height minus the task bar, so 720x1280 with a 50-pixel task
			// bar gives 1230 in portrait and 670 in landscape. Any other orientation keeps the
			// values set by getDisplayInfo.
			if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				Global.getGlobal().isLandscape = false;
				Global.screenDrawH = max - Global.getGlobal().taskBarHeight_;
				Global.screenWidth_ = min;
				Global.screenHeight_ = max;
			} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				Global.getGlobal().isLandscape = true;
				Global.screenDrawH = min - Global.getGlobal().taskBarHeight_;
				Global.screenWidth_ = max;
				Global.screenHeight_ = min;
			}
		}
	}
}

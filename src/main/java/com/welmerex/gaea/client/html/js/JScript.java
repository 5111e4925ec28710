/*
 * Sets up Rhino for page scripts. A static block enters one Context, builds a shared global scope,
 * installs window-level functions and registers each scripted host class there once per process.
 * Each instance creates a page global whose prototype is that shared scope, adds page-only classes
 * and the window, Window and Util constants, and runs scripts against it. parseScript runs a
 * script at once on the calling thread. CallJSFunction and executeSmartJs post their work to
 * Utils.openPageHander, and each posted run enters and exits its own Context. onDestroyed tears
 * the page scope down and then calls release to drop the page references.
 */
package com.welmerex.gaea.client.html.js;

import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JScript {
	/**
	 * Context entered by the static block on the thread that loads this class; other classes such
	 * as the XML wrappers use it to create objects in any scope.
	 */
	public static org.mozilla.javascript.Context js_context_;
	/**
	 * Shared prototype of every page global, so standard objects and the classes registered here
	 * resolve from any page.
	 */
	public static ScriptableObject js_global;
	static {
		js_context_ = org.mozilla.javascript.Context.enter();
		js_global = js_context_.initStandardObjects(null, false);
		// Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which Android
		// cannot load.
		js_context_.setOptimizationLevel(-1);
		// Each name must match a public static method of JSWindowValue, since
		// defineFunctionProperties looks the methods up there.
		String[] names = new String[] { "alert", "close", "confirm",
				"setInterval", "open", "openData", "confirm", "setTimeout",
				"clearTimeout", "clearInterval", "getStringSession",
				"setStringSession", "getArraySession", "setArraySession" };

		js_global.defineFunctionProperties(names, JSWindowValue.class,
				ScriptableObject.DONTENUM);
		// One failing defineClass skips every class after it in the list; the error is reported as
		// a toast on the top activity.
		try {
			ScriptableObject.defineClass(js_global, JSWindowValue.class);
			ScriptableObject.defineClass(js_global, JSDocumentValue.class);
			ScriptableObject.defineClass(js_global, JSCacheValue.class);
			ScriptableObject.defineClass(js_global, JSAnchorValue.class);
			ScriptableObject.defineClass(js_global, JSButtonValue.class);
			ScriptableObject.defineClass(js_global, JSCheckBoxValue.class);
			ScriptableObject.defineClass(js_global, JSDataBaseValue.class);
			ScriptableObject.defineClass(js_global, JSDivValue.class);
			ScriptableObject.defineClass(js_global, JSHdivValue.class);		
			ScriptableObject.defineClass(js_global, JSXMLElementValue.class);
			ScriptableObject.defineClass(js_global, JSFormValue.class);
			ScriptableObject.defineClass(js_global, JSHiddenValue.class);
			ScriptableObject.defineClass(js_global, JSImgValue.class);
			ScriptableObject.defineClass(js_global, JSInputTextValue.class);
			ScriptableObject.defineClass(js_global, JSOptionValue.class);
			ScriptableObject.defineClass(js_global, JSRadioButtonValue.class);
			ScriptableObject.defineClass(js_global, JSSelectValue.class);
			ScriptableObject.defineClass(js_global, JSTextAreaValue.class);
			ScriptableObject.defineClass(js_global, JSXMLAttributeValue.class);
			ScriptableObject.defineClass(js_global, JSXMLDocumentValue.class);
			ScriptableObject.defineClass(js_global, XMLHttpRequest.class);
			ScriptableObject.defineClass(js_global, JSUtil.class);	
			ScriptableObject.defineClass(js_global, JSHandSignValue.class);
			ScriptableObject.defineClass(js_global, JSFileValue.class);
			ScriptableObject.defineClass(js_global, JSDateViewValue.class);
			ScriptableObject.defineClass(js_global, JSTimeValue.class);
			ScriptableObject.defineClass(js_global, JSCameraValue.class);
			ScriptableObject.defineClass(js_global, JSFileSetValue.class);
			ScriptableObject.defineClass(js_global, JSFileItemValue.class);
			ScriptableObject.defineClass(js_global, JSMarqueeValue.class);
			ScriptableObject.defineClass(js_global, JSListItemValue.class);
			ScriptableObject.defineClass(js_global, JSTabwidgetValue.class);
			ScriptableObject.defineClass(js_global, JSTabValue.class);
			ScriptableObject.defineClass(js_global, JSBodyValue.class);
			ScriptableObject.defineClass(js_global, JSCanvasValue.class);
			ScriptableObject.defineClass(js_global, JSInputFileValue.class);
			ScriptableObject.defineClass(js_global, JSTreeValue.class);
			ScriptableObject.defineClass(js_global, JSTreeItemValue.class);
			ScriptableObject.defineClass(js_global, JSTreeMenuValue.class);
			ScriptableObject.defineClass(js_global, JSTreeMenuItemValue.class);
			ScriptableObject.defineClass(js_global, JSStyleValue.class);
			ScriptableObject.defineClass(js_global, JSVcardValue.class);
			ScriptableObject.defineClass(js_global, JSCallRecordValue.class);
			ScriptableObject.defineClass(js_global, JSSettingInfo.class);
			ScriptableObject.defineClass(js_global, JSPrinterValue.class);
			ScriptableObject.defineClass(js_global, JSBrowserValue.class);
			ScriptableObject.defineClass(js_global,JSAutocompleteTextValue.class);
			ScriptableObject.defineClass(js_global,JSDecodeValue.class);
			ScriptableObject.defineClass(js_global,JSHwDecodeValue.class);
			ScriptableObject.defineClass(js_global,JSApplicationValue.class);
			ScriptableObject.defineClass(js_global,JSRegisterInfo.class);
			ScriptableObject.defineClass(js_global,JSPushInfo.class);
			ScriptableObject.defineClass(js_global,JSDownloadInfo.class);
			ScriptableObject.defineClass(js_global, JSAppManager.class);	
			ScriptableObject.defineClass(js_global, Json.class);
			ScriptableObject.defineClass(js_global, JsonArray.class);
			ScriptableObject.defineClass(js_global,JSCellIdInfo.class);
			ScriptableObject.defineClass(js_global,JSRecordWindowValue.class);
			ScriptableObject.defineClass(js_global,JSAudioPlayerValue.class);
			ScriptableObject.defineClass(js_global,JSPhotoValue.class);
			ScriptableObject.defineClass(js_global,JSAlbumValue.class);
			ScriptableObject.defineClass(js_global,JSTableValue.class);
			ScriptableObject.defineClass(js_global,JSTableRowValue.class);
			ScriptableObject.defineClass(js_global,JSTableCellValue.class);
			ScriptableObject.defineClass(js_global,JSSlidingContainerValue.class);
			ScriptableObject.defineClass(js_global,JSSlidingItemValue.class);
			ScriptableObject.defineClass(js_global,JSSlidingItemInfo.class);
			ScriptableObject.defineClass(js_global, JSPushParamInfo.class);
			ScriptableObject.defineClass(js_global, JSPushManager.class);
			ScriptableObject.defineClass(js_global, JSChannelInfo.class);
			ScriptableObject.defineClass(js_global, JSAjaxValue.class);
		} catch (Exception e) {
			PageActivity top = (PageActivity) AppActivityManager
					.getTopActivity();
			Toast.makeText(top, "脚本环境初始化失败" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	public JSWindowValue glob_;
	public JSWindowValue parentGlob_;
	private HtmlPage pWindow_;
	JSWindowValue jswindowValue;
	/**
	 * Enters a Context on the constructing thread; the matching exit is in onDestroyed.
	 */
	public JScript(HtmlPage pWindow) {
		org.mozilla.javascript.Context.enter();
		this.pWindow_ = pWindow;
		initDefineFunction();
	}

	/**
	 * 初始化JS脚本中的方法定义
	 */
	private void initDefineFunction() {
		try {
			// The page global: names a page defines stay on glob_, while lookups it cannot satisfy
			// fall through to the shared js_global.
			glob_ = new JSWindowValue();
			glob_.setPrototype(js_global);
			glob_.setHtmlPage(pWindow_, false);

			// A second window object is created through Rhino from the registered class, with
			// glob_ as its argument; this is the object scripts see as window and Window.
			jswindowValue = (JSWindowValue)js_context_.newObject(js_global, "JSWindowValue", new Object[] { glob_ });
			jswindowValue.setHtmlPage(pWindow_, true);
			String[] names = new String[] { "alert", "close", "confirm",
					"setInterval", "open", "openData", "confirm", "setTimeout","clearTimeout", "clearInterval", "getStringSession",
					"setStringSession", "getArraySession", "setArraySession" };
			// Defining the same functions on glob_ lets them be found on the page global before
			// the lookup reaches the prototype.
			glob_.defineFunctionProperties(names, JSWindowValue.class,
					ScriptableObject.DONTENUM);
			
			// Classes defined on glob_ exist only for this page, not in the shared scope.
			ScriptableObject.defineClass(glob_, JSGpsValue.class);
			ScriptableObject.defineClass(glob_, JSTimeWindowValue.class);
			ScriptableObject.defineClass(glob_, JSCameraWindowValue.class);
			ScriptableObject.defineClass(glob_, JSMailObjectValue.class);
			ScriptableObject.defineClass(glob_, JSToastValue.class);
			ScriptableObject.defineClass(glob_, JSProgressBar.class);
			ScriptableObject.defineClass(glob_, JSLocationValue.class);
			ScriptableObject.defineClass(glob_, JSLocTask.class);
			ScriptableObject.defineClass(glob_,JSDecodeValue.class);

			// Const properties, so scripts cannot reassign window, Window or Util.
			ScriptableObject.putConstProperty(glob_, "window", jswindowValue);
			ScriptableObject.putConstProperty(glob_, "Window", jswindowValue);
			// Util is a single JSUtil instance built in the shared scope and exposed on this page.
			Scriptable jsUtil = js_context_.newObject(js_global, "JSUtil",new Object[] {});
			ScriptableObject.putConstProperty(glob_, "Util", jsUtil);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public org.mozilla.javascript.Context getContext() {
		return js_context_;
	}

	public Scriptable getGlobalObj() {
		return glob_;
	}

	public JSWindowValue getWindowValue() {
		return jswindowValue;
	}
	
	/**
	 * Order matters: the page is torn down first, then every own property is deleted and the scope
	 * links are cut before glob_ is dropped, then the Context entered in the constructor is
	 * exited, then release runs. Afterwards getGlobalObj returns null.
	 */
	public void onDestroyed() {
		glob_.onDestroyed();
		Object[] ids = glob_.getIds();
		for (Object o : ids) {
			glob_.delete(o.toString());
		}
		glob_.setParentScope(null);
		glob_.setPrototype(null);
		glob_ = null;
		try {
			org.mozilla.javascript.Context.exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		release() ;
	}

	/**
	 * Returns true as soon as the call is posted, before the function has run; errors are only
	 * printed. The function runs with a fresh per-call object as both scope and this, whose
	 * prototype is glob_ and which has no parent, so names set on this land on that object while
	 * lookups still reach the page globals.
	 */
	public boolean CallJSFunction(final Function scriptStr, final Object[] object) {		
		Log.i("call js function = " + scriptStr.toString());
		Log.i("call js function = " + System.currentTimeMillis());
		Utils.openPageHander.post(new Runnable(){
			public void run(){
				// A Context is bound to a thread, so each posted run enters one on the handler's
				// thread and exits it in finally.
				org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
				try {
					Scriptable threadScope = cx.newObject(glob_);
					threadScope.setPrototype(glob_);
					threadScope.setParentScope(null);
					scriptStr.call(cx, threadScope, threadScope, object);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					org.mozilla.javascript.Context.exit();
					Log.i("call js functend = " + System.currentTimeMillis());
				}
			}
		});
		return true;
	}
	
	/**
	 * 执行JS脚本
	 * 
	 * @param scriptStr
	 */
	public boolean executeSmartJs(final String scriptStr) {
		Utils.openPageHander.post(new Runnable(){

			@Override
			public void run() {
				org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
				try {
					Scriptable threadScope = cx.newObject(glob_);
					threadScope.setPrototype(glob_);
					threadScope.setParentScope(null);
					// The script is evaluated directly in glob_, so its top-level declarations
					// persist on the page; if it throws, the message is shown through the page's
					// alert.
					cx.evaluateString(glob_, scriptStr, "smart--script", 1, null);
				} catch (Exception e) {
					cx.evaluateString(glob_, "alert('"+e.getMessage()+"')",
							"smart--script", 1, null);
					e.printStackTrace();
				}finally{
					org.mozilla.javascript.Context.exit();
				}
			}
			
		});
		return true;
	}

	/**
	 * 执行JS脚本
	 */
	public boolean parseScript(String source, boolean isQuiety) {
		// Runs at once with the static Context on the calling thread, and top-level declarations
		// land in glob_. On failure false is returned either way; unless isQuiety is set, the
		// message is also alerted with parentheses removed, so a message ending in (javaScript#1)
		// is shown ending in javaScript#1.
		boolean flag = false;
		Log.i("parser script=" + source);
		try {
			js_context_.evaluateString(glob_, source, "javaScript", 1, null);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (isQuiety)
				flag = false;
			else {
				try {
					js_context_.evaluateString(
							glob_,
							"alert('"
									+ e.getMessage().replace("(", "")
											.replace(")", "") + "')",
							"javaScript", 1, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * Clears the page references and releases the window wrapper; a second call finds
	 * jswindowValue null and only clears the fields again.
	 */
	public void release() {
		pWindow_ = null;
		parentGlob_ = null;
		if(jswindowValue != null){
			jswindowValue.release();
		}
		jswindowValue = null;
	}
}

/*
 * Shows a modal alert for an AlertPage taken from ParamStack and wires its buttons either to
 * script callbacks or to the page's follow-up links. onCreate pops the launching activity and the
 * alert page, then walks back through the active window's pages, past any stacked AlertPages, to
 * choose the context in which later links and form posts run. An ok press leads to
 * executeNextActions, which either posts a form-submit event built from the page's data or opens
 * each next-action link. A cancel press leads to executeCancelNextActions. onDestroy removes the
 * alert page from every window that holds it and drops any window left with no active page.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class AlertActivity extends Activity{

	/**
	 * Popped in onCreate and read later by the click handlers, onResume and onDestroy.
	 */
	private AlertPage alertPage_ = null;
	/**
	 * Context handed to postEvent and handleLinkOpen; cast to Activity wherever it is used.
	 */
	private Context parentPageContext_ = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.alert_layout);
		
		Button okButton = (Button)this.findViewById(R.id.button1);
		Button cancelButton = (Button)this.findViewById(R.id.button2);
		Button oddOkButton = (Button)this.findViewById(R.id.button3);
		
		TextView message = (TextView)this.findViewById(R.id.message);
		ImageView icon = (ImageView)this.findViewById(R.id.icon);
		
		TextView tip = (TextView) this.findViewById(R.id.zl_strmainmenu);
	
		// If the module or its active window is missing, alertPage_ stays null, and the setContext
		// call below throws into its catch, which finishes the activity.
		Module mod = EventManager.getInstance().getModule((short) 0);
		// The launching activity is popped even when no window exists; it can replace the parent
		// context below, and a "self" target finishes it.
		Activity act = ParamStack.pop();
		if(mod != null)
		{
			Window win = ((WinManagerModule)mod).getActiveWindow();
			if(win != null)
			{
				alertPage_ = ParamStack.popAlertPage();
				// An index above zero means at least one page sits below the alert; at index zero
				// the home activity becomes the parent.
				if(win.getActivePageIndex() > 0)
				{
					HtmlPage parentPage_ = win.getHtmlPages().get(win.getActivePageIndex() - 1);
					if(!win.supportLand)
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
					// skip stacked alert pages to find the real parent page
					int i = 2;
					// Example: with the active index at 3 and page 2 an AlertPage, i=2 reads page
					// 1, then i=3 reads page 0; the loop ends once index minus i is negative, so
					// page 0 is kept even if it is itself an alert.
					while(parentPage_ instanceof AlertPage && win.getActivePageIndex() - i >= 0)
					{
						parentPage_ = win.getHtmlPages().get(win.getActivePageIndex() - i++);
					}
					parentPageContext_ = parentPage_.context;
					if(parentPage_ != null && parentPage_.pushidentifier_ != null &&
							parentPage_.pushidentifier_.length() > 0){
						// The parent's push identifier is later copied into any SubmitFormEvent
						// built from this alert.
						alertPage_.pushidentifier_ = parentPage_.pushidentifier_;
					}
					
					// A launcher of class AppManagerActivity takes the place of an AppDesktop
					// parent.
					if(act != null && act.getClass().getName().indexOf("AppManagerActivity")>=0 
							&& parentPageContext_.getClass().getName().indexOf("AppDesktop")>=0){
						parentPageContext_ = act;
					}
				}
				else
				{
					parentPageContext_ = AppActivityManager.getHomeActivity();
				}
			}
		}
		// A missing or finishing parent falls back to the top activity.
		if(parentPageContext_ == null || ((Activity)parentPageContext_).isFinishing())
			parentPageContext_ = AppActivityManager.getTopActivity();
		// If setContext throws, the page is unlocked and the activity finishes before any button
		// is wired or the activity is registered.
		try
		{
			alertPage_.setContext(this);
		}
		catch(Exception e)
		{
			if(alertPage_ != null)
				alertPage_.pageLock = false;
			finish();
			return;
		}
		

		String exittitle_ = alertPage_.title_;
		String msgString_ = alertPage_.msg_;
		msgString_ = Utils.trim(msgString_);
		int resId = R.drawable.msgbox_info;
		if(alertPage_.iType_ == UIbase.AlertType.ALERT_ALARM)
		{
			resId = R.drawable.msgbox_alarm;
		}
		else if(alertPage_.iType_ == UIbase.AlertType.ALERT_ERROR)
		{
			resId = R.drawable.msgbox_error;
		}
		else if(alertPage_.iType_ == UIbase.AlertType.ALERT_ASK)
		{
			resId = R.drawable.msgbox_ask;
		}
		// Only the ask type shows the ok and cancel pair; every other type shows the single
		// button.
		if(UIbase.AlertType.ALERT_ASK == alertPage_.iType_){
			icon.setImageResource(resId);
			tip.setText(exittitle_);
			message.setText(msgString_);
			oddOkButton.setVisibility(View.GONE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The activity finishes before the callback runs; the callback gets the
					// script's context, its global scope as both scope and this, and no arguments,
					// and any exception is swallowed.
					finish();
					
					// Follow-up actions need a parent context here, but the cancel path below does
					// not check for one.
					if(parentPageContext_ != null)
					{
						if(alertPage_.callBackInfo_!=null && alertPage_.callBackInfo_.okCallBackFun_!=null){
							try {
							alertPage_.callBackInfo_.okCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), 
									alertPage_.callBackInfo_.jsScript_.glob_, 
									alertPage_.callBackInfo_.jsScript_.glob_, 
									new Object[]{});
							}catch(Exception e){
							}
						} else {
							executeNextActions();
						}
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					finish();
					if(alertPage_.callBackInfo_!=null && alertPage_.callBackInfo_.cancelCallBackFun_!=null){
						try {
						alertPage_.callBackInfo_.cancelCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), 
								alertPage_.callBackInfo_.jsScript_.glob_, 
								alertPage_.callBackInfo_.jsScript_.glob_, 
								new Object[]{});
						}catch(Exception e){
						}
					} else {
						executeCancelNextActions() ;
					}
				}
			});
		} else if (msgString_ != null && !msgString_.equals("\n\t") && !msgString_.equals("")) {
			icon.setImageResource(resId);
			tip.setText(exittitle_);
			message.setText(msgString_);
			oddOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					if(alertPage_.callBackInfo_!=null && alertPage_.callBackInfo_.okCallBackFun_!=null){
						try {
						alertPage_.callBackInfo_.okCallBackFun_.call(alertPage_.callBackInfo_.jsScript_.getContext(), 
								alertPage_.callBackInfo_.jsScript_.glob_, 
								alertPage_.callBackInfo_.jsScript_.glob_, 
								new Object[]{});
						}catch(Exception e){
						}
					} else {
						
						executeNextActions();
					}
				}
			});
			
			// INVISIBLE still takes layout space, unlike GONE, which the ask branch uses.
			okButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// With an empty message, the single button ignores any script callback and always runs
			// the next actions.
			icon.setImageResource(resId);
			tip.setText(exittitle_);
			if (msgString_ != null)
				message.setText(msgString_);
			oddOkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						executeNextActions();
					}
				});
			
			okButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		}
		// For a "self" target, the launcher is released when it is a PageActivity; a failed cast
		// is only logged, and the launcher is finished either way unless it is an AppDesktop.
		String target = getIntent().getStringExtra("target");
		if("self".equals(target) && act!=null &&
						act.getClass().getName().indexOf("AppDesktop")<0){
			try{
				((PageActivity)act).release(true);
			}catch(Exception e){
				Log.d("是直接进入应用的act不属于基本page");			}
			act.finish();
		}	
		// The page lock is cleared only once the buttons are wired; the catch above clears it on
		// failure.
		alertPage_.pageLock = false;
		AppActivityManager.addActivity(this);
	}
	
	/**
	 * Runs in two modes: with form data it posts one submit event, and otherwise it opens each
	 * non-empty next-action link.
	 */
	private void executeNextActions()
	{	
		//form表单
		if(null!=alertPage_.data_)
		{
			SubmitFormEvent event = new SubmitFormEvent();
			event.url_ = "";
			event.enctype_ = "";
			event.charset_ = alertPage_.charset_;
			event.method_ = alertPage_.method_;
			event.pushidentifier_ = alertPage_.pushidentifier_;
			if(alertPage_.appid_!=null && alertPage_.appid_.length()>0){
				event.appId_=alertPage_.appid_;
			}else{
				event.appId_ = "";
			}
			
			// Each pass overwrites the url and target, so only the last link counts; an empty list
			// leaves url as "".
			for(int i = 0;i<alertPage_.nextActions_.size();i++)
			{
				AttributeLink link = alertPage_.nextActions_.get(i);
				event.url_ = link.href_.trim();
				event.target_ = link.target_.shortValue();
			}
			
			if(event.url_ == null)
			{
				event.url_ = "";
			}
			// Without an app id nothing is posted, and data_ stays set for a later press.
			if(event.appId_.length()<=0)
			{
				return;
			}
			if(event.url_.length() > 0)
			{
				event.formData_.add("url", event.url_);
			}
			// enctype_ was set to "" above, so this always adds "1".
			if(event.enctype_.length() <= 0)
			{
				event.formData_.add("enctype", "1");
			}
			else
			{
				if(event.enctype_.equalsIgnoreCase("multipart/form-data"))
				{
					event.formData_.add("enctype", "2");
				}
				else
				{
					event.formData_.add("enctype", "1");
				}
			}
			// An empty charset is sent as GB2312.
			event.formData_.add("charset", "".equals(event.charset_)?"GB2312":event.charset_);
			// "post" in any letter case maps to "2", and anything else to "1".
			if(event.method_.length() <= 0)
			{
				event.formData_.add("method", "1");
			}
			else
			{
				if(event.method_.equalsIgnoreCase("post"))
				{
					event.formData_.add("method", "2");
				}
				else
				{
					event.formData_.add("method", "1");
				}
			}

			// Plain fields are keyed '#' plus the key, and values tagged tempfilepath: become file
			// fields.
			for (String key : alertPage_.data_.keySet()) {
				String value = alertPage_.data_.get(key);
				StringBuffer keydata = new StringBuffer();
				keydata.append('#');
				keydata.append(key);
				if(value!=null && value.startsWith("tempfilepath:")){
					//文件字段。
					String strvaluedata=value.substring(13);
					File fi=new File(strvaluedata);
					if(fi.exists()){
						keydata.delete(0, keydata.length());
						keydata.append('@');
						keydata.append(key);
						keydata.append(".filename");
						String FileName=FileUtil.getFileShortName(strvaluedata);
						event.specialFormData_.add(keydata.toString(), FileName);
						keydata.delete(0, keydata.length());
						keydata.append('@');
						keydata.append(key);
						// Example: key "photo" with a 2048-byte file gives "@photo.filename"
						// mapped to its short name and "@photo.data=2048" mapped to the path.
						keydata.append(".data=");
						keydata.append(fi.length());
						event.specialFormData_.add(keydata.toString(), strvaluedata);
					}
				}else{
					event.formData_.add(keydata.toString(), value);
				}
			}

			// Clearing and nulling data_ makes a later call take the link-opening path instead of
			// posting again.
			alertPage_.data_.clear();
			alertPage_.data_ = null;
			EventManager.getInstance().postEvent(1, event, parentPageContext_);
			return;
		}
		
		if(alertPage_ != null)
		{
			if(alertPage_.nextActions_ != null)
			{
				for(int i = 0;i<alertPage_.nextActions_.size();i++)
				{
					AttributeLink link = alertPage_.nextActions_.get(i);
					if(link.href_.length()>0)
					{
						// The href is rewritten in place with the resolved path before the link
						// opens in the parent context.
						link.href_ = alertPage_.getUrlPath(link.href_);
						alertPage_.handleLinkOpen(link , null,false,(Activity)parentPageContext_);
					}
				}
			}
		}
	}
	
	private void executeCancelNextActions()
	{
		if(alertPage_ != null)
		{
			if(alertPage_.cancelNextAction_ != null && alertPage_.cancelNextAction_.length()>0)
			{
				String url = alertPage_.getUrlPath(alertPage_.cancelNextAction_);
				// The cancel link always uses target 1.
				AttributeLink link = new AttributeLink(url,(short)1);
				alertPage_.handleLinkOpen(link, null, false, (Activity)parentPageContext_);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling super, so the activity's default key
		// handling, back included, never runs.
		return false;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		if(alertPage_!=null){
			alertPage_.lastLink = null;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppActivityManager.removeActivity(AlertActivity.this);
		WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
		if(wmg == null)
			return;
		int winSize = wmg.getWindowsCount();
		Window win;
		int pageIndex;
		// Walking from the end keeps remove(i) from shifting windows not yet visited.
		for(int i = winSize - 1; i >= 0; i --){
			win = wmg.getWindows().get(i);
			if(win != null){
				pageIndex = win.getHtmlPages().indexOf(alertPage_);
				if(pageIndex >= 0){
					wmg.closeActivePage(win, alertPage_);

					// A window left with no active page is removed and the active window index
					// moves down by one when that window was at or before it.
					if(win.getActivePageIndex() < 0){
						wmg.getWindows().remove(i);
						// Example: windows A, B, C with active index 2; removing B at i=1 moves
						// the index to 1, still C. Removing the only window at index 0 leaves it
						// at -1.
						if(i <= wmg.activeWindowIndex_ && (wmg.activeWindowIndex_ > 0 || wmg.getWindowsCount() == 0))
							wmg.activeWindowIndex_ --;
					}
				}
			}
		}
	}
	
	
}

/*
 * Shows one image that fills the screen width, with an optional pair of left and right buttons
 * that open other pages through the event manager. Construction reads the element attributes. An
 * image URL starting with "imgdata:" takes bytes the page already holds, writes them to a
 * temporary preview.png and hides the buttons. Any other URL is posted as a background open-URL
 * request that names this view as its control view. setImageBody writes received bytes to that
 * same temporary file and asks the layout to refresh. getView wraps the image in GeneralImageView,
 * which reads the button flags, so those flags must be set before getView runs.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.image.PreViewImage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Preview extends View {

	/**
	 * Source URL from attribute 253. In the imgdata case it is replaced by the temporary file
	 * path, with backslashes turned into forward slashes.
	 */
	public String imgUrl_;
	public GeneralImageView imageS;
	public ByteArrayOutputStream imgContent_ = new ByteArrayOutputStream();
	/**
	 * Address read from attribute 256. When it is empty, the right button keeps its disabled
	 * drawable and gets no click handler.
	 */
	private String nextpage_;
	/**
	 * Address read from attribute 257, which controls the left button in the same way.
	 */
	private String prevpage_;
	
	private boolean isLastPageBtnDisable_ = false; 
	private boolean isNextPageBtnDisable_ = false;
	private boolean isShowPng_ = false; //为true时不显示翻页按钮

	public Preview(Element pElem) {
		super(pElem);

		// Both dimensions stay at -1 until getPreferredSpan fills them in.
		size = new Size(-1, -1);

		setPropertiesFromAttributes();
	}

	public void setPropertiesFromAttributes() {
		AttributeSet attrs = getAttributes();

		// imgurl
		imgUrl_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(253), "");
		// Computed from the original URL before the imgdata branch can replace imgUrl_; only the
		// request branch uses it.
		String imgpath = getUrlPath(imgUrl_);
		if(imgUrl_.startsWith("imgdata:")){
			HtmlPage hfp = getPage();
			// The stream created when the field was initialised is dropped in favour of the page's
			// stream, which is the one closed here and again in release.
			imgContent_=hfp.previewImgdata_;
			
			String TempPng = Global.getFileRootPath() + "data/tmp" + "/"
					+ "preview.png";
			// The path is fixed, so every Preview writes the same temporary preview.png and a
			// later write replaces an earlier image.
			FileUtil.writeFile(TempPng, imgContent_.toByteArray());
			imgUrl_=TempPng;
			imgUrl_ = imgUrl_.replace('\\', '/');

			Log.i("start to calu width");
			try {
				imgContent_.close();
			} catch (IOException e) {
				Log.e("normal image data error");
			}
			
			isShowPng_ = true;
		}else{
			nextpage_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(256), "");
			prevpage_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(257), "");
			
			if(nextpage_.length()<=0){
				isNextPageBtnDisable_ = true; 
			}
			if(prevpage_.length()<=0){
				isLastPageBtnDisable_ = true;
			}
			
			HtmlPage hfp = getPage();
			// With no page the method returns here, so isGridView is not set and no request is
			// posted.
			if(hfp == null){
				return ;
			}
			ConnectURLEvent req = new ConnectURLEvent(hfp.appid_, EventObj.Command_OpenUrl);
			
			req.isHttpPage_ = false;
			req.isPreview_ = false;
			req.isNewWindow_ = false;
			req.htmlPage_ = hfp;
			if (req.htmlPage_ != null) {
				req.htmlPageUniqueIdentifier_ = req.htmlPage_.uniqueIdentifier_;
			}
			req.ctrlView_ = this;
			req.srcModule_ = 0;
			// Marked as a background request, unlike the requests posted by the page buttons.
			req.isBackGroundReq_ = true;
			req.pushidentifier_ = hfp.pushidentifier_;

			// The image path goes in formData_ and the appid in postParam_; charset is added only
			// when the page has a non-empty one.
			req.formData_.add("url", imgpath);
			req.postParam_.add("appid", req.htmlPage_.appid_);
			if(hfp.charset_.length()>0){
				req.formData_.add("charset", hfp.charset_);
			}
			EventManager.getInstance().postEvent(1, req,
					hfp.context);
			isShowPng_ = false;
		}
		
		// Both branches that get this far mark the page as a grid view.
		getPage().isGridView = true;
		
	}

	@Override
	public int getPreferredSpan(int axis, Context c) {

		switch (axis) {
		case 0:
			// Axis 0 returns the full screen width and axis 1 the drawable screen height less
			// Utils.getAnScreenHeightNum(50); any other axis returns 0 and leaves size untouched.
			size.width_ = Global.screenWidth_;
			return size.width_; // 填充宽度到父类
		case 1:
			size.height_ = Global.screenDrawH - Utils.getAnScreenHeightNum(50) ;
			return size.height_; // 填充高度到父类
		}
		return 0;
	}
	@Override
	public int getAlignment(int axis,int defaultalignment) {
		// The caller's default is ignored: 0 is always passed to the parent implementation.
		return super.getAlignment(axis , 0);
	}

	@Override
	public android.view.View getView(Context c) {
		// A new GeneralImageView is built on each call and kept in imageS, which release uses to
		// recycle it.
		imageS = new GeneralImageView(c);

		imageS.setContent(this, c);
		imageS.setId(this.viewId);
		
		return imageS;
	}

	@Override
	public void setImageBody(byte[] data) {
		String TempPng = Global.getFileRootPath() + "data/tmp" + "/"
				+ "preview.png";
		
		FileUtil.writeFile(TempPng, data);
		
		// imgUrl_ now points at the temporary file; if preferenceChanged throws, the error is only
		// logged and the new path stays.
		imgUrl_ = TempPng;

		try{
			preferenceChanged(this, 0, 0);
		}catch(Exception e){
			Log.e("preview error because page is finished.");
		}
	}

	@Override
	public void release() {
		// Recycles the image view first, then closes and drops imgContent_, and only then lets the
		// parent release its own state.
		if (imageS != null){
			imageS.recycleImage();
		}
		
		try {
			if (imgContent_ != null){
				imgContent_.close();
			}
		} catch (Exception e) {
			Log.e("release image error");
		}
		imgContent_ = null;
		
		super.release();
	}

	/**
	 * RelativeLayout that holds the PreViewImage at full size, with the horizontal button bar
	 * positioned by rules that refer to the image's id.
	 */
	public class GeneralImageView extends RelativeLayout implements
			android.view.View.OnTouchListener {
		public Bitmap mBitmap;
		LinearLayout preLinearLayout;
		ImageView preimageleft;
		ImageView preimageright;
		PreViewImage imageView;
		private static final int WC = LayoutParams.WRAP_CONTENT;

		public GeneralImageView(Context ctx) {
			super(ctx);
			
			imageView = new PreViewImage(ctx);
			preLinearLayout = new LinearLayout(ctx);
			preimageleft = new ImageView(ctx);
			preimageright = new ImageView(ctx);

			// Both arrows start with disabled drawables; setContent swaps in the enabled drawable
			// only for a button whose page address is present.
			preimageleft.setImageResource(R.drawable.left_preview_disable);
			preimageright.setImageResource(R.drawable.right_preview_disable);
			
			// The button bar's layout rules in setContent refer to this same id, so the two values
			// must stay equal.
			imageView.setId(0x0FFF);
		}

		public PreViewImage getImageView() {
			return imageView;
		}
		
		public void setContent(Preview Img, Context Cont) {

			this.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			RelativeLayout.LayoutParams bannerLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// The image is added before the bar, so the bar is drawn on top of it.
			imageView.setContent(Img, Cont);
			this.addView(imageView, bannerLayout);

			// 前进
			if(!isNextPageBtnDisable_){
				preimageright.setImageResource(R.drawable.right_preview);
				preimageright.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(android.view.View v) {
						HtmlPage hfp = getPage();
						if(hfp == null){
							return ;
						}
						
						// Unlike the initial image request, this one is not marked as background,
						// and it sends getUrlPath of the next-page address.
						ConnectURLEvent req = new ConnectURLEvent(hfp.appid_, EventObj.Command_OpenUrl);
						req.isNewWindow_ = false;
						req.htmlPage_ = hfp;
						if (req.htmlPage_ != null) {
							req.htmlPageUniqueIdentifier_ = req.htmlPage_.uniqueIdentifier_;
						}
						String file = getUrlPath(nextpage_);
						req.ctrlView_ = Preview.this;
						req.srcModule_ = 0;
						req.pushidentifier_ = hfp.pushidentifier_;
						req.formData_.add("url", file);
						req.postParam_.add("appid", req.htmlPage_.appid_);
						if(hfp.charset_.length()>0){
							req.formData_.add("charset", hfp.charset_);
						}
						EventManager.getInstance().postEvent(1, req,
								hfp.context);
					}
				});
				
				preimageright.setOnTouchListener(new android.view.View.OnTouchListener() {
	
					@Override
					public boolean onTouch(android.view.View v, MotionEvent event) {
						// Shows the pressed drawable while touched. On release or cancel,
						// isSelected() here is the enclosing GeneralImageView's state, not the
						// button's. Returning false leaves the event unconsumed, so the click
						// listener still fires.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							preimageright
									.setImageResource(R.drawable.right_previews);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if (isSelected()) {
								preimageright
										.setImageResource(R.drawable.right_previews);
							} else {
								preimageright
										.setImageResource(R.drawable.right_preview);
							}
							break;
						}
						return false;
					}
				});
			}

			// 后退
			if(!isLastPageBtnDisable_){
				preimageleft.setImageResource(R.drawable.left_preview);
				preimageleft.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(android.view.View v) {

						HtmlPage hfp = getPage();
						if(hfp == null){
							return ;
						}
						
						ConnectURLEvent req = new ConnectURLEvent(hfp.appid_, EventObj.Command_OpenUrl);
						req.isNewWindow_ = false;
						req.htmlPage_ = hfp;
						// The left button also sets target_ to 0, which the right button does not.
						req.target_ = 0;
						if (req.htmlPage_ != null) {
							req.htmlPageUniqueIdentifier_ = req.htmlPage_.uniqueIdentifier_;
						}
						String file = getUrlPath(prevpage_);
						req.ctrlView_ = Preview.this;
						req.srcModule_ = 0;
						req.pushidentifier_ = hfp.pushidentifier_;
						req.formData_.add("url", file);
						req.postParam_.add("appid", req.htmlPage_.appid_);
						if(hfp.charset_.length()>0){
							req.formData_.add("charset", hfp.charset_);
						}
						EventManager.getInstance().postEvent(1, req,
								hfp.context);
					}
				});
				
				preimageleft.setOnTouchListener(new android.view.View.OnTouchListener() {
	
					@Override
					public boolean onTouch(android.view.View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							preimageleft
									.setImageResource(R.drawable.left_previews);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if (isSelected()) {
								preimageleft
										.setImageResource(R.drawable.left_previews);
							} else {
								preimageleft
										.setImageResource(R.drawable.left_preview);
							}
							break;
						}
						return false;
					}
				});
			}

			// 左右按钮的装载容器
			preLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Both buttons are added even when disabled, so a disabled one still shows its
			// disabled drawable with no handlers.
			preLinearLayout.addView(preimageleft, new LinearLayout.LayoutParams(
					WC, WC));
			preLinearLayout.addView(preimageright, new LinearLayout.LayoutParams(
					WC, WC));

			RelativeLayout.LayoutParams preLinearLayoutParams = new RelativeLayout.LayoutParams(
					WC, WC);

			preLinearLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
					0x0FFF);
			preLinearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					0x0FFF);


			// Previews loaded from imgdata never get the button bar.
			if(!isShowPng_){
				this.addView(preLinearLayout, preLinearLayoutParams);
			}

			// Gives the image a reference back to this container.
			imageView.setPView(this);
		}


		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			// Pressed background on down. On cancel or up, the focus background if selected,
			// otherwise transparent. Returning false lets other handlers also see the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setBackgroundResource(R.drawable.list_selector_background_pressed);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (isSelected()) {
					this.setBackgroundResource(R.drawable.list_selector_background_focus);
				} else {
					setBackgroundColor(Color.TRANSPARENT);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isSelected()) {
					this.setBackgroundResource(R.drawable.list_selector_background_focus);
				} else {
					setBackgroundColor(Color.TRANSPARENT);
				}
			}

			return false;
		}

		/**
		 * Only asks the runtime for garbage collection; mBitmap is not touched here.
		 */
		public void recycleImage() {
			System.gc();
		}
	}
}

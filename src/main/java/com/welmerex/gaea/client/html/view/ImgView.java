/*
 * Turns an HTML image element into an Android image widget and keeps its bitmap, size and link
 * behaviour in step with the element's attributes. setParent reads the attributes, resolves the
 * image path, classifies it as local or remote, looks for an earlier copy in the MD5-keyed image
 * cache, and decodes local files only to learn their dimensions. getView then builds either a
 * reusable preview widget or a fresh ImageViewE wired to this object's click, touch and long-click
 * handlers. setSize and getPreferredSpan derive the layout box from CSS and those dimensions.
 * setImageBody and setSrc load new bitmaps and either show them or request a relayout when the
 * image size changed. setParent must run before getView and setSize, since the fields they read
 * (imgUrl, imgWidth, imgHeight, preUrl) are filled there.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.gaea.client.html.view.image.PreViewImageView;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Implements the three listener interfaces so the ImageViewE built in getView reports clicks,
 * touches and long presses back to this element.
 */
public class ImgView extends View implements android.view.View.OnClickListener,
        android.view.View.OnTouchListener, android.view.View.OnLongClickListener {

    /**
     * Null until getView builds the plain widget and again after release, so every handler and
     * loader checks it before use.
     */
    private ImageViewE imgView = null;
    /**
     * Built once in the preview branch of getView and returned on later calls instead of being
     * rebuilt.
     */
    private PreViewImageView preview = null;
    private String mId;
	/**
	 * When this equals "preview" (case-insensitive), getView returns the preview widget and
	 * setSize enlarges the box to nearly the full screen.
	 */
	private String preUrl = "";
    public String imgSourceUrl;
    private String mHref;
    /**
     * Numeric link target from Utils.linkTargetType; onClick passes it into the AttributeLink it
     * opens.
     */
    private short mTarget;
    public String imgUrl;
    public String defaultsrc = "";
    public boolean setdefalutsrc = false;
    
    private String onlongclick;
    private String longtarget;
    public boolean cached = false;
    /**
     * False when the path contains "http:/" or "cache@"; setParent sets it back to true when a
     * cached copy is found on disk.
     */
    private boolean isLocalFile = true;
    
    /**
     * Intrinsic bitmap size: 0 while unknown, -1 after a decoded bitmap reported a non-positive
     * size.
     */
    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * Layout size chosen by setSize; a non-positive value makes getPreferredSpan fall back to a
     * fixed screen-relative size.
     */
    private int imgViewWidth = 0;
    private int imgViewHeight = 0;
    private final boolean isComplete = false;
    public boolean isSysImg = false;
    // 焦点显示图片
    public String focussrc = "";

    public ImgView(Element pElem) {
        super(pElem);
        setPropertiesFromAttributes();
    }

    /**
     * Does nothing; the attributes are read later in setParent.
     */
    public void setPropertiesFromAttributes() {
    }

    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        AttributeSet set = this.getAttributes();

        preUrl = set.getAttribute_Str(HtmlConst.attrIdToName(372), "");
        imgSourceUrl = set.getAttribute_Str(HtmlConst.attrIdToName(253), "");
        // The raw value stays in imgSourceUrl, so the "sys:" prefix test below runs on the
        // unresolved text rather than on the resolved path.
        imgUrl = getUrlPath(imgSourceUrl);
        if (imgSourceUrl.startsWith("sys:"))
            isSysImg = true;
        // 获取字段为focussrc的值
        focussrc = set.getAttribute_Str(HtmlConst.attrIdToName(336), "");
        focussrc = getUrlPath(focussrc);
        // 图片点击事件的打开方式
        String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
        mTarget = Utils.linkTargetType(target);
        
        if (imgUrl.contains("http:/") || imgUrl.contains("cache@")) {
            isLocalFile = false;
        } else {
            isLocalFile = true;
        }
        
        mHref = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");
        
        onlongclick = set.getAttribute_Str(HtmlConst.attrIdToName(542), "");
        longtarget = set.getAttribute_Str(HtmlConst.attrIdToName(543), "");
        
        isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
        
        cached = "true".equalsIgnoreCase(set.getAttribute_Str(HtmlConst.attrIdToName(541), ""));
        // The cache key is the MD5 of checkUrl(imgUrl) appended to IMG_CACHEDIR, the same path
        // setImageBody stores into, so an image cached by an earlier load is reused here as a
        // local file.
        if (!isLocalFile && cached) {
            String path = EventObj.IMG_CACHEDIR;
            String tmpUrl = checkUrl(imgUrl);
            String keyurl = Utils.md5(tmpUrl);
            path += keyurl;
            
            File dstFile = new File(path);
            if (dstFile.exists()) {
                isLocalFile = true;
                imgUrl = path;
            }
        }
        
        // For local files cached is cleared so setImageBody will not move the file into the cache;
        // the bitmap is decoded only to record its size and is recycled right away.
        if (isLocalFile) {
            cached = false;
            imgUrl = imgUrl.replace('\\', '/');
            
            Bitmap pImage_ = FileUtil.getNoCacheBitmap(imgUrl, getPage().context);
            if (pImage_ != null) {
                imgWidth = pImage_.getWidth();
                imgHeight = pImage_.getHeight();
                pImage_.recycle();
            }
        }
        mId = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
        name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
        
        // A default source counts only when its file exists; setdefalutsrc then stops setImageBody
        // from substituting the error image.
        defaultsrc = set.getAttribute_Str(HtmlConst.attrIdToName(540), "");
        if (defaultsrc.length() > 0) {
            defaultsrc = getUrlPath(defaultsrc);
            defaultsrc = defaultsrc.replace('\\', '/');
            File file = new File(defaultsrc);
            if (file.exists()) {
                setdefalutsrc = true;
            }
        }
        // Flags the whole page as containing a preview image.
        if (preUrl != null && "preview".equalsIgnoreCase(preUrl)) {
            getPage().previewimage = true;
        }
        checkBindKey();
    }

    @Override
    public int getPreferredSpan(int axis, Context c) {
        switch (axis) {
        case 0: {
            if (imgViewWidth <= 0) {
                size.width_ = Utils.getScreenWidthNum(50);
                return size.width_;
            }
            size.width_ = imgViewWidth;
            return imgViewWidth;
        }
        case 1: {
            if (imgViewHeight <= 0) {
                size.height_ = Utils.getScreenWidthNum(50);
                return size.height_;
            }
            size.height_ = imgViewHeight;
            return size.height_;
        }
        default:
            break;
        }
        return 0;
    }

    @Override
    public android.view.View getView(Context context) {
    	if (preUrl != null && "preview".equalsIgnoreCase(preUrl)) {
			if (preview == null) {
				preview = new PreViewImageView(context);
				preview.setContent(this, context);
                preview.setId(viewId);
			}
	        return preview;
		} else {
		    imgView = new ImageViewE(context);
		    imgView.setImgView(this, null, false);
		    imgView.setId(viewId);
		    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		    imgView.setOnClickListener(this);
		    imgView.setOnTouchListener(this);
		    imgView.setOnLongClickListener(this);
		    return imgView;
		}
    }

    @Override
    public void setImageBody(byte[] content) {
        // Writes the bytes to a timestamp-named .png under data/tmp and hands that path to the
        // String overload; if writing throws, the method returns and the current image is kept.
        String imagePath = Global.getFileRootPath() + "data" + "/tmp" + "/"
                + System.currentTimeMillis() + ".png";
        File file = new File(imagePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content);
            fileOutputStream.close();
        } catch (Exception e) {
            return;
        }
        setImageBody(imagePath);
    }
    
    @Override
    public void setImageBody(String imagePath) {
        // For a cached element the downloaded file is renamed into the cache directory under the
        // MD5 key and registered with ImgCacheManager. If imagePath already is that cache file,
        // nothing is moved. If the rename fails, the original path is used.
        if (cached && imagePath != null) {
            String path = EventObj.IMG_CACHEDIR;
            String tmpUrl = checkUrl(imgUrl);
            String keyurl = Utils.md5(tmpUrl);
            path += keyurl;
            
            File dstFile = new File(path);
            if (dstFile.exists() && imagePath.equalsIgnoreCase(path)) {
                Log.i("get one cached image from " + imagePath);
            } else {
                File file = new File(imagePath);
                if (file.exists()) {
                    boolean res = file.renameTo(dstFile);
                    if (res) {
                        ImgCacheManager.getInstance().insertDataBase(keyurl, path);
                        imagePath = path;
                    }
                }
            }
        }
        
        this.imgUrl = imagePath;
        
        Bitmap image_ = null;
        Log.i("get image bitmap setimage body = " + imgUrl);
        // A decode exception or a null result shows the bundled error drawable and points imgUrl
        // at the error image path, unless a default source exists. An OutOfMemoryError only
        // triggers gc and then lands in the null branch below.
        try {
            image_ = BitmapFactory.decodeFile(imgUrl);
        } catch (Exception e) {
            if (imgView != null && setdefalutsrc == false) {
                image_ = BitmapFactory.decodeResource(imgView.getContext()
                        .getResources(), R.drawable.errorimage);
            }
            if (setdefalutsrc == false)
                imgUrl = "./image/errorimage.png";
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        if (image_ == null) {
            if (imgView != null && setdefalutsrc == false) {
                image_ = BitmapFactory.decodeResource(imgView.getContext()
                        .getResources(), R.drawable.errorimage);
            }
            if (setdefalutsrc == false)
                imgUrl = "./image/errorimage.png";
        }
        if (image_ != null) {
            // Old and new dimensions decide whether the current layout still fits. Example:
            // setParent measured a local 200x100 file and it decodes as 200x100, so the bitmap is
            // shown directly. A remote image starting at 0x0 that decodes as 300x150 differs, so
            // the bitmap is recycled and preferenceChanged asks for relayout. A remote image with
            // CSS width and height both set is shown at once, because its box does not depend on
            // the bitmap.
            int nwidth = imgWidth;
            int nheight = imgHeight;
            imgWidth = image_.getWidth();
            imgHeight = image_.getHeight();
            if (imgWidth <= 0 || imgHeight <= 0) {
                imgWidth = -1;
                imgHeight = -1;
            }
            if (!isLocalFile
                    && cssTable_.getStyleWidth(Global.screenWidth_) > 0
                    && cssTable_.getStyleHeight(0) > 0 && imgView != null) {
                imgView.setImageBitmap(image_);
            } else if (nwidth == imgWidth && nheight == imgHeight) {
                if (imgView != null) {
                    imgView.setImageBitmap(image_);
                }
            } else {
                image_.recycle();
                image_ = null;
                try {
                    preferenceChanged(null,0,0);
                }catch(Exception e) { // 解决发送gif加载时未完成页面已关闭导致的错误
        	        Log.e("Gif error because page is finished.");
                }
            }
        }
    }
    
    /**
     * Always false, because isComplete is a final field set to false.
     */
    public boolean getComplete() {
        return isComplete;
    }

    @Override
    public String getID() {
        return mId;
    }
    
    @Override
    public String getName() {
        return name_;
    }

    public String getSrc() {
        // imgUrl may by now be a temp, cache or error-image path rather than the original source.
        return checkUrl(imgUrl);
    }

    /**
     * Does nothing when the resolved path matches the current imgUrl, ignoring case. Otherwise the
     * raw src is stored in the element's attributes, and only "http:/" marks the path remote here.
     * There are three outcomes: a decoded bitmap follows the same size check as setImageBody; a
     * local path that fails to decode shows the error drawable; a remote path posts a get-image
     * ConnectURLEvent that names this view as its control view.
     */
    public void setSrc(String src) {
    	// 判断路径是否变化，变化才处理新图片
    	String turl = getUrlPath(src);
    	if (!imgUrl.equalsIgnoreCase(turl)) {
    		imgSourceUrl = src;
    		imgUrl = src;
    		AttributeSet set = this.getAttributes();
    		// 保存显示图片路径
    		set.setAttribute(HtmlConst.attrIdToName(253), src);
    		imgUrl = getUrlPath(imgSourceUrl);
    		isLocalFile = imgUrl.contains("http:/") ? false : true;
    		if (isLocalFile) {
    			cached = false;
    		}
    		Bitmap image_ = null;
    		try {
    			image_ = FileUtil.getBitmap(imgUrl, getPage().context);
    		} catch (Exception e) {
    			Log.i(e.toString());
    		} catch (OutOfMemoryError e) {
    			System.gc();
    		}
    		if (image_ != null) {
    			int nwidth = imgWidth;
    			int nheight = imgHeight;
    			imgWidth = image_.getWidth();
    			imgHeight = image_.getHeight();
    			if (imgWidth <= 0 || imgHeight <= 0) {
    				imgWidth = -1;
    				imgHeight = -1;
    			}
    			if (nwidth == imgWidth && nheight == imgHeight) {
    				if (imgView != null) {
    					imgView.setImageBitmap(image_);
    				}
    				getPage().lastLink = null;
    			} else {
    				// A bitmap that FileUtil reports as cached is not recycled, since the cache
    				// still holds it.
    				if (!FileUtil.isCachedBitmap(imgUrl, getPage().context))
    					image_.recycle();
    				image_ = null;
    				preferenceChanged(null,0,0);
    			}
    		} else if (image_ == null && isLocalFile) {
    			Bitmap bitmap = BitmapFactory.decodeResource(getPage().context
    					.getResources(), R.drawable.errorimage);
    			if (imgView != null) {
    				imgView.setImageBitmap(bitmap);
    			}
    			getPage().lastLink = null;
    		} else {
    			ConnectURLEvent request = new ConnectURLEvent(
    					getPage().appid_,
    					EventObj.Command_OpenUrl);
    			request.isPreview_ = false;
    			request.isGetImgReq_ = true;
    			request.isNewWindow_ = false;
    			request.htmlPage_ = getPage();
    			if (request.htmlPage_ != null) {
    				request.htmlPageUniqueIdentifier_ = request.htmlPage_.uniqueIdentifier_;
    			}
    			if ((request.htmlPage_ != null)
    					&& (request.htmlPage_.pushidentifier_.length() > 0)) {
    				request.pushidentifier_ = request.htmlPage_.pushidentifier_;
    			}
    			request.ctrlView_ = this;
    			request.srcModule_ = 0;
    			request.postParam_.add("url", imgUrl);
    			request.postParam_.add("appid",
    					request.htmlPage_.appid_);
    			// GB2312 is sent only when the page declares no charset.
    			String CharSet = "GB2312";
    			if (!"".equals(getPage().charset_)) {
    				CharSet = getPage().charset_;
    			}
    			request.formData_.add("charset", CharSet);
    			EventManager.getInstance().postEvent(
    					1, request,
    					getPage().context);
    		}
	    }
    }

    public String getHref() {
        return mHref;
    }

    /**
     * Stores the link in both the field and the attributes, and re-registers listeners on an
     * existing widget.
     */
    public void setHref(String href) {
        mHref = href;
        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(216), mHref);
        if (mHref != null && mHref.length() > 0 && imgView != null) {            
            imgView.setOnClickListener(this);
        }
        if (imgView != null) {  
            imgView.setOnTouchListener(this);
            }
    }

    /**
     * An empty target becomes "_blank" and is written back to the attributes, but mTarget is not
     * updated here.
     */
    public String getTarget() {
        AttributeSet set = this.getAttributes();
        String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "");
        if (target == null || target.length() <= 0) {
            target = "_blank";
            set.setAttribute(HtmlConst.attrIdToName(234), target);
        }
        return target;
    }

    /**
     * Unlike getTarget, this also recomputes mTarget, so later clicks use the new target.
     */
    public void setTarget(String target) {
        if (target == null || target.length() == 0) {
            target = "_blank";
        }
        AttributeSet set = this.getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(234), target);
        mTarget = Utils.linkTargetType(target);
    }
    
    @Override
    public boolean isLocalFile() {
        return imgUrl.contains("http:/") ? false : true;
    }

    @Override
    public void onClick(android.view.View v) {
        if (mHref.trim().length() > 0) {
            final HtmlPage page = getPage();
            if (page != null) {
                final String mUrl = getUrlPath(mHref.trim());
                if (mUrl == null) {
                    return;
                }

                AttributeLink link = null;
                link = new AttributeLink(mUrl, mTarget);

                if (link != null && mHref.length() > 0) {
                    page.handleLinkOpen(link, this, false, ((Activity) v.getContext()));
                }
            }
        } else { // 查找上级元素中是否有处理点击事件机制
            if (this.getParent() != null) {
                BlockView viewParent = (BlockView) this.getParent();
                while (true) {
                    if (viewParent != null) {
                        if (viewParent.href_ != null
                                && viewParent.href_.length() > 0) {
                            viewParent.handleLinkOpen(v.getContext());
                            break;
                        } else {
                            if (viewParent.getParent() != null) {
                                viewParent = (BlockView) viewParent.getParent();
                                continue;
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

	@Override
    public boolean onTouch(android.view.View v, MotionEvent event) {
	    if(imgView != null && imgView.imageView != null){
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(imgView.clickdrawable != null) {
                    imgView.setImageDrawable(imgView.clickdrawable);
                } else {
                	if (mHref.length()>0) {
                		GradientDrawable d = (GradientDrawable) imgView.getResources().getDrawable(R.drawable.img_background_border_color);
                		imgView.setBackgroundDrawable(d);
                	}
                }
                    
                break;
            case MotionEvent.ACTION_UP:
                if(imgView.clickdrawable != null) {
                    imgView.setImageBitmap(imgView.bp);
                } else {
                    imgView.setBackgroundColor(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float updatx = event.getX();
                float updaty = event.getY();
                int w = imgView.getWidth();
                int h = imgView.getHeight();
                // 仍在控件范围内时消费该事件
                if (updatx <= w && updatx >= 0 && updaty <= h && updaty >= 0) {
                    return true;
                }
                if (imgView.clickdrawable != null) {
                    imgView.setImageBitmap(imgView.bp);
                } else {
                    imgView.setBackgroundColor(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(imgView.clickdrawable != null) {
                    imgView.setImageBitmap(imgView.bp);
                } else {
                    imgView.setBackgroundColor(0);
                }
                break;
            default:
                break;
            }
            return false;
	    }
        return false;
    }

    @Override
    public void release() {
        imgView = null;
        preview = null;
		super.release();
	}

	@Override
	public boolean onLongClick(android.view.View v) {
		HtmlPage page = getPage();
		if (page == null) {
			return false;
		}
		if (onlongclick == null || "".equals(onlongclick.trim())) {
			View pView = pParentView_;
			while (pView != null) {
				if (pView instanceof DivView) {
					String tempLongClick_ = ((DivView) pView).onlongclick_;
					String tempLongTarget = ((DivView) pView).longtarget_;
					if (tempLongClick_ != null
							&& !"".equals(tempLongClick_.trim())) {
						AttributeLink link = Utils.linkHref(tempLongTarget,
								tempLongClick_);
						page.handleLinkOpen(link, (DivView) pView, false,
								((Activity) v.getContext()));
						return true;
					}
				}
				pView = pView.getParent();
			}
			return false;
		} else {
			onlongclick = getUrlPath(onlongclick);
			AttributeLink link = Utils.linkHref(longtarget, onlongclick);
			page.handleLinkOpen(link, this, false, ((Activity) v.getContext()));
			return true;
		}
	}

    @Override
    public void setSize(int width, int height, Context c){
        int cssw = cssTable_.getStyleWidth(width);
        if(cssw>0){
            imgViewWidth = width;
        }else{
            imgViewWidth = -1;
        }
        
        imgViewHeight = cssTable_.getStyleHeight(0);
        if(imgViewHeight<=0){
            imgViewHeight = -1;
        }
        if(imgViewWidth>0&&imgViewHeight<0 && imgWidth != 0){
            imgViewHeight = imgViewWidth * imgHeight / imgWidth;
            if(imgViewHeight <= 0){
                imgViewHeight = imgHeight;
            }
        }else if(imgViewWidth<0&&imgViewHeight<0){
            imgViewWidth = imgWidth;
            imgViewHeight = imgHeight;
            if((imgViewWidth>width) && (imgWidth != 0)){
                imgViewWidth = width;
                imgViewHeight = imgViewWidth * imgHeight / imgWidth;
                if(imgViewHeight <= 0){
                    imgViewHeight = imgHeight;
                }
            }
		    if (preUrl != null && "preview".equalsIgnoreCase(preUrl)) {
		    	int previewWid = Global.screenWidth_;
		    	int previewHei = Global.screenDrawH
				    		    			- Utils.getAnScreenHeightNum(100)
											+ 10;
	    		if (imgViewWidth < previewWid ) {
	    			imgViewWidth = previewWid;
	    		}
	    		if (imgViewHeight < previewHei) {
	    			imgViewHeight = previewHei;
	    		}
		    }
        }else if(imgViewWidth<0&&imgViewHeight>0 && imgHeight != 0){
            imgViewWidth = imgViewHeight * imgWidth / imgHeight;
            if(imgViewWidth <= 0){
                imgViewWidth = imgWidth;
            }
        }
        
        // Whatever stays non-positive, such as an unknown image with no CSS size, becomes
        // Utils.getScreenWidthNum(50) on that axis.
        size.width_ = imgViewWidth;
        size.height_ = imgViewHeight;
        if (size.width_ <= 0)
            size
                    .width_ = Utils.getScreenWidthNum(50);
        if (size.height_ <= 0)
            size.height_ = Utils.getScreenWidthNum(50);
    }
}

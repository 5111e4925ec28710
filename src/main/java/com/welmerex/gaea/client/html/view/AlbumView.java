/*
 * Shows an album element as a grid of photo thumbnails inside a rendered page, and opens a
 * full-screen photo viewer when a cell is tapped. The constructor fills photoArrayList from the
 * album's attributes and its child "photo" elements. That same list is shared with the grid
 * adapter, the viewer intent and the image-download callback. The vertical branch of
 * getPreferredSpan builds the grid, so it must run before getView, which places that grid inside a
 * styled vertical LinearLayout. setImageBody moves downloaded images into the cache and then
 * refreshes the thumbnails or notifies the viewer.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class AlbumView extends View {	
	/**
	 * Resolved through getUrlPath, with backslashes turned into slashes. It is used as the
	 * fallback thumbnail only when isExistDefalutIcon found the file on disk.
	 */
	public String defaultIcon;	
	/**
	 * Limited to 2, 3 or 4 columns; any other value, for example 5 or 0, becomes 3.
	 */
	public int colSize;															
	public boolean ishideCaption;		
	public boolean isExistDefalutIcon=false;		
	/**
	 * The adapter holds this same list object, and sendIntent sends all of it to the viewer.
	 * Positions in this list are the indexes used by download requests and by setImageBody.
	 */
	public ArrayList<Photo> photoArrayList = new ArrayList<Photo>(0);	

	private MyGridView gridView;
	private GridViewAdapter phoGridViewAdapter;	
    private LinearLayout ll;	
    /**
     * Copied from cssTable_ in initGridview. The preview values go to the viewer; fontColor and
     * fontSize style the captions.
     */
    private int fontColor,previewBackgroundColor,previewColor,fontSize,previewFontSize;	

    /**
     * Two percent of the screen width, truncated; a 720 px screen gives 14. It is used for both
     * grid gaps and is also taken off each thumbnail's width.
     */
    private static final int SPACING = (int)(Global.screenWidth_ * 0.02);
    
	public AlbumView(Element pElem) {
		super(pElem);
		photoArrayList.clear();
		setPropertiesFromAttributes();
		setPhotoS();
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet set = this.getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), ""); 
		
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		defaultIcon=set.getAttribute_Str(HtmlConst.attrIdToName(546), "");
		// The flag is set only when the resolved path names an existing file.
		if(defaultIcon.length() > 0)
		{
			defaultIcon=getUrlPath(defaultIcon);
			defaultIcon = defaultIcon.replace('\\','/');
			File file = new File(defaultIcon);
			if(file.exists())
			{
				isExistDefalutIcon=true;
			}
		}		
		colSize = set.getAttribute_Int(HtmlConst.attrIdToName(547), 3);
		if(colSize != 2 && colSize != 3 && colSize != 4)
			colSize = 3;
		
		ishideCaption=set.getAttribute_Bool(HtmlConst.attrIdToName(545), false);
	}	
	
	/**
	 * Checks only direct children, keeps those named "photo" and skips the rest. Each photo stores
	 * its raw icon and src in the *Original fields before getUrlPath resolves them.
	 */
	private void setPhotoS() {
		int photoCount_ = this.pElement_.getElementCount();
		if(photoCount_ > 0) {
			for(int i=0; i < photoCount_; i++) {
				Element photoElement = pElement_.getElement(i);
				if("photo".equals(photoElement.name)) {
					Photo photo = new Photo();
					photo.photoId = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(228),"");
					photo.photoIcon = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(258), "");	
					photo.photoIconOriginal=photo.photoIcon;
					
					photo.photoIcon=getUrlPath(photo.photoIcon);
				    // A resolved path that contains "http:/" or "cache@" marks the image as
				    // remote. Remote images are later matched to cache files by the MD5 of the
				    // checked URL.
				    if(photo.photoIcon.contains("http:/") || photo.photoIcon.contains("cache@"))
				    	photo.isIconNetImage=true;
				    
					photo.photoSrc = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(253), "");
					photo.photoSrcOriginal=photo.photoSrc;
					
					photo.photoSrc=getUrlPath(photo.photoSrc);
					if(photo.photoSrc.contains("http:/") || photo.photoSrc.contains("cache@"))
						photo.isSrcNetImage=true;
				    
					photo.photoCaption = photoElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(233), "");
					photo.photoCellColor = photoElement.attributes.getAttribute_Color(HtmlConst.attrIdToName(233), Color.YELLOW);
					photoArrayList.add(photo);
				}	
			}		
		}
	}	
	
	@Override
	public int getPreferredSpan(int axis,Context context) {
		int re =0;
		switch(axis){
		case 0:
			// Example on a 720 px screen: a css width of 1000 becomes 720, 500 stays 500, and 0 or
			// less uses 720.
			int width_ = cssTable_.getStyleWidth(Global.screenWidth_);
			if(width_>0)
				if(width_ > Global.screenWidth_){
					this.size.width_ = Global.screenWidth_;
				}else{
					this.size.width_ = width_;
				}
			else 
				this.size.width_ = Global.screenWidth_;
			re = this.size.width_;
			break;
		case 1:
			// Each height query builds a new grid and adapter. The adapter computes its icon width
			// from size.width_ at that moment, so the width axis should be measured first.
			initGridview(context);
			int h = cssTable_.getStyleHeight(0);
			if(h>0)
				this.size.height_ = h;
			else{
				// With no css height, the grid is measured with unconstrained specs, and that
				// measured height is taken as one row. It is then scaled by the row count and the
				// gaps between rows.
				gridView.measure(0, 0);
				this.size.height_ = gridView.getMeasuredHeight();
				// Example: 7 photos in 3 columns give ceil(7/3) = 3 rows, so the height is 3 rows
				// plus 2 spacing gaps.
				int rows = (int)(Math.ceil((float)photoArrayList.size()/colSize));
				this.size.height_ *= rows;	
				if(rows > 1) {
					this.size.height_ += Utils.getRealPixel(SPACING) * (rows - 1);	
				}
			}
			re = this.size.height_;
			break;
		}
		return re;
	}
	
	private void initGridview(Context context){		
		previewBackgroundColor=cssTable_.getPrieviewBackgroundColor(Color.WHITE);
		previewColor=cssTable_.getPreviewFontColor(Color.BLACK);
		previewFontSize=cssTable_.getPreivewFontSize(Font.FONT_NORMAL);
		
		fontColor=cssTable_.getFontColor(Color.BLACK);
		fontSize=cssTable_.getFontSize(Font.FONT_NORMAL);
		// The adapter inflates cells and loads resources through the top activity, not through the
		// context passed in.
		phoGridViewAdapter = new GridViewAdapter(AppActivityManager.getTopActivity(), photoArrayList);
		gridView = new MyGridView(context);	
		gridView.setAdapter(phoGridViewAdapter);		
		gridView.setNumColumns(colSize);
		gridView.setGravity(Gravity.CENTER);
		gridView.setVerticalSpacing(SPACING);
		gridView.setHorizontalSpacing(SPACING);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setFadingEdgeLength(0);
	}
	
	@Override
	public android.view.View getView(Context context) {
		ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setId(viewId);

		String backgrountImage = this.cssTable_.getBackgroundImage();
		Drawable d=null;
		if(backgrountImage!= null && backgrountImage.length() > 0){	
			String pathImg = null;	
			// A background name that starts with "sys", ignoring case and surrounding spaces, is
			// resolved by Utils.getUrlImgPath; any other name goes through getUrlPath. If no
			// drawable loads, the css background colour is used, transparent by default.
			if(backgrountImage.trim().toLowerCase().startsWith("sys")){
				pathImg = Utils.getUrlImgPath(backgrountImage);
			}else{
				pathImg = this.getUrlPath(backgrountImage);
			}
			d = FileUtil.getDrawable(pathImg, context);
		}
		if(d!=null)
			ll.setBackgroundDrawable(d);
		else
			ll.setBackgroundColor(this.cssTable_.getBackgroundColor(Color.TRANSPARENT));	
		// When getView is called again, the grid is detached from the earlier wrapper, because a
		// view can have only one parent before addView.
		LinearLayout mParentLayout = (LinearLayout)gridView.getParent();
        if(mParentLayout != null)
        	mParentLayout.removeAllViews();
        
        ll.addView(gridView);	

		return ll;
	}
	
	/**
	 * Opens PhotoActivity at the tapped index and passes the whole list and the preview styling in
	 * a bundle. It does nothing without a page context. CLEAR_TOP closes any activities above an
	 * existing viewer in the task.
	 */
	private void sendIntent(int index,Photo p){
		if(getPage()==null||getPage().context==null)
			return;
		Intent intent = new Intent(getPage().context,PhotoActivity.class);
		Bundle b = new Bundle();
		b.putParcelableArrayList("photoList", photoArrayList);
		b.putInt("index", index);	
		
		b.putBoolean("ishideCaption", ishideCaption);
		b.putInt("preFontColor", previewColor);
		b.putInt("preBgColor", previewBackgroundColor);
		b.putInt("preFontSize", previewFontSize);
		b.putString("defaultIcon", defaultIcon);		
		
		if(p.isSrcNetImage&&p.photoSrc.startsWith("http://"))	
			ParamStack.pushObj(AlbumView.this);
		
	    intent.putExtra("bundle", b);  
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    getPage().context.startActivity(intent); 
	}
	
	@Override
	public void setImageBody(String str,int index,boolean isPhoto) {
		if (str != null&&photoArrayList.size()>0) {
			Photo p=photoArrayList.get(index);		
			if(p.isIconNetImage||p.isSrcNetImage){
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl="";
				// If isPhoto is set but the source is not remote, the icon URL is used instead. If
				// neither is usable, the URL stays empty.
				if(isPhoto && p.isSrcNetImage)
					tmpUrl=checkUrl(p.photoSrc);
				else if(p.isIconNetImage)
					tmpUrl=checkUrl(p.photoIcon);
				String keyurl = Utils.md5(tmpUrl);	
				path += keyurl;

				File dstFile = new File(path);
				if(dstFile.exists() && str.equalsIgnoreCase(path)){				
				}else{
					File file = new File(str);
					if (file.exists()) {
						// If the rename fails, the photo and the cache index stay unchanged.
						boolean res=file.renameTo(dstFile);
						if(res){														
							ImgCacheManager.getInstance().insertDataBase(keyurl, path);
							// A full image replaces photoSrc and is broadcast with the list and
							// index so an open viewer can pick it up. A thumbnail replaces
							// photoIcon and rebinds the grid.
							if(isPhoto){
								p.photoSrc=path;
								if(getPage()!=null&&getPage().context!=null){
									Intent intent=new Intent();
									intent.setAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
									Bundle b=new Bundle();							
									b.putParcelableArrayList("photoList", photoArrayList);
									b.putInt("index", index);							
									intent.putExtra("bundle", b);								
									getPage().context.sendBroadcast(intent);
								}
							}else{
								p.photoIcon=path;
								if(phoGridViewAdapter!=null)
									phoGridViewAdapter.notifyDataSetChanged();
							}									
						}
					}
				}
			}
		}
	}	

	@Override
	public String getName() {
		return name_;
	}
	
	public String getType() {
		return type_;
	}
	
	@Override
	public String getID() {
		return id_;
	}
	
	public ArrayList<Photo> getPhotoList(){
		return photoArrayList;
	}
	
	/**
	 * Inserts at position when it is in 0..size-1 and appends otherwise. With 3 photos, a position
	 * of 3 or -1 appends at index 3, while 1 inserts before the old second photo.
	 */
	public boolean add(Photo option,int position,boolean refresh) {
		boolean result=false;
		if(option!=null){
			Photo p=option;
			HtmlPage page=getPage();			
			
			int addIndex=0;
			if(position<0||position>photoArrayList.size()-1){
				photoArrayList.add(p);	
				addIndex=photoArrayList.size()-1;
			}else{
				photoArrayList.add(position,p);
				addIndex=position;
			}
			
			// A remote icon that is already cached uses the cache path at once. Otherwise one
			// request is queued, tagged with this view and addIndex, through the page's
			// PageActivity.
			if (p.isIconNetImage) {
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl=checkUrl(p.photoIcon);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
				if (dstFile.exists()) {
					p.photoIcon = path;
				} else {
					ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(
							0);
					HttpReqInfo httpReqInfo = new HttpReqInfo();
					httpReqInfo.refreshImg = this;
					httpReqInfo.index = addIndex;
					httpReqInfo.dlgid_ = viewId;
					httpReqInfo.command_ = EventObj.Command_OpenUrl;
					httpReqInfo.appid_ = page.appid_;
					httpReqInfo.pushidentifier_ = page.pushidentifier_;
					httpReqInfo.picUrl = p.photoIcon;
					imageReqs.add(httpReqInfo);
					p.reqIconIndex += 1;
					if (imageReqs.size() > 0) {
						Context c = page.context;
						((PageActivity) c).startToLoadInnerImage(imageReqs);
					}
				}
			}
			// A remote source is only switched to a cache path if one already exists; no download
			// starts here.
			if(p.isSrcNetImage){
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl=checkUrl(p.photoSrc);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
				if (dstFile.exists()) {
					p.photoSrc = path;
				}			
			}

			if(gridView!=null){
				((GridViewAdapter)gridView.getAdapter()).notifyDataSetChanged();	
				refresh();
			}
			// Adding or removing a photo clears the page's lastLink.
			page.lastLink = null;
			result = true;
		}
		return result;
	}
	
	/**
	 * An index outside 0..size-1 returns false and changes nothing. Unlike removePhotoById, this
	 * refreshes even before the grid exists.
	 */
	public boolean remove(int index){
		boolean result;
		if(index >= 0 && index < photoArrayList.size() && photoArrayList.size() > 0){
			photoArrayList.remove(index);
			if(gridView!=null){
				GridViewAdapter adapter=(GridViewAdapter)gridView.getAdapter();
				adapter.notifyDataSetChanged();
			}
			HtmlPage page = getPage();
			page.lastLink = null;
			refresh();
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Removes only the first photo whose id matches, and break stops the loop right after the
	 * removal. Ids default to "" in setPhotoS, so passing "" removes the first photo that has no
	 * id attribute.
	 */
	public boolean removePhotoById(String photoId) {
		int len=photoArrayList.size();
		boolean result = false;
		for (int i = 0; i < len; i++) {
			Photo p = photoArrayList.get(i);
			if (p.photoId.equals(photoId)) {
				photoArrayList.remove(i);
				if(gridView!=null){
					GridViewAdapter adapter=(GridViewAdapter)gridView.getAdapter();
					adapter.notifyDataSetChanged();
					refresh();
				}
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public void refresh(){
		preferenceChanged(null, 0, 0);
	}
	
	@Override
	public void release() {
		super.release();
		photoArrayList.clear();
		phoGridViewAdapter=null;
		gridView=null;
		ll=null;
	}

	/**
	 * Keeps a recycled cell's caption and image views so they are not looked up again on each
	 * bind.
	 */
	private static class ViewHolder {
		public TextView tv;
		public ImageView img;
	}

	public class GridViewAdapter extends BaseAdapter  {
		private ArrayList<Photo> photoArrayList;
		private final LayoutInflater mInflater;
		private String errorPath,temPath;
	    /**
	     * Set once when the adapter is built. Example: width 720 with 3 columns gives 240, so each
	     * image is 240 - 14 = 226 wide and 240 tall.
	     */
	    private int iconWidth = AlbumView.this.size.width_ / AlbumView.this.colSize;
	    private int iconHeight = iconWidth;
	    
		public GridViewAdapter(Context context, ArrayList<Photo> photo) {
			this.photoArrayList = photo;
			mInflater = LayoutInflater.from(context);
			Resources resources = context.getResources();
			// getString on a drawable resource returns its path string, which serves as the cache
			// key for the error image.
			errorPath = resources.getString(R.drawable.errorimage);
			temPath = errorPath;
			Drawable errorDrawable = resources.getDrawable(R.drawable.errorimage);
			DrawableUtil.setCashDrawable(temPath, errorDrawable);
		}
		
		public void setPhotoData(ArrayList<Photo> photo) {
			this.photoArrayList = photo;
			notifyDataSetChanged();
		}
		
		@Override
		public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.phototext, parent, false);
				vh = new ViewHolder();
				vh.tv = (TextView)convertView.findViewById(R.id.photo);
				vh.img = (ImageView)convertView.findViewById(R.id.photoImg);				
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(iconWidth - SPACING, iconHeight);

				vh.img.setLayoutParams(params);				
				vh.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Lookup order: the cached drawable for the icon path, then the file itself, then the
			// default icon if it exists, then the cached error image. Each drawable loaded from a
			// file is cached under its path.
			final Photo info = getItem(position);
			temPath = info.photoIcon;
			Drawable draw = DrawableUtil.getCashDrawable(temPath);
			if(draw == null){
				draw = FileUtil.getDrawable(info.photoIcon, convertView.getContext());
				if(draw == null){
					if(isExistDefalutIcon){
						temPath = AlbumView.this.defaultIcon;
						draw = FileUtil.getDrawable(AlbumView.this.defaultIcon, convertView.getContext());
						if(draw == null){
							temPath = errorPath;
							draw = DrawableUtil.getCashDrawable(temPath);
						}else{
							DrawableUtil.setCashDrawable(temPath, draw);
						}
					}else{
						temPath = errorPath;
						draw = DrawableUtil.getCashDrawable(temPath);
					}
				}else{
					DrawableUtil.setCashDrawable(temPath, draw);
				}
			}			
			
			vh.img.setImageDrawable(draw);		
			vh.tv.setText(info.photoCaption);	
			vh.tv.setTextSize(AlbumView.this.fontSize);
			vh.tv.setTextColor(AlbumView.this.fontColor);
			vh.tv.setSingleLine(true);
			vh.tv.setFadingEdgeLength(0);												
			vh.tv.setGravity(Gravity.CENTER);

			// Both the caption and the image open the viewer at the position captured when the
			// cell was bound.
			vh.tv.setOnClickListener(new android.view.View.OnClickListener(){

			    @Override
			    public void onClick(android.view.View v) {
			    	AlbumView.this.sendIntent(position,info);
			    }
			});
			
			vh.img.setOnClickListener(new android.view.View.OnClickListener() {

			    @Override
			    public void onClick(android.view.View v) {
			    	AlbumView.this.sendIntent(position,info);
			    }
			});

			return convertView;
		}
		
		@Override
		public int getCount() {
			return photoArrayList.size();
		}
		

		@Override
		public Photo getItem(int position) {
			return photoArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}	
	}	
	
	/**
	 * Counts touch-downs on a grid that can still scroll; its parity decides whether the page's
	 * ScrollView is redirected.
	 */
	private int timer = 0;
	/**
	 * Hands touches from the page's R.id.scrollView ScrollView to this grid, so the grid can
	 * scroll inside the scrolling page.
	 */
	private class MyGridView extends GridView implements android.view.View.OnTouchListener{
		public MyGridView(Context context){
			super(context);
		}
		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			int[] location = new int[2];
			v.getLocationInWindow(location);
			
			Context con = v.getContext();
			// Assumes the context is a PageActivity. The offset adds back the status, title and
			// header heights so ScrollView coordinates map to grid coordinates.
			int taskAndTitleHeight = Global.screenHeight_-Global.screenDrawH
					+((PageActivity) con).titleHeight+((PageActivity) con).headerHeight;
			// Touches on the page's ScrollView are translated and forwarded to the grid
			if(v instanceof android.widget.ScrollView) {
				MotionEvent event2 = MotionEvent.obtain(event.getDownTime(),event.getEventTime(),
						event.getAction(), event.getX()-location[0], event.getY()+taskAndTitleHeight-location[1], event.getMetaState());
				return dispatchTouchEvent(event2);
			}
			
			return true;
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch(ev.getAction()){
				// Redirects only while the grid's content is taller than its visible area. Trace:
				// at timer 0 it hooks and timer becomes 1. At scrollY 0 with an odd timer it
				// breaks without hooking or counting. At scrollY other than 0 it hooks again and
				// the count becomes even.
				case MotionEvent.ACTION_DOWN:{
					android.widget.ScrollView parentScroll = (android.widget.ScrollView)((Activity) gridView.getContext()).findViewById(R.id.scrollView);  
					if(parentScroll != null) {
						if(getScrollY() + getHeight() < computeVerticalScrollRange()) {
							if((timer%2) == 0 || getScrollY() != 0)
								parentScroll.setOnTouchListener(this);
							else if((timer%2) == 1 && getScrollY() == 0) {
								break;
							}
							timer++;
						}
						gridView.setOnTouchListener(this);
					}
					break;
				}
				// On release the ScrollView stops forwarding, so the page scrolls on its own
				// again.
				case MotionEvent.ACTION_UP:{
					android.widget.ScrollView parentScroll2 = (android.widget.ScrollView)((Activity) gridView.getContext()).findViewById(R.id.scrollView);  
					if(parentScroll2 != null) {
						parentScroll2.setOnTouchListener(null);
					}
					break;
				}
				// A cancel is consumed here and never reaches the GridView.
				case MotionEvent.ACTION_CANCEL:{
					return true;
				}
			}
			return super.dispatchTouchEvent(ev);
		}
	}
}

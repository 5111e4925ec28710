/*
 * Presents one photo of an album to scripts. Id, icon, src and caption are kept in a Photo model,
 * and the owning AlbumView is refreshed after a change. The icon and src setters keep the original
 * string, then sort the value into network or local. Local paths are resolved against the current
 * page's app and location. Network URLs are looked up in the image cache under the MD5 of the
 * checked URL: a cached file replaces the URL with its path, while an uncached icon is queued for
 * download through the page's activity.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * JS Photo 
 */
public class JSPhotoValue extends JSCtrlValue {
	
	/**
	 * Starts with an empty Photo so the accessors work before setOption replaces it.
	 */
	public Photo photo = new Photo();
	private AlbumView albumView;
	

	private static final long serialVersionUID = -5383044065075828505L;
	
	public void setOption(Photo tempPhoto)
	{
		this.photo = tempPhoto;
	}	
	
	@Override
	public void setView(View view) {
		super.setView(view);
		// Casts the view, so a view of another type throws ClassCastException.
		albumView = (AlbumView)view;
	}
	
	public String jsGet_id()
	{
		return photo.photoId;
	}
	
	public void jsSet_id(String id)
	{
		photo.photoId = id ;
		if(albumView!=null){
			albumView.refresh();
		}
			
	}
	
	public String jsGet_icon()
	{
		return photo.photoIconOriginal;
	}
	
	public void jsSet_icon(String icon)
	{
		photo.photoIconOriginal = icon;
		
		// The page supplies the app id and location for path resolution, and also the push
		// identifier and context for downloads.
		HtmlPage page = Utils.getPageButAlertPage();
		// A value containing "http:/", "https:/" or "cache@" is treated as a network image and kept as given.
		// Anything else is resolved to a full file path for the page's app and location.
		if(icon.contains("http:/") || icon.contains("https:/") || icon.contains("cache@")){
			photo.isIconNetImage = true;
		}else{
			photo.isIconNetImage = false;
			icon = Utils.getFileFullPath(page.appid_, icon, page.pageLocation_);
		}

		photo.photoIcon = icon ;
		
		if(albumView != null){
			if(photo.isIconNetImage){
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl = albumView.checkUrl(photo.photoIcon);
				// The cache file name is the MD5 of the URL as checkUrl returns it, appended to
				// the image cache directory.
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
				
				if(dstFile.exists()){
					photo.photoIcon = path;
					albumView.refresh();
				}else {
					// indexOf returns -1 when this photo is not in the album's list, and that
					// index goes into the request.
					int addPhotoIndex = albumView.getPhotoList().indexOf(photo);
					ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
					HttpReqInfo httpReqInfo = new HttpReqInfo();
					httpReqInfo.refreshImg = albumView;
					// refreshImg and index tell the loader which album view and photo to update
					// once the image arrives.
					httpReqInfo.index = addPhotoIndex;
					httpReqInfo.dlgid_ =albumView.viewId;
					httpReqInfo.command_ = EventObj.Command_OpenUrl;
					httpReqInfo.appid_ = page.appid_;
					httpReqInfo.pushidentifier_ = page.pushidentifier_;
					httpReqInfo.picUrl = photo.photoIcon;
					imageReqs.add(httpReqInfo);
					// Counts how many icon download requests this photo has made.
					photo.reqIconIndex++;

					if (imageReqs.size() > 0){
						// The page context is cast to PageActivity, which starts the download.
						Context c = page.context;
						((PageActivity)c).startToLoadInnerImage(imageReqs);
					}
				}
			}else{
				albumView.refresh();
			}
		}
	}
	
	public String jsGet_src()
	{
		return photo.photoSrcOriginal;
	}
	
	public void jsSet_src(String src)
	{
		photo.photoSrcOriginal = src ;
		HtmlPage page = Utils.getPageButAlertPage();
		
		// Uses the same network test as the icon setter.
		if(src.contains("http:/") || src.contains("https:/") || src.contains("cache@")){
			photo.isSrcNetImage = true;
		}else {
			photo.isSrcNetImage = false;
			src = Utils.getFileFullPath(page.appid_, src, page.pageLocation_);
		}
		
		photo.photoSrc = src;
		if(albumView != null){
			if(photo.isSrcNetImage){
				String path = EventObj.IMG_CACHEDIR;
				String tmpUrl = albumView.checkUrl(photo.photoSrc);
				String keyurl = Utils.md5(tmpUrl);
				path += keyurl;
				File dstFile = new File(path);
				// An uncached src is not downloaded here; the URL is kept and the album is
				// refreshed.
				if(dstFile.exists()){
					photo.photoSrc = path;
				}
			}
			albumView.refresh();
		}
	}
	
	public String jsGet_caption()
	{
		return photo.photoCaption;
	}
	
	public void jsSet_caption(String caption)
	{
		photo.photoCaption = caption ;
		if(albumView!=null){
			albumView.refresh();
		}
	}
	
	 public String jsGet_objName(){
	        return "photo";
	 }
	
	public Photo getView()
	{
		return photo;
	}
	
	@Override 
	public String getClassName() { 
		return "Photo"; 
	}  
}

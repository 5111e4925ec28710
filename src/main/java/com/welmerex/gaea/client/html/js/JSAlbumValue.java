/*
 * Exposes an album view to scripts as an object named "album", using the jsGet_, jsSet_ and
 * jsFunction_ prefixes for script properties and functions. setView must run before any other
 * member, since each one reads albumView. Photo reads wrap each Photo in a fresh script-side Photo
 * object bound to the same view. Edits are forwarded to the view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;
import java.util.List;

public class JSAlbumValue extends JSCtrlValue
{

	private static final long serialVersionUID = 3635956964955626073L;
	/**
	 * Holds the same object as the superclass view, already cast so album calls need no cast each
	 * time.
	 */
	private AlbumView albumView;
	
	@Override
	public void setView( View view )
	{
		super.setView( view );
		// The cast throws ClassCastException if the view is not an AlbumView, so this wrapper
		// works only for album views.
		this.albumView = (AlbumView) view;
	}

	public String jsGet_id(){
		return albumView.getID();
	}
	
	public String jsGet_name(){
		return albumView.getName();
	}
	
	public Object jsFunction_getPhotos()
	{
		HtmlPage page = albumView.getPage();
		List<Photo> opts = albumView.getPhotoList();
		int len = opts.size();
		// Presized to the photo count so the list does not grow while filling.
		List<JSPhotoValue> jsPhotos = new ArrayList<JSPhotoValue>(len);
		for ( int i=0;i<len;i++){
			Photo o = opts.get(i);
			// Each call creates new wrapper objects, so script code gets distinct objects for the
			// same photo on every call.
			JSPhotoValue obj = 
				(JSPhotoValue) JScript.js_context_.newObject(page.js_.glob_, "Photo", new Object[]{});
			obj.setOption(o);
			obj.setView(albumView);
			jsPhotos.add(obj);
		}
		// Converts the list into a native script array in the page's global scope.
		return JScript.js_context_.newArray(page.js_.glob_ , jsPhotos.toArray());
	}
	
	// 获取指定id的图片
	public Object jsFunction_getPhoto( String id ){
		Photo photo = null;
		// Linear search that keeps the first photo whose photoId equals id. A null id never
		// matches and gives a null result.
		ArrayList<Photo> photoList = albumView.getPhotoList();
		int size = photoList.size();
		for(int i=0;i<size;i++){
			Photo p = photoList.get(i);
			if(p.photoId.equals( id )){
				photo = p;
				break;
			}
		}
		if(photo == null){
			return null;
		}
		
		// Unlike getPhotos, this wrapper is created in JScript.js_global rather than in the page's
		// global scope.
		JSPhotoValue jsValue = (JSPhotoValue)(JScript.js_context_.newObject((JScript.js_global), "Photo",
				new Object[]{}));
		jsValue.setOption(photo);
		jsValue.setView(albumView);
		return jsValue;
	}
	
	public boolean jsFunction_addPhoto( JSPhotoValue jsPhoto_,int index ){
		boolean flag = false;
		// Copies the script photo's fields into a new Photo, so later changes to the script object
		// do not reach the album.
		Photo photo = new Photo();
		photo.photoId = jsPhoto_.photo.photoId;
		photo.photoCaption = jsPhoto_.photo.photoCaption;
		photo.photoIcon = jsPhoto_.photo.photoIcon;
		photo.photoSrc = jsPhoto_.photo.photoSrc;
		photo.isIconNetImage = jsPhoto_.photo.isIconNetImage;
		photo.isSrcNetImage = jsPhoto_.photo.isSrcNetImage;
		// The false flag is passed to the view, and the view's result becomes the return value.
		flag = albumView.add(photo,index,flag);
		return flag;
	}
	
	public boolean jsFunction_removePhotoAt( int index ){
		return albumView.remove(index);
	}
	
	public boolean jsFunction_removePhotoById( String photoId ){
		return albumView.removePhotoById(photoId);
	}

	public String jsGet_objName()
	{
		return "album";
	}

	public String getClassName()
	{
		return "JSAlbumValue";
	}
	
	public String jsGet_className() {
		return this.albumView.getCssClassName();
	}

	public void jsSet_className(String className) {
		this.albumView.setCssClassName(className);
	}
	
	public Object jsGet_style()
	{
		return super.jsGet_style();
	}
	
}

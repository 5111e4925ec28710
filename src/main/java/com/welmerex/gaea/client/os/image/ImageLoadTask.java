/*
 * Loads a batch of image requests in the background. Each URL is looked up in the local image
 * cache by its Utils.md5 hash, and a cached file is published directly. Otherwise the picture is
 * downloaded, retrying once on a null result. Each request handled without an exception publishes
 * exactly one LoadedImage, with a null path on download failure, so its view always gets a
 * setImageBody call. onProgressUpdate forwards each result to ImageLoaded, which passes index and
 * isWhich only to AlbumView targets.
 */
package com.welmerex.gaea.client.os.image;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.conn.PictureHttpManager;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageLoadTask extends UserTask<ArrayList<HttpReqInfo>, LoadedImage, Void> {
	private ArrayList<HttpReqInfo> mReqs;
	private final Object mLock = new Object();

	@Override
	public void onPreExecute() {
	}

	ArrayList<HttpReqInfo> getQuery() {
		synchronized (mLock) {
			return mReqs;
		}
	}
	
	@Override
	public void onCancelled() {
	}
	
	@Override
	public Void doInBackground(ArrayList<HttpReqInfo>... params) {
		try {
			synchronized (mLock) {
				mReqs = params[0];
			}
	
			for (int i = 0; i < mReqs.size(); i++) {  
				HttpReqInfo info = mReqs.get(i);
				String str;

				if(info.picUrl!=null&& info.picUrl.length()>0){
					String url = info.picUrl;
					String keyurl = Utils.md5(url);
					OpenFileDataInfo fileInfo = ImgCacheManager.getInstance().getCacheFilePath(keyurl);
					if (fileInfo != null) {
						String path = fileInfo.path_;
						File file = new File(path);
						if (file != null && file.exists()) {
							// Cache hits always use the four-argument LoadedImage with index and
							// isWhich, whatever the view type. ImageLoaded still picks the
							// setImageBody overload by the view's own type.
							publishProgress(new LoadedImage[] {new LoadedImage(path,info.index,info.isWhich,info.refreshImg)});
							continue;
						}
					}
				}

					
				str = PictureHttpManager.processHttpClientReq(info,0,null);
				if(str == null)
					str= PictureHttpManager.processHttpClientReq(info,0,null);
				
				// A null path after two failed attempts is still published, so the view is always
				// told the outcome.
				if	(info.refreshImg instanceof AlbumView)
				{
					if(str != null){
						publishProgress(new LoadedImage[] {new LoadedImage(str,info.index,info.isWhich,info.refreshImg)});
					}else{
						publishProgress(new LoadedImage[] {new LoadedImage(null,info.index,info.isWhich,info.refreshImg)});
					}
				}else{
					if(str != null){
						publishProgress(new LoadedImage[] {new LoadedImage(str,info.refreshImg)});
					}else{
						publishProgress(new LoadedImage[] {new LoadedImage(null,info.refreshImg)});
					}
				}
				
				info = null;
			} 
			
			// Clears the caller's list, since mReqs is that same list. This is skipped when an
			// exception aborts the loop and the catch returns null.
			mReqs.clear();
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	
	@Override
	public void onProgressUpdate(LoadedImage... Value) {
		ImageLoaded(Value);
	}
	
	
	
	
	public void ImageLoaded(LoadedImage[] value) {
		// Only the first element is read, which is enough because each publishProgress call sends
		// a one-element array.
		LoadedImage limage = value[0];
		if	(limage.imageView instanceof AlbumView)
				{
			limage.imageView.setImageBody(limage.imagePath, limage.index, limage.isWhich);
				}else{
					limage.imageView.setImageBody(limage.imagePath);
				}

	}
	

}

/*
 * Resolves a batch of image requests in the background. Each picture comes from the local image
 * cache when a cached file exists, and is downloaded otherwise. The resulting file path is handed
 * to the request's view. doInBackground walks the list in order and publishes one LoadedImage per
 * image found. onProgressUpdate forwards each result to ImageLoaded, which passes the path to
 * setImageBody. AlbumView targets also receive the request's index and isWhich. A request whose
 * download returns null twice publishes nothing, so its view is left untouched.
 */
package com.welmerex.gaea.client.os.image;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.conn.PictureHttpManager;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageInnerLoadTask extends UserTask<ArrayList<HttpReqInfo>, LoadedImage, Void> {
	/**
	 * Holds the list passed to doInBackground and is null until that call. It is the caller's own
	 * list, so clearing it at the end empties the caller's list too.
	 */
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
					Log.i(" try to get image from " + info.picUrl);
					String url = info.picUrl;
					String keyurl = Utils.md5(url);
					// The cache is keyed by the Utils.md5 hash of the URL, not by the URL itself.
					OpenFileDataInfo fileInfo = ImgCacheManager.getInstance().getCacheFilePath(keyurl);
					if (fileInfo != null) {
						String path = fileInfo.path_;
						File file = new File(path);
						if (file != null && file.exists()) {
							Log.i("get one cached network image with url="+info.picUrl);
							if	(info.refreshImg instanceof AlbumView)
							{
								publishProgress(new LoadedImage[] {new LoadedImage(path,info.index,info.isWhich,info.refreshImg)});
							}else{
								publishProgress(new LoadedImage[] {new LoadedImage(path,info.refreshImg)});
							}
							info = null;
							// A cached image skips the network request entirely.
							continue;
						}
					}
				}

					
				// A null result is retried once. After a second null the request is dropped
				// without publishing anything.
				str = PictureHttpManager.processHttpClientReq(info,0,null);
				if(str == null)
					str= PictureHttpManager.processHttpClientReq(info,0,null);
				
				if(str != null){
					Log.i("get one image form network");
					if	(info.refreshImg instanceof AlbumView)
					{
						publishProgress(new LoadedImage[] {new LoadedImage(str,info.index,info.isWhich,info.refreshImg)});
					}else{
						publishProgress(new LoadedImage[] {new LoadedImage(str,info.refreshImg)});
					}
				}
				
				info = null;
			} 
			
			// Reached only when every request was handled. Any exception jumps to the catch, which
			// abandons the remaining requests and leaves the list uncleared.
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
		// Only the first element is read, which is enough because every publishProgress call here
		// sends a one-element array.
		LoadedImage limage = value[0];
		if	(limage.imageView instanceof AlbumView)
				{
			limage.imageView.setImageBody(limage.imagePath, limage.index, limage.isWhich);
				}else{
					limage.imageView.setImageBody(limage.imagePath);
				}

	}
	

}

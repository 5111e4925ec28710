/*
 * Helpers over the parsed HTML view tree. getInnerHtml cuts an element's inner markup out of the
 * document text by the element's offsets. isHiddenView reports whether a view and all of its
 * descendants are hidden. getInnerImageReq walks container views depth-first and appends one
 * HttpReqInfo download request to the caller's list for each remote image or album icon it finds.
 */
package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.ParagraphView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

public class ViewUtils {
	public static String getInnerHtml(Element pElement_){
		String iInnerHtmlString_ = "";		
		char iChars_[] = pElement_.pDocument.getText().toCharArray();
		// Offsets cover [startOffset, endOffset). An empty or reversed range gives an empty
		// string.
		if (pElement_.endOffset > 0 && pElement_.endOffset > pElement_.startOffset) {
			char[] divX = new char[pElement_.endOffset - pElement_.startOffset];
			System.arraycopy(iChars_, pElement_.startOffset, divX,0,
					pElement_.endOffset - pElement_.startOffset);
			String divStr = new String(divX);
			// The inner HTML lies between the first '>' and the last '<'. For example,
			// "<div>ab</div>" gives indexes 4 and 7, so substring(5, 7) yields "ab".
			int startIndex = divStr.indexOf('>');
			int lastIndex = divStr.lastIndexOf('<');
			
			try{
				// When no '<' exists, lastIndex is -1, substring throws, and the result stays
				// empty. The kept text is trimmed below.
				iInnerHtmlString_ = divStr.substring(startIndex + 1,lastIndex);
			}catch(IndexOutOfBoundsException ex){}
		}
		if (iInnerHtmlString_ == null)
		{
			iInnerHtmlString_ = "";
			return iInnerHtmlString_;
		}
		else
		{
			iInnerHtmlString_ = iInnerHtmlString_.trim();
			return iInnerHtmlString_;
		}
		
	}
	/**
	 * 判断给定的View是否为隐藏状态 
	 * 如果节点类型为div或者为text，可能会包含<hidden>标签，需要单独判断
	 */
	 public static boolean isHiddenView(View v){
		 if(v instanceof HiddenView){
			 return true;
		 }else if(v instanceof DivView||v instanceof BlockView||v instanceof BodyView){
			 int sz2=((BlockView)v).childViews_.size(); 
			 for(int i=0;i<sz2;i++){
				 if(!isHiddenView((((BlockView)v).childViews_.get(i)))){
					 return false;
				 }
			 }
			 // A container with no children counts as visible. It is hidden only when it has
			 // children and every one of them is hidden.
			 return sz2==0?false:true;
		 }else if(v instanceof ParagraphView){
			int sz2=((ParagraphView)v).childViews_.size(); 
			for(int i=0;i<sz2;i++){
				if(!isHiddenView((((ParagraphView)v).childViews_.get(i)))){
					return false;
				}
			}
			return sz2==0?false:true;
		 }else {
			return false;
		}
	 }
	 
	 /*
	  * 递归查找img view
	  */
	 public static boolean getInnerImageReq(View v,ArrayList<HttpReqInfo> imageReqs){
		HtmlPage page = v.getPage();
		// Tag type 60 is handled as an image. Local files are skipped, since only remote sources
		// need a download request.
		if (v != null && v.getTagType() == 60) {// 对于img类型, 寻找到就加入到imageReqs
			// GifImgView is checked first, so a view that matches both types gets the Gif branch.
			// Both branches fill the same fields, with the view itself as the target to refresh.
			if (v instanceof GifImgView && !v.isLocalFile()) {
				GifImgView gifImgView = (GifImgView) v;
				HttpReqInfo httpReqInfo = new HttpReqInfo();
				httpReqInfo.refreshImg = gifImgView;
				httpReqInfo.dlgid_ = gifImgView.viewId;
				httpReqInfo.command_ = EventObj.Command_OpenUrl;
				httpReqInfo.appid_ = page.appid_;
				httpReqInfo.picUrl = gifImgView.getSrc();
				httpReqInfo.pushidentifier_ = page.pushidentifier_;
				imageReqs.add(httpReqInfo);
			} else if (v instanceof ImgView && !v.isLocalFile()) {
				ImgView imgView = (ImgView) v;
				HttpReqInfo httpReqInfo = new HttpReqInfo();
				httpReqInfo.refreshImg = imgView;
				httpReqInfo.dlgid_ = imgView.viewId;
				httpReqInfo.command_ = EventObj.Command_OpenUrl;
				httpReqInfo.appid_ = page.appid_;
				httpReqInfo.picUrl = imgView.getSrc();
				httpReqInfo.pushidentifier_ = page.pushidentifier_;
				imageReqs.add(httpReqInfo);
			}
		}else{
			// For tag type 153, each album photo flagged isIconNetImage gets its own request.
			// index carries the photo's position, so the album knows which icon to refresh.
			if (v != null && v.getTagType() == 153) {
				AlbumView albumView = (AlbumView) v;
				if(v instanceof AlbumView)
				{
					ArrayList<Photo> photoList = albumView.getPhotoList();
					for(int j=0;j<photoList.size();j++)
					{
						Photo p = photoList.get(j);
						if(p.isIconNetImage)
						{
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = albumView;
							httpReqInfo.index =j;
							httpReqInfo.dlgid_ = albumView.viewId;
							httpReqInfo.command_ = EventObj.Command_OpenUrl;
							httpReqInfo.appid_ = page.appid_;
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							httpReqInfo.picUrl = p.photoIcon;
							imageReqs.add(httpReqInfo);
						}
					}
				}
			}
			// Only these container types are searched further. Image and album views are leaves.
			// The method always returns true, and results build up in imageReqs.
			if(v instanceof DivView||v instanceof TdView||v instanceof BlockView||v instanceof BodyView){
				// 需要进一步搜索子view
				int sz2 = ((BlockView) v).childViews_.size();
				for (int i = 0; i < sz2; i++) {
					getInnerImageReq(((BlockView) v).childViews_.get(i),imageReqs);
				}
			}
		}
		return true;
	}
}

/*
 * Builds markup strings that the html engine renders as file pages: a directory listing, a folder
 * picker for saving a download, and item rows from an XML description of a zip archive. Paths use
 * backslash separators with "\\" as the root, and getParentDirectory supplies the "..." target for
 * the first two pages. Items on those pages carry isfileview (1 for browsing, 2 for saving) and
 * filepath, which the engine uses when an item is tapped. Captions and paths pass through
 * Utils.escapexml before they are placed in attributes.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class OpenFileView {

	
	public static String getPageXml(String filepath){
		//返回上一级目录文件路径
		String Parentdirectory = getParentDirectory(filepath);
		
		StringBuffer content = new StringBuffer();
		content.append("<html>\r\n");
		content.append("<body style=\"background-color:#181818\" >\r\n");
		content.append("<input type=\"text\"  name=\"showfilepath\" readonly=\"true\" value=\"").append(Utils.escapexml(filepath)).append("\" />\r\n");
		//根目录不显示返回上一级目录文件路径
		if(!filepath.equalsIgnoreCase("\\")){
			content.append("<item icon=\"/img/file_ico/up_fileico.png\"  caption=\"..."+"\" isfileview=\"1\" filepath=\"").append(Utils.escapexml(Parentdirectory)).append("\" />\r\n");
		}
		//当前文件夹
		File dir = new File(filepath);
		//当前文件夹所有文件及文件夹
		File[] subdirs = dir.listFiles();
		for(int i=0,FileCount=subdirs.length;i<FileCount;i++){
			File subfile=subdirs[i];
			String p = subfile.getName();
			// The caption is the part of the name after any last backslash, lowercased, while
			// filepath holds the bare name in its original case rather than a full path.
			int location = p.lastIndexOf('\\');
			String filename = p.substring(location+1, p.length()).toLowerCase();
			String Jsfilename =new String(filename);
			// Hidden entries are left out of the listing.
			if(!subfile.isHidden())
			{
				if(subfile.isDirectory()){
					//文件夹
					content.append("<item icon=\"\\img\\file_ico\\folder_fileico.png\" ");
				}
				else
				{//文件或图片
					// A file's icon comes from its extension, passed through three lookups in
					// turn: extension, then icon name, then short name.
					String Jsfilename1 =Utils.getFileExt(Jsfilename);
					String ext = Utils.getIcoName(Jsfilename1);
					String shortIcon = FileUtil.getFileShortName(ext);
					content.append("<item icon=\"");
					content.append(shortIcon).append("\" ");
				}
				content.append("isfileview=\"1\" caption=\"").append(Utils.escapexml(filename)).append("\" ");
				content.append("filepath=\"").append(Utils.escapexml(p)).append("\" ");
				content.append("/>\r\n");
				
			}
		}
		content.append("</body>\r\n</html>\r\n");
		return content.toString();
	}
	
	/**
	 * For example, "\\a\\b" gives "\\a", and "\\a" gives "\\" because the separator is at index 0.
	 * A path with no backslash also gives "\\".
	 */
	public static String getParentDirectory(String filepath){
		//返回上一级目录文件路径
		int n = filepath.lastIndexOf('\\');
		if(n<=0)
			return "\\";
		else
			return filepath.substring(0, n);
	}
	
	/**
	 * The save page shows the file name field and save and cancel buttons, then lists only folders
	 * with isfileview 2. It always adds the "..." entry, even at the root.
	 */
	public static String getDownloadFilePathXml(String filename,String filepath){
		//返回上一级目录文件路径
		String Parentdirectory = getParentDirectory(filepath);
		
		StringBuffer content = new StringBuffer();
		content.append("<html>\r\n");
		content.append("<body>\r\n");
		content.append("<font align=\"center\" width=\"20%\">类型:</font>");
		content.append("<input align=\"center\" type=\"text\"  isoav=\"true\" width=\"70%\" name=\"filename\" "+" ").append("value=\"").append(Utils.escapexml(filename)).append("\" /><br/>");
		content.append("<input align=\"center\" type=\"button\" onclick=\"script:savefile\" width=\"45%\" value=\"保存\" />");
		content.append("<input align=\"center\" type=\"button\" onclick=\"script:cancelsavefile\" width=\"45%\" value=\"取消\" /><br/>");
		content.append("<item icon=\"/img/file_ico/up_fileico.png\"  caption=\"..."+"\" isfileview=\"2\" filepath=\"").append(Utils.escapexml(Parentdirectory)).append("\" />\r\n");
		//当前文件夹
		File dir = new File(filepath);
		//当前文件夹所有文件及文件夹
		File[] subdirs = dir.listFiles();
		for(int i=0,FileCount=subdirs.length;i<FileCount;i++){
			File subfile=subdirs[i];
			String p = subfile.getName();
			int location = p.lastIndexOf('\\');
			String filenameloc = p.substring(location+1, p.length()).toLowerCase();
			if(!subfile.isHidden())
			{
				if(subfile.isDirectory()){
					//文件夹
					content.append("<item icon=\"\\img\\file_ico\\folder_fileico.png\" ");
					content.append("isfileview=\"2\" caption=\"").append(Utils.escapexml(filenameloc)).append("\" ");
					content.append("filepath=\"").append(Utils.escapexml(p)).append("\" ");
					content.append("/>\r\n");
				}
			}
		}
		content.append("</body>\r\n</html>\r\n");
		return content.toString();
	}
	
	public static String getPreviewZipFileXhtml(String response, String Parentdirectory, String url){
		DomElement RootDom = null;
		// Ampersands are escaped only when the text holds no "&amp;" at all, so a response that
		// already has one is left as it is rather than escaped twice.
		if(response!=null && response.indexOf("&amp;")<0){
			response = response.replace("&", "&amp;");
		}
		// A null parse result produces an empty string.
		RootDom = DomParser.parseXmlText(response);
		StringBuffer tempStr = new StringBuffer();
		if(RootDom!=null) {
			ArrayList<DomElement> list = RootDom.selectChildNodes("item");
			DomElement elm = null;
			for(int i=0; i<list.size(); i++) {
				elm = list.get(i);
				String caption = elm.getAttribute("caption");
				String type = elm.getAttribute("type");
				String path = elm.getAttribute("path");

					// When the first item is not of type "up", a synthetic "..." row is written
					// before it; tapping that row runs script:close.
					if(i ==0 && !type.equalsIgnoreCase("up")){
						tempStr.append("<item ");
						StringBuffer s = new StringBuffer();
						s.append("up");
						String iconpath = Utils.getSysIcoName(s.toString());
						tempStr.append("icon=\"").append(iconpath).append("\" ");
						tempStr.append("iconwidth=\"16px\" ");
					
						tempStr.append("caption=\"").append("...").append("\" ");
						tempStr.append("href=\"").append("script:close").append("\" ");

						tempStr.append(" />\r\n");
						
					}
				tempStr.append("<item ");
				StringBuffer s = new StringBuffer();
				s.append(type);
				// The row icon comes from the item type, and zipurltype repeats that type in lower
				// case.
				String iconpath = Utils.getSysIcoName(s.toString());
				tempStr.append("icon=\"").append(iconpath).append("\" ");
				tempStr.append("iconwidth=\"16px\" ");
				
				tempStr.append("caption=\"").append(escapeAttr(caption)).append("\" ");
				tempStr.append("filepath=\"").append(escapeAttr(path)).append("\" ");
				// Each row is tagged as a preview item and carries the archive url, so a tap can
				// open that entry from the archive.
				tempStr.append("type=\"").append(ListItemView.ITEM_TYPE_PREVIEW).append("\" ");
				tempStr.append("url=\"").append(Utils.escapexml(url)).append("\" ");
				tempStr.append("ispreview=\"true\" ");
				tempStr.append("zipurltype=\"").append(escapeAttr(s.toString().toLowerCase())).append("\" ");
				tempStr.append(" />\r\n");
			}
		}
		return tempStr.toString();
	}

	/**
	 * A null value stays null, and StringBuffer.append then writes the text "null" into the
	 * attribute.
	 */
	private static String escapeAttr(String value){
		return value == null ? null : Utils.escapexml(value);
	}
}

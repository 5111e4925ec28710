/*
 * Wraps one file or folder as a Rhino script object of class "File", so page scripts can query,
 * create, delete, rename, copy and list it. Each constructor call asks Utils.getFileFullPath to
 * resolve the script's path against the top PageActivity's app id and page location. It then
 * changes backslashes to forward slashes and stores both the File and a parent path ending in a
 * slash. The jsFunction_ methods act on that File. listFiles builds new "File" objects through the
 * shared JScript context and global scope.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

/**
 * <p>
 * Title:Js File控件
 * </p>
 * 
 */
public class JSFileValue extends ScriptableObject{

	private static final long serialVersionUID = 11231231231L;
	/**
	 * The resolved target; every jsFunction_ method works on it.
	 */
	private File file_;
    /**
     * Parent directory with a trailing slash, or empty when the resolved path has no slash;
     * createFile uses it to build missing parents.
     */
    private String parentPath = "";
	
	/**
	 * Rhino needs a no-argument constructor to build the prototype when the class is registered.
	 */
	public JSFileValue(){
		
	}
	
	public JSFileValue(String fileName, boolean Folder){
		PageActivity PageActivity_ = (PageActivity)AppActivityManager.getTopActivity();
		String tempPath = Utils.getFileFullPath(PageActivity_.page.appid_, fileName, PageActivity_.page.pageLocation_).replace("//", "/").replace("\\", "/");
		// Folder paths get a trailing slash, which is stripped just below so the last segment can
		// be cut off.
		if(Folder && !tempPath.endsWith("/")){
			tempPath += "/"; 
		}
		String tempdir = "";
		if(tempPath.endsWith("/")){
			tempdir = tempPath.substring(0, tempPath.length()-1);
		}else{
			tempdir = tempPath;
		}
		// 47 为 '/'
		if(tempdir.lastIndexOf(47) >= 0){
			// Keeps the slash. For example, "a/b/" as a folder gives tempdir "a/b" and parentPath
			// "a/"; a bare "x.txt" gives "".
			parentPath = tempdir.substring(0, tempdir.lastIndexOf(47) + 1);
		}else{
			parentPath = "";
		}
		file_ = new File(tempPath);
	}
	
	//判断是否文件夹
	public boolean jsFunction_isFolder(){
		return file_.isDirectory();
	}
	
	//获取父级目录
	public String jsFunction_getParent(){
		return parentPath;
	}
	
	//判断是否存在
	public boolean jsFunction_exists(){
		return file_.exists();
	}
	
	//获取文件长度，如果是文件夹，返回0
	public Object jsFunction_length(){
		// Directories and missing paths both report 0, because only isFile() reads the real
		// length.
		long len = 0; 
		if(file_.isFile()){
			len = file_.length();
		}
		return new Long(len);
	}
	
	//删除文件或文件夹
	public boolean jsFunction_deleteFile(){
		boolean bRt = false;
		try{
			if(!file_.exists()){
				bRt = false;
			}
			else{
				// File.delete removes only files and empty directories and returns false
				// otherwise.
				bRt = file_.delete();
			}
		}catch(Exception e){
			bRt = false;
			e.printStackTrace();
		}
		return bRt;
	}
	
	//创建文件夹
	public boolean jsFunction_mkdir(){
		boolean bRt = false;
		try{
			bRt = file_.mkdir();
		}catch(Exception e){
			bRt = false;
			e.printStackTrace();
		}
		return bRt;
	}
	
	//创建文件夹,同时创建父目录
	public boolean jsFunction_mkdirs(){
		boolean bRt = false;
		try{
			bRt = file_.mkdirs();
		}catch(Exception e){
			bRt = false;
			e.printStackTrace();
		}
		return bRt;
	}
	
	//创建文件
	public boolean jsFunction_createFile(){
		boolean bRt = false;
		try {
			// Missing parent directories are created first, because createNewFile cannot make
			// them.
			if(!"".equals(parentPath)){
				File file = new File(parentPath);
				if(!file.exists()){
					if(!file.mkdirs()){//父目录创建失败，则父目录不存在
						return false;
					}
				}
			}
			// The result of createNewFile is ignored, so an existing file still yields true; only
			// an IOException or a failed mkdirs yields false.
			file_.createNewFile();
			bRt= true;
		} catch (IOException e) {
			e.printStackTrace();
			bRt= false;
		}
		return bRt;
	}
	
	//重命名
	public boolean jsFunction_renameTo(String destPath){
		PageActivity PageActivity_ = (PageActivity)AppActivityManager.getTopActivity();
		// The destination is resolved against the current page just like a constructor argument.
		String fileName = Utils.getFileFullPath(PageActivity_.page.appid_, destPath, PageActivity_.page.pageLocation_);
		File f = new File(fileName.replace("//", "/").replace("\\", "/"));
        boolean bRt = false;
		try{
        	// Any exception is dropped silently and reported as false.
        	bRt = file_.renameTo(f);
        }catch(Exception e){
        }
		return bRt;
	}
	
	//拷贝文件或文件夹到目标文件或文件夹
	public boolean jsFunction_copyTo(String destPath){
        boolean bRt = false;
		if(file_.isDirectory()){
			//创建目标文件夹
			PageActivity PageActivity_ = (PageActivity)AppActivityManager.getTopActivity();
			String fileName = Utils.getFileFullPath(PageActivity_.page.appid_, destPath, PageActivity_.page.pageLocation_);
			// The trailing slash makes the target a directory; mkdirs creates it before the
			// recursive copy.
			fileName += "/";
			File f = new File(fileName.replace("//", "/").replace("\\", "/"));
			f.mkdirs();
			String filepath = file_.getPath();
			String newpath  = f.getPath();
			bRt = FileUtil.copyAllDirectory(filepath, newpath, null);//拷贝文件
		}else{//目标为文件
			
	        if(!file_.exists()){
	            bRt = false;
	        }else{
	        	PageActivity PageActivity_ = (PageActivity)AppActivityManager.getTopActivity();
				String fileName = Utils.getFileFullPath(PageActivity_.page.appid_, destPath, PageActivity_.page.pageLocation_);
				// A single file is copied to the resolved destination and overwrites any existing
				// content, in 1024-byte chunks.
				File f = new File(fileName.replace("//", "/").replace("\\", "/"));
	            bRt = true;
	            
	            // 拷贝文件内容
	            byte[] buff = new byte[1024];
	            FileInputStream fis = null;
	            FileOutputStream fos = null;
	            try{
	                if (!f.exists()) {
	                    f.createNewFile();
	                }   
	                fis = new FileInputStream(file_);
	                fos = new FileOutputStream(f);    
	                int len;
	                while((len = fis.read(buff)) != -1){
	                    fos.write(buff, 0, len);
	                }

	            }catch(Exception e){
	                e.printStackTrace();
	                bRt = false;
	            }finally{
	                try{
	                    fis.close();
	                    fos.close();
	                }catch(Exception e){
	                    e.printStackTrace();
	                }
	            }
	        }
		}
        return bRt;
	}
	
	/**
	 * 列出文件
	 */
	public Object jsFunction_list(String filter){
		
		File[] files;
		// An omitted script argument arrives as the string "undefined", which means no filter.
		if(filter.equals("undefined")){
			files = file_.listFiles();
		}else{
			files = file_.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String filename){
					String pathname = dir.getAbsolutePath();
					if(pathname.endsWith("/")){
						pathname += filename;
					}else{
						pathname += "/" + filename;
					}
					// The regex must match the whole absolute path, not just the name, because
					// String.matches tests the entire string.
					return pathname.matches(filter);
				}
			});
		}
		// listFiles returns null when the path is not a readable directory, so the result becomes
		// an empty array.
		if(files == null){
			files = new File[0];
		}
		ArrayList<String> fList = new ArrayList<String>(files.length);
		for(File f:files){
			fList.add(f.getAbsolutePath());
		}
		// Returns a script array of absolute path strings.
		return JScript.js_context_
        	.newArray(JScript.js_global, fList.toArray());
	}
	/**
	 * 列出文件
	 */
	public Object jsFunction_listFiles(String filter){
		
		File[] files;
		if(filter.equals("undefined")){
			files = file_.listFiles();
		}else{
			files = file_.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String filename){
					// Unlike list, this matches the regex against the bare file name only.
					return filename.matches(filter);
				}
			});
		}
		if(files == null){
			files = new File[0];
		}
		ArrayList<JSFileValue> fList = new ArrayList<JSFileValue>(files.length);
		JSFileValue jsValue;
		for(File f:files){
            // Each entry becomes a new script "File" object, built by the constructor with its
            // absolute path and directory flag.
            jsValue = (JSFileValue) JScript.js_context_
            .newObject(JScript.js_global,
                    "File", new Object[]{f.getAbsolutePath(),f.isDirectory()});
            fList.add(jsValue);
		}
		return JScript.js_context_
    	.newArray(JScript.js_global, fList.toArray());
	}
	/**
	 * 取得文件路径
	 */
	public String jsFunction_getFilePath(){
		return file_.getAbsolutePath();
	}
	/**
	 * 取得文件名
	 */
	public String jsFunction_getFileName(){
		return file_.getName();
	}
	
    @Override
	public String getClassName() {
		// Scripts must use this name with new, and listFiles also passes it to newObject.
		return "File";
	}
    
    
	public String jsGet_objName(){
        return "file";
    }
	
    @Override
	public String toString() {
    	return "Object";
    }
}

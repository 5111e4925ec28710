/*
 * Wraps one SQLite database file that may be kept AES-encrypted on disk between sessions. open
 * resolves the path; if a .aes copy exists, it checks the MD5 of the given key against the hash
 * stored for that path in key.xml, then decrypts the file and drops that entry before opening it.
 * close later re-encrypts with the current key and records the new hash in key.xml. The query,
 * update and rekey methods act only when the last open succeeded, while the transaction calls only
 * need mpDB to be non-null.
 */
package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.XmlUtils;
import com.welmerex.xloc.location.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BasicDataBase {

	public SQLiteDatabase mpDB;//数据库
	private boolean needEncrypt;//数据库是否需要加密
	/**
	 * Trimmed key from open or rekey; an empty key makes close skip encryption.
	 */
	private String key_ = "";//加密的密钥
	private String dbPath;//数据库路径
	private boolean isOpenSuccess;//数据库是否打开成功
	private boolean isDecryptFile;//数据文件成功文件解密
	private boolean isNewCreate;//是否是新创建的数据库
	private boolean isRekeySuccess;//重新设置密钥是否成功

	private File keyFile;
	/**
	 * Maps each database path to the MD5 of its key; it is read from keyFile in open only when an
	 * encrypted copy is found, and close writes this same instance back.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	public BasicDataBase() {
		// The key file lives under the root path's data/sys folder and is created empty if absent;
		// a failure to create it is only printed.
		String path = Global.fileRootPath_ + "data/sys" + "/" + "key.xml";
		keyFile = new File(path);
		if(!keyFile.exists()) {
			try {
				keyFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开/创建数据库文件，并且如果加密文件存在，解密
	 * @param dataName 数据库名称
	 * @param isCreate 数据库文件是否需要创建
	 * @param path 数据库文件存放路径
	 * @param key 密钥
	 * @return
	 */
	public boolean open(String dataName, boolean isCreate, String path, String key){
		// The status flags are reset first, so close acts only on what this call did.
		isOpenSuccess = false;
		isDecryptFile = false;
		isNewCreate = false;
		isRekeySuccess = false;
		try{
			// A blank path falls back to the default data/db/ folder; otherwise a trailing slash
			// is added so dataName can be appended directly, e.g. "/sd/app" and "main.db" give
			// "/sd/app/main.db".
			if(path.trim().equals("")){
				path = Global.getFileRootPath()+"data/db/";
			}
			else{
				if(!path.endsWith("/")){
					path = path+"/";
				}
			}

			key_ = key.trim();
			dbPath = path;

			File file = new File(path);
			// The folder is created only when isCreate is set, and a failed mkdirs aborts the
			// open.
			if (!file.exists() && isCreate){
				 if(!file.mkdirs()){
					 return false;
				 }
			}
			dbPath += dataName;
			file = new File(dbPath+".aes");
			if (file.exists()){
				String md5 = "";
				try {
					// A missing or unreadable key file leaves no stored hash, so the key check
					// below fails.
					map = XmlUtils.readMapXml(new FileInputStream(keyFile));
					md5 = map.get(dbPath);
				} catch (Exception e) {
				}

				// This local shadows the field and holds the MD5 of the supplied key; if it
				// differs from the stored hash, open fails without touching the encrypted file.
				String key_ = Utils.md5(this.key_);
				if(!key_.equals(md5)) return false;


				//解密文件
				boolean flag = KAesUtil.decryptFile(this.key_.getBytes(), dbPath+".aes");
				if (!flag) return false;
				// After decryption the entry is removed, so key.xml no longer lists this path as
				// encrypted; close adds it back after re-encrypting.
				map.remove(dbPath);
				XmlUtils.writeMapXml(map, new FileOutputStream(keyFile));

				isDecryptFile = true;
			}

			file = new File(dbPath);
			// With isCreate false, a missing plain file means failure; otherwise an empty file is
			// made and marked new, so close will encrypt it.
			if(!file.exists()){
				//如果数据文件不存在
				if(!isCreate){
			    	//不创建数据库
					return false;
				}
				else{
					//创建对应的空数据库文件
					boolean flag_ = file.createNewFile();
					if(flag_){
						isNewCreate = true;
					}
					else{
						return false;
					}
				}
			}
			// Any exception in the steps above, including a null path or key, makes open return
			// false.
			mpDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			if (mpDB != null){
				isOpenSuccess = true;
				return true;
			}
			else{
				return false;
			}
		}
		catch(Exception e){
			return false;
		}
	}

	/**关闭数据库（并加密）
	 */
	public void close(){
		// Encryption only happens after a successful open with a non-empty key.
		if(isOpenSuccess && key_.length() > 0){
			needEncrypt = true;
			// For a file that was plain when opened, encryption is dropped when sqlite_master
			// holds other than exactly one table; new files and rekeyed sessions still encrypt
			// through the flags checked next.
			if(!isDecryptFile) {
				if(isTableExist()){
					needEncrypt = false;
				}
			}
			if (needEncrypt || isNewCreate || isRekeySuccess) {
				try {
					boolean flag = KAesUtil.encryptFile(key_.getBytes(), dbPath);
					if (flag) {
						// The key hash is recorded only if encryption reported success, and it is
						// what the next open checks.
						map.put(dbPath, Utils.md5(key_));
						XmlUtils.writeMapXml(map, new FileOutputStream(keyFile));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// mpDB is cleared so that later transaction calls see null.
			if (mpDB != null){
				mpDB.close();
				mpDB = null;
			}
		} catch (Exception e) {
		}
	}

	/**执行查询SQL，返回数据结果的行数
	 * @param sql
	 * @return
	 */
	public int getQueryCount(String sql){

		int x = 0;
		Cursor c = null;
		try{

			if(isOpenSuccess){
				c = mpDB.rawQuery(sql,null);

				if(c != null){
					x = c.getCount();
				}
			}
			else{
				x = 0;
			}
		}
		catch(Exception e){
		}
		finally{
			// c is null when no query ran; the resulting exception is swallowed, as are close
			// errors.
			try{
				c.close();
			}
			catch(Exception e){
			}
		}
		return x;
	}

	/**执行查询SQL，返回数据结果集
	 * @param sql
	 * @return
	 */
	public ArrayList<String[]> executeQuery(String sql){

		Cursor c = null;
		try{

			ArrayList<String[]> lData = new ArrayList<String[]>();

			if(isOpenSuccess){
				c = mpDB.rawQuery(sql,null);

				if(c != null){
					// The first list entry is always the column-name row, so two columns and three
					// rows yield four arrays, and an empty result yields one.
					if(c.getCount() >= 0){
						int colcnt = c.getColumnCount();

						String[] colNames = new String[colcnt];
						for(int j = 0; j < colcnt; j++){
							colNames[j] = c.getColumnName(j);
						}
						lData.add(colNames);
						if(c.moveToFirst()){
							while (!c.isAfterLast()) {
								 String[] str = new String[colcnt];
								 for(int j = 0; j < colcnt; j++){
									 str[j] = c.getString(j);
								 }
								 lData.add(str);
								 c.moveToNext();
							}
						}
					}
				}
			}
			return lData;
		}
		catch(Exception e){
			// Any query error returns an empty list, without even the header row.
			return new ArrayList<String[]>();
		}
		finally{
			try{
				c.close();
			}
			catch(Exception e){
			}
		}
	}

	/**执行更新SQL
	 * @param sql
	 * @return
	 */
	public boolean executeUpdate(String sql){

		try{
			if (!isOpenSuccess){
				return false;
			}
            mpDB.execSQL(sql);
            return true;
		}
  		catch(Exception e){
  		}
  		return false;
	}

	/**设置超时失效时间
	 * @param nMillisecond
	 */
	public void setTimeOut(int nMillisecond){
	}


	/**检查当前打开的数据库文件中的数据表数量
	 * @return 数据表数量不为1时返回true
	 */
	private boolean isTableExist(){

		// Counts every table; the method returns true when that count is not exactly one.
		String sql = "select count(*) xcount  from sqlite_master where type='table'";
		Cursor c = null;
		try{
			if(isOpenSuccess){
				c = mpDB.rawQuery(sql,null);
				c.moveToFirst();
				if (c.getInt(0) != 1) return true;
			}
		}
		catch(Exception e){
		}
		finally{
			try{
				c.close();
			}
			catch(Exception e){
			}
		}
		return false;
	}

	/**检测当前表是否存在
	 * @param tabName
	 * @return
	 */
	public boolean isTableExist(String tabName){

		// The name is bound as a parameter, and sqlite_master rows of any type that share that
		// tbl_name are counted.
		String sql = "select count(*) xcount  from sqlite_master where tbl_name=?";
		Cursor c = null;
		try{
			if(isOpenSuccess){
				c = mpDB.rawQuery(sql,new String[]{tabName});
				c.moveToFirst();
				int nXcount = c.getInt(0);

				if (nXcount != 0){
					return true;
				}
			}
		}
		catch(Exception e){
		}
		finally{
			try{
				c.close();
			}
			catch(Exception e){
			}
		}
		return false;
	}


	/**开始事物
	 */
	public void beginTransaction(){
		try{
			if(mpDB != null){
				mpDB.beginTransaction();
			}
		}
		catch(Exception e){
		};
	}

	/**设置事物成功
	 */
	public void setTransactionSuccessful(){
		try{
			if(mpDB != null){
				mpDB.setTransactionSuccessful();
			}
		}
		catch(Exception e){
		};
	}

	/** 提交事务
	 **/
	public void commitTransaction() {
		try {
			if (mpDB != null) {
				// endTransaction commits only if setTransactionSuccessful was called after
				// beginTransaction; otherwise the work is rolled back.
				mpDB.endTransaction()	;
			}
		} catch (Exception e) {
		}
	}

	/**获取数据表中的列个数
	 * @param tableName
	 * @return
	 */
	public int queryColumnNum(String tableName) {
		int result = -1;
		// The table name is concatenated into the SQL. The method returns -1 when the database is
		// not open or the query throws SQLiteException; other exceptions propagate.
		String selectSql = "SELECT * FROM " + tableName;

		Cursor c = null;
		if (isOpenSuccess) {

			// 查询
			try {
				c = mpDB.rawQuery(selectSql, null);
				result = c.getColumnCount();
			}
			catch(SQLiteException e){
				Log.e(e.getMessage());
			}

            if (c != null){
           	    c.close();
            }
		}
		return result;
	}

	/**设置新的密钥
	 * @param newkey
	 * @return
	 */
	public boolean rekey(String newkey){
		if(isOpenSuccess){
			boolean ret = false;
			newkey = newkey.trim();
			// A non-empty key must be only ASCII letters or digits, or rekey fails and key_ is
			// unchanged; an empty key clears key_, which makes close skip encryption.
			if(newkey.length() != 0){
				int len = newkey.length();
				for(int i = 0; i < len; i++){
					char c = newkey.charAt(i);
					if((c >= 'a' && c <= 'z') || (c >='A' && c <='Z') || (c >= '0' && c <= '9')){
						continue;
					}
					else{
						return false;
					}
				}
			    key_ = newkey;
			}
			else{
			     key_ = "";
			}
			// When key_ is non-empty, this makes close encrypt with the new key even if nothing
			// else requires it.
			isRekeySuccess = true;
			ret = true;
			return ret;
		}
		else{
			return false;
		}
	}
}

/*
 * Static helpers over the telephony carriers content provider: reading the active APN name from
 * connectivity info, listing APN rows, reading and writing the preferred APN, and adding or
 * removing a "vpdn99" entry. State between calls lives in static fields: PreferVpnId holds the id
 * of the inserted VPDN row, oldId an id for restoreAPN, and PreferId, when not negative, an id
 * that restoreAllApn makes preferred again. Every provider access goes through the Context's
 * ContentResolver. Most methods catch and log provider failures instead of throwing;
 * selectApnInfo, getAPNList and settingApn let them through.
 */
package com.welmerex.gaea.client.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

/** 
* Read and modify current setting
*/
public class ApnAdapter{

    /**
     * Column names for selectApnInfo's projection; APN_ and TYPE_ hold the same strings as the
     * private APN and TYPE.
     */
    public static final String APN_ = "apn";
    public static final String NAME = "name";
    public static final String TYPE_ = "type";
    public static final String CURRENT = "current";
	private static final String APN = "apn";
	private static final String TYPE = "type";
	private static final String ID = "_id";
	public static final String SERVER = "server";
	public static final String MMSC = "mmsc";
	public static final String MMSPROXY = "mmsproxy";
	public static final String MMSPORT = "mmsport";
	public static final String PORT = "port";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String PROXY = "proxy";
	public static final String MCC = "mcc";
	public static final String MNC = "mnc";
	public static final String NUMERIC = "numeric";
    static final Uri CONTENT_URI=Uri.parse( "content://telephony/carriers"); 
    /**
     * The same carriers Uri as CONTENT_URI, public; InsertVPDN inserts through it.
     */
    public static final Uri CONTENT_URI_=Uri.parse( "content://telephony/carriers"); 
    
    /**
     * The preferred-APN view: read by getPreferredApnName, getPreferVpnId and getPreferVpn,
     * written by restorePreferredApn.
     */
    static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Column that picks the preferred APN by its row id.
	 */
	private static final String PREFER_APN_ID_KEY = "apn_id";
    final static String GSM_APN_ID = "apn2_id";
    final static String CDMA_APN_ID = "apn_id";
    private static boolean restore = false;
    /**
     * Id kept for restoreAPN; zero or less means nothing to restore.
     */
    private static long oldId = 0;
    public static final String DEFAULT_SORT_ORDER = "name ASC";
    /**
     * Row id of the entry InsertVPDN added; -1 means none, and restoreAllApn deletes the row and
     * resets it to -1.
     */
    public static long PreferVpnId=-1;
    /**
     * Made preferred again by restoreAllApn when it is 0 or more; at -2 nothing is restored.
     */
    public static long PreferId=-2;
    /**
     * Preferred-APN Uri under the carriers Uri that InsertVPDN updates with the new row id.
     */
    static final Uri CDMA_PREFERAPN_APN_URI = Uri.withAppendedPath(CONTENT_URI,"preferapn");
    static final Uri GSM_PREFERAPN_APN_URI = Uri.withAppendedPath(CONTENT_URI,"preferapn2");
    

    /**
     * Lower-case APN names compared against connectivity and provider values by getAPNName and by
     * callers of getAPNId.
     */
    public static class APNNet {    	
    	public static String CMWAP = "cmwap";
        public static String CMNET = "cmnet";
        public static String CTWAP = "ctwap";
        public static String CTNET = "ctnet";
        public static String G3WAP = "3gwap";
        public static String G3NET = "3gnet";
        public static String UNIWAP = "uniwap";
        public static String UNINET = "uninet";	
	}
        
   /** 
	* Get current APN name
	* @param context
	* @return
	*/
	public static String getApnName(Context context){

	    // Returns null when there is no active network or it is Wi-Fi; otherwise returns the
	    // lower-cased APN key taken from the network's extra info.
	    ConnectivityManager connectivityManager =  (ConnectivityManager)context.getSystemService( "connectivity");  
	    
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
	    String sKey = null;
	    
	    if(activeNetInfo !=null && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) 
	    {
	    	String extraInfo = activeNetInfo.getExtraInfo();
            if(extraInfo != null)
            {
                // For an extra info of "cmwap:..." the key is "cmwap". A colon at index 0 or no
                // colon leaves the key null.
                int idx = extraInfo.indexOf(":"); 
                // extraInfo(key) use prefix like，such as “cmwap:",
                // it include ':' 
                 if(idx > 0)
                	 sKey = extraInfo.substring(0, idx);
            } 
            
            // A "#777" key is replaced by getPreferredApnName, which can itself return null.
            if (sKey != null && sKey.startsWith("#777")) {
        		// CDMA dial string: fall back to the preferred APN
        		sKey = getPreferredApnName(context);
           
        	}
            
           // Lower-casing also covers the fallback name, so a key such as "CMNET" comes back as
           // "cmnet".
           if(sKey != null)
                sKey = sKey.toLowerCase();
	    }

	    return sKey;	
	}
	
	/**
	 * Maps a raw APN name to a known prefix, ignoring case, so "CMWAP:xyz" gives "cmwap". Null,
	 * empty or unmatched input gives "".
	 */
	public static String getAPNName(String currentApnName)
	{
		if("".equals(currentApnName)|| currentApnName == null)
		{
			return "";
		}
		currentApnName = currentApnName.toLowerCase();
		// No prefix here is a prefix of another, so any input matches at most one branch; UNIWAP
		// and UNINET are not checked and map to "".
		if(currentApnName.startsWith(APNNet.CMNET))
		{
			return APNNet.CMNET;
		}
		else if(currentApnName.startsWith(APNNet.CMWAP))
		{
			return APNNet.CMWAP;
		}
		else if(currentApnName.startsWith(APNNet.G3NET))
		{
			return APNNet.G3NET;
		}
		else if(currentApnName.startsWith(APNNet.G3WAP))
		{
			return APNNet.G3WAP;
		}
		else if(currentApnName.startsWith(APNNet.CTWAP))
		{
			return APNNet.CTWAP;
		}else if(currentApnName.startsWith(APNNet.CTNET))
		{
			return APNNet.CTNET;
		}else if(currentApnName.startsWith("default"))
		{
			return "default";
		}
		return "";
	}
	
	/**
	* Get current user preferred APN name. 
	* @param c
	* @return
	*/
	public static String  getPreferredApnName(Context c) 
	{
		// Reads only the first row of the preferred-APN table. The result is "ctwap" only when
		// that row's apn is "#777" and its type ends with "mms"; otherwise it is null.
		String mvnoId = null;
		try {
		Cursor cr = c.getContentResolver().query(PREFERRED_APN_URI,  
			new String[] {  
			"_id", APN, TYPE},  
			null, null, null);

		// On an empty cursor moveToFirst leaves it after the last row, which the check below
		// catches; a null cursor throws here and ends in the catch.
		cr.moveToFirst();


		if (!cr.isAfterLast()) 
		{
			String apn = cr.getString(1);
			String type = cr.getString(2);

			// A null apn makes equalsIgnoreCase throw, and the catch turns that into a null
			// result.
			if (apn.equalsIgnoreCase("#777") && (type != null)&& type.endsWith("mms"))
			{
				mvnoId = "ctwap";
			}
		}
		} catch (Exception x) {
			// No APN provider, no permission or a null cursor: no preferred APN name.
			Log.v("ApnAdapter.getPreferredApnName-----------------" + x.getMessage());
		}

		return mvnoId;
	}
    
	/**
	* Modify current user preferred APN .
	* @param newId
	* @param context
	*/
	public static void restorePreferredApn(long newId, Context context){

	    ContentValues values = new ContentValues();

	    // Writing the preferred-APN row with apn_id makes the APN with id newId the preferred one.
	    values.put(PREFER_APN_ID_KEY, newId);

	    try {
	    // Failures are only logged, so callers cannot tell whether the preference changed.
	    context.getContentResolver().insert(PREFERRED_APN_URI, values); 
	    } catch (Exception x) {
	    	Log.v("ApnAdapter.restorePreferredApn-----------------" + x.getMessage());
	    }
	}
	                
	  /**
	   * One carriers row as strings taken from the cursor, id included, which is why getAPNId
	   * parses it.
	   */
	  public static class ApnInformation {
		  
	    public final String id;
	    public final String apn;
	    public final String type;
	    public final String current;
		public ApnInformation(String id, String apn, String type, String current) {
			super();
			this.id = id;
			this.apn = apn;
			this.type = type;
			this.current = current;
		}
	    
	  }

    public static boolean isApnNet (Context context){
		long preferId = -1;
		if (preferId == -1) {
			return false;
		}
		ArrayList<ApnInformation> list = selectApnInfo(null, null,context);
		if (list == null || list.size() == 0 ) {
			return false;
		}
		
		for (int i = 0, listSize = list.size(); i < listSize; i++) {
			long id = getAPNId(list, APNNet.CTNET);
			if (id!= -1 && preferId != id) {
				restorePreferredApn(id,context);
				oldId = preferId;
				return true;
			}
			id = getAPNId(list, APNNet.CMNET);
			if (id != -1 && preferId != id) {
				restorePreferredApn(id,context);
				oldId = preferId;
				return true;
			}
		} 
    	return false;
    }
    
    public static boolean getRestore(){
    	return restore;
    }
    
    public static void restoreAPN(Context context){
    	// Restores only a positive saved id, then clears it so a second call does nothing.
    	if (oldId > 0) {
    		restorePreferredApn(oldId, 
    				context);
			oldId = 0;
		}
    }
    
    /**
     * Returns the id of the first entry whose apn matches target, ignoring case. It returns -1 for
     * a null target, no match, or an id that is not a number.
     */
    public static long getAPNId(ArrayList<ApnInformation> list, final String target){
    	if (target == null) return -1;
    	try {
    		// A null list or an entry with a null apn throws inside the try and gives -1, the same
    		// as no match.
    		for (int i = 0, listSize = list.size(); i < listSize; i++) {
    			ApnInformation an = list.get(i);
    			if (an.apn.equalsIgnoreCase(target)) {
    				// Integer.valueOf limits ids to the int range; a larger id throws
    				// NumberFormatException and yields -1.
    				return Integer.valueOf(an.id).intValue();
				}
			}
		} catch (Exception e) {
		}
    	return -1;
    }
    
	/**
	 * Selete APN to array;
	 * @param context
	 * @return
	 */
	public static ArrayList<ApnInformation> getAPNList(Context context){
		
		// This is a single string, so the provider receives one comma-joined projection. Columns
		// are read by position: 0 _id, 1 apn, 2 type, 4 name.
		String[] projection = {"_id,apn,type,current,name"};
		
		Cursor cr = context.getContentResolver().query(CONTENT_URI, projection, null, null, null);
		
    	
    	ArrayList<ApnInformation> list = new ArrayList<ApnInformation>();
    	// A null cursor yields an empty list.
    	while (cr!=null&&cr.moveToNext()) {
			String id = cr.getString(0);
		    String apn = cr.getString(1);
		    String type = cr.getString(2);
		    // current is always the empty string here.
		    String current = EMPTY_STRING;
		    //Delete VPDN99 , if exist.
		    if (cr.getString(4).equals("vpdn99"))
			{
		    	// A "vpdn99" row is deleted from the provider but is still added to the returned
		    	// list.
		    	DeleteApn(context,id);
			}
			list.add(new ApnInformation(id, apn, type, current));
		}
    	if(cr!=null){
    		cr.close();
    	}
    	return list;
    }

    /**
     * Each call inserts a new row, stores its id in PreferVpnId and makes it the CDMA preferred
     * APN; settingApn removes older vpdn99 rows before calling it.
     */
    public static void InsertVPDN(Context context) {
        	ContentValues values = new ContentValues();
        	values.put("name", "vpdn99");
        	values.put("apn", "#777");
        	values.put("mcc", "460");
        	values.put("mnc", "03");
        	values.put("user", "vpdn-user@vpdn.example");
        	values.put("password", "VPDN_PASSWORD");
        	TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            // numeric is filled from the network operator code (MCC+MNC) rather than from the
            // fixed mcc and mnc above.
            String IMSI = tm.getNetworkOperator();
            values.put("numeric", IMSI);
            try {
          	Uri mUri = context.getContentResolver().insert(CONTENT_URI_, values);

          	// The id parsed from the returned row Uri is kept in PreferVpnId and then written as
          	// apn_id to the CDMA preferred-APN Uri. The update reuses the same values, so the
          	// name, apn and other fields are sent as well.
          	long newApnId = ContentUris.parseId(mUri);    
        	// Set before the update, so restoreAllApn can still delete the row if making it
        	// preferred fails.
        	ApnAdapter.PreferVpnId = newApnId;
            values.put(PREFER_APN_ID_KEY, newApnId);
            context.getContentResolver().update(CDMA_PREFERAPN_APN_URI, values, null, null);
            } catch (Exception x) {
            	// No APN provider or no permission (a null row Uri included): no VPDN entry.
            	Log.v("ApnAdapter.InsertVPDN-----------------" + x.getMessage());
            }
        	}
	 
	 public static void DeleteApn(Context context,String Id){
	    	try 
			{
		    	Uri del_uri=Uri.parse("content://telephony/carriers");
		    	// Id is joined into the where clause as text, so it must be a bare row id: Id "12"
		    	// gives the clause "_id = 12".
		    	context.getContentResolver().delete(del_uri, "_id" + " = " + Id, null);
			}
			catch(Exception x) 
			{
				// Delete failures are only logged. The caller carries on as if the delete
				// succeeded.
				Log.v("ApnAdapter.DeleteApn" + "-----------------" + x.getMessage());
			}	    	
		}
	
	public static long getPreferVpnId(Context c) 
	{
		long Id=-1;
		try {
		Cursor cr = c.getContentResolver().query(PREFERRED_APN_URI,  
			new String[] {  
			"_id", APN, TYPE},  
			null, null, null);

		cr.moveToFirst();


		if (!cr.isAfterLast()) 
		{
			// Only the first row's _id is read; the apn and type columns are requested but unused.
			String id = cr.getString(0);
			// Returns the preferred APN's _id, or -1 when there is no row or the id is not
			// numeric.
			Id=Utils.parseToInt(id, -1);
		}
		} catch (Exception x) {
			// No APN provider, no permission or a null cursor: no preferred APN.
			Log.v("ApnAdapter.getPreferVpnId-----------------" + x.getMessage());
		}

		return Id;
	}
	
	 /**
	  * InsertVPDN runs even when the query returns null, so a new entry is still tried.
	  */
	 public static  void settingApn(Context context) {
	    	
		    // Here column 3 is name, because this projection has no current column.
		    String[] projection1 = {"_id,apn,type,name"};
		    Cursor cr = context.getContentResolver().query(CONTENT_URI, projection1, null, null, null);			
			String id1;
			String current;							
		    // Removes every existing "vpdn99" entry before InsertVPDN adds a new one, so repeated
		    // calls do not pile up duplicates.
		    while (cr!=null&&cr.moveToNext()) { 		
			    id1 = cr.getString(0);
			   current = cr.getString(3);
			   if (current.equals("vpdn99"))
	    			{
			    	DeleteApn(context,id1);
	    			}
		 	
	        	}
		    if(cr!=null){
		    	cr.close();
		    }  

		    InsertVPDN(context);
		   
	 }

    /**
     * The value given to every ApnInformation.current.
     */
    private static final String EMPTY_STRING = "";

    /**
	 * Selete APN to array;
	 * @param where
	 * @param selectionArgs
	 * @param context
	 * @return
	 */
	public static ArrayList<ApnInformation> selectApnInfo(String where, String[] selectionArgs,Context context){
    	Cursor query = null;
    	try {
			// where and selectionArgs go straight to the provider, and null selects every row.
			// Query failures are not caught here and reach the caller; getApnList turns them into
			// an empty list.
			query = context.getContentResolver().query(CONTENT_URI, new String[] { ID,APN_ , TYPE_ }, where, selectionArgs, null);
			// The list is built from strings copied out of the cursor, so closing the cursor in
			// finally afterwards does not affect it.
			return createApnList(query);
		} finally {
			if (query != null) {
				query.close();
			}
		}
    }
    
    /**
     * mCursor must not be null, since moveToFirst is called on it at once.
     */
    public static ArrayList<ApnInformation> createApnList(Cursor mCursor) {
    	ArrayList<ApnInformation> result = new ArrayList<ApnInformation>();
        // An empty cursor yields an empty list. Every entry gets current set to "".
        for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
        	String id = mCursor.getString(0);
            String apn = mCursor.getString(1);
            String type = mCursor.getString(2);
            String current = EMPTY_STRING;
			result.add(new ApnInformation(id, apn, type, current));
			Log.i("get apn list with id=" +id+ "   apn=" +apn+  "  type" + type);
        }
    	return result;		
	}
    
	/**
	 * The apn of the preferred APN, or "" when there is none or the provider cannot be read.
	 */
	public static String getPreferVpn(Context context) {
		String apn = "";
		Cursor cr = null;
		try {
			cr = context.getContentResolver().query(PREFERRED_APN_URI, new String[] { ID, APN, TYPE }, null, null, null);
			// moveToFirst is false on an empty cursor and apn keeps ""; a null apn value also
			// keeps "".
			if (cr != null && cr.moveToFirst() && cr.getString(1) != null)
				apn = cr.getString(1);
		} catch (Exception x) {
			Log.v("ApnAdapter.getPreferVpn-----------------" + x.getMessage());
		} finally {
			if (cr != null)
				cr.close();
		}
		return apn;
	}

	/**
	 * Undoes the start-up changes: removes the VPDN entry InsertVPDN added and makes the APN that
	 * was preferred before (PreferId) preferred again.
	 */
	public static void restoreAllApn(Context context) {
		// PreferVpnId is reset after the delete, so a second call does not delete again; PreferId
		// is not reset, so each call writes that preference again.
		if (PreferVpnId >= 0) {
			DeleteApn(context, String.valueOf(PreferVpnId));
			PreferVpnId = -1;
		}
		if (PreferId >= 0)
			restorePreferredApn(PreferId, context);
		// restoreAPN runs last, so when both PreferId and oldId are set, oldId's preference is the
		// last one written.
		restoreAPN(context);
	}

	/**
	 * Every APN of the provider (id, apn, type); empty when the provider cannot be read.
	 */
	public static ArrayList<ApnInformation> getApnList(Context context) {
		try {
			return selectApnInfo(null, null, context);
		} catch (Exception x) {
			Log.v("ApnAdapter.getApnList-----------------" + x.getMessage());
			return new ArrayList<ApnInformation>();
		}
	}

	/**
	 * The distinct apn names of the provider joined with '|', the separator the APN settings use.
	 */
	public static String getApnTypes(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		// Keeps first-seen order and drops null, empty and repeated names; the check is
		// case-sensitive, so "cmnet" and "CMNET" are both kept. Rows cmnet, cmwap, cmnet give
		// "cmnet|cmwap"; no rows give "".
		for (ApnInformation info : getApnList(context)) {
			if (info.apn != null && info.apn.length() > 0 && !names.contains(info.apn))
				names.add(info.apn);
		}
		return TextUtils.join("|", names);
	}
}

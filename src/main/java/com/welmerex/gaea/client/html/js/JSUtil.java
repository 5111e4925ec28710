/*
 * Exposes device, file, contact, messaging and image helpers to page scripts running in the Rhino
 * engine; Rhino publishes each jsFunction_ method as a script function of the JSUtil class. Most
 * methods take the activity currently on top from AppActivityManager as their Android context, or
 * resolve a script-relative path against the current page's app id and location with
 * Utils.getFileFullPath. Script objects and arrays are created through the shared
 * JScript.js_context_ and JScript.js_global, so those must be set up before any such method runs.
 * Failures are mostly caught and reported as false, an empty string, null or an empty array rather
 * than thrown into the script. Some calls leave state in statics, such as Global.photoUri,
 * Global.cameraSavepath and tempDataBase, for code elsewhere to pick up.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.CallRecordUtil;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.VcardUtil;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSUtil extends ScriptableObject
{
  private static final long serialVersionUID = 112312321312L;
  /**
   * Shared by every instance. jsFunction_getAppDb overwrites it with the matching window's
   * database just before creating a DataBase script object, and nothing here clears it.
   */
  public static BasicDataBase tempDataBase = null;
  
  public JSUtil()
  {
  }
  
  @Override
  public String getClassName()
  {
    // Rhino uses this as the script-side class name, so scripts reach these functions as members
    // of JSUtil.
    return "JSUtil";
  }
  
  /**
   * 获取范围内的随机整数
   * @param loValue
   * @param hiValue
   * @return
   */
  public int jsFunction_random(int loValue, int hiValue)
  {
      // Math.random() lies in [0,1), so the result runs from loValue up to but not including
      // hiValue. For 1 and 3 the sum stays below 3, giving 1 or 2 after truncation; equal bounds
      // always give loValue.
      return (int)(loValue + Math.random() * (hiValue - loValue));
  }
  
  /**
   * 编码base64字符串
   * @param src 原字符串
   * @return 编码后字符串
   */
  public String jsFunction_base64Encode(String src)
  {
    return Utils.base64Encode(src);
    
  }
  /**
   * 解码base64字符串
   * @param src 原字符串
   * @return 解码后字符串
   */
  public String jsFunction_base64Decode(String src)
  {
    return Utils.base64Decode(src);
  }
  
  /**
   * md5加密 
   * @return 加密后字符串
   */
  public String jsFunction_md5(String src) {
    return Utils.md5(src);
  }
  /**
   * 获取设备唯一号esn
   * @return esn
   */
  public String jsFunction_getEsn(){
    // Read from the Global singleton as already stored; the device is not queried here.
    return Global.getGlobal().imei_;
  }

  /**
   * 获取设备终端号imsi
   * @return imsi
   */
  public String jsFunction_getImsi(){
    return Global.getGlobal().imsi_;
  }

  /**
   * 获取操作系统类型
   * @return os
   */
  public String jsFunction_getOs(){
    // Built from the platform release string; a release of 4.4 gives "Android 4.4".
    String osString = "Android "
        + android.os.Build.VERSION.RELEASE;
    return osString;
  }

  /**
   * 获取设备型号
   * @return PhoneModel
   */
  public String jsFunction_getPhoneModel(){
    return Global.getGlobal().phoneModel_;
  }
  
  /**
   * 调用系统默认浏览器显示参数所给页面
   * @param url -页面地址，要求绝对地址
   */
  public void jsFunction_browser(String url){
    // The URL is parsed exactly as given, with no base page to resolve a relative address against.
    // A missing top activity makes this call throw.
    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
        Uri.parse(url));
    AppActivityManager.getTopActivity().startActivity(myIntent);
  }
  
  /**
   * 执行可执行程序
   * @param exePath 程序路径
   * @param exeParam 程序参数
   */
  public void jsFunction_shell(String exePath,String exeParam){
    
  }
  
  /**
   * 打开推送内容页面
   * @param docid 推送内容ID
   */
  public void jsFunction_openPushPage(int docid, String appid){
    // The event is posted only when the push store returns a record. The record's second element
    // becomes the page content, and the page opens in the current window rather than a new one.
    OpenPageEvent event = new OpenPageEvent();
    String res[] = Services.docMng.seleteByDocidMessage(docid);
    if (res != null){
      event.appId = appid;
      event.xhtml_ = res[1];
      event.isNewWindow_ = false;
      event.target_ = 1;
      OpenPageEvent gaeaEvent = event;
      EventManager.getInstance().postEvent(0, gaeaEvent, AppActivityManager.getTopActivity());
    }
  }
  
  /**
   * Sends to every receiver in a comma-separated string and confirms with a toast on the top
   * activity. Any exception while splitting or sending shows a failure toast and returns false;
   * messages already sent to earlier receivers stay sent.
   */
  public boolean jsFunction_sendSms(String receiver, String smsContent){
    SmsManager m = SmsManager.getDefault();  
    Activity top = AppActivityManager.getTopActivity();
    boolean ret = false;
    try {
      ArrayList<String> receivers = new ArrayList<String>();
      // Each piece is trimmed before sending, so "123, 456" yields the two receivers "123" and
      // "456".
      Utils.splitStr(receiver, ',',receivers);
      
      for (int j = 0; j < receivers.size(); ++j) {
        // 70 characters always fit one message, whatever the alphabet.
        if (smsContent.length() > 70)
          m.sendMultipartTextMessage(receivers.get(j).trim(), null, m.divideMessage(smsContent), null, null);
        else
          m.sendTextMessage(receivers.get(j).trim(), null, smsContent, null, null);   
      }
      // With no activity on top, the messages have already gone out, but no toast is shown and
      // false is returned.
      if (top != null){
        Toast.makeText(top, "短信已经发送", Toast.LENGTH_SHORT).show();
      } else {
        return false;
      }
      
      ret = true;
    } catch (Exception e) {   
      e.printStackTrace();
      if (top != null){
        Toast.makeText(top, "短信发送失败", Toast.LENGTH_LONG).show();
      }
    }
    return ret;
  }
  
  public void jsFunction_tel(String phone){
    // Null, empty, or the literal text "null" in any letter case is ignored without starting any
    // call.
    if (phone == null || phone.length() == 0 || phone.equalsIgnoreCase("null"))
    {
      return;
    }
    
    // The tel: scheme is added only when it is missing, so "12345" and "tel:12345" dial the same
    // number. ACTION_CALL places the call directly instead of opening the dialer first.
    Uri uri = Uri.parse(phone.startsWith("tel:")? phone: "tel:" + phone);
    Intent it = new Intent(Intent.ACTION_CALL, uri);
    AppActivityManager.getTopActivity().startActivity(it);
  }
  
  /**
   * 启动系统默认的照相机
  * @param mode 视频与音频 参数为“video” 或 “videoaudio”,其他值为照相机
  * @param path 图片保存路径
   * @return 成功返回true，失败返回false
   */
  public boolean jsFunction_startCamera(String mode,String path, String quality){
     boolean ret = false;
    try {
      // The cast works only while a PageActivity is on top. Any other activity raises
      // ClassCastException, which the empty catch turns into a false result.
      PageActivity top = (PageActivity)AppActivityManager.getTopActivity();
    
      // The resolved path is treated as a folder; captured files are stored under it.
      String fileName = Utils.getFileFullPath(top.page.appid_, path, top.page.pageLocation_);
      
      //Attention:当照片保存路径为最后一个时，末尾必须为字符"/"
      if (!fileName.endsWith("/"))
      {
        fileName = fileName + "/";
      }
      
      // Video mode uses the app's own VideoActivity with the folder and mode 1 for "video" or 2
      // for "videoaudio". The outcome returns to the page activity's onActivityResult under
      // request code 1906.
      if (mode != null && (mode.equalsIgnoreCase("video") || mode.equalsIgnoreCase("videoaudio"))){
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("path", fileName);
        bundle.putInt("mode", mode.equalsIgnoreCase("video") ? 1 : 2);
        
        intent.setClass(top, VideoActivity.class);
        
        intent.putExtras(bundle);
        top.startActivityForResult(intent, 1906);
      } else {
        // Photo mode inserts an empty row into the external image store to obtain a content Uri.
        // The camera app then writes into that Uri through EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first, so an insert that throws leaves no Uri from an earlier shot behind.
        Global.photoUri = null;
        ContentValues values = new ContentValues();
        Global.photoUri= top.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
        // The target folder and the Uri are kept in Global statics rather than in the intent. The
        // camera result arrives under request code 1905.
        Global.cameraSavepath = fileName;
        
        if (top != null){
          ActivityUtil.getMemoryInfo(top,true);
          
          top.startActivityForResult(intent, 1905);
        }
      }
      // True means only that an intent was started, not that anything was captured or saved.
      ret = true;
    } catch (Exception e) {
    }
    return ret ;
  }
  
  /**
   * 获取可用的APN表单
   * @return APN表单
   */
  public Object jsFunction_getApns(){
    // Collects only the apn name of each entry. If reading the list fails part way, the names
    // gathered so far are returned, possibly none.
    ArrayList<String> apn =new ArrayList<String>();
    try {
      Activity top = AppActivityManager.getTopActivity();
      ArrayList<ApnAdapter.ApnInformation> apninfor = ApnAdapter.getApnList(top);
      for (int i = 0; i < apninfor.size(); i++)
      {
        apn.add(apninfor.get(i).apn);
      }
    } catch (Exception e) {
      
    }
    return  JScript.js_context_.newArray(JScript.js_global,apn.toArray());
  }
  
  /**
   * 获取选中的APN
   * @return 选中的APN
   */
  public String jsFunction_getSelectApn(){
    String selectApn ="";
    try {
      Activity top = AppActivityManager.getTopActivity();
      long id = ApnAdapter.getPreferVpnId(top);
      ArrayList<ApnAdapter.ApnInformation> apninfor = ApnAdapter.getApnList(top);
      // The loop does not stop at a match, so when several entries share the preferred id the last
      // one's name wins. An id that parses to -1 never matches, and "" is returned when nothing
      // matches.
      for (int i = 0; i < apninfor.size(); i++)
      {
        long apnid = Utils.parseToInt(apninfor.get(i).id, -1);
        if (id == apnid && id != -1)
        {
          selectApn = apninfor.get(i).apn;
        }
      }
    } catch (Exception e) {
      
    }
    return selectApn;
  }
  
  /**
   * 选中APN
   * @param selApn 自定义APN名称，必须在JSUtil.getApns()列表内
   */
  public void jsFunction_setSelectApn(String selApn){
    try {
      Activity top = AppActivityManager.getTopActivity();
      ArrayList<ApnAdapter.ApnInformation> apninfor = ApnAdapter.getApnList(top);
      for (int i = 0; i < apninfor.size(); i++)
      {
        // Matches by exact apn name and switches to the first entry found. A null or unknown name
        // changes nothing.
        if (selApn != null && selApn.equals(apninfor.get(i).apn))
        {
          long id = Utils.parseToInt(apninfor.get(i).id, -1);
          ApnAdapter.restorePreferredApn(id, top);
          break;
        }
      }
    } catch (Exception e) {
     
    }
  }
  
  /**
   * 调节音量
   * @param dwVolume 音量值,0~10
   */
  public void jsFunction_setVolume(int dwVolume){
    // Values outside 0 to 10 are ignored without any change or error.
    if (dwVolume >= 0 && dwVolume <= 10)
    {//音量值,0~10。
      try {
        AudioManager audio = (AudioManager)AppActivityManager
            .getTopActivity().getSystemService(android.content.Context.AUDIO_SERVICE);
        int dwMaxVolumex = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        double Round = 10;
        // Maps the 0 to 10 scale onto the ring stream's own maximum. With a maximum of 7, a volume
        // of 5 gives 7 / 10 * 5 = 3.5, which rounds to 4. Only the ring stream changes, and
        // FLAG_SHOW_UI shows the system volume panel.
        int dwMaxRound = (int)(double) Math.round(dwMaxVolumex / Round * dwVolume);
        audio.setStreamVolume(AudioManager.STREAM_RING, dwMaxRound, AudioManager.FLAG_SHOW_UI);
      } catch (Exception e) {
        
      }
    }
  }
  
  /**
   * 添加vcard
   * @param vcard Vcard表单，必须符合<UL>
   * <li>jsGet_name() != null</li>
   * <li>jsGet_mobile() != null</li>
   * </UL>
   * @return 成功返回true，失败返回false
   */
  public boolean jsFunction_addVcard(JSVcardValue vcard){
    boolean addsuccess = false;
    // A null card returns false, and any exception from the contact store also yields false.
    if (vcard != null)
    {
      try {
              // Only name, mobile, email and address are copied; the mobile value goes into
              // phone_.
              VcardUtil.PhoneVcards addV = new VcardUtil.PhoneVcards();
              addV.name_ = vcard.jsGet_name();
              addV.phone_ = vcard.jsGet_mobile();
              addV.homeEmail_ = vcard.jsGet_email();
              addV.homeAddress_ = vcard.jsGet_address();
              
              addsuccess = VcardUtil.insertVcard(addV);
     } catch (Exception e) {
       
     }
    }
    return addsuccess;
  }

  /**
   * 移除vcard
   * @param name Vcard姓名
   * @return 成功返回true,失败返回false
   */
  public boolean jsFunction_removeVcard(String name){
    boolean removesuccess = false;
    try {
      // Any exception from the contact store is reported as false.
      removesuccess = VcardUtil.deleteVcard(name);
    } catch (Exception e) {
      
    }
    
    return removesuccess;
  }

  /**
   * 由form修改vcard
   * @param name vcard姓名
   * @param vcard Vcard表单，必须符合<UL>
   * <li>jsGet_name() != null</li>
   * <li>jsGet_mobile() != null</li>
   * </UL>
   * @return 成功返回true,失败返回false
   */
  public boolean jsFunction_setVcard(String name, JSVcardValue vcard){
    // Updates every contact whose name equals name, or adds a new contact when none matches.
    // Matching contacts are edited in memory, every contact with that name is deleted, and the
    // edited copies are inserted again.
    boolean setsuccess = false;
    try {
      boolean hasvcard = false;//是否修改的名称是否存在
      ArrayList<VcardUtil.PhoneVcards> modified = new ArrayList<VcardUtil.PhoneVcards>();

      Activity top = AppActivityManager.getTopActivity();
      ArrayList<VcardUtil.PhoneVcards> conts = VcardUtil.getVcards(top);
      //修改相同名称的Vcard信息
      for (int i = 0; i< conts.size(); i ++)
      {
        VcardUtil.PhoneVcards pv = conts.get(i);
        // Read again on every pass. A null vcard throws on first use, and the catch returns false.
        String jsname = vcard.jsGet_name();
        String jsmobile = vcard.jsGet_mobile();
        String jsaddress = vcard.jsGet_address();
        String jsemail = vcard.jsGet_email();
        
        if (name != null && pv!= null && pv.name_!= null)
        {
          if (name.equals(pv.name_))
          {//由于可能存在相同名称的vcard，所以必须将所有相同的都修改过来
            // Only non-null form fields replace stored values, so a form carrying just a mobile
            // keeps the old address and email.
            if (jsname != null)
            {
              pv.name_ = jsname;
            }
            if (jsmobile != null)
            {
              
              pv.phone_ = jsmobile;
            }
            if (jsaddress != null)
            {
              
              pv.homeAddress_ = jsaddress;
            }
            if (jsemail != null)
            {
              pv.homeEmail_ = jsemail;
            }
            
            // The same object stays in conts, so these edits are still present when conts is
            // walked again below.
            modified.add(pv);
            hasvcard = true;
          }
        }
      }
      //将修改的节点全部更新,如果有相同的名称的节点，删除全部，然后统一添加
      if (name != null && hasvcard)
      {
        // Deleting by name first keeps the edited copies from being stored twice when they are
        // inserted again. Contacts with other names are untouched.
        VcardUtil.deleteVcard(name);

        for (int i = 0; i < conts.size(); i++)
        {
          VcardUtil.PhoneVcards pv = conts.get(i);
          if (name != null && pv != null && pv.name_ != null)
          {
            if (modified.contains(pv))
            {
              // The value returned is the result of the last insert in this loop.
              setsuccess = VcardUtil.insertVcard(pv);
            }
          }
        }
        return setsuccess;
      }
      else
      {
          //如果修改的节点不存在，执行vcard添加
          VcardUtil.PhoneVcards pv = new VcardUtil.PhoneVcards();
          // No match was found, so the whole form is inserted as a new contact, null fields
          // included.
          pv.name_ = vcard.jsGet_name();

          pv.phone_ = vcard.jsGet_mobile();

          pv.homeAddress_ = vcard.jsGet_address();

          pv.homeEmail_ = vcard.jsGet_email();

          setsuccess = VcardUtil.insertVcard(pv);
      }
} catch (Exception e) {
      setsuccess = false;
    }
    return setsuccess;
  }
  
  /**
   * 获取指定vcard
   * @param name Vcard姓名
   * @return vcard，失败返回的vcard中所有字符串为null
   */
  public Object jsFunction_getVcard(String name){
    // An empty Vcard object is created first, so the caller always gets an object back. Its fields
    // stay unset when the name is null, is not found, or the lookup throws.
    JSVcardValue jsValue = (JSVcardValue)JScript.js_context_.newObject(JScript.js_global, "Vcard", new Object[0]);
    if (name != null)
    {
      try {
        Activity top = AppActivityManager.getTopActivity();
        ArrayList<VcardUtil.PhoneVcards> conts = VcardUtil.getVcards(top);
        for (int i = 0; i< conts.size(); i ++)
        {
          VcardUtil.PhoneVcards pv = conts.get(i);
          // The first contact with an exactly equal name is returned; later contacts with the same
          // name are ignored.
          if (name != null && name.equals(pv.name_))
          {
            jsValue.jsSet_name(pv.name_);
            jsValue.jsSet_mobile(pv.phone_);
            jsValue.jsSet_address(pv.homeAddress_);
            jsValue.jsSet_email(pv.homeEmail_);
            return jsValue;
          }
        }
      } catch (Exception e) {
        
      }
    }
    
    return jsValue;
  }

  /**
   * 获取vcard列表
   * @return vcard 表单列表
   */
  public Object jsFunction_getVcards(){
    ArrayList<JSVcardValue> jvcard  = new ArrayList<JSVcardValue>();
    try {
      Activity top = AppActivityManager.getTopActivity();
            
            
      ArrayList<VcardUtil.PhoneVcards> conts = VcardUtil.getVcards(top);
      int count = conts.size();
      for (int i = 0; i < count ; i ++)
      {
        VcardUtil.PhoneVcards pv = conts.get(i);
        JSVcardValue jsValue = (JSVcardValue) JScript.js_context_.newObject(
            JScript.js_global, "Vcard", new Object[0]);
        jsValue.jsSet_name(pv.name_);
        // Home-type numbers are held in phone_ and all others in mobile_, so the script's mobile
        // field takes whichever applies to this entry.
        if (pv.type_ == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
        {
          jsValue.jsSet_mobile(pv.phone_);
        }
        else
        {
          jsValue.jsSet_mobile(pv.mobile_);
        }
        jsValue.jsSet_address(pv.homeAddress_);
        jsValue.jsSet_email(pv.homeEmail_);
        jvcard.add(jsValue);
      }
    } catch (Exception e) {
     
    }
    // On failure, the cards built before the exception are still returned in the array.
    return  JScript.js_context_.newArray(JScript.js_global,jvcard.toArray());
  }
  
  /**
   *获取通话记录
   * @return 记列表，<br>
   * 其中包括参数<br>
   * <UL>
   * <li>phoneNumber :电话号码</li>
   * <li>startTime     :起始时间</li>
   * <li>endTime      :结束时间</li>
   * <li>callType      :呼叫类型</li>
   * </UL>
   */
  public Object jsFunction_getCallRecords(int callType){
    ArrayList<JSCallRecordValue> jcall =new ArrayList<JSCallRecordValue>();
    try {
      // The callType filter goes to CallRecordUtil unchanged. Each record becomes a CallRecord
      // script object carrying number, name, start and end times, and type.
      ArrayList<CallRecordUtil.CallRecord> conts = CallRecordUtil.getCallRecord(callType);
      int Count = conts.size();
      for (int i= 0; i < Count; i++)
      {
        CallRecordUtil.CallRecord callrd = conts.get(i);
        JSCallRecordValue jsValue =  (JSCallRecordValue)JScript.js_context_.newObject(JScript.js_global, "CallRecord", new Object[0]);
        jsValue.jsSet_phoneNumber(callrd.phoneNumber);
        jsValue.jsSet_name(callrd.name);
        jsValue.jsSet_startTime(callrd.startTime);
        jsValue.jsSet_endTime(callrd.endTime);
        jsValue.jsSet_callType(callrd.callType);
        jcall.add(jsValue);
      }
    } catch (Exception e) {
      
    }
    return  JScript.js_context_.newArray(JScript.js_global,jcall.toArray());
  }
  
  /**
   * 读取本地文件
   * @param filePath –文件地址，要求相对地址
   * @return 返回文件内容，失败或空文件返回""
   */
  public String jsFunction_readFile(String filePath) {
    String content = "";
    PageActivity top = null;
    // Walks the activity list from its last entry backwards and takes the first PageActivity. An
    // activity of another kind on top therefore does not hide the page.
    ArrayList<Activity> activitys = AppActivityManager.getActivitys();
    for (int i = activitys.size() - 1; i >= 0; i--) {
        if (activitys.get(i) instanceof PageActivity) {
            top = (PageActivity) activitys.get(i);
            break;
        }
    }
    if (top != null) {
        // The relative path is resolved against that page's app id and location.
        String fileName = Utils.getFileFullPath(top.page.appid_, filePath,
                top.page.pageLocation_);
        File f = new File(fileName);
        if (f.exists()) {
            try {
                InputStream is = new FileInputStream(f);
                if (is != null) {
                    // Reads in 1024-byte chunks into a growing buffer. An IOException mid-read
                    // ends the loop and keeps whatever was read so far.
                    byte[] data = new byte[1024];
                    ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
                    while (true) {
                        try {
                            int n = is.read(data);
                            if (n == -1) {
                                is.close();
                                break;
                            }
                            buf.write(data, 0, n);
                        } catch (IOException e) {
                            break;
                        }
                    }
                    // Decoded with the platform default charset. A missing file, or no page
                    // activity at all, returns "".
                    content = new String(buf.toByteArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    return content;
}

  
  /**
     * 写本地文件
     * @param filePath –文件地址，要求相对地址
     * @param content-文件内容
     * @return  写入文件成功返回true,失败返回false
     */
    public boolean jsFunction_writeFile(String filePath, String content) {
        // Starts true and is cleared when no PageActivity is found or when writing fails.
        boolean bRt = true;
        PageActivity top = null;
        ArrayList<Activity> activitys = AppActivityManager.getActivitys();
        for (int i = activitys.size() - 1; i >= 0; i--) {
            if (activitys.get(i) instanceof PageActivity) {
                top = (PageActivity) activitys.get(i);
                break;
            }
        }
        if (top == null) {
            bRt = false;
        } else {
            String fileName = Utils.getFileFullPath(top.page.appid_, filePath,
                    top.page.pageLocation_);
            File f = new File(fileName);
            BufferedWriter bufWriter = null;
            try {
                // createNewFile does not create missing parent folders, and FileWriter replaces
                // any existing content rather than appending to it.
                if (!f.exists()) {
                    f.createNewFile();
                }

                bufWriter = new BufferedWriter(new FileWriter(f));
                bufWriter.write(content);
            } catch (Exception e) {
                e.printStackTrace();
                bRt = false;
            } finally {
                // Closing flushes the buffered text to the file. A failure there is only logged
                // and does not change the result.
                if (bufWriter != null) {
                    try {
                        bufWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bRt;
    }
  
  /**
   * 对字符串进行URL编码
   * @param inParam 待编码的字符串
   * @param encodeType 字符集,字符集所对应数据： 1 - UTF-8，其他值- GB2312
   * @return 编码后的字符串
   */
  public String jsFunction_urlEncode(String inParam, int encodeType) {
      String content = "";
      try {
          // encodeType 1 selects UTF-8 and any other value selects GB2312; a space becomes "+" in
          // both. An unsupported charset triggers a retry with GB2312, and "" is returned if that
          // fails as well.
          if (encodeType == 1) {// UTF-8
              content = URLEncoder.encode(inParam, "utf-8");
          } else {
              content = URLEncoder.encode(inParam, "gb2312");
          }
      } catch (UnsupportedEncodingException e1) {
          e1.printStackTrace();
          try {
              content = URLEncoder.encode(inParam, "gb2312");
          } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
          }
      }
      return content;
  }
  
  /**
   * 返回基站id以及lacid
   * @return CellInfo 基站信息
   */
  public Object jsFunction_getCellIdInfo(){
    JSCellIdInfo jsValue = (JSCellIdInfo) JScript.js_context_.newObject(
        JScript.js_global, "CellIdInfo", new Object[0]);
    try {
      // Requires a PageActivity on top; any other activity throws, and the exception is only
      // logged.
      PageActivity top = (PageActivity)AppActivityManager.getTopActivity();
      CellIDInfoManager cell = CellIDInfoManager.getCellInstance();
      ArrayList<CellIDInfo> cellInfo = cell.getCellIDInfo(top);
      
      // Returns the first cell whose cellId is zero or more. If there is no such cell, the
      // CellIdInfo object comes back empty.
      if (cellInfo != null && cellInfo.size() > 0)
      {
        int count = cellInfo.size();
        //返回第一个有效的基站信息
        for (int i = 0; i < count; i++)
        {
          int cellId = cellInfo.get(i).cellId;
          if (cellId >= 0)
          {
            jsValue.setCellIdInfo(cellInfo.get(i));
            return jsValue;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return jsValue;
  }
  
  /**
   * 获取系统设置信息并返回
   * @return 系统设置信息
   */
  public JSSettingInfo jsFunction_getSetting(){//导出
    // A new SettingInfo script object is created on every call through the shared context and
    // global scope.
    JSSettingInfo jsSettingInfo = (JSSettingInfo) JScript.js_context_.newObject(
      JScript.js_global, "SettingInfo", new Object[0]);
    return jsSettingInfo;
  };

  /**
   * 保存系统设置
   * @param settinginfo 要保存的设置信息
   */
  public void jsFunction_saveSetting(JSSettingInfo settinginfo){
    Utils.changeSetting();
  };
  
  /**
   * 获取注册信息表单
   * @return 注册信息表单
   */
  public JSRegisterInfo jsFunction_getRegister(){//导出
    // A new RegisterInfo script object is created on every call.
    JSRegisterInfo jsRegisterInfo = (JSRegisterInfo) JScript.js_context_.newObject(
        JScript.js_global, "RegisterInfo", new Object[0]);
    return jsRegisterInfo;
  };
  
  /**
   * 保存注册信息
   * @param registerinfo 注册信息表单
   */
  public void jsFunction_setRegister(JSRegisterInfo registerinfo){//导出
    Utils.changeUserInfo();
  };
  
  public JSDataBaseValue jsFunction_getAppDb(String appid){//导出
    // Module 0 is cast to WinManagerModule. Windows are scanned from last to first, so the latest
    // window with this app id and a database wins; null is returned when none matches.
    WinManagerModule winMod = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
    for (int i = winMod.getWindowsCount() - 1; i >= 0; --i) 
    {
      Window win = winMod.getWindows().get(i);
      if (win.appId_.equals(appid) && win.appDataBase_ != null) 
      {
        // The database is handed over through the static field, which is set before the DataBase
        // object is constructed.
        tempDataBase = win.appDataBase_;
        
        JSDataBaseValue value = (JSDataBaseValue)JScript.js_context_.newObject(JScript.js_global, "DataBase", new Object[0]);
        
        return value;
      }
    }
    return null;
  };
  
  /**
   * aes base64加密函数
   * @param input 未加密的文字
   * @param key  加密密钥(16位,24位,32位)
   * @return  加密后的文字
   */
  public String jsFunction_aesbase64Encode(String input, String key){//导出
    String Res = null;
    try
    {
      // The trimmed key must be 16, 24 or 32 characters long. Otherwise an alert built from
      // res_msg_tip and res_msg_aeserror is shown on the top page activity and "" is returned.
      // Other failures, such as a null key or input, return null.
      key = key.trim();
      if (key.length() != 16 && key.length() != 24 && key.length() != 32)
      {
        PageActivity pageAct = (PageActivity)AppActivityManager.getTopActivity();
        String title = StringUtil.getResourceString(
            "res_msg_tip", pageAct);
        String msg = StringUtil.getResourceString(
            "res_msg_aeserror", pageAct);
        Utils.showAlert(UIbase.AlertType.ALERT_INFO, title, msg,
            "", pageAct, null);
        return "";
      }
      // Key and plain text are taken as UTF-8 bytes, and the cipher output is base64-encoded for
      // the script.
      byte[] res = KAesUtil.encrypt(key.getBytes("UTF-8"), input.getBytes("UTF-8"));
      Res = Utils.base64Encode(res);
    }
    catch (Exception e) {
    }
    return Res;
  };
  
  /**
   * aes base64解密函数
   * @param input 已加密的文字
   * @param key  加密密钥(16位,24位,32位)
   * @return  解密后的文字
   */
  public String jsFunction_base64aesDecode(String input, String key){//导出
    String Res = null;
    try
    {
      // Uses the same key-length rule and alert as aesbase64Encode: "" for a bad length, null for
      // any other failure.
      key = key.trim();
      if (key.length() != 16 && key.length() != 24 && key.length() != 32)
      {
        PageActivity pageAct = (PageActivity)AppActivityManager.getTopActivity();
        String title = StringUtil.getResourceString(
            "res_msg_tip", pageAct);
        String msg = StringUtil.getResourceString(
            "res_msg_aeserror", pageAct);
        Utils.showAlert(UIbase.AlertType.ALERT_INFO, title, msg,
            "", pageAct, null);
        return "";
      }

      // Reverses aesbase64Encode. Base64 text becomes bytes, which are decrypted with the UTF-8
      // key bytes and decoded with the platform default charset.
      byte[] buf2 = Utils.base64DecodeBytes(input);
      Res = new String(KAesUtil.decrypt(key
          .getBytes("UTF-8"), buf2));
    }
    catch (Exception e) {
    }
    return Res;
  };
  
  /**
   * 获取屏幕宽度
   * @return 屏幕宽度
   */
  public int jsFunction_getScreenWidth(){//导出
    return Global.screenWidth_;
  };
  
  /**
   * 获取屏幕高度
   * @return 屏幕高度
   */
  public int jsFunction_getScreenHeight(){//导出
    return Global.screenHeight_;
  };
  
  /**
   * 获取通知栏高度
   * @return 通知栏高度
   */
  public int jsFunction_getNotifyBarHeight(){//导出
    return Global.getGlobal().taskBarHeight_;
  };
  
  /**
   * 获取当前屏幕方向
   * @return 横屏：land；竖屏：port
   */
  public String jsFunction_getScreenOrientation(){//导出
    // The answer comes from a Global flag, not from a fresh query of the display.
    if (Global.getGlobal().isLandscape) {
        return "land";
    } else {
        return "port";
    }
  };
  
  /**
   * 执行js脚本
   * @param script js脚本
   */
  public void jsFunction_execScript(String script){//导出
    HtmlPage page = Utils.getPageButAlertPage();
    // A script of the form script:popmenu(id) opens that element's context menu directly instead
    // of running script. For "script:popmenu(m1)", the id is the text between the first '(' and
    // the next ')', which is "m1".
    if ( script != null && script.startsWith("script:popmenu(") )
    {
      int pos = script.indexOf('(') + 1;
      int posend = script.indexOf(')', pos);
      String id = script.substring(pos, posend);
      
      // Nothing happens if the element is missing, has no underlying element, or is not a context
      // menu tag.
      View pView = page.getElementById(id);
      // 76: 上下文菜单标签类型
      if (pView != null && pView.getElement() != null && pView.getTagType() == 76) {
        ((ContextMenuView)pView).contextMenuDialog(page.context);
      }
    }
    else
    {
      // Every other script is wrapped in an ExecuteScriptEvent and posted with the page's context.
      ExecuteScriptEvent event = new ExecuteScriptEvent();
      event.script_ = script;
      EventManager.getInstance().postEvent(2, event, page.context);
    }
  };
  
  /**
   * 解码convertedXML
   * @param xml 解码前convertedXML
   * @return 解码后convertedXML
   */
  public String jsFunction_unescapexml(String xml){//导出
    return Utils.unescapeXml(xml);
  };
  
  /**
   * 获取录音设备
   * @return 录音设备
   */
  public JSRecordWindowValue jsFunction_getRecord(){//导出
    // Each call builds a new Record script object; the audio player getter below works the same
    // way.
    JSRecordWindowValue jsValue = (JSRecordWindowValue)JScript.js_context_.newObject(JScript.js_global, "Record", new Object[0]);
    return jsValue;
  };
  
  /**
   * 获取音频流处理器
   * @return 音频流处理器
   */
  public JSAudioPlayerValue jsFunction_getAudioPlayer(){//导出
    JSAudioPlayerValue jsValue = (JSAudioPlayerValue)JScript.js_context_.newObject(JScript.js_global, "AudioPlayer", new Object[0]);
    return jsValue;
  };
  
  /**
   * 获取版本信息
   * @return 版本信息
   */
  public String jsFunction_getVersion(){//导出
    return Global.softVersion_;
  };
  
  /**
   * 获取安装App列表
   * @return
   */
  public Object jsFunction_getApplicationInfos(){//导出
    ArrayList<JSApplicationValue> jsApplicationValues = new ArrayList<JSApplicationValue>();
    try {
      // Each installed widget is wrapped in an ApplicationInfo script object that keeps the
      // WidgetItem itself. On failure, the objects built so far are returned.
      ArrayList<WidgetItem> Widgets = AppManager.getInstance().getInstalledWidgets();
      
      for (int i = 0; i < Widgets.size(); i++) {
        JSApplicationValue jsApplicationValue = (JSApplicationValue) JScript.js_context_
            .newObject(JScript.js_global, "ApplicationInfo",
                new Object[0]);
        jsApplicationValue.info_ = Widgets.get(i);
        jsApplicationValues.add(jsApplicationValue);
      }
    } catch (Exception e) {

    }
    return JScript.js_context_.newArray(JScript.js_global,
        jsApplicationValues.toArray());
  };
  
  /**
   * 获取推送内容列表
   * @return
   */
  public Object jsFunction_getPushInfos() {
    ArrayList<JSPushInfo> jsPushInfos = new ArrayList<JSPushInfo>();
    try {
      // Each stored push document becomes a PushInfo script object that keeps the DocInfo itself.
      ArrayList<DocInfo> pushInfoList =  Services.docMng.getPushInfoList();
      for (int i = 0; i < pushInfoList.size(); i++) {
        JSPushInfo jsPushInfo = (JSPushInfo) JScript.js_context_
            .newObject(JScript.js_global, "PushInfo",
                new Object[0]);
        jsPushInfo.pushInfo = pushInfoList.get(i);
        jsPushInfos.add(jsPushInfo);
      }
    } catch (Exception e) {

    }
    return JScript.js_context_.newArray(JScript.js_global,
        jsPushInfos.toArray());
  }
  
  /**
   * 删除推送信息
   * @param docid 推送信息id
   * @return
   */
  public boolean jsFunction_deletePushInfo(String docid){
    // The docid string goes straight to the push store, and its answer is returned unchanged.
    return Services.docMng.deleteMessagebyDocId(docid);
  }
  
  /**
   * 删除所有推送信息
   * @return
   */
  public boolean jsFunction_deletePushInfos(){
    int res = Services.docMng.deleteAllMessage();
    // True only when deleteAllMessage returns 0.
    return res == 0;
  }
  
  /**
   * 获取下载列表
   * @param type 类型：0 表示已下载任务；1 表示正在下载任务；2 表示全部任务
   * @return
   */
  public Object jsFunction_getDownloadInfos(int type){
    ArrayList<JSDownloadInfo> jSDownloadInfos = new ArrayList<JSDownloadInfo>();
    DownLoadInfoManager dInfoManager = DownLoadInfoManager.getInstance();
    // Both lists are fetched on every call, whatever the type. The list from argument 0 serves
    // type 1, and the list from argument 1 serves type 0.
    ArrayList<DownLoadInfo> downLoadingInfos = dInfoManager.getDownLoadInfos(0);
    ArrayList<DownLoadInfo> donwLoadedInfos = dInfoManager.getDownLoadInfos(1);

    switch (type) {
      case 0:
        for (int i = 0; i < donwLoadedInfos.size(); i++) {
          JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_
              .newObject(JScript.js_global, "DownloadInfo",
                  new Object[0]);
          jsDownloadInfo.downloadInfo_ = donwLoadedInfos.get(i);
          jSDownloadInfos.add(jsDownloadInfo);
        }
        break;
      case 1:
        for (int i = 0; i < downLoadingInfos.size(); i++) {
          JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_
              .newObject(JScript.js_global, "DownloadInfo",
                  new Object[0]);
          jsDownloadInfo.downloadInfo_ = downLoadingInfos.get(i);
          jSDownloadInfos.add(jsDownloadInfo);
        }
        break;
      // Type 2 lists the finished entries first, then the ones in progress. Any other type gives
      // an empty array.
      case 2:
        for (int i = 0; i < donwLoadedInfos.size(); i++) {
          JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_
              .newObject(JScript.js_global, "DownloadInfo",
                  new Object[0]);
          jsDownloadInfo.downloadInfo_ = donwLoadedInfos.get(i);
          jSDownloadInfos.add(jsDownloadInfo);
        }
        for (int i = 0; i < downLoadingInfos.size(); i++) {
          JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_
              .newObject(JScript.js_global, "DownloadInfo",
                  new Object[0]);
          jsDownloadInfo.downloadInfo_ = downLoadingInfos.get(i);
          jSDownloadInfos.add(jsDownloadInfo);
        }
        break;
      default:
        break;
    }
    return JScript.js_context_.newArray(JScript.js_global,
        jSDownloadInfos.toArray());
  }
  
  
  /**
   * 通过id获取页面对应的Window对象,如果没找到,返回null
   * @param id 页面的id
   * @return
   */
  public JSWindowValue jsFunction_getWindowById(String id){
    JSWindowValue jsPage = null;
    // A null or empty id returns null without searching.
    if (id != null && id.length() > 0)
    {
      WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
      if (wmm != null)
      {
        ArrayList<Window> windows = wmm.getWindows();
        Window winodw = null;
        // Windows are searched from last to first and pages within each window in order. Ids are
        // compared ignoring case, and the first hit returns that page's window value.
        for (int i = windows.size() - 1; i >= 0; i--)
        {
          winodw = windows.get(i);
          ArrayList<HtmlPage> pages = winodw.getHtmlPages();
          HtmlPage page = null;
          for (int j =  0; j < pages.size(); j ++)
          {
            page = pages.get(j);
            if (page.pageUniqueIdentifier_.equalsIgnoreCase(id))
            {
              jsPage = page.getJS().getWindowValue();
              return jsPage;
            }
          }
        }
      }
    }
    return jsPage;
  }
  
  
  /**
   * 返回当前网络连接状态
   * @return boolean true-网络已连接或者连通；false-网络不可用或者不通
   */
  public boolean jsFunction_getConnectState()
  {
    boolean res = false;
    Activity context = AppActivityManager.getTopActivity();
    // This and the state queries below need a top activity and report false when there is none.
    if (context == null)
    {
      return false;
    }
    res = NetworkUtil.isNetworkAvailable(context);
    return res;
  }
  
  /**
   * 启动移动网络设置画面
   * @return boolean 画面显示成功返回true,返回false表示显示失败.
   */
  public boolean jsFunction_startConnectSetting()
  {
    boolean res = false;
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return false;
    }
    try
    {
      // Opening the settings screen can throw when no activity handles the intent; that is caught
      // and reported as false.
      Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
      context.startActivity(intent);
      res = true;
    }
    catch (Exception e)
    {
      
    }
    return res;
  }
  
  /**
   * 获取系统ＧＰＳ服务的开启状态
   * @return boolean  开启true,否则false
   */
  public boolean jsFunction_getGpsState()
  {
    boolean res = false;
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return false;
    }
    
    // A missing location service also gives false; otherwise the GPS provider's enabled flag is
    // returned.
    LocationManager lm = (LocationManager) context.getSystemService(
        android.content.Context.LOCATION_SERVICE);
    if (lm == null)
    {
      return false;
    }
    res = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    return res;
  }
  
  /**
   * 获取系统网络定位服务的开启状态
   * @return boolean  开启true,否则false
   */
  public boolean jsFunction_getNetGpsState()
  {
    boolean res = false;
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return false;
    }
    
    LocationManager lm = (LocationManager) context.getSystemService(
        android.content.Context.LOCATION_SERVICE);
    if (lm == null)
    {
      return false;
    }
    // Same as getGpsState, but reads the network location provider.
    res = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    return res;
  }
  
  /**
   * 启动安全设置画面
   * @return boolean 画面显示成功返回true,返回false表示显示失败.
   */
  public boolean jsFunction_startGpsSetting()
  {
    boolean res = false;
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return false;
    }
    try
    {
       // Opens the security settings screen; a launch failure returns false.
       Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
       context.startActivity(intent);
       res = true;
    }
    catch (Exception e)
    {
      
    }
    return res;
  }
  
  /**
   * 获得当前支持的apn数组
   * @return String 当前支持的apn数组
   */
  public String jsFunction_getApnTypes(){
    // Returns "" when no activity is on top or when ApnAdapter throws.
    String res = "";
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return res;
    }
    try
    {
      res = ApnAdapter.getApnTypes(context);
      return res;
    }
    catch (Exception e) {
      return res;
    }
  }
  
  /**
   * 打开系统短信首页
   */
  public void jsFunction_openSystemSms(){
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return;
    }
    try
    {
      // Opens the messaging app by its MIME type; launch failures are ignored.
      Uri smsUri = Uri.parse("smsto:");  
      Intent intent = new Intent(Intent.ACTION_MAIN, smsUri);
      intent.setType("vnd.android-dir/mms-sms");
      context.startActivity(intent);
    }
    catch (Exception e) {
      return ;
    }
  }
  
  /**
   * 打开系统联系人首页
   */
  public void jsFunction_openSystemContact(){
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return;
    }
    try
    {
      // Opens the system contact list; launch failures are ignored.
      Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
      context.startActivity(intent);
    }
    catch (Exception e) {
      return ;
    }
  }
  
  /**
   * 打开系统电话首页
   */
  public void jsFunction_openSystemDial(){
    Activity context = AppActivityManager.getTopActivity();
    if (context == null)
    {
      return;
    }
    try
    {
      // A bare tel: Uri with ACTION_VIEW opens the dialer with no number filled in.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"));
      context.startActivity(intent);
    }
    catch (Exception e) {
      return ;
    }
  }
  
  /**
   * 缩放指定文件, 使用scale(srcFile,destFile,newWidth,newHeight,quality)
   */
  public static boolean jsFunction_scale(
      Context cx,Scriptable thisObj,Object[] args,Function funObj)
  {
    // Rhino passes every script argument in this variadic static form, so the count picks the
    // variant. Three arguments mean (src, dest, quality), four mean (src, dest, width, height),
    // and five add quality. Any other count does nothing and returns false.
    boolean res = false;
    // Paths are resolved against the page from Utils.getPageButAlertPage. With no page, the call
    // returns false before touching any file.
    HtmlPage page = Utils.getPageButAlertPage();
    if (page == null)
    {
      return false;
    }
   
    // Passed as the last argument of the three-argument variant; it is always 0 here.
    int nQ = 0;
    int nL = args.length;
    if (nL == 3)
    {
      String srcFile = ScriptRuntime.toString(args[0]);
      String destFile = ScriptRuntime.toString(args[1]);
      int quality = ScriptRuntime.toInt32(args[2]);
      
      srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
      destFile = Utils.getFileFullPath(page.appid_, destFile, page.pageLocation_);
      res = DrawableUtil.scaleAndSaveBitmap(srcFile, destFile, quality, nQ);
    } else if (nL == 4) {
      String srcFile = ScriptRuntime.toString(args[0]);
      String destFile = ScriptRuntime.toString(args[1]);
      int newWidth = ScriptRuntime.toInt32(args[2]);
      int newHeight = ScriptRuntime.toInt32(args[3]);
      
      srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
      destFile = Utils.getFileFullPath(page.appid_, destFile, page.pageLocation_);
      res = DrawableUtil.scaleAndSaveBitmap(srcFile, destFile,
          newWidth, newHeight);
    } else if (nL == 5) {
      String srcFile = ScriptRuntime.toString(args[0]);
      String destFile = ScriptRuntime.toString(args[1]);
      int newWidth = ScriptRuntime.toInt32(args[2]);
      int newHeight = ScriptRuntime.toInt32(args[3]);
      int quality = ScriptRuntime.toInt32(args[4]);
      srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
      destFile = Utils.getFileFullPath(page.appid_, destFile, page.pageLocation_);
      res = DrawableUtil.scaleAndSaveBitmap(srcFile, destFile,
          newWidth, newHeight, quality);
    } else {
    }
    // Cleared after every call that found a page, whatever the argument count or outcome.
    page.lastLink = null;
    return res;
  }

  /**
   * 缩放指定文件本身,使用scaleSelf(srcFile,newWidth,newHeight,quality)
   */
  public static boolean jsFunction_scaleSelf(
      Context cx,Scriptable thisObj,Object[] args,Function funObj)
  {
    // Same dispatch as scale, but writes back over the source file. Two arguments mean (src,
    // quality), three mean (src, width, height), and four add quality.
    boolean res = false;
    HtmlPage page = Utils.getPageButAlertPage();
    if (page == null)
    {
      return false;
    }
   
    int nQ = 0;
    int nL = args.length;
    if (nL == 2)
    {
      String srcFile = ScriptRuntime.toString(args[0]);
      int quality = ScriptRuntime.toInt32(args[1]);
      srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
      res = DrawableUtil.scaleAndSaveBitmap(srcFile, srcFile, quality, nQ);
    } else if (nL == 3) {
      String srcFile = ScriptRuntime.toString(args[0]);
      int newWidth = ScriptRuntime.toInt32(args[1]);
      int newHeight = ScriptRuntime.toInt32(args[2]);
      srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
      res = DrawableUtil.scaleAndSaveBitmap(srcFile, srcFile,
          newWidth, newHeight);
    } else if (nL == 4) {
      String srcFile = ScriptRuntime.toString(args[0]);
      int newWidth = ScriptRuntime.toInt32(args[1]);
      int newHeight = ScriptRuntime.toInt32(args[2]);
      int quality = ScriptRuntime.toInt32(args[3]);
      srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
      res = DrawableUtil.scaleAndSaveBitmap(srcFile, srcFile,
          newWidth, newHeight, quality);
    } else {
    }
    page.lastLink = null;
    return res;
  }
  
  /**
   * 缩放文件并重新保存,使用scaleByRate(srcFile,destFile,rate)
   */
  public static boolean jsFunction_scaleByRate(String srcFile, String destFile, Object rateobj)
  {
    boolean res = false;
    HtmlPage page = Utils.getPageButAlertPage();
    if (page == null)
    {
      return false;
    }
    
    srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
    destFile = Utils.getFileFullPath(page.appid_, destFile, page.pageLocation_);
    // The rate may be any script value, and ScriptRuntime.toNumber converts it, so the string
    // "0.5" and the number 0.5 give the same rate. Quality is fixed at 80.
    float rate = (float) ScriptRuntime.toNumber(rateobj);
    int quality = 80;
    res = DrawableUtil.scaleAndSaveBitmapByRate(srcFile, destFile,
        rate, quality);
    page.lastLink = null;
    return res;
  }
  
  /**
   * 缩放文件本身,使用scaleSelfByRate(srcFile,rate)。
   */
  public static boolean jsFunction_scaleSelfByRate(String srcFile, Object rateobj)
  {
    boolean res = false;
    HtmlPage page = Utils.getPageButAlertPage();
    if (page == null)
    {
      return false;
    }
    
    srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
    // Same conversion as scaleByRate, but the result replaces the source file, with quality fixed
    // at 80.
    float rate = (float) ScriptRuntime.toNumber(rateobj);
    int quality = 80;
    res = DrawableUtil.scaleAndSaveBitmapByRate(srcFile,
       rate, quality);
    
    page.lastLink = null;
    return res;
  }
  
  /**
   * 缩放文件并重新保存,使用scaleBySize(srcFile,destFile,size)
   */
  public static boolean jsFunction_scaleBySize(String srcFile, String destFile, int size)
  {
    boolean res = false;
    HtmlPage page = Utils.getPageButAlertPage();
    if (page == null)
    {
      return false;
    }
    
    srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
    destFile = Utils.getFileFullPath(page.appid_, destFile, page.pageLocation_);
   
    // The size goes straight to DrawableUtil after both paths are resolved against the page.
    res = DrawableUtil.scaleAndSaveBitmapBySize(srcFile, destFile, size);
    page.lastLink = null;
    return res;
  }
  
  /**
   * 缩放文件本身,使用scaleSelfBySize(srcFile,size)
   */
  public static boolean jsFunction_scaleSelfBySize(String srcFile, int size)
  {
    boolean res = false;
    HtmlPage page = Utils.getPageButAlertPage();
    if (page == null)
    {
      return false;
    }
    srcFile = Utils.getFileFullPath(page.appid_, srcFile, page.pageLocation_);
    // The scaled image replaces the source file itself.
    res = DrawableUtil.scaleAndSaveBitmapBySize(srcFile, size);
    
    page.lastLink = null;
    return res;
  }
}

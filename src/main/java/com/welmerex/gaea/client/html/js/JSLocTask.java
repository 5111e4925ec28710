package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.ZipUtil;
import com.welmerex.xloc.broadcast.LocTaskReceiver;
import com.welmerex.xloc.http.HttpThread;
import com.welmerex.xloc.http.event.ReqQueryTaskEvt;
import com.welmerex.xloc.http.event.RspQueryTaskEvt;
import com.welmerex.xloc.http.event.RspStatusnotifyEvt;
import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object for the location task. taskInfo is static and the config is reached through static
 * LocTaskInfo calls, so all instances share and change the same settings.
 */
public class JSLocTask extends ScriptableObject {
    private static final long serialVersionUID = 112319434315L;
    private static LocTaskInfo taskInfo;
    private static String logzipfilepath="xloclog.zip";
    private XLocConfig backconfig;

    public void jsConstructor() {
        Context context_ = AppActivityManager.getTopActivity();
        // Each new instance replaces the shared static taskInfo.
        taskInfo = LocTaskInfo.getGlobal(context_);      
    }

    public String jsGet_className() {
        return "LocTask";
    }

    @Override
    public String getClassName() {
        return "LocTask";
    }

    public String jsGet_objName() {
        return "LocTask";
    }
    
    public String jsFunction_toString(){
        // Fields are joined with "|" in a fixed order. getTask builds the same string and
        // Base64-encodes it, so any reader of either depends on this order.
        String key = LocTaskInfo.imsi_ +"|"+LocTaskInfo.imei_+"|"+LocTaskInfo.getConfigInfo().tenantid +"|"+LocTaskInfo.getConfigInfo().userid+"|"
                +LocTaskInfo.getConfigInfo().taskid+"|"+LocTaskInfo.getConfigInfo().appinfo.cellidfrequence+"|"+LocTaskInfo.getConfigInfo().appinfo.gpsfrequence+"|"+LocTaskInfo.getConfigInfo().appinfo.wififrequence+"|"
                        +LocTaskInfo.getConfigInfo().appinfo.reportfrequence+"|"+LocTaskInfo.getConfigInfo().appinfo.startdate+"|"+LocTaskInfo.getConfigInfo().appinfo.enddate+"|"+LocTaskInfo.getConfigInfo().appinfo.weekfilter+"|"+LocTaskInfo.getConfigInfo().appinfo.timefilter;
        return key;
    }

    /**
     * 设置任务的回调函数
     */
    private Function callback;

    public Function jsGet_onCallback() {
        return this.callback;
    }

    public void jsSet_onCallback(Function c) {
        this.callback = c;
    }
    /**
     * 是否成功
     */
    private boolean isSuccess = false;

    public boolean jsFunction_isSuccess() {
        return this.isSuccess;
    }
    
    /**
     * 设置服务器地址和端口
     * @param host 服务器地址
     * @param port 服务器端口
     */
    public boolean setTaskServer(String host,String port){
        // The shared config is changed in place before saving, so a failed save still leaves the
        // host and port altered in memory.
        XLocConfig config=LocTaskInfo.getConfigInfo();
        config.ip=host;
        config.port=port;
        return config.saveSetting();
    }
    
    /**
     * 设置Task
     * @param taskid Task ID
     * @param tenantid 租户
     * @param userid 用户
     * @param timeout 超时时间
     */
    public boolean setTask(String taskid,String tenantid,String userid,String timeout){
        // The current task fields are backed up so the handler can restore them if the fetch or
        // the save fails. The handler applies a reply only when backconfig is non-null, which it
        // is only after setTask has run.
        backconfig=new XLocConfig();
        backconfig.taskid=LocTaskInfo.getConfigInfo().taskid;
        backconfig.tenantid=LocTaskInfo.getConfigInfo().tenantid;
        backconfig.userid=LocTaskInfo.getConfigInfo().userid;
        backconfig.timeout=LocTaskInfo.getConfigInfo().timeout;
        LocTaskInfo.getConfigInfo().taskid=taskid;
        LocTaskInfo.getConfigInfo().tenantid=tenantid;
        LocTaskInfo.getConfigInfo().userid=userid;
        // 15 is passed as the fallback for a timeout string that does not parse.
        LocTaskInfo.getConfigInfo().timeout=Utils.parseToInt(timeout, 15);
        Log.debugMessage("setTask:"+taskid+";"+tenantid+";"+userid+";"+timeout);
        Log.debugMessage("开始去获取定位任务");
        // Cleared before the request, so isSuccess reads false until the handler reports a
        // successful save.
        isSuccess=false;
        ReqQueryTaskEvt taskReq=new ReqQueryTaskEvt();
        Thread td = new HttpThread(mhandler, taskReq);
        td.start();
        // Always returns false, before the request completes. Callers learn the outcome from the
        // onCallback function and from isSuccess.
        return false;
    }
    
    /**
     * 获取当前Task
     */
    public String getTask(){
        String key = LocTaskInfo.imsi_ +"|"+LocTaskInfo.imei_+"|"+LocTaskInfo.getConfigInfo().tenantid +"|"+LocTaskInfo.getConfigInfo().userid+"|"
                +LocTaskInfo.getConfigInfo().taskid+"|"+LocTaskInfo.getConfigInfo().appinfo.cellidfrequence+"|"+LocTaskInfo.getConfigInfo().appinfo.gpsfrequence+"|"+LocTaskInfo.getConfigInfo().appinfo.wififrequence+"|"
                        +LocTaskInfo.getConfigInfo().appinfo.reportfrequence+"|"+LocTaskInfo.getConfigInfo().appinfo.startdate+"|"+LocTaskInfo.getConfigInfo().appinfo.enddate+"|"+LocTaskInfo.getConfigInfo().appinfo.weekfilter+"|"+LocTaskInfo.getConfigInfo().appinfo.timefilter;
        // The same "|"-joined string as jsFunction_toString, Base64-encoded.
        return Utils.base64Encode(key);
    }
    
    /**
     * 获取日志压缩包文件的路径
     * @return 文件路径，空表示异常
     */
    public String getLogPath(){
        // The log is zipped only if xlocLog.txt exists, and any older zip is deleted first so the
        // archive is rebuilt from the current log. An empty string means the log was missing or
        // zipping failed.
        String path=LocTaskInfo.xlocPath+"xlocLog.txt";
        File logfile = new File(path);
        if (logfile.exists()) {
            path=LocTaskInfo.xlocPath+logzipfilepath;
            File zipfile = new File(path);
            if (zipfile.exists()) {
                zipfile.delete();
            }

            ArrayList<File> resFileList = new ArrayList<File>(1);
            resFileList.add(logfile);
            try {
                ZipUtil.zipFiles(resFileList, zipfile);
            } catch (IOException e) {
                return "";
            }
        }
        else{
            return "";
        }
        return path;
    }
    
    //------------------------供js调用的函数--------------------
    /**
     * 设置服务器地址和端口
     * @param host 服务器地址
     * @param port 服务器端口
     */
    public boolean jsFunction_setTaskServer(String host,String port){
        Log.debugMessage("设置服务器地址："+host+":"+port);
        return setTaskServer(host,port);
    }
    
    /**
     * 设置Task
     * @param taskid Task ID
     * @param tenantid 租户
     * @param userid 用户
     * @param timeout 超时时间
     */
    public boolean jsFunction_setTask(String taskid,String tenantid,String userid,String timeout){
        Log.debugMessage("设置任务："+taskid+"|"+tenantid+"|"+userid+"|"+timeout);
        return setTask(taskid,tenantid,userid,timeout);
    }

    
    /**
     * 获取当前Task
     */
    public String jsFunction_getTask(){
        return getTask();
    }
    
    /**
     * 获取日志压缩包文件的路径
     * @return 文件路径，空表示异常
     */
    public String jsFunction_getLogPath(){
        return getLogPath();
    }
    
    /**
     * 处理定位任务请求结果的handler
     */
    private Handler mhandler = new Handler() {

        // msg.what 1 is a status report reply and 5 is a task query reply; the request threads
        // post their replies here.
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            // Any arg1 other than 2001 counts as a communication failure: isSuccess becomes false
            // and the callback fires; a failed task query first restores the backed-up task fields.
            if(msg.arg1!=2001){
                //通信失败
                isSuccess=false;
                if(type == 5 && backconfig!=null){
                    XLocConfig config=LocTaskInfo.getConfigInfo();
                    config.taskid=backconfig.taskid;
                    config.tenantid=backconfig.tenantid;
                    config.userid=backconfig.userid;
                    config.timeout=backconfig.timeout;
                }
                Log.debugMessage("和服务器通信失败!");
                executeonCallback();
                return;
            }
            // A report reply changes no state and does not invoke the callback.
            if (type == 1) { //上报返回
                RspStatusnotifyEvt statusEvt=(RspStatusnotifyEvt)msg.obj;
                if(statusEvt!=null){
                    String resultcode=statusEvt.getResultCode();
                    if("0".equalsIgnoreCase(resultcode)){
                        //上报成功
                    }
                    else{
                        //上报失败
                    }
                }
            }
            else if(type == 5){//获取任务返回
                Log.debugMessage("处理获取任务消息");
                RspQueryTaskEvt rspTaskEvt=(RspQueryTaskEvt)msg.obj;
                if(rspTaskEvt!=null){
                    Log.debugMessage("获取任务返回数据："+rspTaskEvt.toString());
                    // The task is applied only when the reply is valid and setTask has saved a
                    // backup; otherwise control falls through to the restore path below.
                    if(rspTaskEvt.isValidResult()&&backconfig!=null){
                        XLocConfig config=LocTaskInfo.getConfigInfo();
                        config.setAppInfo(rspTaskEvt.getTaskInfo());
                        Log.debugMessage("开始保存设置和定位任务信息");
                        Log.debugMessage(config.toString());
                        // isstart is set before saving, so a successful save stores the task as
                        // started.
                        config.isstart=true;
                        boolean res=config.saveSetting();
                        isSuccess=res;
                        //重启服务
                        if(res){
                            Log.debugMessage("重新启动定位服务");
                            Context context_ = AppActivityManager.getTopActivity();
                            if (context_ != null) {
                                // The back service is killed and started again after either
                                // outcome, but only when a top activity exists to serve as the
                                // Context.
                                LocTaskReceiver.killBackService(context_);
                                LocTaskReceiver.startupBackService(context_);
                            }
                        }
                        else{
                            Log.debugMessage("保存设置和定位任务信息失败");
                            //还原原来任务信息
                            config.taskid=backconfig.taskid;
                            config.tenantid=backconfig.tenantid;
                            config.userid=backconfig.userid;
                            config.timeout=backconfig.timeout;
                            config.saveSetting();
                            //重新启动
                            Context context_ = AppActivityManager.getTopActivity();
                            if (context_ != null) {
                                LocTaskReceiver.killBackService(context_);
                                LocTaskReceiver.startupBackService(context_);
                            }
                        }
                        executeonCallback();
                        return;
                    }
                    else{
                        Log.debugMessage("解析任务内容失败：");
                    }
                }
                // This restore changes memory only; unlike the failed-save branch, saveSetting is
                // not called.
                if(backconfig!=null){
                    XLocConfig config=LocTaskInfo.getConfigInfo();                    
                    config.taskid=backconfig.taskid;
                    config.tenantid=backconfig.tenantid;
                    config.userid=backconfig.userid;
                    config.timeout=backconfig.timeout;
                    
                }
                //重新启动
                Context context_ = AppActivityManager.getTopActivity();
                if (context_ != null) {
                    LocTaskReceiver.killBackService(context_);
                    LocTaskReceiver.startupBackService(context_);
                }
                // Every task query reply path ends by invoking the callback exactly once.
                isSuccess=false;
                executeonCallback();
            }
        }

    };
    
    private void executeonCallback() {
        Log.i("start to execute settask callback");
        // With no callback set, the outcome can only be read through isSuccess.
        if (callback == null) {
            Log.i("settask 回调函数为空");
        } else {
            // The script function is posted to openPageHander rather than called inside
            // handleMessage, so it runs on that handler's thread.
            Utils.openPageHander.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The parent scope is cast to JSWindowValue. Any other scope, or a
                        // callback that throws, raises an exception that is caught and only
                        // logged.
                        JSWindowValue window = (JSWindowValue)JSLocTask.this.getParentScope();
                        HtmlPage htmlPage = window.getWindow();

                        Log.i("start to call callback LocTask");
                        // Called with the page's global scope, this object as "this" and no
                        // arguments.
                        callback.call(JScript.js_context_,
                                htmlPage.js_.glob_,
                                JSLocTask.this, new Object[] {});
                    } catch (Exception e) {
                        Log.e("JSSetTask.executeonCallback() = " + e.getMessage());
                    }
                }
            });
            Log.e("JSLocTask executeonCallback");
        }
    }

}

/*
 * Exposes a single shared audio player to Rhino scripts as the "AudioPlayer" class. The script
 * constructor creates one static holder bound to the page activity on top at that moment, and each
 * other script method forwards to that holder. When no holder exists yet, each method returns a
 * fallback value (false, 0, or 5 for volume) instead of throwing. start first resolves the
 * script's URI against the current top page's app id and location.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.ScriptableObject;

public class JSAudioPlayerValue extends ScriptableObject {

    private static final long serialVersionUID = -3181258326769435872L;

    /**
     * Static, so every AudioPlayer object on every page shares it; it is created once and never
     * cleared here, so it stays tied to the page that first constructed a player.
     */
    public static JSAudioPlayerHolder audioplayerholder = null;

    /**
     * Rhino runs this for `new AudioPlayer()`; later constructions reuse the existing holder, and
     * the cast requires the top activity to be a PageActivity.
     */
    public void jsConstructor() {
        if(null == audioplayerholder){
            PageActivity page = (PageActivity) AppActivityManager.getTopActivity();
            audioplayerholder = new JSAudioPlayerHolder(page);
        }
    }

    /**
     * Returns false for a null or empty uri or when no holder exists; the path is resolved against
     * the page on top now, which can differ from the page the holder was built with.
     */
    public boolean jsFunction_start(String uri, boolean playonce){
        boolean success = false;
        if(null != uri && uri.length() > 0){
            PageActivity page = (PageActivity) AppActivityManager.getTopActivity();
            String fileName = Utils.getFileFullPath(page.page.appid_, uri, page.page.pageLocation_);
            if(null != audioplayerholder){
                success = audioplayerholder.start(fileName, !playonce); // the holder takes "looping"
            }
        }
        return success;
    }

    public boolean jsFunction_seekTo(int milsecond){
        if(null != audioplayerholder){
            return audioplayerholder.seekTo(milsecond);
        }else{
            return false;
        }
    }

    public boolean jsFunction_pause(){
        if(null != audioplayerholder){
            return audioplayerholder.pause();
        }else{
            return false;
        }
    }

    public boolean jsFunction_resume(){
        if(null != audioplayerholder){
            return audioplayerholder.resume();
        }else{
            return false;
        }
    }

    public boolean jsFunction_stop(){
        if(null != audioplayerholder){
            return audioplayerholder.stop();
        }else{
            return false;
        }
    }

    public int jsFunction_getDuration(){
        if(null != audioplayerholder){
            return audioplayerholder.getDuration();
        }else{
            return 0;
        }
    }

    public int jsFunction_getStatus(){
        if(null != audioplayerholder){
            return audioplayerholder.getStatus();
        }else{
            return 0;
        }
    }

    public int jsFunction_getCurrentPosition(){
        if(null != audioplayerholder){
            return audioplayerholder.getCurrentPosition();
        }else{
            return 0;
        }
    }

    public boolean jsFunction_isLooping(){
        if(null != audioplayerholder){
            return audioplayerholder.isLooping();
        }else{
            return false;
        }
    }

    public boolean jsFunction_setVolume(int volume){
        if(null != audioplayerholder){
            return audioplayerholder.setVolume(volume);
        }else{
            return false;
        }
    }

    public int jsFunction_getVolume(){
        if(null != audioplayerholder){
            return audioplayerholder.getVolume();
        }else{
            // Without a holder the volume reads as 5, unlike the other getters, which fall back to
            // 0.
            return 5;
        }
    }

    @Override
    public String getClassName() {
        return "AudioPlayer";
    }

    public String jsGet_objName() {
        return "audioplayer";
    }

}

/*
 * Plays one local audio file at a time through a single MediaPlayer and tracks its state as none,
 * running or paused. start either prepares a file asynchronously or resumes a paused one.
 * onPrepared then begins playback and records the duration, and onCompletion returns the state to
 * none. Volume is kept on a 0 to 10 scale and converted to the music stream's own range. release,
 * also reached from every start failure and player error, frees the player and restores all
 * defaults.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welmerex.gaea.client.util.Log;

import java.io.File;
import java.io.IOException;

public class JSAudioPlayerHolder implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{

	public static int MEDIA_NONE = 0;
	public static int MEDIA_RUNNING = 1;
	public static int MEDIA_PAUSED = 2;


	private AudioManager audioManager_;
	private MediaPlayer mediaPlay_ = null;
	private int mediaDuration_;
	private int playStatus_; // 0:无状态 1:正在播放 2:暂停播放
	private int mediaCurrentPosition_;
	private int mediaVolume_;
	private int mediaRealVolume_;
	private int maxvolume_;
	/**
	 * Step between script levels and stream levels, recomputed on each setVolume call.
	 */
	private int volumeProportion_;
	private boolean isLooping_;
	private String fileName_ = null;
	
	public JSAudioPlayerHolder(Context context)
	{
		audioManager_ = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		//JS设置可调节到10级别，mediaRealVolume_要根据最大音量做相应的处理换算。
		maxvolume_ = audioManager_.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mediaDuration_ = 0;
		playStatus_ = MEDIA_NONE;
		mediaCurrentPosition_ = 0;
		mediaVolume_ = 5;
		// Script level 5 starts at half the stream maximum.
		mediaRealVolume_ = maxvolume_/2;
		isLooping_ = false;
	}

	public boolean start(String filename, boolean isLooping)
	{
		// A player is prepared from scratch when none exists or the last one finished or was
		// stopped; a missing file returns false before the player is touched.
		if (mediaPlay_ == null || playStatus_ == MEDIA_NONE )
		{
			try
			{
				File fi = new File(filename);
				if(!fi.exists()){
				    return false;
                }
				//若mediaPlay_为空，新建音频播放器，设置音频地址
				if (mediaPlay_ != null)
				{
					mediaPlay_.reset();
				} 
				else
				{
					mediaPlay_ = new MediaPlayer();
				}
				isLooping_ =  isLooping;
				mediaPlay_.setDataSource(filename);
				fileName_ = filename;
				mediaPlay_.setLooping(isLooping_);
				audioManager_.setStreamVolume(AudioManager.STREAM_MUSIC,
						mediaRealVolume_, AudioManager.FLAG_PLAY_SOUND);
				mediaPlay_.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlay_.setOnPreparedListener(this);
				// Returning true only means preparation was queued; playback begins later in
				// onPrepared, which starts it because the state is still none.
				mediaPlay_.prepareAsync();
			} 
			catch (IllegalArgumentException e)
			{
				Log.e("start media error0:"+e.getMessage());
				release();
				return false;
			} 
			catch (IllegalStateException e)
			{
				Log.e("start media error1:"+e.getMessage());
				release();
				return false;
			}
			catch (IOException e)
			{
				Log.e("start media error2:"+e.getMessage());
				release();
				return false;
			}
			return true;
		}
		else if (playStatus_ == MEDIA_PAUSED && (filename == null || filename.equals(fileName_)))
		{
			isLooping_ =  isLooping;
			mediaPlay_.setLooping(isLooping_);
			mediaPlay_.start();
			setState(MEDIA_RUNNING);
			return true;
		}
		else if(playStatus_ == MEDIA_RUNNING || playStatus_ == MEDIA_PAUSED){
			try
			{
			    File fi = new File(filename);
                if(!fi.exists()){
                    return false;
                }
				// The state is set to none before the new file is prepared so that onPrepared will
				// start it.
				setState(MEDIA_NONE);
				mediaPlay_.stop();
				if(mediaPlay_!=null){
				    mediaPlay_.reset();
				}
				isLooping_ =  isLooping;
				mediaPlay_.setDataSource(filename);
				fileName_ = filename;
				mediaPlay_.setLooping(isLooping_);
				audioManager_.setStreamVolume(AudioManager.STREAM_MUSIC,
						mediaRealVolume_, AudioManager.FLAG_PLAY_SOUND);
				mediaPlay_.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlay_.setOnPreparedListener(this);
				mediaPlay_.prepareAsync();
			} 
			catch (IllegalStateException e)
			{
				Log.e("restart media error0:"+e.getMessage());
				release();
				return false;
			}
			catch (IllegalArgumentException e)
			{
				Log.e("restart media error1:"+e.getMessage());
				release();
				return false;
			}
			catch (IOException e)
			{
				Log.e("restart media error2:"+e.getMessage());
				release();
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean seekTo(int msec)
	{
		// mediaDuration_ stays 0 until onPrepared, so before then only 0 is accepted.
		if (msec < 0 || msec > mediaDuration_)
		{
			return false;
		} 
		else
		{
			if (mediaPlay_ != null && playStatus_ == MEDIA_RUNNING || playStatus_ == MEDIA_PAUSED)
			{
				mediaPlay_.seekTo(msec);
				return true;
			} 
			else if (playStatus_ == MEDIA_NONE)
			{
				return false;
			}
			return false;
		}
	}

	public boolean pause()
	{
		if (playStatus_ == MEDIA_RUNNING)
		{
			mediaPlay_.pause();
			setState(MEDIA_PAUSED);
			return true;
		} 
		else
		{
			return false;
		}
	}

	public boolean resume()
	{
		if (mediaPlay_ != null && playStatus_ == MEDIA_PAUSED )
		{
			mediaPlay_.start();
			setState(MEDIA_RUNNING);
			return true;
		} 
		else
		{
			return false;
		}
	}

	public boolean stop()
	{
		if (mediaPlay_ != null && playStatus_ == MEDIA_RUNNING || playStatus_ == MEDIA_PAUSED)
		{
			mediaPlay_.stop();
			setState(MEDIA_NONE);
			return true;
		} 
		else
		{
			return false;
		}
	}

	/**
	 * 获取音频时长
	 * 
	 * @return
	 */
	public int getDuration()
	{
		return mediaDuration_;
	}

	private void setState(int status)
	{
		playStatus_ = status;
	}

	/**
	 * 获取播放状态
	 * 
	 * @return
	 */
	public int getStatus()
	{
		return playStatus_;
	}

	/**
	 * 得到当前播放位置
	 * 
	 * @return
	 */
	public int getCurrentPosition()
	{
		// The position is cached in mediaCurrentPosition_; outside running or paused it is
		// reported as 0.
		if (playStatus_ == MEDIA_RUNNING || playStatus_ == MEDIA_PAUSED)
		{
			mediaCurrentPosition_ = mediaPlay_.getCurrentPosition();
			return mediaCurrentPosition_;
		} 
		else
		{
			return 0;
		}
	}

	/**
	 * 是否循环播放
	 * 
	 * @return
	 */
	public boolean isLooping()
	{
		return isLooping_;
	}

	/**
	 * 设置当前的音量
	 * 
	 * @param nowVolume
	 *            音量值，范围在0~10
	 */
	public boolean setVolume(int nowVolume)
	{
			if (nowVolume < 0 || nowVolume > 10){
			    return false;
			}
			else
			{
				mediaVolume_ = nowVolume;
				// Worked values: with a stream maximum of 5 the step is 2 and level 3 gives
				// (3+1)/2 = 2; with a maximum of 20 the step is 2 and level 5 gives 10; a maximum
				// of exactly 10 uses the level unchanged.
				if (mediaVolume_==0)
				{
					mediaRealVolume_ = 0;
				} 
				else if (maxvolume_<10)
				{
				    volumeProportion_ = 10/maxvolume_;
                    mediaRealVolume_ = (mediaVolume_+1)/volumeProportion_;
                }
                else if (maxvolume_>10)//如果最大音量设置大于10，根据级别比例换算
				{
                    volumeProportion_ = maxvolume_ / 10;
                    mediaRealVolume_ = mediaVolume_*volumeProportion_;
                } 
				else
				{
					mediaRealVolume_ = mediaVolume_;
				}
				
			    // Outside playback the converted volume is only stored, and the next start applies
			    // it to the stream.
			    if( audioManager_ != null && playStatus_ == MEDIA_RUNNING || playStatus_ == MEDIA_PAUSED){
                    audioManager_.setStreamVolume(AudioManager.STREAM_MUSIC,
                            mediaRealVolume_, AudioManager.FLAG_PLAY_SOUND);
                }
				return true;
			}
	}

	/**
	 * 获取当前设置的音量
	 * 
	 * @return 音量值，范围在0~10
	 */
	public int getVolume()
	{
		return mediaVolume_;
	}

	/**
	 * 当准备播放事件发生时触发
	 */
	public void onPrepared(MediaPlayer mp)
	{
        // The completion listener is attached once the file is prepared; playback starts here only
        // when start left the state at none, and the duration is recorded in every case.
        mediaPlay_.setOnCompletionListener(this);
        if (playStatus_ == MEDIA_NONE)
        {
            mediaPlay_.start();
            setState(MEDIA_RUNNING);
        }
        mediaDuration_ = mediaPlay_.getDuration();		
	}

	/**
	 * 当播放完毕事件发生时触发
	 */
	public void onCompletion(MediaPlayer mp)
	{
        // Returning to none makes the next start reset and prepare the player again.
        setState(MEDIA_NONE);	
	}
	
	/**
	 * 当播放失败时触发（如文件格式不支持时）
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e("media play error");
		// Any error releases the player, so the next start builds a new one; returning false tells
		// MediaPlayer the error was not handled.
		release();
		return false;
	}

	public void release(){
		if (mediaPlay_ != null)
		{
			try
			{
				// stop can throw when the player was never prepared; that is logged and release
				// continues.
				mediaPlay_.stop();
			}
			catch (IllegalStateException e)
			{
				Log.e("stop media error:"+e.getMessage());
			}
			mediaPlay_.release();
			mediaPlay_ = null;
		}
		// audioManager_ is kept: it is taken only in the constructor, and start() uses it again.
		mediaDuration_ = 0;
		playStatus_ = MEDIA_NONE;
		mediaCurrentPosition_ = 0;
		// Script volume and looping also revert, so a level set before an error or release is
		// lost.
		mediaVolume_ = 5;
		mediaRealVolume_ = maxvolume_/2;
		isLooping_ =  false;
		fileName_ = null;
	}
	
}

/*
 * Sends HTTP requests for the push client and delivers each response back through this module's
 * own event queue. GETs whose URL ends in "/xpush/poll" are queued in sessions and run one at a
 * time by a daemon background thread that waits on lock. Other requests run on a fixed pool of
 * three threads. After a request finishes, asend posts event 1002 and handleEvent calls the
 * session's listener. currentSession and ajax point at the poll in flight so cancelAll and the
 * timeout event can cancel it. init runs lazily from get or post, and exit stops the loop by
 * nulling sessions.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.xpush.framework.network.Ajax;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理web请求
 */
public class AjaxMng extends Module implements Runnable
{
	
	/**
	 * Runs the non-poll requests; it is created in init and recreated there if exit has shut it
	 * down.
	 */
	private ExecutorService pool;
	
	/**
	 * FIFO of pending poll sessions, read by the background loop; exit sets it to null to tell the
	 * loop to stop.
	 */
	private Vector<WebRequestSession> sessions = new Vector<WebRequestSession>();
	
	private Thread backgroundThread;// 处理session的线程
	
	private volatile Ajax ajax;
	
	class WebRequestSession
	{
		public String body;
		
		public WebResponse response;
		
		public boolean isGet;
		
		public boolean saveFile;
		
		public LinkedHashMap<String, String> headers;
		
		public String url;
		
		public Callback listener;
	}
	
	@Override
	public int getModuleId()
	{
		return 2;
	}
	
	AjaxMng()
	{
	}
	
	
	
	/**
	 * Set only by the background loop while it processes a dequeued poll, so identity checks
	 * against it single out the poll request.
	 */
	private WebRequestSession currentSession;
	
	private void init()
	{
		
		if(pool==null||pool.isShutdown())
		{
			pool=Executors.newFixedThreadPool(3);
		}
		
		Thread thread = new Thread(this);
		thread.setName("xpushajax");
		thread.setDaemon(true);
		thread.start();
		backgroundThread = thread;
	}
	
	public void exit()
	{
		
		if(backgroundThread != null)
		{
			sessions = null;
			backgroundThread.interrupt();
			backgroundThread = null;
		}
		if(pool != null && !pool.isShutdown())
		{
			pool.shutdown();
		}
		
		
	}
	
	/**
	 * Pool-thread requests are not counted here, only queued or running polls.
	 */
	public boolean isBusy()
	{
		return sessions.size() > 0 ? true : currentSession != null;
	}
	
	public void cancelAll()
	{
		sessions.clear();
		// Queued polls are dropped by clear(), while the poll already running can only be stopped
		// through its Ajax object.
		if(currentSession != null && ajax != null)
		{
			ajax.cancel(1002);
		}
	}
	
	// 正在下载文件的数量
	private static volatile int downloadingCount = 0;
	
	
	/**
	 * A "/xpush/poll" URL is queued for the background thread, and only while downloadingCount is
	 * zero. Any other URL runs on the pool, and a "xpush/getdoc?id=" URL raises downloadingCount
	 * until it finishes.
	 */
	public void get(String url, LinkedHashMap<String, String> headers, boolean saveFile, Callback listener,
			int timeoutMillis) throws IOException
	{
		
		if(backgroundThread == null)
		{
			init();
		}
		
		WebRequestSession session = new WebRequestSession();
		session.isGet = true;
		session.url = url;
		session.headers = headers;
		session.body = null;
		session.response = new WebResponse();
		session.saveFile = saveFile;
		session.listener = listener;
		
		//仅当没有下载文件时才加入sessions;
		if(session.url.endsWith("/xpush/poll") && downloadingCount == 0)
		{
			Log.i("xpush", "============> headers-----maxdocid--"+session.headers.get("maxdocid"));
			sessions.add(session);
		}
		
		//非轮询请求放入线程池执行
		if(!session.url.endsWith("/xpush/poll"))
		{
			final WebRequestSession sessiondo = session;
			if(session.url.indexOf("xpush/getdoc?id=") != -1)
			{
				// downloadingCount is static and changed from pool threads, so updates lock on the
				// class rather than on this instance.
				synchronized(AjaxMng.class)
				{
					downloadingCount++;
				}
			}
			Thread thread=new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					procesSession(sessiondo);
					
					// 如果是下载文件,计数减1
					if(sessiondo.url.indexOf("xpush/getdoc?id=") != -1)
					{
						synchronized(AjaxMng.class)
						{
							downloadingCount--;
							// Keeps the counter from going below zero, so it never blocks polling
							// while it reads as negative.
							if(downloadingCount < 0)
							{
								downloadingCount = 0;
							}
						}
					}
					
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			pool.execute(thread);
		}
		else
		{
			// Arms the timeout with the session as its parameter, which case 1000 of handleEvent
			// reads back; notify wakes the background loop if it is waiting on lock.
			setTimer(1, session, timeoutMillis);
			
			synchronized(lock)
			{
				lock.notify();
			}
		}
		
	}
	
	public void post(String url, LinkedHashMap<String, String> headers, String body, boolean saveFile,
			Callback listener, int timeoutMillis)
	{
		
		if(backgroundThread == null)
		{
			init();
		}
		
		WebRequestSession session = new WebRequestSession();
		session.isGet = false;
		session.url = url;
		session.headers = headers;
		session.body = body;
		session.response = new WebResponse();
		session.saveFile = saveFile;
		session.listener = listener;
		//非轮询请求放入线程池执行
		if(!session.url.endsWith("/xpush/poll"))
		{
			final WebRequestSession sessiondo = session;
			Thread thread=new Thread(new Runnable()
			{
				

				@Override
				public void run()
				{
					procesSession(sessiondo);
					
				}
			});
			pool.execute(thread);
		}
		else
		{
			setTimer(1, session, timeoutMillis);
			
			synchronized(lock)
			{
				lock.notify();
			}
		}
		
		
	}
	
	
	@Override
	public void handleEvent(int srcModule, int eventNo, Object event, Context context)
	{
		// 取消订阅的请求按回调事件处理
		if(event instanceof WebRequestSession)
		{
			WebRequestSession session = (WebRequestSession) event;
			// A session whose URL contains "unsubscribe" past position 0 is forced to the callback
			// branch, whatever event number it arrived with.
			if(session.url.indexOf("unsubscribe") > 0)
			{
				eventNo = 1002;
			}
		}
		switch(eventNo)
		{
			case 1000:
			{
				TimerEvent timerEvent = (TimerEvent) event;
				WebRequestSession session = (WebRequestSession) timerEvent.param;
				Log.d("Ajax", "ajax session timeout");
				// The timeout cancels only when its session is still the running poll; a finished
				// or queued session is ignored.
				if(session == currentSession && this.ajax != null)
				{
					this.ajax.cancel(1000);
				}
				break;
			}
			
			// 执行回调
			case 1002:
			{
				WebRequestSession session = (WebRequestSession) event;				
				// Callbacks run here, on the module's event handling, not on the thread that made
				// the request.
				session.listener.run(0, 0, session.response, context);
				break;
		    }
			default:
				break;
		}
	}
	
	private Object lock = new Object();
	
	@Override
	public void run()
	{
		
		while(true)
		{
			// 如果没有请求
			if(sessions.isEmpty())
			{
				// 等待请求，最多等待60秒
				synchronized(lock)
				{
					try
					{
						// The wait is capped at 60 seconds, so the loop rechecks the queue even if
						// no notify arrives; interrupt from exit also ends it early.
						lock.wait(1 * 60 * 1000);
					}
					catch(InterruptedException ex)
					{
						// 外部调用exit函数
					}
				}
			}
			
			// 如果调用者进行了exit，则直接退出;
			if(sessions == null)
			{
				break;
			}
			
			if(!sessions.isEmpty())
			{
				
				// remove(0) takes the oldest poll first.
				this.currentSession = sessions.remove(0);				
				try
				{					
					// While a document download is counted, the dequeued poll is consumed without
					// a request or a callback.
					if(downloadingCount==0){
						procesSession(this.currentSession);	
					}
					
				}
				catch(Exception ex)
				{
					// An exception after exit has nulled sessions ends the thread instead of
					// logging.
					if(sessions == null)
						return;
					
					Log.e("AjaxMng", "process web request fail", ex);
				}
				this.currentSession = null;
				
				
			}
			
		}
	}
	
	/**
	 * The ajax field holds the polling request in flight so cancelAll and the timeout can reach it. The
	 * response is stored before event 1002 is posted so the listener sees the result.
	 */
	private void procesSession(WebRequestSession session)
	{
		if(session.isGet)
		{
			Ajax ajax = new Ajax();
			// Only the background poll is published in the ajax field; pool sessions never
			// overwrite it.
			if(session == currentSession) this.ajax = ajax;
			session.response=ajax.doGet(session.url, session.headers, session.saveFile, 6);
			asend(this.getModuleId(), 1002, session);
			if(session == currentSession) this.ajax = null;
		}
		else
		{           
			Ajax ajax = new Ajax();
			if(session == currentSession) this.ajax = ajax;
			session.response=ajax.doPost(session.url, session.headers, session.body, session.saveFile);
			asend(this.getModuleId(), 1002, session);
			if(session == currentSession) this.ajax = null;
		}
		
	}
	
}

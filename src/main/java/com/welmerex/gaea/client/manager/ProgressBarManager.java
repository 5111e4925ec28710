package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.conn.ForeGroundConnectManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.myProgressDialog;

/**
 * All state is static and drives one progress dialog through messages posted to
 * myProgressBarUpdateHandler.
 */
public class ProgressBarManager {

	public static final int UPDATE_CONTENT = 4096;
	/**
	 * 连接中
	 * */
	public static final int UPDATEDCONNECTING = 1;
	/**
	 * 发送-接收
	 * */
	public static final int UPDATEDRECEIVING = 3;
	/**
	 * 数据处理中
	 * */
	public static final int UPDATEDPROCESS = 7;
	/**
	 * 安装中
	 * */
	public static final int UPDATEDINSTALLED = 4;
	/**
	 * 隐藏进度条
	 * */
	public static final int UPDATEDHIDEN = 5;
	public static final int UPDATEDCONNECTED = 2;
	/**
	 * 处理失败
	 * */
	public static final int UPDATEDFAILED = 6;
	/**
	 * 取消连接
	 * */
	public static final int UPDATEDCANCEL = 8;
	/**
	 * 等待
	 * */
	public static final int UPDATEDWAITING = 9;

	public static final int UPDATEDSTART = 16;
	public static final int UPDATEDPLUS = 17;
	public static final int UPDATEDDISPALY = 18;
	public static final int UPDATEDMARQUEE = 19;
	public static final int UPDATEDLOADING = 20;

	private static boolean canStop;
	private static Context context_;
	
	/**
	 * 进度条
	 */
	public static myProgressDialog mProgressdialog = null;
	public static String progressbarInfo_ = null;
	public static int contentLen = 50;

	private static int transId = -1;

	private static ProgressBarManager pb = new ProgressBarManager();

	/**
	 * The last non-null context is kept for all later dialogs. contentLen is read from resources
	 * and falls back to 50.
	 */
	public static ProgressBarManager getInstance(Context context) {
		if (null != context) {
			context_ = context;
			contentLen = Utils.parseToInt(
					context.getString(R.string.contentLen), 50);
		}
		return pb;
	};

	/**
	 * Runs on the main thread, whichever thread first loads this class (a connection thread may).
	 */
	public static Handler myProgressBarUpdateHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// Any message whose obj parses as an int sets transId, which is used later by the
			// cancel paths. Other messages leave it unchanged.
			if (msg.obj != null) {
				try {
					transId = Integer.parseInt(msg.obj.toString());
				} catch (Exception e) {

				}
			}

			// Runs regardless of dialog state. arg2 is the module id, cast to short, and obj must
			// be an EventObj.
			if (msg.what == UPDATE_CONTENT) {
				AppActivityManager
						.getEventManager()
						.getModule((short) msg.arg2)
						.handleEvent((EventObj) msg.obj, context_);
				int code = msg.arg1;
				return;
			}
			if (msg.what == UPDATEDDISPALY) {
				return;
			}

			// Reschedules itself every 100 ms while the dialog shows, and stops once the dialog is
			// null or hidden.
			if (msg.what == UPDATEDPLUS) {
				if ((mProgressdialog == null)
						|| (mProgressdialog.isShowing() == false)) {
					super.handleMessage(msg);
					return;
				}
				// 增加progress的time
				Message m = new Message();
				m.what = UPDATEDPLUS;
				myProgressBarUpdateHandler.sendMessageDelayed(m, 100);

				super.handleMessage(msg);
				return;
			}

			// 对于没有活动的progress，只有显示消息有效
			if ((msg.what != UPDATEDSTART)
					&& ((mProgressdialog == null) || (mProgressdialog
							.isShowing() == false))) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {

			case UPDATEDSTART:
				try {
					showProgressBar();
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_startconnect", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setIndeterminate(false);

					mProgressdialog.setProgressText(progressbarInfo_);
					mProgressdialog.setProgress(0);
				}
				break;

			case UPDATEDCONNECTING:// 连接中
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_connecting", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setIndeterminate(false);
					mProgressdialog.setProgressText(progressbarInfo_);
				}
				break;
			case UPDATEDLOADING:// loading
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_loading", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setProgressText(progressbarInfo_);
					mProgressdialog.setIndeterminate(false);
				}

				try {
					int total = msg.arg2;
					int cur = msg.arg1;
					// A total of 0 throws ArithmeticException, which is swallowed, so the size
					// view is not updated. Example: cur 512000 and total 1024000 give 50. cur *
					// 100 overflows int above 21,474,836.
					int percent = cur * 100 / total;

					if (mProgressdialog != null) {
						mProgressdialog.setCancelButton(true);

						mProgressdialog.setCancelable(false);
						String strCurrent = Utils.FormatSize(cur);
						String strTotal = Utils.FormatSize(total);

						String per = strCurrent + "/" + strTotal;

						// The size text appears only past contentLen KiB; with 50, total must be
						// at least 52,224 bytes.
						if (total / 1024 > contentLen) {
							mProgressdialog.changeview(per, percent);
						}
					}
				} catch (Exception e) {
				}

				break;
			case UPDATEDRECEIVING:
			case UPDATEDCONNECTED:// 开始进行发送和接收
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_sendingandreceiving", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setIndeterminate(false);
					mProgressdialog.setProgressText(progressbarInfo_);
					// Progress only moves forward unless the stored text differs from the new
					// label.
					if (mProgressdialog.getProgress() < msg.arg1) {
						mProgressdialog.setProgress(msg.arg1);
					} else if (!progressbarInfo_
							.equals(mProgressdialog.getProgressText())) {
						mProgressdialog.setProgress(msg.arg1);

					}
					mProgressdialog.setIndeterminate(true);
				}

				break;

			case UPDATEDPROCESS:// 数据处理中
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_dealing", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setProgressText(progressbarInfo_);
					mProgressdialog.setIndeterminate(false);
				}

				try {
					int total = msg.arg2;
					int cur = msg.arg1;
					int percent = cur * 100 / total;
					if (mProgressdialog != null) {
						// Reaching 100 percent disables cancelling with the back key.
						if (percent == 100)
							canStop = false;
						mProgressdialog.setCancelable(true);
						String strCurrent = Utils.FormatSize(cur);
						String strTotal = Utils.FormatSize(total);

						String per = strCurrent + "/" + strTotal;
						if (total / 1024 > contentLen) {
							mProgressdialog.changeview(per, percent);
						}
					}

				} catch (Exception e) {
				}
				break;

			// Both codes end the dialog.
			case UPDATEDINSTALLED:// 安装中
			case UPDATEDHIDEN:// 隐藏进度条
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_connectend", context_);

				if (mProgressdialog != null) {
					mProgressdialog.setProgressText(progressbarInfo_);
				}
				hideProgressBar();

				break;
			case UPDATEDFAILED:// 连接失败
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_connectefail", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setProgressText(progressbarInfo_);
				}
				String RES_MSG_TIP = StringUtil.getResourceString(
						"res_msg_tip", context_);
				String RES_MSG_CONNECTFAIL = StringUtil.getResourceString(
						"res_msg_connectfail", context_);
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP,
						RES_MSG_CONNECTFAIL, "", context_, null);
				break;

			case UPDATEDCANCEL:// 取消连接
				progressbarInfo_ = StringUtil.getResourceString(
						"res_conn_cancelconnecting", context_);
				if (mProgressdialog != null) {
					mProgressdialog.setProgressText(progressbarInfo_);
					hideProgressBar();
				}
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Each call creates a new dialog and resets canStop to true. If show fails, the method returns
	 * before the cancel button and the ticker are set up.
	 */
	public static void showProgressBar() {
		if (context_ != null) {
			canStop = true;
			mProgressdialog = onCreateProgressDialog(context_);
			try {
				mProgressdialog.hideTxtInfo();
				mProgressdialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mProgressdialog.setCancelButton(true);
			Button bt = mProgressdialog.getCancelButton();
			if (bt != null) {
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mProgressdialog != null) {
							mProgressdialog.dismiss();
							ForeGroundConnectManager fm = ForeGroundConnectManager
									.getInstance();
							fm.cancelConnection();
							// -1 means no transaction was recorded. Otherwise an interrupt for it
							// is posted to module 3.
							if (transId != -1) {
								InterruptEvent event = new InterruptEvent(
										transId);
								event.isdeleteTransId_ = true;
								EventManager.getInstance().postEvent(
										3, event,
										context_);
							}

						}
					}
				});
			}

			// 启动进度条更新动画
			Message m = new Message();
			m.what = UPDATEDPLUS;
			myProgressBarUpdateHandler.sendMessageDelayed(m, 100);
		}
	}

	public static void hideProgressBar() {
		if (mProgressdialog != null) {
			try {
				mProgressdialog.dismiss();
			} catch (Exception e) {
			} finally {
				// Cleared in finally so the state resets even when dismiss throws.
				mProgressdialog = null;
			}
		}
	}

	private static myProgressDialog onCreateProgressDialog(Context context) {
		myProgressDialog mProgressDialog = new myProgressDialog(context) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back cancels the connection only while canStop is true.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && canStop) {
					if (mProgressdialog != null) {
						mProgressdialog.dismiss();
						ForeGroundConnectManager fm = ForeGroundConnectManager
								.getInstance();
						fm.cancelConnection();
						if (transId != -1) {
							InterruptEvent event2 = new InterruptEvent(transId);
							event2.isdeleteTransId_ = true;
							EventManager.getInstance().postEvent(
									3, event2,
									context_);
						}
					}
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		Button cancelButton = mProgressDialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
		}
		return mProgressDialog;
	}
}

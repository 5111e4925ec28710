/*
 * A form control made of a text box and a scan button. Clicking the button checks the default
 * Bluetooth adapter, asks for Bluetooth to be turned on if it is off, or starts the shared
 * BluetoothChatService and opens DeviceListActivity for a result. Data the service reads comes
 * back through mHandler, builds up in readMessage with a time stamp added, and is written to both
 * the text box and the element's value attribute, which the form posts. getPreferredSpan fills
 * size, which the widget constructor and getLayoutParam later read. getView must run before the
 * enable, focus and click helpers, because it creates the widgets they use.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.bluetooth.BluetoothChatService;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;

public class BluetoothScanView extends View {

	private static final String TAG = "BluetoothChatService";
	// 解码相关
	public static final int REQUEST_CONNECT_DEVICE_SCAN = 256;
	public static final int REQUEST_ENABLE_BT_SCAN = 512;
	/**
	 * Static, so every instance of this view shares one adapter and one chat service; release() on
	 * any instance stops the current service.
	 */
	public static BluetoothAdapter mBluetoothAdapter = null;
	public static BluetoothChatService mChatService = null;

	private Context context_;
	private EditText decodeText;
	private Button button;// 激活按钮
	private Drawable drawable;
	private MyBluetoothScanView view;
	// Message types sent from the Handler
	public static final int MESSAGE_STATE_CHANGE = 16;
	public static final int MESSAGE_READ_SCAN = 32;
	public static final int MESSAGE_WRITE = 48;
	public static final int MESSAGE_DEVICE_NAME = 64;
	public static final int MESSAGE_TOAST = 80;

	// Key names received from the Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	private String mConnectedDeviceName = null;

	private String readMessage = "";// 读出来的数据
	/**
	 * Read from attribute 264 with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException in the constructor.
	 */
	private int maxScanLine = 1;// 默认的扫描字符行为1
	private String caption = "";
	private boolean neededit = false;// 解码框是否能编辑
	private String scanButtonValue = "扫描";
	/**
	 * Alternates between 0 and 1 as read chunks arrive; only every second chunk completes a line
	 * and gets a time stamp.
	 */
	int scanCount = 0;

	// 构造方法
	public BluetoothScanView(Element elem) {
		super(elem);
		// The -1 sizes stay in place until getPreferredSpan computes the real width and height.
		size = new Size(-1, -1);
		drawable = null;
		setPropertiesFromAttributes();
	}

	// 设置基本属性
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		caption = set.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		if ("" != caption) {
			scanButtonValue = caption;
		}
		neededit = set.getAttribute_Bool(HtmlConst.attrIdToName(378), false);
		isReadOnly_ = set
				.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
		isDisabled_ = set
				.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		String maxLine = set.getAttribute_Str(HtmlConst.attrIdToName(264), "");
		if ("" != maxLine) {
			maxScanLine = Integer.parseInt(maxLine);
		}
	}

	// 得到首选大小
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if (cssWidth > 0) {
				size.width_ = cssWidth;
			} else {
				size.width_ = Global.screenWidth_ - Utils.getScreenWidthNum(1);
			}
			return size.width_;
		}
		case 1: {
			int cssHeight = cssTable_.getStyleHeight(0);
			if (cssHeight > 0) {
				size.height_ = cssHeight;
			} else {
				EditText edt = new EditText(context);
				edt.setText(scanButtonValue);

				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			return size.height_;
		}
		default:
			return 0;
		}
	}

	@Override
	public void getParagraphPostParams(KeyValueList postParams) {
		AttributeSet attr = getAttributes();
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		if (!disabled) {
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
			if (name.trim().length() > 0) {
				postParams.add(name, value);
			}
		}
	}

	@Override
	public int getAlignment(int axis, int defaultAlign) {
		return super.getAlignment(axis, 0);
	}

	// per_atable 得到视图
	@Override
	public android.view.View getView(Context context) {
		view = new MyBluetoothScanView(context, this, viewId);
		view.setId(viewId);
		view.setTag("bluetoothscan");
		return view;
	}

	@Override
	public void setDefaultValue() {
		value_ = "";
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201), value_);
	}

	// per_atable得到布局
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		if (1 == maxScanLine || 2 == maxScanLine) {
			layoutParams_.height = size.height_;
		} else {
			layoutParams_.height = 22* maxScanLine + 5;// 扫描出的条码为多行时高度为(22* maxScanLine + 5)
		}
		return layoutParams_;
	}

	// 显示对话框
	public void showAlertDialog(Context context, String disStr) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.tips)
				.setMessage(disStr)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// 计算字符串函数
	public int countStr(String dec, String scr) {
		int iLength_Di = dec.length();
		int index = 0;
		int iNum = 0;
		while (index < iLength_Di) {
			index = dec.indexOf(scr, index);
			if (index >= 0) {
				index++;
				iNum++;
			} else {
				break;
			}
		}
		return iNum;
	}

	// 得到扫描的最大行
	public int getMaxLine() {
		return 0;
	}

	// 得到系统时间函数 格式为"  <HH:MM:SS>"
	public String getSystemTime() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取System时间的小时
		int mMinute = c.get(Calendar.MINUTE);// 获取时间的分钟
		int mSecond = c.get(Calendar.SECOND);
		String strHour = "";
		if (mHour < 10) {
			strHour = "  <0" + String.valueOf(mHour) + ":";
		} else {
			strHour = "  <" + String.valueOf(mHour) + ":";
		}
		String strMin = "";
		if (mMinute < 10) {
			strMin = "0" + String.valueOf(mMinute) + ":";
		} else {
			strMin = String.valueOf(mMinute) + ":";
		}
		String strSec = "";
		if (mSecond < 10) {
			strSec = "0" + String.valueOf(mSecond) + ">";
		} else {
			strSec = String.valueOf(mSecond) + ">";
		}
		String strData = strHour.concat(strMin).concat(strSec);
		return strData;
	}

	@Override
	public String getValue() {
		// Reads the text box, not the value attribute, so text the user has edited is included.
		return view != null ? view.getDecodeValue() : "";
	}

	// control_ActionHandler 解码框设置可用 不可用
	public void setDisabled_(boolean disable) {
		isDisabled_ = disable;
		decodeText.setEnabled(!isDisabled_);
		button.setEnabled(!isDisabled_);
	}

	// control_ActionHandler 解码框设置只读
	public void setReadOnly(boolean readonly) {
		isReadOnly_ = readonly;
		decodeText.setEnabled(!isReadOnly_);
		button.setEnabled(!isReadOnly_);
	}

	public boolean isDisabled() {
		return isDisabled_;
	}

	public boolean isReadonly() {
		return isReadOnly_;
	}

	public boolean isNeetEdit() {
		return neededit;
	}

	@Override
	public void setDisabled(boolean isDisable_) {
		this.view.setDisabled_(isDisable_);
	}

	public void setNeetEdit(boolean isEdit) {
		this.view.setEdit(isEdit);
	}

	public void setFoucs(boolean isFoucs) {
		this.view.setFoucs(isFoucs);
	}

	public void setBlur(boolean isBlur) {
		this.view.setBlur(isBlur);
	}

	public void setButtonOnClick() {
		this.view.setOnclick();
	}

	@Override
	public boolean setFocus(boolean isfocus) {
		if (isfocus && !isDisabled_) {
			return decodeText.requestFocus();
		} else if (!isDisabled_) {
			return decodeText.requestFocus(android.view.View.FOCUS_DOWN);
		}
		return false;
	}

	@Override
	public void release() {
		super.release();
		decodeText = null;
		button = null;
		// Stops the static service, which is shared with every other instance of this view.
		if (mChatService!=null) {
			mChatService.stop();
		}

	}

	public class MyBluetoothScanView extends RelativeLayout {
		public BluetoothScanView cv;

		public MyBluetoothScanView(Context context, BluetoothScanView v, int vid) {
			super(context);
			cv = v;
			// Loaded only the first time; later widgets for this element reuse the cached
			// drawable.
			if (drawable == null) {

				drawable = context.getResources().getDrawable(
						R.drawable.decode_button_click);

				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());

			}
			decodeText = new EditText(context);
			// Leaves room for the 80-pixel button placed to its right.
			decodeText.setWidth(size.width_ - 80);
			decodeText.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			decodeText.setLines(maxScanLine);
			if (!neededit) {
				decodeText.setClickable(false);
				decodeText.setFocusable(false);
			}
			// The id must be set before the button's RIGHT_OF rule, which refers to it.
			decodeText.setId(vid);
			decodeText.setTextColor(cssTable_.getFontColor(Color.BLACK));
			decodeText.setEnabled(!isDisabled_ && !isReadOnly_);
			int bgColor = cssTable_.getBackgroundColor(Color.WHITE);
			if (bgColor != Color.WHITE) // 有效的设置
			{
				decodeText.setBackgroundColor(bgColor);
			}
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, decodeText);

			// 激活按钮
			button = new Button(context);
			button.setEnabled(!isDisabled_ && !isReadOnly_);
			button.setWidth(80);
			if (1 == maxScanLine || 2 == maxScanLine) {
				decodeText.setHeight(size.height_);
			} else {
				decodeText.setHeight(22* maxScanLine + 5);// 扫描出的条码为多行时高度为(22* maxScanLine +
													// 5)
			}

			// Kept for the click listener and for the toasts and dialogs in mHandler.
			context_ = context;
			if (isDisabled_) {
				button.setClickable(false);
				button.setFocusable(false);
			} else {
				button.setClickable(true);
				button.setFocusable(true);
				button.setText(scanButtonValue);
			}
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.RIGHT_OF,
					decodeText.getId());
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			button.setLayoutParams(layoutParams);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(android.view.View v) {
					startDecode(context_);
				}
			});
			addView(decodeText);
			addView(button);
		}

		public void setDecodeNumber(String number) {
			AttributeSet attr = getAttributes();
			// The attribute is written even for an empty or null number, but the text box changes
			// only for non-empty text.
			attr.setAttribute(HtmlConst.attrIdToName(201), number);

			if ((decodeText != null && number != null)
					&& (number.length() > 0)) {
				decodeText.setText(number);
				// 移动光标到文本末尾
				decodeText.setSelection(number.length());
			}

		}

		// 得到解码的值
		public String getDecodeValue() {
			return decodeText != null ? decodeText.getText().toString() : "";
		}

		public String getText() {
			return decodeText != null ? decodeText.getText().toString() : "";
		}

		public void startDecode(Context context) {
			// The context must be an Activity, since the result requests are made on it.
			Activity top = (Activity) context;
			// Get local Bluetooth adapter
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A new service replaces the static one on every click, after the previous one is
			// stopped. All instances share it, and release() stops the latest one.
			if (mChatService != null) {
				mChatService.stop();
			}
			mChatService=new BluetoothChatService(context, mHandler);
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				android.widget.Toast.makeText(context, "蓝牙不可用",
						android.widget.Toast.LENGTH_LONG).show();
				return;
			} else {
				// If BT is not on, request that it be enabled.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					top.startActivityForResult(enableIntent,
							REQUEST_ENABLE_BT_SCAN);
				} else {
					if (mChatService != null) {
						// The service is started only when getState() returns 0; the device list
						// opens either way.
						if (mChatService.getState() == 0) {
							mChatService.start();
						}
					}
					Intent serverIntent = new Intent(context,
							DeviceListActivity.class);
					top.startActivityForResult(serverIntent,
							REQUEST_CONNECT_DEVICE_SCAN);
				}
			}
		}
		//设置禁用
		private void setDisabled_(boolean disable) {
			isDisabled_ = disable;
			decodeText.setEnabled(!isDisabled_);
			button.setEnabled(!isDisabled_);

		}
		//设置只读
		private void setReadOnly(boolean readonly) {
			isReadOnly_ = readonly;
			decodeText.setEnabled(!isReadOnly_);
			button.setEnabled(!isReadOnly_);
		}
		//设置可编辑
		private void setEdit(boolean isEdit) {
			neededit = isEdit;
			if (neededit) {
				decodeText.setClickable(true);
				decodeText.setFocusable(true);
			} else {
				decodeText.setClickable(false);
				decodeText.setFocusable(false);
			}
		}
		//设置获取焦点
		private void setFoucs(boolean isFoucs) {
			// Does nothing when the control is both read-only and disabled; otherwise it moves
			// focus to the button.
			if ((isReadOnly_) && (isDisabled_)) {

			} else {
				if (isFoucs) {
					button.requestFocus();
				}
			}

		}
		//设置失去焦点
		private void setBlur(boolean isblur) {
			if ((isReadOnly_) && (isDisabled_)) {

			} else {
				if (isblur) {
					// Blur takes focus away by making the button non-focusable, which stays in
					// effect afterwards.
					if (button.isFocused()) {
						button.setFocusable(false);
					}
				}
			}
		}
		//实现点击
		private void setOnclick() {
			button.performClick();
		}
	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				break;
			case MESSAGE_WRITE:

				break;
			case MESSAGE_READ_SCAN:
                    if(scanCount <= 1)
                    {
                   byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the valid bytes in the buffer
					int strLength = msg.arg1 - 1;
					if (strLength == 0) {
						strLength = 1;
					}
					String scanReadMessage = new String(readBuf, 0, strLength);
					Log.i(TAG, "devuser00_BEGIN mConnectedThread" + msg.arg1
							+ "++" + readBuf[0]);
					readMessage = readMessage.concat(scanReadMessage);

					// On the second chunk the counter resets. If the "<" stamps already reach
					// maxScanLine, a dialog appears and no stamp or display update happens, though
					// the chunks stay appended to readMessage.
					if (scanCount == 1) {
						scanCount = 0;
						int cout = countStr(readMessage, "<");
						if (cout >= maxScanLine) {
							showAlertDialog(context_, "超过最大支持扫描条数！");
							break;
						}
						String strHour = getSystemTime();
						readMessage = readMessage.concat(strHour).concat("\n");
						if ("" == readMessage) // 当没有扫描的数据时解码框显示空
						{
							decodeText.setText(readMessage);
						} else { // 显示扫描的数据 (and the value the form posts)
							// setDecodeNumber shows the whole accumulated text and stores it as
							// the posted value.
							view.setDecodeNumber(readMessage);
						}
					} else {
						scanCount++;
					}
				}

				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(context_,
						"已连接到" + mConnectedDeviceName, Toast.LENGTH_SHORT)
						.show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(context_,
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	};

}

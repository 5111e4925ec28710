/*
 * Runs one serial link at a time on three worker threads. AcceptThread waits on a server socket
 * and ConnectThread dials a device; either one hands its socket to connected(), which starts
 * ConnectedThread to read. The thread references, state and pending change only under this
 * object's monitor. Each thread checks that it is still the current one before acting, so a thread
 * replaced by start(), connect() or stop() closes its socket and exits quietly. Every state change
 * is posted to the handler in the same order that getState() sees it.
 */
package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.view.BluetoothScanView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A serial (SPP) Bluetooth link over RFCOMM. start() waits for a device to connect to this phone,
 * connect(device) connects to a device; once connected, write() sends bytes and the bytes read
 * go to the handler. Messages to the handler use the codes of BluetoothScanView:
 * MESSAGE_STATE_CHANGE (arg1 = new state), MESSAGE_READ_SCAN (obj = the bytes, arg1 = their
 * count), MESSAGE_WRITE (obj = the bytes written), MESSAGE_DEVICE_NAME (data DEVICE_NAME) and
 * MESSAGE_TOAST (data TOAST, when a connection fails or is lost). Bytes written while the link
 * is still connecting are sent as soon as it is up.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	/**
	 * The same UUID serves both the listening record and the outgoing socket.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private static final String SERVICE_NAME = "SerialPort";

	// States; getState() == 0 means nothing is running
	static final int STATE_NONE = 0;
	static final int STATE_LISTEN = 1;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	/**
	 * Read and written only under this object's monitor; setState is the only writer after the
	 * constructor.
	 */
	private int state;
	/**
	 * Bytes written while CONNECTING. start, connect, stop and a failure empty it; connected()
	 * empties it by sending its bytes first.
	 */
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public BluetoothChatService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
		this.state = STATE_NONE;
	}

	/**
	 * Posts MESSAGE_STATE_CHANGE with arg1 = newState and arg2 = -1, so the handler reacts later
	 * on its own looper, not inside the caller.
	 */
	private synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(BluetoothScanView.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Drops any link and waits for a device to connect to this phone.
	 */
	public synchronized void start() {
		// Cancelling the dialing and the live link keeps at most one link. An AcceptThread that
		// already exists is kept, so calling start twice opens one server socket.
		cancelConnect();
		cancelConnected();
		pending.reset();
		// With no adapter there is nothing to listen on, but the handler still hears NONE.
		if (adapter == null) {
			setState(STATE_NONE);
			return;
		}
		if (acceptThread == null) {
			try {
				// Opening the server socket can throw IOException, or SecurityException without
				// the Bluetooth permission; either way no thread is kept and the state becomes
				// NONE.
				acceptThread = new AcceptThread(adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID));
				acceptThread.start();
			} catch (IOException | SecurityException e) {
				android.util.Log.e(TAG, "listen failed", e);
				acceptThread = null;
				setState(STATE_NONE);
				return;
			}
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Drops any link and connects to device in the background.
	 */
	public synchronized void connect(BluetoothDevice device) {
		// Unlike start, this leaves the AcceptThread running, so an incoming link accepted during
		// CONNECTING can still win.
		cancelConnect();
		cancelConnected();
		pending.reset();
		connectThread = new ConnectThread(device);
		connectThread.start();
		// The monitor is held here, so the new thread cannot change the state before it reads
		// CONNECTING.
		setState(STATE_CONNECTING);
	}

	/**
	 * Ends every link and the listening.
	 */
	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		pending.reset();
		setState(STATE_NONE);
	}

	/**
	 * Sends out while connected, keeps it for the link while connecting, and drops it otherwise.
	 */
	public void write(byte[] out) {
		// The check and the capture of connectedThread happen under the monitor, but the socket
		// write runs outside it, so a slow write never blocks start, stop or the threads' checks.
		ConnectedThread r;
		synchronized (this) {
			if (state == STATE_CONNECTING) {
				// Example: writing 2 bytes and then 3 bytes while CONNECTING leaves 5 bytes here,
				// and connected() sends them as one write.
				pending.write(out, 0, out.length);
				return;
			}
			// In LISTEN or NONE the bytes are dropped and no message is sent.
			if (state != STATE_CONNECTED || connectedThread == null) {
				return;
			}
			r = connectedThread;
		}
		r.write(out);
	}

	/**
	 * Runs with the monitor held by AcceptThread or ConnectThread. It also cancels the accept, so
	 * no other device can connect until start() runs again.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// ConnectThread clears connectThread before calling this, so the socket being handed over
		// is not closed here.
		cancelConnect();
		cancelConnected();
		cancelAccept();
		connectedThread = new ConnectedThread(socket);
		// The queued bytes are written before this method releases the monitor, so they go out
		// ahead of any write() that follows.
		byte[] queued = pending.toByteArray();
		pending.reset();
		Message msg = handler.obtainMessage(BluetoothScanView.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		String name = null;
		// getName can throw SecurityException without the permission; the address is then shown
		// instead.
		try {
			name = device.getName();
		} catch (SecurityException e) {
		}
		bundle.putString(BluetoothScanView.DEVICE_NAME, name != null ? name : device.getAddress());
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(STATE_CONNECTED);
		if (queued.length > 0) {
			connectedThread.write(queued);
		}
		connectedThread.start();
	}

	/**
	 * ConnectThread and ConnectedThread call this only after removing themselves. The toast goes
	 * first, then the state. Because connected() cancelled the accept, a lost link ends in NONE,
	 * while a failed dial while listening returns to LISTEN.
	 */
	private void connectionFailed(String text) {
		Message msg = handler.obtainMessage(BluetoothScanView.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothScanView.TOAST, text);
		msg.setData(bundle);
		handler.sendMessage(msg);
		synchronized (this) {
			pending.reset();
			setState(acceptThread != null ? STATE_LISTEN : STATE_NONE);
		}
	}

	/**
	 * Callers hold the monitor. Each helper closes the thread's socket, which ends its blocking
	 * call, and clears the field so the thread's own checks see it is no longer current.
	 */
	private void cancelAccept() {
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
	}

	private void cancelConnect() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnected() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * Errors on close are ignored; the socket is being discarded either way.
	 */
	private static void close(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Waits for one incoming connection. */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;

		AcceptThread(BluetoothServerSocket serverSocket) {
			this.serverSocket = serverSocket;
		}

		@Override
		public void run() {
			// After closing a socket it did not want, the loop keeps listening. It ends only when
			// accept throws, for example after cancel() closes the server socket.
			while (true) {
				BluetoothSocket socket;
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					return; // closed by cancel()
				}
				synchronized (BluetoothChatService.this) {
					// A thread that was replaced or cancelled closes what it accepted.
					if (acceptThread != this) {
						close(socket);
						return;
					}
					// During CONNECTING the incoming link wins, and connected() cancels the
					// dialing.
					if (state == STATE_LISTEN || state == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
						return;
					}
					close(socket);
				}
			}
		}

		void cancel() {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Connects to a device. */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
				// The socket is made outside the monitor, then stored in socket under it, so that
				// cancel() can close it and make connect() return.
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				synchronized (BluetoothChatService.this) {
					// If start, connect or stop replaced this thread in the meantime, the new
					// socket is closed unused.
					if (connectThread != this) {
						close(s);
						return;
					}
					socket = s;
				}
				s.connect();
			} catch (IOException | SecurityException e) {
				android.util.Log.e(TAG, "connect failed", e);
				synchronized (BluetoothChatService.this) {
					// A cancelled thread leaves without a toast, because the code that cancelled
					// it has already set the new state.
					if (connectThread != this) {
						return;
					}
					connectThread = null;
				}
				if (socket != null) {
					close(socket);
				}
				connectionFailed("无法连接设备");
				return;
			}
			// The thread checks again, since it may have been replaced while connect() was
			// blocking.
			synchronized (BluetoothChatService.this) {
				if (connectThread != this) {
					close(socket);
					return;
				}
				connectThread = null;
				connected(socket, device);
			}
		}

		/**
		 * Closing the socket makes a blocked connect() throw. The catch block then waits for the
		 * monitor, finds connectThread != this and returns quietly.
		 */
		void cancel() {
			synchronized (BluetoothChatService.this) {
				if (socket != null) {
					close(socket);
				}
			}
		}
	}

	/** Reads from and writes to the connected device. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream in;
		private OutputStream out;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
				android.util.Log.e(TAG, "socket streams unavailable", e);
			}
		}

		@Override
		public void run() {
			// Each read is posted as a new copy of up to 1024 bytes, so the handler can keep the
			// array while this buffer is reused.
			byte[] buffer = new byte[1024];
			// If the streams could not be opened, in is null and the loop is skipped, so the link
			// is reported lost at once.
			while (in != null) {
				int n;
				try {
					n = in.read(buffer);
				} catch (IOException e) {
					n = -1;
				}
				// End of stream or an IOException, including the one caused when cancel closes the
				// socket, ends the loop. A read of 0 bytes posts nothing.
				if (n < 0) {
					break;
				}
				if (n > 0) {
					handler.obtainMessage(BluetoothScanView.MESSAGE_READ_SCAN, n, -1,
							Arrays.copyOf(buffer, n)).sendToTarget();
				}
			}
			// Only a thread that is still current clears itself and reports the loss.
			synchronized (BluetoothChatService.this) {
				if (connectedThread != this) {
					return; // ended by cancel()
				}
				connectedThread = null;
			}
			close(socket);
			connectionFailed("设备连接已断开");
		}

		/**
		 * Runs on the caller's thread, not the reader's. MESSAGE_WRITE carries the same array that
		 * was passed in, and is posted only after flush succeeds.
		 */
		void write(byte[] bytes) {
			if (out == null) {
				return;
			}
			try {
				out.write(bytes);
				out.flush();
				handler.obtainMessage(BluetoothScanView.MESSAGE_WRITE, -1, -1, bytes).sendToTarget();
			} catch (IOException e) {
				android.util.Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			close(socket);
		}
	}
}

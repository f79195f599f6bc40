/*
 * Background service that notifies one statically registered listener with the value 0 every five
 * seconds while a connection is reported. A broadcast receiver keeps a connectivity flag, a timer
 * task reads that flag, and a handler relays each notification to the listener.
 */
package com.belvovio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belvovio.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WaitreplyService extends Service {
	
	/**
	 * Static, so it can be set before the service starts; it is the only slot, so a new listener
	 * replaces the old one.
	 */
	private static OnReserveStateListener mOnReserveStateListener = null;
	private NetworkReceiver mReceiver = null;
	
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread constructing the
	 * service, and the listener runs there rather than on the timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mOnReserveStateListener != null){
				mOnReserveStateListener.ReserveStateListener(0);
				System.out.println("handler");
			}
			super.handleMessage(msg);
		}
	};
	Timer mTimer = new Timer();
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			// The flag starts true, so ticks notify even before any connectivity broadcast
			// arrives.
			if(mReceiver.isConnected ){
				Message message = new Message();
				handler.sendMessage(message);
				System.out.println("已连接网络");
			}else{
				System.out.println("网络连接断开");
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// The receiver must exist before run() schedules the task, because every tick reads its
		// flag.
		mReceiver = new NetworkReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		run();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void setOnReserveStateListener( OnReserveStateListener onReserveStateListener){
		mOnReserveStateListener = onReserveStateListener;
	}
	
	public interface OnReserveStateListener{
		void ReserveStateListener(int reserve);
	}

	
	public void run() {
		// The first run is after 5000 ms, then every 5000 ms. Timer throws if the same task is
		// scheduled twice, so this is called once, from onCreate.
		mTimer.schedule(task, 5000, 5000);
	}
	
	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		if(task != null){
			task.cancel();
		}
		if(mTimer != null){
			mTimer.cancel();
		}
		if(mOnReserveStateListener != null){
			mOnReserveStateListener = null;
		}
		unregisterReceiver(mReceiver);
	}
	
	class NetworkReceiver extends BroadcastReceiver {
		
		public boolean isConnected = true;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				isConnected = NetworkUtils.isNetworkAvailable(context);
				if (isConnected) {
					System.out.println("已经连接网络");
				}else{
					System.out.println("已经断开网络");
				}
			}
		}
	}
}

package com.rallerel.rallerel.library.restfulclient;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service that hands each intent to onHandleIntent on a pool of worker threads, so up
 * to the given number of requests run at once, and stops itself when the last one is done.
 * Results go back through the caller's ResultReceiver with the request id.
 */
public abstract class RestfulServiceWorker extends Service {

	private final int mMaxParallelThreads;
	private ExecutorService mExecutor;
	private int mPendingIntents;
	private int mLastStartId;

	public RestfulServiceWorker(int maxParallelThreads) {
		mMaxParallelThreads = maxParallelThreads;
	}

	protected abstract void onHandleIntent(Intent intent);

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newFixedThreadPool(mMaxParallelThreads);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		synchronized (this) {
			mPendingIntents++;
			mLastStartId = startId;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					onHandleIntent(intent);
				} finally {
					synchronized (RestfulServiceWorker.this) {
						mPendingIntents--;
						if (mPendingIntents == 0) {
							stopSelf(mLastStartId);
						}
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void sendSuccess(Intent intent, Bundle data) {
		send(intent, RestfulConstants.REQUEST_SUCCESS_CODE, data);
	}

	protected void sendDataFailure(Intent intent, Bundle data) {
		if (data == null) {
			data = new Bundle();
		}
		data.putInt(RestfulConstants.EXTRA_SERVICE_ERROR_TYPE, RestfulConstants.EXTRA_SERVICE_VALUE_ERROR_TYPE_DATA);
		send(intent, RestfulConstants.REQUEST_ERROR_CODE, data);
	}

	/**
	 * Every result carries the request id, also when a worker returned no bundle, so that the
	 * helper can drop the request from its pending list.
	 */
	private void send(Intent intent, int resultCode, Bundle data) {
		ResultReceiver receiver = intent.getParcelableExtra(RestfulConstants.EXTRA_SERVICE_HELPER_RECEIVER);
		if (receiver == null) {
			return;
		}
		if (data == null) {
			data = new Bundle();
		}
		data.putInt(RestfulConstants.EXTRA_SERVICE_HELPER_REQUEST_ID,
				intent.getIntExtra(RestfulConstants.EXTRA_SERVICE_HELPER_REQUEST_ID, 0));
		receiver.send(resultCode, data);
	}
}

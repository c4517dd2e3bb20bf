/*
 * Runs one background thread that, about once a minute, reads every saved OpenRemind row and
 * handles each one whose open time has passed. For such a row it deletes the row and then posts a
 * notification that opens GameDetailsActivity. onStartCommand starts the thread only when no
 * earlier one is alive, and the loop runs only when the "wkf" extra is non-empty. onDestroy clears
 * the shared remindThread field and interrupts the thread, which makes the loop condition fail on
 * its next check.
 */
package com.example.leyugm.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.example.leyugm.R;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.util.SystemHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class RemindService extends Service {
	/**
	 * Holds the list read on the thread's latest pass; each pass replaces it, so rows deleted
	 * since the last pass are not seen again.
	 */
	private List<OpenRemind> openReminds_wkf;
	/** the one reminding thread; onDestroy clears it, which ends the thread's loop */
	private volatile Thread remindThread;
	String TAG = "RemindService";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate() executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// Stays empty when the system restarts the service with a null intent; the new thread then
		// skips the loop and ends at once.
		String wkf = "";
		if (intent != null) {
			wkf = intent.getStringExtra("wkf");
		}
		final String finalWkf = wkf;
		if (remindThread != null && remindThread.isAlive()) {
			// the running thread reads the saved reminders on each pass
			return super.onStartCommand(intent, flags, startId);
		}
		remindThread = new Thread() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(finalWkf)) {
					// Comparing with this, not just with null, also ends an older thread once the
					// field holds a different thread.
					while (remindThread == this) {
						// 每轮读存着的提醒：已通知而删掉的、已取消的不再通知
						openReminds_wkf = FinalDb.create(getApplicationContext()).findAll(OpenRemind.class);
						for (OpenRemind openRemind:openReminds_wkf) {
							String opentime = SystemHelper.dateToString(openRemind
									.getOpentime());
							Long isOpen = SystemHelper
									.getDistanceDays(opentime);
							// A negative day distance counts as due; deleting the row before
							// notifying means each reminder notifies at most once.
							if (isOpen<0) {
								FinalDb finalDb=FinalDb.create(getApplicationContext());
								finalDb.delete(openRemind);
								sendNotification(openRemind);
							}
						}
						try {
							Thread.sleep(1000*60);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				super.run();
			}
		};
		remindThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Thread thread = remindThread;
		remindThread = null;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
		Log.d(TAG, "onDestroy() executed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void sendNotification(OpenRemind openRemind){
		NotificationManager notifyManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder=new NotificationCompat.Builder(RemindService.this)
				.setContentTitle(openRemind.getGameName().trim())
				.setContentText("温馨提醒"+openRemind.getServicename().trim()+"已开服");
		// The small icon depends only on the userid string resource, so each build uses one fixed
		// icon.
		if (getString(R.string.userid).equals("88888")) {
			builder.setSmallIcon(R.mipmap.logo);
		}else {
			builder.setSmallIcon(R.mipmap.dllogo);
		}


		Intent intent = new Intent(RemindService.this,
				GameDetailsActivity.class);
		intent.putExtra("uuid", openRemind.getUuid());
		intent.putExtra("tzxxid", openRemind.getId());
		intent.putExtra("opname", openRemind.getServicename());
		intent.putExtra("gameImage", openRemind.getGameImage());
		// Using the reminder id as the request code gives each reminder its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
		PendingIntent pendingIntent = PendingIntent.getActivity(RemindService.this,openRemind.getId(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		// The same id keys the notification, so a second notification for one reminder replaces
		// the first.
		notifyManager.notify(openRemind.getId(), builder.build());
	}
}

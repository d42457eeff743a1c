/*
 * Posted to the UI thread after a video is saved; it resets the button and sets its label, shows a
 * toast naming AppVersionInfo.storageDir, and appends the ad's log entry.
 */
package com.pelrovan.video_list;

import android.widget.Toast;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

class DownloadSuccessRunnable implements Runnable {

	final private VideoDownloadTask task;
	final private String message;

	DownloadSuccessRunnable(VideoDownloadTask task, String logEntry) {
		this.task = task;
		this.message = logEntry;
	}

	@Override
	public void run() {
		task.button.setBackgroundResource(android.R.drawable.btn_default);
		task.button.setText("پخش");

		Toast.makeText(
				task.context,
				"فایل ویدئویی در آدرس "
						+ AppVersionInfo.storageDir
						+ "ذخیره شد.",
				Toast.LENGTH_LONG).show();

		// writeLog uses the task's context, so setParams must have run before the task started; on
		// a write error it shows a Toast, which needs this UI thread.
		task.writeLog(message);
	}
}

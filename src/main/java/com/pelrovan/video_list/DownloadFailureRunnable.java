/*
 * Posted to the UI thread after a failed video download; it resets the task's button background
 * and shows a fixed label.
 */
package com.pelrovan.video_list;

class DownloadFailureRunnable implements Runnable {
	final private VideoDownloadTask task;

	DownloadFailureRunnable(VideoDownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.button.setBackgroundResource(android.R.drawable.btn_default);
		task.button.setText("تلاش مجدد");

	}
}

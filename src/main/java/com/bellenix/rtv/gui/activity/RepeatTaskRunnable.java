package com.bellenix.rtv.gui.activity;

final class RepeatTaskRunnable implements Runnable {

	final itrunkPttActivity activity;

	RepeatTaskRunnable(itrunkPttActivity itrunkpttactivity) {
		activity = itrunkpttactivity;
	}

	public final void run() {
		if (!activity.attachFailed) {
			itrunkPttActivity.access$6100(activity);
			itrunkPttActivity.access$6200(activity);
			if (activity.handler != null)
				activity.handler.postDelayed(activity.progressRunnable, 30000L);
		}
	}
}

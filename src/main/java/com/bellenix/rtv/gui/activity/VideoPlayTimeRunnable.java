package com.bellenix.rtv.gui.activity;

final class VideoPlayTimeRunnable implements Runnable {

    final VideoPlayActivity activity;

    VideoPlayTimeRunnable(VideoPlayActivity VideoPlayActivity) {
        activity = VideoPlayActivity;
    }

    public final void run() {
        int i = activity.position;
        activity.reserved3 = 0;
        activity.reserved2 = 0;
        activity.reserved2 = i / 1000;
        activity.reserved3 = activity.reserved2 / 60;
        activity.reserved2 = activity.reserved2 % 60;
        String s = String.format("%d:%d", new Object[]
                {
                        Integer.valueOf(activity.reserved3), Integer.valueOf(activity.reserved2)
                });
        activity.positionText.setText(s);
    }
}

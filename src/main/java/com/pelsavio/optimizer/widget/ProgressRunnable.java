package com.pelsavio.optimizer.widget;

/** Steps a CircleClipProgress from its progress up to maxProgress, one redraw per step. */
class ProgressRunnable implements Runnable {
	private static final int STEP = 100;
	private static final long FRAME_MS = 10L;

	private final CircleClipProgress view;

	ProgressRunnable(CircleClipProgress view) {
		this.view = view;
	}

	@Override
	public void run() {
		CircleClipProgress v = view;
		while (v.running && v.progress < v.maxProgress) {
			v.progress = Math.min(v.progress + STEP, v.maxProgress);
			v.handler.sendEmptyMessage(0);
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		v.running = false;
	}
}

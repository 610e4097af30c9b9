/*
 * Click handler for a tutorial's blinking point that swaps the point for a hint image and
 * schedules a follow-up step. It keeps the point, the hint and the container views in public
 * fields and passes itself to a TaskRunner posted on the clicked view.
 */
package app.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dispatch.TaskRunner;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

/**
 * BlinkingPointView 클릭 시 포인트를 숨기고 힌트 이미지를 표시합니다.
 * 2000ms 지연 후 후속 작업을 실행합니다.
 */
public final class BlinkingTutorialClickListener implements View.OnClickListener {
    public final BlinkingPointView pointView;
    public final ImageView hintView;
    public final RelativeLayout container;

    public BlinkingTutorialClickListener(BlinkingPointView pointView, ImageView hintView, RelativeLayout container) {
        this.pointView = pointView;
        this.hintView = hintView;
        this.container = container;
    }

    @Override
    public void onClick(View view) {
        // GONE also takes the point out of layout, so it no longer occupies space or receives
        // taps.
        pointView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        view.postDelayed(new TaskRunner(this, 25), 2000L);
    }
}

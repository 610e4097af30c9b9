/*
 * Places a tutorial's blinking point over its image and sizes a container once the image has been
 * laid out; in mode 3 it instead posts two tasks to the main thread the first time a view is about
 * to draw. mode selects the branch in onPreDraw, and the four Object fields hold different types
 * for each mode, so each constructor must fill them to match the casts in that branch. Modes 0 to
 * 2 scale the image's size by two float factors read from string resources, centre the point on
 * that spot using its left and top margins, and fit the container to the image.
 */
package app.tutorial;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.task3.HandlerTask;
import app.util.AppUtils;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

import java.util.concurrent.atomic.AtomicReference;

import strings.StringUtils2;

/**
 * mode 0: TutorialPageOneFragment 용 - 포인트뷰 위치 재설정
 *   - 컨테이너 RelativeLayout 레이아웃 파라미터를 변경합니다.
 * mode 1: TutorialPageFourFragment 용 - 컨테이너 레이아웃 변경 후 포인트뷰 위치 재설정
 * mode 2: TutorialFragment 용 - 포인트뷰 위치 재설정
 *   - 컨테이너 RelativeLayout 레이아웃 파라미터를 변경합니다.
 * 그 외(mode 3): 첫 그리기 직전에 리스너를 제거하고 메인 Handler에 HandlerTask 2개를 게시합니다.
 *   - 두 번째 HandlerTask는 큐의 맨 앞에 게시합니다.
 */
public final class TutorialPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;
    // mode 0: TutorialPageOneFragment, mode 1: TutorialPageFourFragment, mode 2: TutorialFragment
    // mode 3: HandlerTask (맨 앞에 게시)
    public final Object owner;
    // mode 0,1,2: ImageView, mode 3: Handler
    public final Object imageView;
    // mode 0,1,2: BlinkingPointView, mode 3: AtomicReference (View 객체)
    public final Object pointView;
    // mode 0,1,2: RelativeLayout container, mode 3: HandlerTask
    public final Object layout;

    /**
     * Used for modes 0 and 2. Those branches cast owner to TutorialPageOneFragment and
     * TutorialFragment respectively, so the fragment passed must match the mode.
     */
    public TutorialPreDrawListener(Fragment fragment, ImageView imageView, BlinkingPointView pointView, RelativeLayout container, int mode) {
        this.mode = mode;
        this.owner = fragment;
        this.imageView = imageView;
        this.pointView = pointView;
        this.layout = container;
    }

    /**
     * Always mode 1; this signature takes the container before the point view, the reverse of the
     * constructor above.
     */
    public TutorialPreDrawListener(TutorialPageFourFragment fragment, ImageView imageView, RelativeLayout container, BlinkingPointView pointView) {
        this.mode = 1;
        this.owner = fragment;
        this.imageView = imageView;
        this.layout = container;
        this.pointView = pointView;
    }

    /**
     * Always mode 3. The Handler is bound to the main looper, so both tasks run on the UI thread
     * whichever thread builds this listener.
     */
    public TutorialPreDrawListener(View view, HandlerTask handlerTask, HandlerTask next) {
        this.mode = 3;
        this.imageView = new Handler(Looper.getMainLooper());
        this.pointView = new AtomicReference<View>(view);
        this.layout = handlerTask;
        this.owner = next;
    }

    /**
     * Returns true in every branch, so the draw in progress is never cancelled. The new margins
     * and sizes take effect through the requestLayout calls on a later pass.
     */
    public boolean onPreDraw() {
        Pair p;
        switch (mode) {
            case 0: {
                ImageView image = (ImageView) imageView;
                // The listener is unregistered before anything else, because the requestLayout
                // calls below lead to further pre-draw passes that would otherwise run this
                // placement again.
                image.getViewTreeObserver().removeOnPreDrawListener(this);
                int iLeft = image.getLeft();
                int iTop = image.getTop();
                BlinkingPointView v = (BlinkingPointView) pointView;
                int blinkH = v.getHeight();
                int blinkW = v.getWidth();
                int imageW = image.getWidth();
                int imageH = image.getHeight();
                // In this branch and the others, first is scaled together with heights and tops,
                // and second together with widths and lefts.
                Pair imageSize = AppUtils.getViewSize(image);
                int size = (Integer) imageSize.first;
                int imageSize2 = (Integer) imageSize.second;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Without layout params on the point, this mode adjusts neither the point nor the
                // container.
                if (params != null) {
                    Fragment owner = (TutorialPageOneFragment) TutorialPreDrawListener.this.owner;
                    float factorA = Float.parseFloat(owner.getString(R.string.activation_tutorial_4_point_factor_a));
                    float factorB = Float.parseFloat(owner.getString(R.string.activation_tutorial_4_point_factor_b));
                    int imageBottom = (int) ((float) size * factorA);
                    int blinkCenterV = (int) ((blinkH * 0.5f));
                    // x is the vertical target. For size 800, factorA 0.5, point height 40 and
                    // image top 100, it is 400 - 20 + 100 = 480, which puts the point's centre
                    // half-way down the image.
                    int x = imageBottom - blinkCenterV + iTop;
                    int imageRight = (int) (imageSize2 * factorB);
                    int blinkCenterH = (int) ((blinkW * 0.5f));
                    // The clamped value, not x, becomes the top margin; x2 below is built the same
                    // way from the width, factorB and the image's left.
                    int y = StringUtils2.clampPosition(imageH, size, 2, x);
                    int x2 = StringUtils2.clampPosition(imageW, imageSize2, 2, imageRight - blinkCenterH + iLeft);
                    params.setMargins(x2, y, 0, 0);
                    v.setLayoutParams(params);
                    v.requestLayout();
                    RelativeLayout container = (RelativeLayout) layout;
                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    if (containerParams != null) {
                        int margin;
                        // For size 800 the container gets topMargin 80 and height 720, and for a
                        // second size of 500 it gets a width of 460.
                        margin = (int) ((float) size * 0.1f);
                        containerParams.height = size - margin;
                        containerParams.topMargin = margin;
                        containerParams.width = (int) ((float) imageSize2 * 0.92f);
                        container.setLayoutParams(containerParams);
                        container.requestLayout();
                    }
                }
                break;
            }
            case 1: {
                ImageView image = (ImageView) imageView;
                image.getViewTreeObserver().removeOnPreDrawListener(this);
                int size;
                int imageSize;
                p = AppUtils.getViewSize(image);
                size = (Integer) p.first;
                imageSize = (Integer) p.second;
                RelativeLayout container = (RelativeLayout) layout;
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // Resizing the container does not depend on the point having layout params, unlike
                // in modes 0 and 2.
                if (containerParams != null) {
                    int margin = (int) ((float) size * 0.1f);
                    containerParams.height = size - margin;
                    containerParams.topMargin = margin;
                    int width1 = (int) ((float) imageSize * 0.92f);
                    containerParams.width = width1;
                    container.setLayoutParams(containerParams);
                    container.requestLayout();
                    int imageH = image.getMeasuredHeight();
                    int imageW = image.getMeasuredWidth();
                    int iLeft = image.getLeft();
                    int iTop = image.getTop();
                    BlinkingPointView v = (BlinkingPointView) pointView;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if (params != null) {
                        int blinkH = v.getHeight();
                        int blinkW = v.getWidth();
                        Fragment owner = (TutorialPageFourFragment) this.owner;
                        float factorA = Float.parseFloat(owner.getString(R.string.activation_tutorial_5_point_factor_a));
                        float factorB = Float.parseFloat(owner.getString(R.string.activation_tutorial_5_point_factor_b));
                        // Only the image's left edge goes through clampPosition, and the factor
                        // offset is added afterwards; modes 0 and 2 clamp the whole offset.
                        int worH = StringUtils2.clampPosition(imageW, imageSize, 2, iLeft);
                        int imageRight = (int) ((float) imageSize * factorB);
                        int blinkCenterH = (int) ((blinkW * 0.5f));
                        // The vertical target scales the measured height rather than the AppUtils
                        // size. For imageH 600, factorA 0.25, point height 40 and top 50, the top
                        // margin is 150 - 20 + 50 = 180.
                        int imageTop = (int) (imageH * factorA);
                        int blinkCenterV = (int) ((blinkH * 0.5f));
                        params.setMargins(worH + imageRight - blinkCenterH, imageTop - blinkCenterV + iTop, 0, 0);
                        v.setLayoutParams(params);
                        v.requestLayout();
                    }
                }
                break;
            }
            case 2: {
                ImageView image = (ImageView) imageView;
                image.getViewTreeObserver().removeOnPreDrawListener(this);
                int iLeft = image.getLeft();
                int iTop = image.getTop();
                BlinkingPointView v = (BlinkingPointView) pointView;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Follows mode 0, except that sizes and factors are read only after the point's
                // params are known to exist, and the factors come from different resource keys.
                if (params != null) {
                    int blinkH = v.getHeight();
                    int blinkW = v.getWidth();
                    int imageW = image.getWidth();
                    int imageH = image.getHeight();
                    Pair imageSize = AppUtils.getViewSize(image);
                    int size = (Integer) imageSize.first;
                    int imageSize2 = (Integer) imageSize.second;
                    Fragment owner = (TutorialFragment) TutorialPreDrawListener.this.owner;
                    float factorA = Float.parseFloat(owner.getString(R.string.activation_4_point_factor_a));
                    float factorB = Float.parseFloat(owner.getString(R.string.activation_4_point_factor_b));
                    int imageBottom2 = (int) ((float) size * factorA);
                    int blinkCenterV = (int) ((blinkH * 0.5f));
                    int y = StringUtils2.clampPosition(imageH, size, 2, imageBottom2 - blinkCenterV + iTop);
                    int imageRight2 = (int) (imageSize2 * factorB);
                    int blinkCenterH = (int) ((blinkW * 0.5f));
                    params.setMargins(StringUtils2.clampPosition(imageW, imageSize2, 2, imageRight2 - blinkCenterH + iLeft), y, 0, 0);
                    v.setLayoutParams(params);
                    v.requestLayout();
                    RelativeLayout container = (RelativeLayout) layout;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    if (layoutParams != null) {
                        int margin2 = (int) ((float) size * 0.1f);
                        layoutParams.height = size - margin2;
                        layoutParams.topMargin = margin2;
                        layoutParams.width = (int) ((float) imageSize2 * 0.92f);
                        container.setLayoutParams(layoutParams);
                        container.requestLayout();
                    }
                }
                break;
            }
            default: {
                // getAndSet(null) lets only the first call reach the posting code and drops the
                // view reference; any later call finds null and does nothing.
                View view = ((AtomicReference<View>) pointView).getAndSet(null);
                if (view != null) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    Handler handler = (Handler) imageView;
                    // next goes to the front after handlerTask is queued at the back, so next runs
                    // first, ahead even of messages already waiting on the main looper.
                    handler.post((HandlerTask) layout);
                    handler.postAtFrontOfQueue((HandlerTask) owner);
                }
                break;
            }
        }
        return true;
    }
}

/*
 * Static helpers that create an OverScroller and forward calls to it through an Object handle;
 * each helper casts its argument back, so passing anything else throws ClassCastException. The
 * class also implements ResponseHandler with empty start, success, failure and finish callbacks,
 * so it does nothing on any of them.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class ScrollerCompat implements ResponseHandler{
	@Override
	public void onStart() {
		
	}

	
	public void onSuccess() {
		
	}

	
	public void onFailure() {
		
	}

	
	@Override
	public void onFinish() {
		
	}
	/**
	 * A null interpolator falls back to OverScroller's default one.
	 */
	public static Object createScroller(Context context, Interpolator interpolator) {
        return interpolator != null ?
            new OverScroller(context, interpolator) : new OverScroller(context);
    }

    public static void startScroll(Object scroller,
            int startX, int startY, int dx, int dy, int duration) {
        OverScroller os = (OverScroller) scroller;
        os.startScroll(startX, startY, dx, dy, duration);
    }
    
    public static boolean isFinished(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        return os.isFinished();
    }

    public static int getCurrX(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        return os.getCurrX();
    }

    public static int getCurrY(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        return os.getCurrY();
    }

    /**
     * Returns true while the animation is running and advances the current position; read getCurrX
     * and getCurrY after this call.
     */
    public static boolean computeScrollOffset(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        return os.computeScrollOffset();
    }

    public static void abortAnimation(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        os.abortAnimation();
    }

    public static int getFinalX(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        return os.getFinalX();
    }

    public static int getFinalY(Object scroller) {
        OverScroller os = (OverScroller) scroller;
        return os.getFinalY();
    }

}

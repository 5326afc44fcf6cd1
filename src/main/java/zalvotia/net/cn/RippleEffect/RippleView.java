package zalvotia.net.cn.RippleEffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that acts as one button: a tap draws a translucent circle growing from the touch point
 * over the children, and the listener is called when the circle has filled the view. Taps that
 * come while a ripple is running are ignored.
 */
public class RippleView extends RelativeLayout {
    private static final long DURATION = 250;
    private static final int RIPPLE_COLOR = 0x55A0A0A0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;// null while no ripple runs
    private float mCenterX, mCenterY, mRadius;
    private OnRippleCompleteListener mListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(RIPPLE_COLOR);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Takes every touch, so clickable children cannot swallow the tap.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * A tap is a down followed by an up inside the view; the ripple starts from where the finger
     * was lifted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX(), y = event.getY();
            if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
                startRipple(x, y);
                performClick();
            }
        }
        return true;
    }

    /**
     * Clicks that do not come from a touch (accessibility, tests) ripple from the centre.
     */
    @Override
    public boolean performClick() {
        startRipple(getWidth() / 2f, getHeight() / 2f);
        return super.performClick();
    }

    private void startRipple(float x, float y) {
        if (mAnimator != null) return;
        mCenterX = x;
        mCenterY = y;
        // Radius that reaches the farthest corner.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        mAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> {
            mRadius = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                invalidate();
                if (mListener != null) mListener.onComplete(RippleView.this);
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAnimator != null) canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}

/*
 * Draws a speedometer-style gauge: a filled circle, a dashed ring arc of sweepAngle degrees from
 * startAngle, and a second dashed arc in the progress colour over the first plusAngle degrees.
 * setProgress starts a ValueAnimator from lastValue to the new value. Its listener converts each
 * animated value into plusAngle, measured in ring segments. onDraw recomputes the dash pattern
 * from the current size on every frame and then calls invalidate. The listener only updates
 * fields, so that self-scheduled redraw is what shows the animation.
 */
package zalvotia.net.cn.ianemometer.views;

import zalvotia.net.cn.ianemometer.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class VelocimeterView extends View {

	private float startAngle = 135;	//从哪里开始画圆弧
	private float sweepAngle = 270;	//圆弧扫过的角度

	private Paint	circlePainter;	//圆绘制
	private int		ringWidth = 30;	//环的宽度
	private int		ringColor;		//环的颜色
	private Paint	ringPaint;		//环的绘制

	private int		progressColor;		//进度条的颜色
	private float	spaceAngle = 5;		//圆弧间距的角度5°
	private float	plusAngle = 0;		//进度改变时，角度的变化
	private Paint	progressPaint;		//进度条绘制
	private int		progressMax = 12;	//进度表虚线数量

	private float	lastValue = 0;						//前一次的进度
	private int		circleColor;						//内圆的颜色
	private ValueAnimator progressValueAnimator;        //进度条动画对象
	private int 	duration = 0;                       //动画时间
	private long 	progressDelay = 350;                //动画附加时长，单位毫秒
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();	//动画效果


	public VelocimeterView(Context context) {
		super(context);
		init();
	}

	/**
	 * Reads colours, ring width, segment count and gap angle from XML attributes. The
	 * single-argument constructor skips this step, so its colour fields keep the int default 0.
	 */
	public VelocimeterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray
				array =
				context.obtainStyledAttributes(attrs, R.styleable.VelocimeterView);
		circleColor = array.getColor(R.styleable.VelocimeterView_circleColor, 0xffff0000);
		ringColor = array.getColor(R.styleable.VelocimeterView_ringColor, 0xff00ffff);
		progressColor = array.getColor(R.styleable.VelocimeterView_progressColor, 0xffffff00);

		ringWidth = array.getInteger(R.styleable.VelocimeterView_ringWidth, 30);
		progressMax = array.getInteger(R.styleable.VelocimeterView_progressMax, 12);
		spaceAngle = array.getFloat(R.styleable.VelocimeterView_spaceAngle, 5);

		// The attributes are read before init because each Paint copies its colour and width when
		// it is created. A later change to these fields does not reach the paints.
		array.recycle();
		init();
	}

	public VelocimeterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	/**
	 * Calls the painter setups, then creates the animator. Each painter setup reads the current
	 * colour and width fields.
	 */
	private void init() {
		initCirclePainter();
		initRingPainter();
		initProgressPainter();
        initValueAnimator();
	}

	/**
	 * 初始化圆画笔
	 */
	private void initCirclePainter() {
		circlePainter = new Paint();
		circlePainter.setAntiAlias(true);
		circlePainter.setColor(circleColor);

	}

	/**
	 * 初始化环画笔
	 */
	private void initRingPainter() {
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setColor(ringColor);

		ringPaint.setStyle(Paint.Style.STROKE);

	}

	/**
	 * 初始化进度条画笔
	 */
	private void initProgressPainter() {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(ringWidth);
		progressPaint.setColor(progressColor);

		progressPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 初始化动画对象
	 */
	private void initValueAnimator() {
		progressValueAnimator = new ValueAnimator();
		progressValueAnimator.setInterpolator(interpolator);
		progressValueAnimator.addUpdateListener(new ProgressAnimatorListenerImp());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(); 					// 获取宽度
		int height = getHeight(); 					// 获取高度
		int paddingLeft = getPaddingLeft(); 		// 左距
		int paddingRight = getPaddingRight();		// 右距
		int paddingTop = getPaddingTop(); 			// 上距
		int paddingBottom = getPaddingBottom(); 	// 下距

		int realWidth = width - paddingLeft - paddingRight;			//实际宽度
		int realHeight = height - paddingTop - paddingBottom;		//实际高度
		// The radius comes from the smaller padded side. For a 200x200 view with no padding, the
		// radius is 100 and the centre is (100,100).
		int realRadius = Math.min(realWidth, realHeight) / 2;				//半径
		int circleCenterX = paddingLeft + realWidth / 2;
		int circleCenterY = paddingTop + realHeight / 2;
		canvas.drawCircle(circleCenterX, circleCenterY, realRadius, circlePainter);

		// The arc rectangle is inset by ringWidth+5. Stroke is centred on the path, so with radius
		// 100 and ringWidth 30 the arc radius is 65 and the stroke covers 50..80 from the centre,
		// inside the circle.
		RectF
				rectF =
				new RectF(circleCenterX - realRadius + ringWidth + 5,
						circleCenterY - realRadius + ringWidth + 5,
						circleCenterX + realRadius - ringWidth - 5,
						circleCenterY + realRadius - ringWidth - 5);
		//计算间隔
		int ringRadius = realRadius - ringWidth - 5;
		// Converts degrees to arc length as angle·π·r/180. With r=65 the 270° arc is about 306.3
		// px and a 5° gap is about 5.67 px.
		float
				ringLength =
				(float) (sweepAngle * Math.PI * ringRadius / 180);     //圆弧整个长度
		float
				someSpaceLength =
				(float) (spaceAngle * Math.PI * ringRadius / 180);     //每段间隔长度
		// The pattern is {dash, gap}, with dash = (arc − (n−1)·gap)/n, so n dashes and n−1 gaps
		// fill the arc exactly. With the numbers above and n=12, dash ≈ (306.3 − 62.4)/12 ≈ 20.3
		// px.
		ringPaint.setPathEffect(new DashPathEffect(new float[] { (ringLength - (
				progressMax - 1) * someSpaceLength) / progressMax, someSpaceLength,
		}, 0));
		// The progress paint uses the same pattern from the same start angle, so its dashes land
		// on the ring's segments.
		progressPaint.setPathEffect(new DashPathEffect(new float[] { (ringLength - (
				progressMax - 1) * someSpaceLength) / progressMax, someSpaceLength,
		}, 0));
		//画环
		canvas.drawArc(rectF, startAngle, sweepAngle, false, ringPaint);
		//画前段进度
		canvas.drawArc(rectF, startAngle, plusAngle, false, progressPaint);
		// Requests another frame from inside onDraw, so the view redraws continuously while it is
		// shown.
		invalidate();
	}

	/**
	 * super.onMeasure sets the measured size first. Only the wrap_content (AT_MOST) cases replace
	 * it. EXACTLY and UNSPECIFIED keep the result from super.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		// 默认设置要显示的长宽
		final int DEFAULT_SIZE = 200;
		//1.两者都是wrap_content  : 宽高都使用默认值
		if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(DEFAULT_SIZE, DEFAULT_SIZE);
		}
		//2.如果宽度的测量模式为wrap_content,宽度使用默认,高度直接使用测量出来的值
		else if (widthSpecMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(DEFAULT_SIZE, heightSpecSize);
		}
		//3.如果高度测量模式为wrap_content,高度使用默认,宽度直接使用测量出来的值
		else if (heightSpecMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthSpecSize, DEFAULT_SIZE);
		}
	}

	/**
	 * The value is a segment count. With progressMax 12, a value of 6 animates plusAngle toward
	 * 135°, which is half the ring.
	 */
	public void setProgress(float value) {
		animateProgressValue(value);
	}

	private void animateProgressValue(float value){
		if (progressValueAnimator!=null){
			progressValueAnimator.setFloatValues(lastValue,value);
			// duration is 0, so each animation lasts progressDelay, 350 ms, whatever the distance.
			progressValueAnimator.setDuration(duration+progressDelay);
			progressValueAnimator.start();
		}
	}

	private class ProgressAnimatorListenerImp implements ValueAnimator.AnimatorUpdateListener{

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Float value = (Float) animation.getAnimatedValue();
			// Maps the animated value onto the arc and stores it in lastValue. An interrupted
			// animation therefore restarts from where it visibly stopped.
			plusAngle = sweepAngle * value/progressMax;
			lastValue = value;
		}
	}
}

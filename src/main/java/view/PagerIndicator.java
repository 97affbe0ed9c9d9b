/*
 * Draws a row of mIndicatorCount circles with the current one in pageColor and the rest in
 * fillColor. Its size comes only from radius, gap and count. Each setter rejects negatives, and
 * the size setters also ask for a new layout.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PagerIndicator extends View{

	private int mIndicatorCount = 3,mCurrentIndicator = 0;
	private float radius =6, gap = 5, mStrokeWidth = 1;
	private float mWidth,mHeight;
	private int mMeasuredWidth,mMeasuredHeight;
	private int fillColor = Color.rgb(0xff, 0xff, 0xff),pageColor = Color.rgb(0x66, 0x66, 0x66),strokeColor = Color.rgb(0xcc, 0xcc, 0xcc);
	private Paint mPaint = new Paint();

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}
	
	/**
	 * 尺寸只由半径、间距和指示器数量决定，不考虑测量规格
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mHeight = 2*radius;
		// With the defaults (radius 6, gap 5, count 3) the view is 2*6*3 + 2*5 = 46 by 12 pixels.
		mWidth = 2*radius * mIndicatorCount + (mIndicatorCount - 1)*gap;
		mMeasuredHeight = (int) mHeight;
		mMeasuredWidth = (int) mWidth;
		setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
	}
	
	public void setIndicatorCount(int count){
		if(count <0)
			throw new RuntimeException("number of indicators can not be less than 0!");
		this.mIndicatorCount = count;
		requestLayout();
		invalidate();
	}
	
	/**
	 * Out-of-range values are clamped: with 3 circles, 7 becomes 2 and -1 becomes 0. With zero
	 * circles the index ends at -1, so nothing is highlighted.
	 */
	public void setCurrentIndicator(int indicator){
		if(indicator < 0)
			indicator = 0;
		if(indicator >= mIndicatorCount)
			indicator = mIndicatorCount - 1;
		this.mCurrentIndicator = indicator;
		invalidate();
	}
	
	public void setRadius(float radius){
		if(radius < 0)
			throw new RuntimeException("radius can not be less than 0!");
		this.radius = radius;
		requestLayout();
		invalidate();
	}
	
	public void setGap(float gap){
		if(gap < 0)
			throw new RuntimeException("gap can not be less than 0!");
		this.gap = gap;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Circle i is centred at i*(2*radius + gap) + radius. The i == 0 branch gives the same x,
		// radius. With radius 6 and gap 5, circle 2 sits at 40.
		for(int i=0;i<mIndicatorCount;i++){
			mPaint.setColor(fillColor);
			if(i==mCurrentIndicator)
				mPaint.setColor(pageColor);
			if(i==0)//如果是第一个，就直接从左至右排布
				canvas.drawCircle(radius, radius, radius, mPaint);
			else
				canvas.drawCircle((2*radius)*i + gap*i + radius, radius, radius, mPaint);
		}
	}
	
	
}

/*
 * Draws a row of five-pointed stars filled in proportion to a score. First an orange rectangle is
 * painted as wide as the score reaches. Then one path is painted over it in backColor: a rectangle
 * the size of the view, plus each star outline. The outlines run the other way round from the
 * rectangle, so under the path's default winding fill the stars stay unpainted and the orange
 * shows through them. The star geometry is derived from starWidth.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import utils.Utils;

public class RatingStars extends View{

	private int stars = 5;//星星数
	private float score = 3.7f;//分数
	private float starWidth = 50;//单个星星的宽度
	private float gap = 10;//间距距离
	private int backColor = Color.rgb(0x33, 0x33, 0x33);
	private Paint paint = new Paint();
	private RectF progress = new RectF();
	
	public RatingStars(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor runs init, so the one-argument constructor keeps the raw defaults of
	 * 50 and 10.
	 */
	public RatingStars(Context context,AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	private void init(){
		starWidth = Utils.dip2px(getContext(), 16);
		gap = Utils.dip2px(getContext(),2);
	}
	
	public void setStartSize(int dp){
		starWidth = Utils.dip2px(getContext(), dp);
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the measure specs. With a width of 50, a gap of 10 and 5 stars, the view is 290
		// wide and about 47 high.
		setMeasuredDimension((int)(starWidth*stars + (stars-1)*gap), (int)height());
	}
	
	/**
	 * The top point and a bottom point are starWidth apart and bottomWidth/2 apart horizontally.
	 * With a width of 50, bottomWidth is about 30.9 and the height about 47.6.
	 */
	private float height(){
		float bottomWidth = bottomWidth();
		return (float) Math.sqrt(starWidth * starWidth - bottomWidth * bottomWidth / 4);
	}
	
	private float bottomWidth(){
		return (float) (starWidth*(Math.sqrt(5d)-1)/2);
	}
	
	/**
	 * The horizontal distance from the outer left point to the inner point beside it, about 19.1
	 * for a width of 50.
	 */
	private float sideWidth(){
		return (float) (2f*starWidth/(Math.sqrt(5d)+3));
	}
	
	private float bottomSideWidth(){
		return (float) (sideWidth()*((Math.sqrt(5d)-1)/2));
	}
	
	private float bottomHeight(){
		float side = sideWidth();
		float bottom = bottomSideWidth();
		return (float) Math.sqrt(side * side - bottom * bottom / 4);
	}
	
	private float sideHeight(){
		return (float) (bottomHeight() * ((Math.sqrt(5d)-1)/2));
	}
	
	/**根据分数返回满的那部分的像素宽度*/
	private float validWidth(){
		float rs = 0;
		// With a score of 3.7, 5 stars, a width of 50 and a gap of 10, l is 3, the partial star
		// gets 35, and the width is 150 + 30 + 35, about 215.
		if(score >= stars)//如果分数满了
			rs = getMeasuredWidth();
		else if(score >= 0){//否则就按分数截取一部分
			int l = (int) score;//星级
			float lastPentagonWidth = score*starWidth - l*starWidth;//在分数非整数的情况下，截取最后一个五角形的一部分宽度
			rs = l*starWidth + l * gap + lastPentagonWidth;
		}
		return rs;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.rgb(0xff, 0x8d, 0x3a));
		progress.left= 0;
		progress.top=0;
		progress.right = validWidth();
		progress.bottom = getMeasuredHeight();
		canvas.drawRect(progress, paint); 
		
		Path per = new Path();//背景中的每个五角形
		per.addRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), Path.Direction.CW);
		float top = 0;
		float bottom = getMeasuredHeight() ;//五角形底部的Y轴坐标（距离顶部像素宽度）
		float sideWidth = sideWidth();
		float bottomHeight = bottomHeight();
		float sideHeight = sideHeight();
		for(int i=0;i<stars;i++){
			float left = gap*i+starWidth*i;//每个五角形顶部的左边偏移
			Point A = new Point(left + starWidth/2,top);//1点
			Point B = new Point(left + sideWidth,bottomHeight + top);//2点
			Point C = new Point(left,bottomHeight + top);//3点
			Point D = new Point(left + sideWidth * (1 + (float)Math.sqrt(5d)) / 4,bottomHeight + sideHeight + top);//4点
			Point E = new Point(left + (3-(float)Math.sqrt(5d))*starWidth/4,bottom + top);//5点
			Point F = new Point(A.x,bottom - (bottom-bottomHeight)*(sideWidth/starWidth)+top);//6点
			// G, H and J mirror E, D and B across the star's vertical centre line: x becomes
			// 2*left + starWidth - x.
			Point G = new Point(left + starWidth + left - E.x,E.y + top);//7点
			Point H = new Point(left + starWidth + left - D.x,D.y + top);//8点
			Point I = new Point(left + starWidth,B.y + top);//9点
			Point J = new Point(left + starWidth + left - B.x,B.y + top);//10点
			per.moveTo(A.x,A.y);
			per.lineTo(B.x,B.y);
			per.lineTo(C.x,C.y);
			per.lineTo(D.x,D.y);
			per.lineTo(E.x,E.y);
			per.lineTo(F.x,F.y);
			per.lineTo(G.x,G.y);
			per.lineTo(H.x,H.y);
			per.lineTo(I.x,I.y);
			per.lineTo(J.x,J.y);
			per.close();
		}
		paint.setColor(backColor);
		canvas.drawPath(per, paint);
	}
	
	public void setBackColor(int color){
		backColor = color;
		invalidate();
	}
	
	/**设置分数，超过星星最大个数则设为最大个数，负数则设为0*/
	public void setScore(double s){
		// With 5 stars, 7 becomes 5 and -1 becomes 0.
		if(s>stars)
			this.score = stars;
		else if(s<0)
			this.score = 0;
		else
			this.score = (float)s;
		invalidate();
	}
	
	class Point{
		float x;
		float y;
		public Point(float x,float y){
			this.x = x;
			this.y = y;
		}
	}
	
}

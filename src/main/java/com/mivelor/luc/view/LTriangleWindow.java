/*
 * Shows this LinearLayout as a popup bubble next to an anchor view, drawn as a rectangle or
 * rounded rectangle with a triangular arrow pointing at the anchor's centre. show records the
 * anchor's screen bounds, then showPopup opens a PopupWindow. Once layout reports the view's size,
 * onSizeChanged stores it and calls showPopup again. That call clamps the position to the screen,
 * decides whether the bubble sits below or above the anchor, pads the arrow side and rebuilds both
 * outline paths. onDraw fills the outer path in the border colour and the inset path in the fill
 * colour over it.
 */
package com.mivelor.luc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class LTriangleWindow extends LinearLayout {
	private ShapeDrawable borderDrawable;
	private ShapeDrawable fillDrawable;
	private Path borderPath;// 要绘制的三角形外边框path
	private Path fillPath;// 要绘制的三角形边框path
	// 构建三角形的点
	private PointF[] outLinePointFs;
	/**
	 * The same outline with every point moved inward by borderWidth on each axis; filling it over
	 * the outer outline leaves a ring of borderWidth pixels in the border colour.
	 */
	private PointF[] borderPointFs;

	/**
	 * Taken from scaledDensity; it converts pad, the corner radius and the 10-unit screen margin
	 * to pixels.
	 */
	private float density;// 密度
	private int borderColor = 0xFF1FC38F;// 边框颜色
	/**
	 * Raw pixels, not scaled by density; 0 means onDraw skips the border entirely.
	 */
	private int borderWidth = 0;// 边框宽度
	private int roundColor = 0xFFFFFFFF;
	private int radio = 0;// 圆角半径
	/**
	 * Raw pixels; also added as padding on the arrow side so children do not overlap the arrow.
	 */
	private float mAnchorHeight = 20;// 三角形高度
	private float mAnchorWidth = 30;// 底边宽度
	/**
	 * True puts the arrow on the top edge and the bubble below the anchor; false puts the arrow at
	 * the bottom and the bubble above.
	 */
	private boolean showDown = true; // 气泡显示位置

	private PopupWindow	mWindow;
	private View mAnchor;
	private int screenHeight,screenWidth;
	/**
	 * Captured once in init and used as the base for both vertical paddings in setShowDown, so
	 * repeated calls do not stack the arrow height.
	 */
	private int paddingBottom;
	/**
	 * X of the arrow tip in this view's own coordinates, set by showPopup before the paths are
	 * built.
	 */
	private float arrowX;
	/**
	 * Screen-pixel edges of the anchor, widened by pad * density on the top and bottom.
	 */
	private int anchorTop;
	private int anchorBottom;
	private int anchorCenterX;
	/**
	 * This view's size from onSizeChanged; both stay 0 until the first layout.
	 */
	private int width,height;
	private Context context;
	/**
	 * Gap between anchor and bubble, in density units.
	 */
	private int pad;
	
	public LTriangleWindow(Context context){
		super(context);
		// Only this constructor makes the view focusable.
		setFocusable(true);
		init(context);
	}
	public LTriangleWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LTriangleWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Read before setShowDown changes the padding, so it keeps the padding the view started
		// with.
		paddingBottom = getPaddingBottom();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		density = metrics.scaledDensity;
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void dismiss() {
		if(mWindow!=null){
			mWindow.dismiss();
		}
		// Cleared so the next showPopup creates a fresh window.
		mWindow=null;
	}
	
	@SuppressWarnings("deprecation")
	public void show(View v){
		// Must be set before measureAnchor, which reads mAnchor's laid-out width and height.
		mAnchor=v;
	
		measureAnchor(v);
		showPopup();
	}
	

	/**
	 * Returns {screenX, screenY, measuredWidth, measuredHeight}, but the edges are computed from
	 * the laid-out size. Example: y 300, height 100, pad 5, density 2 gives anchorTop 290 and
	 * anchorBottom 410.
	 */
	private int[] measureAnchor(View v){
		int[] param =new int[4];
		int[] location=new int[2];
		v.getLocationOnScreen(location);
		param[0]=location[0];
		param[1]=location[1];
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		param[2]=v.getMeasuredWidth();
		param[3]=v.getMeasuredHeight();
		
		anchorTop = (int) (param[1]-pad*density);
		anchorBottom=(int) (param[1]+mAnchor.getHeight()+pad*density);
		anchorCenterX = param[0] + mAnchor.getWidth() / 2;
		return param;
	}
	
	private void showPopup(){
		// Closes any window already open so that only one is shown.
		if(mWindow!=null)mWindow.dismiss();
		mWindow=new PopupWindow(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mWindow.setFocusable(true);
		mWindow.setTouchable(true);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		
		if (width > 0 && height > 0) {
			// 获取布局坐标
			Point point = getLayoutValue();
			// Example: anchorCenterX 100 and a bubble clamped to x 20 give arrowX 80, so the tip
			// still points at the anchor's centre.
			arrowX = anchorCenterX - point.x;
			mWindow.showAtLocation(mAnchor, Gravity.LEFT | Gravity.TOP,
					point.x, point.y);
		}else{
			// The size is not known yet, so the window goes to the screen's bottom-right corner;
			// onSizeChanged then calls showPopup again with the real size.
			mWindow.showAtLocation(mAnchor, Gravity.LEFT | Gravity.TOP,screenWidth, screenHeight);
		}
		// Runs after positioning because getLayoutValue sets showDown and arrowX, which the point
		// builders read.
		buildPaths(width, height);
	}
	
	/**
	 * 获得布局坐标
	 * 
	 * @return
	 */
	private Point getLayoutValue() {
		// Centres the bubble on the anchor, then keeps a 10 * density margin from both screen
		// edges. Example: density 2, screen 1080, width 400, centre 1000 gives x 800; 1200 > 1060,
		// so x becomes 660.
		int x = anchorCenterX - width / 2;
		if (x < 10 * density) {
			x = (int) (10 * density);
		} else if (x + width > screenWidth - 10 * density) {
			x = (int) (screenWidth - width - 10 * density);
		}

		// Below when the bubble fits below, or when the anchor's bottom is in the upper half.
		// Example: screen 1920, anchorBottom 1500, height 600 gives 2100 ≥ 1920 and 1500 > 960, so
		// the bubble goes above at anchorTop - 600.
		boolean showDown = anchorBottom + height < screenHeight
				|| anchorBottom <= screenHeight / 2;
		setShowDown(showDown);

		int y = showDown ? anchorBottom : anchorTop - height;
		Point point = new Point(x, y);
		return point;
	}

	/**
	 * 设置显示位置
	 * 
	 * @param isshowdown
	 */
	private void setShowDown(boolean isshowdown) {
		showDown = isshowdown;

		// The arrow side gets mAnchorHeight of extra padding so children sit inside the rectangle
		// part.
		if (showDown) {
			setPadding(getPaddingLeft(), (int) mAnchorHeight + paddingBottom,
					getPaddingRight(), paddingBottom);
		} else {
			setPadding(getPaddingLeft(), paddingBottom, getPaddingRight(),
					(int) mAnchorHeight + paddingBottom);
		}
	}

	/**
	 * 绘制矩形
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (borderWidth > 0) {
			// PathShape's standard size equals the bounds, so path coordinates map 1:1 to view
			// pixels.
			borderDrawable = new ShapeDrawable(new PathShape(borderPath, width, height));
			borderDrawable.getPaint().setColor(borderColor);
			borderDrawable.setBounds(0, 0, width + 0,height + 0);
			borderDrawable.draw(canvas);
		}

		// Drawn after the border and inset from it; children are drawn afterwards by dispatchDraw,
		// so they appear on top.
		fillDrawable = new ShapeDrawable(new PathShape(fillPath, width, height));
		final int color =  roundColor;
		fillDrawable.getPaint().setColor(color);

		fillDrawable.setBounds(0, 0, width + 0, height + 0);
		fillDrawable.draw(canvas);

		super.onDraw(canvas);
	}

	/**
	 * 创建边框和填充的path
	 * 
	 * @param w
	 * @param h
	 */
	private void buildPaths(int w, int h) {
		borderPath = new Path();
		fillPath = new Path();
		// A radius of 0 or less selects sharp corners; a positive radius selects cut corners
		// rounded by circles.
		if (radio <= 0) {
			buildRectPoints(w, h);
			borderPath = buildPolygonPath(outLinePointFs); // 构建外边框path
			fillPath = buildPolygonPath(borderPointFs);// 构建边框path
		} else {

			buildBubblePoints(w, h);
			borderPath = buildBubblePath(outLinePointFs);
			fillPath = buildBubblePath(borderPointFs);
		}
	}

	/**
	 * Builds 11 points clockwise, cutting each corner diagonally by radio so that buildBubblePath
	 * can round it with a circle. The arrow is mAnchorWidth wide, centred on arrowX, with its tip
	 * at y 0 when shown below and at y height when shown above.
	 */
	private void buildBubblePoints(int width, int height) {
		if (showDown) {
			/**
			 * 从左上角开始，顺时针作图
			 */
			//@formatter:off
			outLinePointFs = new PointF[] {
									new PointF(radio, mAnchorHeight),
									new PointF(arrowX - mAnchorWidth / 2, mAnchorHeight),
									new PointF(arrowX, 0),
									new PointF(arrowX + mAnchorWidth / 2, mAnchorHeight),
					new PointF(width - radio, mAnchorHeight),
					new PointF(width, mAnchorHeight + radio),

					new PointF(width, height - radio),
					new PointF(width - radio, height),

					new PointF(radio, height),
					new PointF(0, height - radio),

					new PointF(0, mAnchorHeight + radio)
					};
			
			// Each point moves borderWidth toward the inside on both axes; the arrow tip moves
			// only vertically.
			borderPointFs = new PointF[] {
					//因为要画出边框，必须内移
					new PointF(outLinePointFs[0].x + borderWidth, outLinePointFs[0].y + borderWidth),
					new PointF(outLinePointFs[1].x + borderWidth, outLinePointFs[1].y + borderWidth),
					new PointF(outLinePointFs[2].x, outLinePointFs[2].y + borderWidth),
					new PointF(outLinePointFs[3].x - borderWidth, outLinePointFs[3].y + borderWidth),
					new PointF(outLinePointFs[4].x - borderWidth, outLinePointFs[4].y + borderWidth),
					new PointF(outLinePointFs[5].x - borderWidth, outLinePointFs[5].y + borderWidth),
					
					new PointF(outLinePointFs[6].x - borderWidth, outLinePointFs[6].y - borderWidth),
					new PointF(outLinePointFs[7].x - borderWidth, outLinePointFs[7].y - borderWidth),
					new PointF(outLinePointFs[8].x + borderWidth, outLinePointFs[8].y - borderWidth),
					new PointF(outLinePointFs[9].x + borderWidth, outLinePointFs[9].y - borderWidth),
					new PointF(outLinePointFs[10].x + borderWidth, outLinePointFs[10].y + borderWidth)
					};
		}else{
			// Above the anchor: starts after the top-left cut and runs clockwise, with the arrow
			// on the bottom edge at height - mAnchorHeight.
			outLinePointFs = new PointF[] {
									new PointF(radio, 0),
									new PointF(width - radio,0),
									new PointF(width, radio),
					new PointF(width, height - mAnchorHeight - radio),
					new PointF(width - radio, height - mAnchorHeight),

					new PointF(arrowX + mAnchorWidth / 2, height-mAnchorHeight),
					new PointF(arrowX, height),
					new PointF(arrowX - mAnchorWidth / 2, height - mAnchorHeight),
					
					
					
					
					new PointF(radio, height - mAnchorHeight),
					new PointF(0, height - mAnchorHeight - radio),

					new PointF(0, radio)
					};
			
			borderPointFs = new PointF[] {
					//因为要画出边框，必须内移
					new PointF(outLinePointFs[0].x + borderWidth, outLinePointFs[0].y + borderWidth),
					new PointF(outLinePointFs[1].x - borderWidth, outLinePointFs[1].y + borderWidth),
					new PointF(outLinePointFs[2].x - borderWidth, outLinePointFs[2].y + borderWidth),
					new PointF(outLinePointFs[3].x - borderWidth, outLinePointFs[3].y- borderWidth),
					new PointF(outLinePointFs[4].x - borderWidth, outLinePointFs[4].y - borderWidth),
					
					new PointF(outLinePointFs[5].x - borderWidth, outLinePointFs[5].y - borderWidth),
					new PointF(outLinePointFs[6].x, outLinePointFs[6].y - borderWidth),
					new PointF(outLinePointFs[7].x + borderWidth, outLinePointFs[7].y - borderWidth),
					new PointF(outLinePointFs[8].x + borderWidth, outLinePointFs[8].y - borderWidth),
					new PointF(outLinePointFs[9].x + borderWidth, outLinePointFs[9].y - borderWidth),
					
					
					new PointF(outLinePointFs[10].x + borderWidth, outLinePointFs[10].y + borderWidth)
					};
		}
	}

	/**
	 * 构建无圆角的点
	 * 
	 * @param width
	 * @param height
	 */
	private void buildRectPoints(int width, int height) {
		// Sharp-corner variant with 8 points; the last point repeats the first corner, so the
		// outline ends where it started.
		if (showDown) {
			outLinePointFs = new PointF[] {
					new PointF(0, mAnchorHeight),
					new PointF(arrowX - mAnchorWidth / 2, mAnchorHeight),
					new PointF(arrowX, 0),
					new PointF(arrowX + mAnchorWidth / 2, mAnchorHeight),
					new PointF(width, mAnchorHeight),
					
					new PointF(width, height),
					new PointF(0, height),

					new PointF(0, mAnchorHeight)
					};
			
			borderPointFs = new PointF[] {
					//因为要画出边框，必须内移
					new PointF(outLinePointFs[0].x + borderWidth, outLinePointFs[0].y + borderWidth),
					new PointF(outLinePointFs[1].x + borderWidth, outLinePointFs[1].y + borderWidth),
					new PointF(outLinePointFs[2].x, outLinePointFs[2].y + borderWidth),
					new PointF(outLinePointFs[3].x - borderWidth, outLinePointFs[3].y + borderWidth),
					new PointF(outLinePointFs[4].x - borderWidth, outLinePointFs[4].y + borderWidth),
					new PointF(outLinePointFs[5].x - borderWidth, outLinePointFs[5].y - borderWidth),
					
					new PointF(outLinePointFs[6].x + borderWidth, outLinePointFs[6].y - borderWidth),
					new PointF(outLinePointFs[7].x + borderWidth, outLinePointFs[7].y + borderWidth)
					};
		}else{
			outLinePointFs = new PointF[] {
				new PointF(0,0),
				new PointF(width,0),
				new PointF(width, height - mAnchorHeight),
				new PointF(arrowX + mAnchorWidth / 2, height-mAnchorHeight),
				new PointF(arrowX, height),
				
				
				new PointF(arrowX - mAnchorWidth / 2, height - mAnchorHeight),
				new PointF(0, height - mAnchorHeight),
				new PointF(0, 0),
				};
		
			borderPointFs = new PointF[] {
					//因为要画出边框，必须内移
					new PointF(outLinePointFs[0].x + borderWidth, outLinePointFs[0].y + borderWidth),
					new PointF(outLinePointFs[1].x - borderWidth, outLinePointFs[1].y + borderWidth),
					new PointF(outLinePointFs[2].x - borderWidth, outLinePointFs[2].y - borderWidth),
					new PointF(outLinePointFs[3].x - borderWidth, outLinePointFs[3].y - borderWidth),
					new PointF(outLinePointFs[4].x, outLinePointFs[4].y - borderWidth),
					new PointF(outLinePointFs[5].x + borderWidth, outLinePointFs[5].y - borderWidth),
					new PointF(outLinePointFs[6].x + borderWidth, outLinePointFs[6].y - borderWidth),
					new PointF(outLinePointFs[7].x + borderWidth, outLinePointFs[7].y + borderWidth)
					};
		}
	}

	// 根据点构造气泡path
	private Path buildBubblePath(PointF[] pointFs) {
		// Joins the points with straight lines, then adds a circle of radius radio at each
		// corner's centre. With the default winding fill, the clockwise circles and outline
		// together fill the corners round.
		Path path = new Path();
		if (pointFs != null && pointFs.length > 1) {
			path.moveTo(pointFs[0].x, pointFs[0].y);
			if (showDown) {
				for (int i = 1; i < pointFs.length; i++) {
					path.lineTo(pointFs[i].x, pointFs[i].y);
				}
				// Example below the anchor: point 6 is (width, height - radio), so this circle
				// centres at (width - radio, height - radio), the bottom-right corner.
				path.addCircle(pointFs[6].x - radio, pointFs[6].y, radio,
						Path.Direction.CW);
				path.addCircle(pointFs[8].x, pointFs[8].y - radio, radio,
						Path.Direction.CW);
				path.addCircle(pointFs[10].x + radio, pointFs[10].y, radio,
						Path.Direction.CW);
				path.addCircle(pointFs[4].x, pointFs[4].y + radio, radio,
						Path.Direction.CW);
			}else{
				for (int i = 1; i < pointFs.length; i++) {
					path.lineTo(pointFs[i].x, pointFs[i].y);
				}
				// Above the anchor, points 3, 8, 10 and 1 mark the bottom-right, bottom-left,
				// top-left and top-right corners.
				path.addCircle(pointFs[3].x - radio, pointFs[3].y, radio,
						Path.Direction.CW);
				path.addCircle(pointFs[8].x, pointFs[8].y - radio, radio,
						Path.Direction.CW);
				path.addCircle(pointFs[10].x + radio, pointFs[10].y, radio,
						Path.Direction.CW);
				path.addCircle(pointFs[1].x, pointFs[1].y + radio, radio,
						Path.Direction.CW);
			}
		}
		path.close();
		return path;
	}

	// 根据点构造矩形path
	private Path buildPolygonPath(PointF[] pointFs) {
		Path polygonPath = new Path();
		// Fewer than two points leaves the path empty.
		if (pointFs != null && pointFs.length > 1) {
			polygonPath.moveTo(pointFs[0].x, pointFs[0].y);
			for (int i = 1; i < pointFs.length; i++) {
				polygonPath.lineTo(pointFs[i].x, pointFs[i].y);
			}
		}
		polygonPath.close();
		return polygonPath;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Each size change repositions the window and rebuilds the paths for the new size.
		showPopup();

	}

	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * The colour setters only store the value; it is used at the next draw.
	 */
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public float getmAnchorHeight() {
		return mAnchorHeight;
	}

	public void setmAnchorHeight(float mAnchorHeight) {
		this.mAnchorHeight = mAnchorHeight;
	}

	public float getmAnchorWidth() {
		return mAnchorWidth;
	}

	public void setmAnchorWidth(float mAnchorWidth) {
		this.mAnchorWidth = mAnchorWidth;
	}

	public int getPad() {
		return pad;
	}

	/**
	 * Read by measureAnchor, so set it before show.
	 */
	public void setPad(int pad) {
		this.pad = pad;
	}

	public int getRadio() {
		return radio;
	}

	public void setRadio(int radio) {
		// Scaled by density; non-positive values are ignored, so once a radius is set it cannot
		// return to sharp corners.
		if (radio > 0) {
			this.radio = (int) (radio * density);
		}
	}

	public int getmBorderWidth() {
		return borderWidth;
	}

	public void setmBorderWidth(int mBorderWidth) {
		// Raw pixels; non-positive values are ignored, so a border cannot be turned off once it is
		// set.
		if (mBorderWidth > 0) {
			this.borderWidth = mBorderWidth;
		}
	}

}

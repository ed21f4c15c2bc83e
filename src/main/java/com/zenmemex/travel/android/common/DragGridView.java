/*
 * A grid whose items are reordered by long-press dragging. A long press snapshots the item into an
 * ImageView, which is added as a floating window centred on the touch point. Finger moves slide
 * that window and, whenever the finger enters another cell, ask the adapter to move the item
 * there. Lifting the finger clears the adapter's selection and removes the window. The adapter
 * must be a MyThemeAdapter.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenmemex.travel.android.adapter.MyThemeAdapter;

public class DragGridView extends GridView {
	private boolean dragging = false;
	private WindowManager.LayoutParams dragParams;
	private int dragPosition = AdapterView.INVALID_POSITION;// 拖动ITEM的位置
	private ImageView dragImage; // 动态创建一个显示的镜像
	private WindowManager windowManager;
	/**
	 * Raw screen coordinates of the last finger down. They are set in onTouchEvent before a long
	 * press fires and seed the window position.
	 */
	private int downX, downY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		this.setOnItemLongClickListener(longClickListener);
		dragImage = new ImageView(this.getContext());
		// The tag records whether dragImage is attached to the window manager: 1 when added, 0
		// otherwise. It keeps the view from being added twice or removed while detached.
		dragImage.setTag(0);
		dragParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) this.getContext().getSystemService(
				"window");
	}

	private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			dragPosition = position;
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(true);
			// 获取当前item的bitmap镜像
			Bitmap snapshot = Bitmap.createBitmap(view.getDrawingCache());
			dragParams.gravity = Gravity.TOP | Gravity.LEFT;
			// The snapshot is scaled by 1.2 and centred on the finger. For example, a 100 by 80
			// item pressed at (300, 500) gives a 120 by 96 window at x 240, y 452.
			dragParams.width = (int) (snapshot.getWidth() * 1.2F);// 图像宽度为原始的1.2倍
			dragParams.height = (int) (snapshot.getHeight() * 1.2F);// 图像高度为原始的1.2倍
			dragParams.x = downX - dragParams.width / 2;
			dragParams.y = downY - dragParams.height / 2;
			// The window is neither touchable nor focusable, so touches keep reaching the grid and
			// drive the drag.
			dragParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			dragParams.format = PixelFormat.TRANSLUCENT;
			dragParams.windowAnimations = 0;
			// A window left over from an earlier drag is removed before the new one is added.
			if ((Integer) dragImage.getTag() == 1) {
				windowManager.removeView(dragImage);
				dragImage.setTag(0);
			}
			dragImage.setImageBitmap(snapshot);
			windowManager.addView(dragImage, dragParams);
			dragImage.setTag(1);
			dragging = true;
			((MyThemeAdapter)DragGridView.this.getAdapter()).startEditing(position);
			return true;
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
			Log.i("DragGridView", ev.getRawX() + " " + ev.getRawY());
			// Raw screen coordinates position the floating window, while view-local X and Y feed
			// pointToPosition, because cells are located relative to the grid.
			dragParams.x = (int) (ev.getRawX() - dragImage.getWidth() / 2);
			dragParams.y = (int) (ev.getRawY() - dragImage.getHeight() / 2);
			windowManager.updateViewLayout(dragImage, dragParams);
			int position = this.pointToPosition((int) ev.getX(), (int) ev.getY());
			// dragPosition follows the item, so each move goes from where the item now is. For
			// example, dragging item 2 over cell 3 moves it to 3, and the next move starts from 3.
			if (position != AdapterView.INVALID_POSITION
					&& position != dragPosition) {
				((MyThemeAdapter)this.getAdapter()).moveItem(dragPosition, position);
				dragPosition = position;
			}
		}else if(ev.getAction() == MotionEvent.ACTION_UP && dragging){
			((MyThemeAdapter)this.getAdapter()).clearSelection();
			// The window is removed only if it is attached, and the tag is reset for the next
			// drag.
			if((Integer)dragImage.getTag() == 1){
				windowManager.removeView(dragImage);
				dragImage.setTag(0);
			}
			dragging = false;
		}
		// Every event still reaches GridView's own handling.
		return super.onTouchEvent(ev);
	}
}

/*
 * Arranges children left to right and wraps to a new row when the next child, with its horizontal
 * margins, would not fit the available width. onMeasure measures every child and sums row widths
 * and heights to size the layout when a dimension is not EXACTLY. onLayout then repeats the same
 * row breaking with the final width, storing rows and their heights in rows and rowHeights before
 * placing each child. Both passes cast child params to MarginLayoutParams, which the
 * generateLayoutParams overrides provide.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

	/**
	 * Rebuilt on every onLayout call; rows.get(k) and rowHeights.get(k) describe the same row.
	 */
	private List<List<View>> rows = new ArrayList<List<View>>();
	private List<Integer> rowHeights = new ArrayList<Integer>();

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Children added with plain LayoutParams are wrapped so the MarginLayoutParams casts in
	 * onMeasure and onLayout succeed.
	 */
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int lineWidth = 0;
		int lineHeight = 0;
		
		int maxWidth = 0;
		int maxHeight = 0;
		
		int cnt = this.getChildCount();
		
		for(int i=0; i<cnt; i++) {
			View child = this.getChildAt(i);
			this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
			
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			
			// A row breaks when adding the child overflows width. For example, with width 300 and
			// three 120-wide children with no margins, 0+120 and 120+120 fit but 240+120=360 does
			// not, so the third child starts row two and maxWidth ends at 240. A child wider than
			// width on an empty row first closes a zero-height row.
			if (lineWidth + childWidth > width) {
				maxWidth = Math.max(maxWidth, lineWidth);
				lineWidth = childWidth;
				
				maxHeight += lineHeight;
				lineHeight = childHeight;
			}else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}			
			
			// The last row is never closed by the overflow branch, so it is added here; with no
			// children the loop does not run and both totals stay 0.
			if (i == cnt-1) {
				maxWidth = Math.max(maxWidth, lineWidth);
				maxHeight += lineHeight;
			}			
		}
		
		// EXACTLY uses the parent's size; any other mode reports the wrapped content size.
		this.setMeasuredDimension((widthMode == MeasureSpec.EXACTLY)?width:maxWidth, (heightMode == MeasureSpec.EXACTLY)?height:maxHeight);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		rows.clear();
		rowHeights.clear();
		
		int width = this.getWidth();
		
		int lineWidth = 0;
		int lineHeight = 0;
		
		List<View> lineViews = new ArrayList<View>();
		int cnt = this.getChildCount();
		
		for(int i=0; i<cnt; i++) {
			View child = this.getChildAt(i);
			
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			
			// Same break rule as onMeasure, but against getWidth() after measuring; GONE children
			// still take part in the row breaking here.
			if (lp.leftMargin + childWidth + lp.rightMargin + lineWidth > width) {
				rowHeights.add(lineHeight);
				rows.add(lineViews);
				lineWidth = 0;
				lineHeight = 0;
				lineViews = new ArrayList<View>();
			}
			lineWidth += lp.leftMargin + childWidth + lp.rightMargin;
			lineHeight = Math.max(lineHeight, lp.topMargin + childHeight + lp.bottomMargin);
			lineViews.add(child);
		}
		
		// Closes the final row; with no children this adds one empty row of height 0.
		rowHeights.add(lineHeight);
		rows.add(lineViews);
		
		int left = 0;
		int top = 0;
		
		int rowCount = rows.size();
		
		for(int rowId=0; rowId<rowCount; rowId++) {
			lineViews = rows.get(rowId);
			lineHeight = rowHeights.get(rowId);
			
			left = 0;
			
			for(int i=0; i<lineViews.size(); i++) {
				View child = lineViews.get(i);
				// GONE children are not positioned and do not advance left.
				if (child.getVisibility() == View.GONE) continue;
				
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int leftChild = left + lp.leftMargin;
				int topChild = top + lp.topMargin;
				
				child.layout(leftChild, topChild, leftChild + child.getMeasuredWidth(), topChild+child.getMeasuredHeight());
				
				left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
			}
			
			// Rows stack down from y=0, each as tall as its tallest child plus vertical margins.
			top += lineHeight;
		}		
	}

}

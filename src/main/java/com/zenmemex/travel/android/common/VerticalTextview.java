/*
 * Cycles a list of ContentVo items through the two views of a ViewSwitcher, with each new title
 * and column name sliding up and fading in. Calls need an order: setAnimTime installs the view
 * factory and transitions, and setTextStillTime creates the handler that startScrolling and
 * stopScrolling use. Handler message 0 fills the hidden view, shows it and reschedules itself,
 * while message 1 cancels the pending one. Clicks report the item on screen.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动文字控件
 * 添加方法：
 * 添加你想要滚动的数据，setTextList
 * 设置需要的属性，setTextStillTime，setAnimTime，setTextStyle
 * 启动滚动startScrolling
 * 获取点击的是第几个：OnItemClickListener类
 */
public class VerticalTextview extends ViewSwitcher implements ViewSwitcher.ViewFactory {

	private float textSize = 16;
	private int maxLines = 5;
	private int textColor = 0xff000000;
	/**
	 * Stays -1 until the first tick; after that the shown item is currentIndex modulo the list
	 * size.
	 */
	private int currentIndex = -1;
	private Context context;
	private List<ContentVo> contentList;
	private OnItemClickListener itemClickListener;

	public void setTextStyle(float textSize , int maxLines , int textColor) {
		this.textSize = textSize;
		this.maxLines = maxLines;
		this.textColor = textColor;
	}

	public VerticalTextview(Context context){
		this( context , null );
		this.context = context;
	}
	
	public VerticalTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		contentList = new ArrayList<ContentVo>();
	}

	public void setAnimTime(long animDuration){
		// setFactory builds both children via makeView, and getNextView in the handler needs them
		// to exist.
		setFactory(this);
		// The incoming view enters from 16dp below its resting place, and the out set below leaves
		// 16dp upward, so the text rolls up.
		Animation actionIn = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, AppUtils.dpToPx(getContext(), 16.0f),
				Animation.ABSOLUTE, 0.0f);
		actionIn.setDuration(animDuration);
		actionIn.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(animDuration);

		Animation actionOut = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, -AppUtils.dpToPx(getContext(), 16.0f));
		actionOut.setDuration(animDuration);
		actionOut.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(animDuration);
		
		AnimationSet in = new AnimationSet(true);
		in.addAnimation(actionIn);
		in.addAnimation(alphaIn);
		
		AnimationSet out = new AnimationSet(true);
		out.addAnimation(actionOut);
		out.addAnimation(alphaOut);
		
		setInAnimation(in);
		setOutAnimation(out);
	}

	public void setTextStillTime(final long delaymillis) {
		// A no-argument Handler uses the looper of the thread that calls this method.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if(contentList.size() > 0){
							currentIndex++;
							// With three items, ticks raise currentIndex to 0, 1, 2, 3 and show
							// items 0, 1, 2, 0.
							ContentVo contentVo = contentList.get(currentIndex % contentList.size());
							View view = VerticalTextview.this.getNextView();
							TextView tv_title = view.findViewById(R.id.tv_title);
							tv_title.setText(contentVo.getTitle());
							TextView tv_type = view.findViewById(R.id.tv_type);
							tv_type.setVisibility(View.VISIBLE);
							tv_type.setText(contentVo.getColumn_name());

							VerticalTextview.this.showNext();
						}
						// The tick is rescheduled even when the list is empty, so items added
						// later start showing.
						handler.sendEmptyMessageDelayed(0, delaymillis);
						break;

					case 1:
						handler.removeMessages(0);
						break;

				}
			}

		};
	}

	private Handler handler;

	public void setTextList(List<ContentVo> list) {
		// The items are copied into the view's own list, and resetting the index makes the next
		// tick show item 0.
		contentList.clear();
		contentList.addAll(list);

		currentIndex = -1;
	}

	public void startScrolling() {
		// Clearing both message kinds first keeps a single tick chain alive however often this is
		// called.
		handler.removeMessages(1);
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	public void stopScrolling() {
		// The stop is queued, and once handled it removes the pending tick.
		handler.sendEmptyMessage(1);
	}

	public View makeView() {
		// Inflating against this parent without attaching gives FrameLayout params, which the cast
		// below relies on.
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_main_scroll_toutiao,this,false);
		FrameLayout.LayoutParams layoutParams = (LayoutParams) inflate.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		inflate.setLayoutParams(layoutParams);
		inflate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the first tick are skipped, and using the same modulo as the
				// handler maps the click to the item on screen.
				if(itemClickListener != null && contentList.size() > 0 && currentIndex != -1){
					itemClickListener.onItemClick(contentList.get(currentIndex%contentList.size()),currentIndex%contentList.size());
				}
			}
		});
		return inflate;
	}

	public void setOnItemClickListener(OnItemClickListener l){
		itemClickListener = l;
	}

	public interface OnItemClickListener{
		void onItemClick(ContentVo t  , int position);
	}

}

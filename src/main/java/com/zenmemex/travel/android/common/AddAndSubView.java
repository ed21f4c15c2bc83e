/*
 * Builds a horizontal number stepper in code: a minus button, a read-only number field and a plus
 * button, separated by 2 px dividers inside one root LinearLayout. init must run createViews,
 * layoutViews, addViews and bindListeners in that order, because each step works on views the
 * earlier steps created. Taps change the shared num field between the minimum and maxNum and show
 * it in the field. A background ClickRepeatThread watches tap times and, through the Handler,
 * tells the NumChangeListener whether a burst of taps is still running or has ended. When
 * occasionId is nonzero, the stored and shown value is one less than what setNum receives and
 * getNum returns.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 自定义数字选择器
 */

@SuppressLint("NewApi")
public class AddAndSubView extends LinearLayout {

	private LinearLayout rootLayout;
	private LinearLayout minusLayout;
	private LinearLayout inputLayout;
	private LinearLayout plusLayout;
	private EditText numEdit;
	
	private View leftDivider;
	private View rightDivider;
	
	private MyTextView plusText;
	private MyTextView minusText;
	
	/**
	 * Receives num together with the burst flag, on the Handler's thread, after every dispatch
	 * from ClickRepeatThread; it may be null, in which case dispatches are dropped.
	 */
	private NumChangeListener buttonClickListener;
	/**
	 * Nonzero switches setNum, getNum and getMinNum to the one-less offset between the shown value
	 * and the caller's value.
	 */
	private int occasionId;//场合
	private Handler handler;
	private int maxNum = 99;//该按键按下次数的最大值
	private int minNum = 1;//该按键按下次数最小值
	/**
	 * Created lazily on the first tap and cleared on detach, so at most one polling thread runs
	 * per attached view.
	 */
	private ClickRepeatThread clickThread = null;
	/**
	 * Read by the polling thread on every cycle, so a call to setIntervalTime also affects a
	 * thread that is already running.
	 */
	private long intervalTime = 500;//两次点击存在的最小时间间隔
	
	//下面六个变量包裹了输入框显示的各部分的尺寸
	private int editTextMinimumWidth;//EditText的最小宽度
	/**
	 * All six sizes are in dp and start at -1, meaning unset; applyEditTextSize converts them with
	 * AppUtils.dpToPx and applies only positive ones.
	 */
	private int editTextMinimumHeight;//EditText的最小高度
	private int editTextMinHeight;//EditText的最低高度
	private int editTextHeight;//输入框的高度
	private int editTextLayoutWidth;//显示输入框alyout的宽度
	private int editTextLayoutHeight;//显示输入框alyout的高度
	
	//最大按键次数提示信息
	private String maxStr = "最多预订%d份";
	//最小按键次数提示信息
	private String minStr = "最少预订%d份";
		
	/**
	 * 输入框内的数字
	 */
	private int num;
	
	public AddAndSubView(Context context) {
		//初始显示为最小值
		super(context);
		num = minNum;
		
		init();
	}

	public AddAndSubView(Context context, int num) {
		super(context);
		this.num = num;
		
		init();
	}
	
	/**
	 * The first styled attribute sets both the starting value and the minimum, defaulting to 1;
	 * the TypedArray is recycled only after init, which does not read it.
	 */
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddAndSubView);
		num = minNum = typedArray.getInt(0, 1);
		init();
		typedArray.recycle();
	}
	
	public void setOccasionId(int occasionId) {
		this.occasionId = occasionId;
	}
	
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	
	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}
	
	private void init() {
		
		if (handler == null) {
			// A Handler built without a Looper binds to the constructing thread, so listener
			// callbacks run there, normally the UI thread, and read num as it is at delivery time.
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						
						// msg.obj carries the boxed flag from dispatchState: true once a burst has
						// ended, false while it is still running.
						boolean isSus = (Boolean) msg.obj;
						
						if (buttonClickListener != null) {
							buttonClickListener.onButtonClick(num, isSus);
						}
						
						break;

					}
				};
			};
		}
		
		resetSizes();
		
		//创建各控件
		createViews();
		//控件布局
		layoutViews();
		//添加空间
		addViews();
		
		//按钮事件监听
		bindListeners();
		
		// Set after bindListeners so the first shown value matches num, which the constructor
		// chose before init.
		numEdit.setText(String.valueOf(num));
	}
	
	/**
	 * Marks every size as unset so that applyEditTextSize falls back to its defaults during the
	 * first layout.
	 */
	private void resetSizes() {
		editTextLayoutWidth = editTextLayoutHeight = editTextMinimumWidth = editTextMinimumHeight = editTextMinHeight = editTextHeight = -1;
	}
	
	

	private void createViews() {
		//主体背景
		setBackgroundResource(R.drawable.bg_view_addandsub_drawble);
		
		//根布局
		rootLayout = new LinearLayout(getContext());
		
		//创建布局
		minusLayout = new LinearLayout(getContext());
		inputLayout = new LinearLayout(getContext());
		plusLayout = new LinearLayout(getContext());
		
		//将空间摆放在布局中心
		minusLayout.setGravity(Gravity.CENTER);
		inputLayout.setGravity(Gravity.CENTER);
		plusLayout.setGravity(Gravity.CENTER);
		
		plusText = new MyTextView(getContext());
		minusText = new MyTextView(getContext());
		
		numEdit = new EditText(getContext());
		
		plusText.setBackgroundResource(R.color.transparent);
		minusText.setBackgroundResource(R.color.transparent);
		
		plusText.setTextSize(20);
		minusText.setTextSize(20);
		
		//输入类型只能输入数字
		numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		//清除输入框的背景
		numEdit.setBackgroundDrawable(null);
		
		//不能编辑
		numEdit.setFocusable(false);
		numEdit.setEnabled(false);
		numEdit.setCursorVisible(false);
		// Limits the field to two characters, enough for the default maxNum of 99; larger values
		// would not fit in the field.
		numEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		
		//分割线
		leftDivider = new View(getContext());
		rightDivider = new View(getContext());
		
		
	}
	@SuppressLint("ResourceAsColor")
	private void layoutViews() {
		//正负号布局
		LayoutParams lpSym = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		plusText.setLayoutParams(lpSym);
		minusText.setLayoutParams(lpSym);

		//输入框布局
		LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// This one params object is also given to inputLayout, minusLayout, plusLayout and
		// rootLayout below, with width and weight changed in between.
		lpEdit.gravity = Gravity.CENTER;
		numEdit.setLayoutParams(lpEdit);
		
		numEdit.setGravity(Gravity.CENTER);
		
		applyEditTextSize();
		
		//分割线布局
		LayoutParams lpDivider = new LayoutParams(2, LayoutParams.MATCH_PARENT);
		// Both dividers share lpDivider: 2 px wide and as tall as the row, in a light grey.
		leftDivider.setBackgroundColor(Color.parseColor("#D7D7D7"));
		leftDivider.setLayoutParams(lpDivider);
		rightDivider.setBackgroundColor(Color.parseColor("#D7D7D7"));
		rightDivider.setLayoutParams(lpDivider);
		
		inputLayout.setLayoutParams(lpEdit);
		inputLayout.setFocusable(true);
		inputLayout.setFocusableInTouchMode(true);
		
		// A weight of 1 makes the minus and plus areas split the space that the input area leaves.
		lpEdit.width = LayoutParams.WRAP_CONTENT;
		lpEdit.weight = 1f;
		
		minusLayout.setLayoutParams(lpEdit);
		plusLayout.setLayoutParams(lpEdit);
		
		lpEdit.width = LayoutParams.MATCH_PARENT;
		rootLayout.setLayoutParams(lpEdit);
		rootLayout.setOrientation(HORIZONTAL);
	}
	
	/**
	 * Applies the stored dp sizes to numEdit and inputLayout, raising each height or width to its
	 * minimum when the minimum is larger; for example, a layout height of 30 with a minimum height
	 * of 40 is stored and applied as 40.
	 */
	private void applyEditTextSize() {
		// Minimum width is the only size with a default; any negative stored value becomes 80 dp.
		if (editTextMinimumWidth < 0) {
			editTextMinimumWidth = 80;//默认80 dp
		}
		numEdit.setMinimumWidth(AppUtils.dpToPx(getContext(), editTextMinimumWidth));
		inputLayout.setMinimumWidth(AppUtils.dpToPx(getContext(), editTextMinimumWidth));
		
		// A zero or negative height skips this block, so the field keeps its measured height.
		if (editTextHeight > 0) {
			if (editTextMinHeight >= 0) {//控制EditText的MinHeight不能大于Height；同时也控制不能小于0
				if (editTextMinHeight > editTextHeight) {
					editTextHeight = editTextMinHeight;
				}
			}
			numEdit.setHeight(AppUtils.dpToPx(getContext(), editTextHeight));
		}
		
		if (editTextLayoutHeight > 0) {
			if (editTextMinimumHeight > 0) {//控制MinimumHeight不能大于height
				if (editTextMinimumHeight > editTextLayoutHeight) {
					editTextLayoutHeight = editTextMinimumHeight;
				}
			}
			// numEdit and inputLayout then share one params object with the new height.
			LayoutParams lp = (LayoutParams) numEdit.getLayoutParams();
			lp.height = AppUtils.dpToPx(getContext(), editTextLayoutHeight);
			numEdit.setLayoutParams(lp);
			inputLayout.setLayoutParams(lp);
		}
		
		if (editTextLayoutWidth > 0) {
			if (editTextMinimumWidth > 0) {
				if (editTextMinimumWidth > editTextLayoutWidth) {
					editTextLayoutWidth = editTextMinimumWidth;
				}
			}
			LayoutParams lp = (LayoutParams) numEdit.getLayoutParams();
			lp.width = AppUtils.dpToPx(getContext(), editTextLayoutWidth);
			numEdit.setLayoutParams(lp);
			inputLayout.setLayoutParams(lp);
		}
	}
	/**
	 * Index order fixes the left-to-right order: minus, divider, input, divider, plus.
	 */
	private void addViews() {
		//添加布局
		rootLayout.addView(minusLayout, 0);
		
		rootLayout.addView(leftDivider, 1);
		rootLayout.addView(inputLayout, 2);
		rootLayout.addView(rightDivider, 3);
		
		rootLayout.addView(plusLayout, 4);
		
		
		//添加空间
		minusLayout.addView(minusText);
		inputLayout.addView(numEdit);
		plusLayout.addView(plusText);
		
		this.addView(rootLayout);
	}
	
	
	
	/**
	 * 设置初始数字
	 * @param num
	 */
	public void setNum(int num) {
		// With occasionId set the stored value is one less; for example, setNum(3) stores 2 and
		// shows "2", and setNum(1) stores 0 and shows "0".
		if (occasionId != 0) {
			this.num = num - 1;
			// The shown text is clamped at 0, so setNum(0) shows "0" while num holds -1.
			numEdit.setText(String.valueOf(this.num <= 0 ? 0 : num - 1));
		}else {
			this.num = num;
			numEdit.setText(String.valueOf(num));
		}
	}
	
	/**
	 * 控件数字
	 * @return
	 */
	public int getNum() {
		// Result defaults to 1, which is what an empty field returns when occasionId is nonzero.
		int num =1;
		// An empty field is first reset to show minNum; the return value is then 0 with no
		// occasion and 1 with one.
		if (numEdit.getText().toString().equals("")) {
			this.num = minNum;
			numEdit.setText(String.valueOf(this.num));
			if(occasionId == 0){
				num = 0;
			}
		} else if (numEdit.getText().toString() != null) {
			// Adds back the one offset applied in setNum; with occasionId set, a field showing "2"
			// returns 3.
			if(occasionId != 0){
				num = Integer.parseInt(numEdit.getText().toString()) + 1;
			}else{
				num = Integer.parseInt(numEdit.getText().toString());
			}
		} else {
			
			if(occasionId == 0){
				num = 0;
			}
		}
		return num;
	}
	
	/**
	 * 设置输入框最小宽度
	 * @param minimumWidth
	 */
	public void setEditTextMinimumWidth(int minimumWidth) {
		// Zero or negative widths are ignored, so the stored size stays as it was.
		if (minimumWidth > 0) {
			editTextMinimumWidth = minimumWidth;
			numEdit.setMinimumWidth(AppUtils.dpToPx(getContext(), minimumWidth));
		}
	}
	
	/**
	 * 设置输入框最小高度
	 * @param minimumHeight
	 */
	public void setEditTextMinimumHeight(int minimumHeight) {
		if (minimumHeight > 0) {
			editTextMinimumHeight = minimumHeight;
			numEdit.setMinimumHeight(AppUtils.dpToPx(getContext(), minimumHeight));
		}
	}
	
	/**
	 * 设置输入框最低高度
	 * @param minHeight
	 */
	public void setEditTextMinHeight(int minHeight) {
		if (minHeight > 0) {
			editTextMinHeight = minHeight;
			numEdit.setMinHeight(AppUtils.dpToPx(getContext(), minHeight));
		}
	}
	
	/**
	 * 设置输入框高度，是指EditText的高度
	 * @param height
	 */
	public void setEditTextHeight(int height) {
		// Each of these three setters stores its value and reapplies every stored size, so the
		// minimum clamps are re-checked each time.
		editTextHeight = height;
		applyEditTextSize();
	}
	
	/**
	 * 设置包裹输入框布局的宽度
	 * @param layoutWidth
	 */
	public void setEditTextLayoutWidth(int layoutWidth) {
		editTextLayoutWidth = layoutWidth;
		applyEditTextSize();
	}
	
	/**
	 * 设置包裹输入框布局的高度
	 * @param layoutHeight
	 */
	public void setEditTextLayoutHeight(int layoutHeight) {
		editTextLayoutHeight = layoutHeight;
		applyEditTextSize();
	}
	
	/**
	 * 设置输入框字体大小
	 * @param size
	 */
	public void setTextSize(int size) {
		numEdit.setTextSize(size);
	}
	
	/**
	 * 设置按钮上的文字符号
	 * @param plus
	 * @param minus
	 */
	public void setButtonTexts(String plus, String minus){
		plusText.setText(plus);
		plusText.setTextColor(getResources().getColor(R.color.green));//+ 字体颜色
		minusText.setText(minus);
		minusText.setTextColor(getResources().getColor(R.color.content_input_hint));//- 字体颜色
	}

	/**
	 * 设置按钮上的文字大小
	 * @param size
	 */
	public void setButtonSize(float size){
		plusText.setTextSize(size);
		minusText.setTextSize(size);
	}
	
	/**
	 * 设置按钮上的颜色
	 * @param plusTextColor
	 * @param minusTextColor
	 */
	public void setButtonTextColors(int plusTextColor, int minusTextColor){
		plusText.setTextColor(getResources().getColor(plusTextColor));
		minusText.setTextColor(getResources().getColor(minusTextColor));
	}
	
	/**
	 * 设置能否点击
	 */
	public void setCanByUser(boolean isUser){
		// Disabling removes both click listeners and greys both symbols; enabling rebinds a new
		// listener and restores green plus and hint-colored minus.
		if(!isUser){
			minusLayout.setOnClickListener(null);
			plusLayout.setOnClickListener(null);
			plusText.setTextColor(getResources().getColor(R.color.content_input_hint));
		    minusText.setTextColor(getResources().getColor(R.color.content_input_hint));
		}else{
			plusText.setTextColor(getResources().getColor(R.color.green));
			minusText.setTextColor(getResources().getColor(R.color.content_input_hint));
			bindListeners();
		}
	}
	
	private void bindListeners() {
		// The tags let the single shared OnButtonClickListener tell the two buttons apart.
		plusLayout.setTag("+");
		minusLayout.setTag("-");
		OnButtonClickListener l = new OnButtonClickListener();
		plusLayout.setOnClickListener(l);
		minusLayout.setOnClickListener(l);
		
		//焦点改变监听
		numEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// An empty field is replaced by 0 whenever focus changes, though numEdit itself is
				// set non-focusable.
				if (numEdit.getText().toString().equals("")) {
					num = 0;
					numEdit.setText(String.valueOf(num));
				}

			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The click thread ends with the view; the next click starts a new one.
		if (clickThread != null) {
			// Interrupting ends the polling loop: an interrupt during sleep returns at once, and
			// one that arrives between sleeps makes the next sleep throw.
			clickThread.interrupt();
			clickThread = null;
		}
	}

	/**
	 * Minimum in the caller-facing scale's stored form: with occasionId set, a minNum of 1 gives
	 * 0.
	 */
	public int getMinNum() {
		return occasionId != 0 ?  minNum - 1 : minNum;
	}
	
	class OnButtonClickListener implements OnClickListener{

		@Override
		public void onClick(final View v) {
			try {
				// The thread starts on the first tap and keeps polling until the view is detached.
				if (clickThread == null) {
					clickThread = new ClickRepeatThread();
					clickThread.start();
				}
				
				// Logged before the value changes, so a tap at the limit still counts toward the
				// burst and still triggers a later dispatch.
				clickThread.recordClick(System.currentTimeMillis());
				
				if (v.getTag().equals("+")) {
					// Only exact equality stops the increment; at the limit a toast shows maxStr
					// formatted with maxNum, for example "最多预订99份".
					if (num == maxNum) {
						ToastUtils.showToast(getContext(), String.format(maxStr, maxNum));
					} else {
						num++;
						numEdit.setText(String.valueOf(num));
					}
				} else if (v.getTag().equals("-")) {
					// Compared against getMinNum so the one-less offset applies; no toast is shown
					// when that minimum is 0 or below.
					if (num == getMinNum()) {
						if (getMinNum() > 0)
							ToastUtils.showToast(getContext(), String.format(minStr, getMinNum()));
					} else {
						num--;
						numEdit.setText(String.valueOf(num));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	}

	/**
	 * onlyOneClick is the burst flag: false while taps are still arriving, true once none has come
	 * for intervalTime.
	 */
	public interface NumChangeListener{
		void onButtonClick(int num, boolean onlyOneClick);
	}
	/**
	 * 用来记录持续点击动作的线程
	 */
	private class ClickRepeatThread extends Thread {

		/**
		 * Written by the UI thread in recordClick and read and cleared by the polling thread,
		 * hence the synchronized list.
		 */
		public volatile List<Long> clickTimes = Collections.synchronizedList(new ArrayList<Long>());

		/**
		 * Set on each tap and cleared after the first false dispatch, so a burst produces only one
		 * false report.
		 */
		private volatile boolean active = true;

		@Override
		public void run() {
			super.run();
			// Polls every 100 ms. Example with interval 500: a single click at 0 is reported false
			// on the next poll, then true on the first poll after 500 ms. An interrupt ends it.
			while (true) {
				// An empty list means no burst is pending; it is cleared only by a true dispatch,
				// so each burst ends with exactly one true report.
				if (clickTimes.size() > 0) {
					try {
						long curr = System.currentTimeMillis();
						long lastTime = clickTimes.get(clickTimes.size() - 1);
						long time = curr - lastTime;
						Logger.logError("time: "+time);
						if (time > AddAndSubView.this.getIntervalTime()) {//距上次点击超过间隔时间，视为单次点击
							dispatchState(true);
						} else {
							if (isActive()) {
								dispatchState(false);
								setActive(false);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/**
		 * Clearing the list before posting a true report stops the next poll from reporting the
		 * same ended burst again.
		 */
		private void dispatchState(boolean once) {
			if (once) {
				clickTimes.clear();
			}

			if (handler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = once;
				handler.sendMessage(msg);
			}
		}

		/**
		 * Marking active before adding the time lets the next poll report false for this new burst
		 * even if an earlier burst was already reported.
		 */
		public void recordClick(long clickTime) {
			System.out.println("点击一次");
			setActive(true);
			clickTimes.add(clickTime);
		}

		private boolean isActive() {
			return active;
		}

		private void setActive(boolean active) {
			this.active = active;
		}
	}

	public void setMaxStr(String maxStr) {
		this.maxStr = maxStr;
	}
	
	public void setMinStr(String minStr) {
		this.minStr = minStr;
	}

	public void setButtonClickInterface(NumChangeListener buttonClickListener){
		this.buttonClickListener = buttonClickListener; 
	}

	public long getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}
}

/*
 * A FrameLayout that shows one of up to five children at a time. These are the content child plus
 * optional loading, empty, error and no-network layouts inflated from XML attributes.
 * readAttributes inflates and adds the state layouts first. After that, the addView and
 * addViewInLayout overrides capture the first child that is not a state layout as the content
 * view. setViewState records the state, starts or stops the loading animation and calls
 * updateVisibility, which makes the chosen view VISIBLE and hides the others. The state read from
 * attributes is first applied in onAttachedToWindow, which requires a content view to exist.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StringUtils;

public class MultiStateView extends FrameLayout {

	/**
	 * The one child that is not a state layout, captured through isContentCandidate on each add
	 * and required before attachment.
	 */
	private View contentView;
	private View loadingView;
	private View errorView;
	private View emptyView;
	private View noNetView;
	private TextView errorTitleView;
	private Button errorRefreshButton;
	private Button noNetRefreshButton;
	private LayoutInflater inflater;
	/**
	 * Animation inside the loading layout; stays null unless a loading layout attribute is given.
	 */
	private ViewFlipper loadingFlipper;

	/**
	 * Current state, normally one of the VIEW_STATE constants below; setViewState accepts any int,
	 * and updateVisibility treats unknown values as content.
	 */
	private int viewState = VIEW_STATE_CONTENT;
	public static final int VIEW_STATE_CONTENT = 0;
	public static final int VIEW_STATE_ERROR = 1;
	public static final int VIEW_STATE_EMPTY = 2;
	public static final int VIEW_STATE_LOADING = 3;
	public static final int VIEW_STATE_NO_NET = 4;

	public MultiStateView(Context context) {
		this(context, null);
	}

	/**
	 * Builds one frame for the loading flipper, using the drawable as the view's background rather
	 * than its image.
	 */
	private ImageView createImageView(int backgroundId) {
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundResource(backgroundId);
		return imageView;
	}

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		inflater = LayoutInflater.from(getContext());
		// Entries are read by their index in the MultiStateView styleable array, so indices 0 to 4
		// must follow that declaration's order; a missing layout attribute yields -1 and that
		// state view stays null.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateView);

		int loadingViewResId = a.getResourceId(0, -1);
		if (loadingViewResId > -1) {
			// Each state layout is assigned to its field before addView, so isContentCandidate
			// recognises it and does not take it as the content view.
			loadingView = inflater.inflate(loadingViewResId, this, false);
			// The loading layout must contain a ViewFlipper with id vf_load; the four frames are
			// added in order and flipped every 180 ms while loading.
			loadingFlipper = (ViewFlipper) loadingView.findViewById(R.id.vf_load);
			int[] imgLoadIds = new int[]{R.drawable.app_loading0,R.drawable.app_loading1,R.drawable.app_loading2,R.drawable.app_loading3};
			for(int i=0;i<imgLoadIds.length;i++){
				ImageView loadImg = createImageView(imgLoadIds[i]);
				loadingFlipper.addView(loadImg);
			}
			loadingFlipper.setFlipInterval(180);
			addView(loadingView, loadingView.getLayoutParams());
		}

		int emptyViewResId = a.getResourceId(1, -1);
		if (emptyViewResId > -1) {
			emptyView = inflater.inflate(emptyViewResId, this, false);
			addView(emptyView, emptyView.getLayoutParams());
		}

		int errorViewResId = a.getResourceId(2, -1);
		if (errorViewResId > -1) {
			errorView = inflater.inflate(errorViewResId, this, false);
			errorTitleView = (TextView) errorView.findViewById(R.id.tv_error_title);
			errorRefreshButton = (Button) errorView.findViewById(R.id.btn_error_refresh);
			addView(errorView, errorView.getLayoutParams());
		}

		int noNetViewResId = a.getResourceId(3, -1);
		if (noNetViewResId > -1) {
			noNetView = inflater.inflate(noNetViewResId, this, false);
			noNetRefreshButton = (Button) noNetView.findViewById(R.id.btn_not_net_refresh);
			addView(noNetView, noNetView.getLayoutParams());
		}

		// This local holds the attribute value; values outside 0 to 4 match no case and leave the
		// field at VIEW_STATE_CONTENT, and the state is not shown until onAttachedToWindow.
		int viewState = a.getInt(4, VIEW_STATE_CONTENT);
		switch (viewState) {
			case 0:
				this.viewState = VIEW_STATE_CONTENT;
				break;
			case 1:
				this.viewState = VIEW_STATE_ERROR;
				break;
			case 2:
				this.viewState = VIEW_STATE_EMPTY;
				break;
			case 3:
				this.viewState = VIEW_STATE_LOADING;
				break;
			case 4:
				this.viewState = VIEW_STATE_NO_NET;
				break;
		}

		a.recycle();
	}

	/**
	 * Both refresh buttons share one listener; if neither the error nor the no-network layout was
	 * inflated, this does nothing.
	 */
	public void setRefreshListener(OnClickListener listener) {
		if (errorRefreshButton != null) {
			errorRefreshButton.setOnClickListener(listener);
		}
		if (noNetRefreshButton != null) {
			noNetRefreshButton.setOnClickListener(listener);
		}
	}

	/**
	 * Does nothing when the error layout has no title view; a null or empty title falls back to
	 * the fixed default text.
	 */
	public void setErrorTitle(String errorTitle) {
		if (errorTitleView != null) {
			if (!StringUtils.isEmpty(errorTitle)) {
				errorTitleView.setText(errorTitle);
			} else {
				errorTitleView.setText("获取数据失败");
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Children declared in XML are added after the constructor runs, so the content check
		// waits until attachment, and then the initial state is shown.
		if (contentView == null) {
			throw new IllegalArgumentException("Content view is not defined");
		}
		updateVisibility();
	}

	/**
	 * Every addView and addViewInLayout variant runs the same check, so the content view is
	 * captured whichever path a parent or inflater uses.
	 */
	@Override
	public void addView(View child) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int width, int height) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, width, height);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, android.view.ViewGroup.LayoutParams params) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		return super.addViewInLayout(child, index, params);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, android.view.ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}

	public int getViewState() {
		return viewState;
	}

	/**
	 * Sets the state first and then the title, so the title is updated even when the state did not
	 * change.
	 */
	public void showErrorState(int viewState,String errorTitle) {
		setViewState(viewState);
		setErrorTitle(errorTitle);
	}

	public void setViewState(int state) {
		// A call with the current state returns early, so the flipper is not restarted and
		// visibility is not reapplied.
		if (state != viewState) {
			viewState = state;
			if(loadingFlipper!=null) {
				if (viewState == VIEW_STATE_LOADING) {
					loadingFlipper.startFlipping();
				} else {
					if (loadingFlipper.isFlipping()) {
						loadingFlipper.stopFlipping();
					}
				}
			}
			// If the new state's layout was never inflated, updateVisibility throws
			// NullPointerException after viewState has already changed.
			updateVisibility();
		}
	}

	private void updateVisibility() {
		switch (viewState) {
			// Though written first, default only catches values other than the four cases below,
			// covering VIEW_STATE_CONTENT and unknown ints; each branch makes its view VISIBLE,
			// throwing if that view is missing, and sets every other existing view GONE.
			default:
				if (contentView == null) {
					throw new NullPointerException("Content View");
				}
				contentView.setVisibility(VISIBLE);
				if (loadingView != null) {
					loadingView.setVisibility(GONE);
				}
				if (errorView != null) {
					errorView.setVisibility(GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(GONE);
				}
				if (noNetView != null) {
					noNetView.setVisibility(GONE);
				}
				break;
			case VIEW_STATE_ERROR:
				if (errorView == null) {
					throw new NullPointerException("Error View");
				}
				errorView.setVisibility(VISIBLE);
				if (loadingView != null) {
					loadingView.setVisibility(GONE);
				}
				if (contentView != null) {
					contentView.setVisibility(GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(GONE);
				}
				if (noNetView != null) {
					noNetView.setVisibility(GONE);
				}
				break;
			case VIEW_STATE_EMPTY:
				if (emptyView == null) {
					throw new NullPointerException("Empty View");
				}
				emptyView.setVisibility(VISIBLE);
				if (loadingView != null) {
					loadingView.setVisibility(GONE);
				}
				if (errorView != null) {
					errorView.setVisibility(GONE);
				}
				if (contentView != null) {
					contentView.setVisibility(GONE);
				}
				if (noNetView != null) {
					noNetView.setVisibility(GONE);
				}
				break;
			case VIEW_STATE_LOADING:
				if (loadingView == null) {
					throw new NullPointerException("Loading View");
				}
				loadingView.setVisibility(VISIBLE);
				if (contentView != null) {
					contentView.setVisibility(GONE);
				}
				if (errorView != null) {
					errorView.setVisibility(GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(GONE);
				}
				if (noNetView != null) {
					noNetView.setVisibility(GONE);
				}
				break;
			case VIEW_STATE_NO_NET:
				if (noNetView == null) {
					throw new NullPointerException("NoNet View");
				}
				noNetView.setVisibility(VISIBLE);
				if (loadingView != null) {
					loadingView.setVisibility(GONE);
				}
				if (contentView != null) {
					contentView.setVisibility(GONE);
				}
				if (emptyView != null) {
					emptyView.setVisibility(GONE);
				}
				if (errorView != null) {
					errorView.setVisibility(GONE);
				}
				break;
		}
	}

	/**
	 * True for a view that is not a state layout, when no content view has been chosen yet or the
	 * view already is it. Example: adding a list and then a label keeps the list as content, and
	 * state changes never hide the label.
	 */
	private boolean isContentCandidate(View view) {
		return (contentView == null || contentView == view) && view != loadingView && view != errorView && view != emptyView && view != noNetView ;
	}

}

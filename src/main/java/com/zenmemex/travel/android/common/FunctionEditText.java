/*
 * EditText that shows an icon-font drawable in its right compound drawable slot when the text is
 * non-empty, and reports taps on that slot to an OnClearListener. The constructor builds the icon
 * once and registers the view as its own focus listener and text watcher, so visibility is
 * re-checked on every focus change and on edits made while focused. onTouchEvent checks the touch
 * only on ACTION_UP and still passes every event on to EditText.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;

@SuppressLint({"ClickableViewAccessibility", "AppCompatCustomView"})
public class FunctionEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private IconFontDrawable clearIcon;
    private boolean focused;
    private OnClearListener clearListener;

    public FunctionEditText(Context context) {
        this(context, null);
    }

    /**
     * 外面传入监听事件
     */
    public void setFunc(OnClearListener onClearListener) {
        // onTouchEvent calls this listener whenever an ACTION_UP lands on the right drawable.
        this.clearListener = onClearListener;
    }

    public FunctionEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FunctionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    // Bounds are set to the intrinsic size because setCompoundDrawables draws with the drawable's
    // own bounds.
    private void initClearIcon() {
        if (clearIcon == null) {
            clearIcon = new IconFontDrawable(getContext());
            clearIcon.setTypeface(ApplicationWeekend.getInstance().getTypeface());
            clearIcon.setText(getContext().getResources().getString(R.string.ico_search));
            clearIcon.setTextSize(16.0f);
            clearIcon.setColor(getContext().getResources().getColor(R.color.icon));
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        // Starts hidden until focus or text changes show it.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right drawable; it is non-null while setClearIconVisible(true) has
            // placed the icon there.
            if (getCompoundDrawables()[2] != null) {
                // The right drawable region spans from width minus getTotalPaddingRight (drawable
                // plus its padding) to width minus getPaddingRight.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    clearListener.onClear();
                }
            }
        }
        return super.onTouchEvent(event);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        // The flag is true when the text is non-empty, so the icon shows after any focus change,
        // gained or lost, if there is text.
        boolean isEmpty = getText().length() > 0;
        setClearIconVisible(isEmpty);
    }

    /**
     * 显示或隐藏右侧图标
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Left, top and bottom drawables are passed back unchanged so only the right slot is
        // replaced.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits while unfocused, such as setText from code, leave the icon as it is.
        if (this.focused) {
            boolean isEmpty = getText().length() > 0;
            setClearIconVisible(isEmpty);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface OnClearListener {
        void onClear();
    }
}

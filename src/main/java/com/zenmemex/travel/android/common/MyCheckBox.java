/*
 * A CheckBox that draws a text glyph through an IconDrawable on one side, with separate text and
 * color for the checked and unchecked states. Attributes are read once in readAttributes.
 * updateIcon then builds the drawable, places it by gravity and installs CheckedChangeListener,
 * which recolors and retexts that same drawable on each toggle.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;

@SuppressLint("AppCompatCustomView")
public class MyCheckBox extends CheckBox {

    private IconDrawable iconDrawable;

    private String checkedText;
    private String uncheckedText,iconGravity = "left";
    /**
     * Field initializers run after the superclass constructor, so getResources is usable here;
     * attributes may override both colors.
     */
    private int checkedColor = getResources().getColor(R.color.green);
    private int uncheckedColor = getResources().getColor(R.color.black);
    /**
     * Raw pixel size from attributes; -1 means unset and becomes 20 in updateIcon.
     */
    private int iconSize = -1;

    public MyCheckBox(Context context) {
        super(context);
        updateIcon();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // In the layout editor no attributes are read and updateIcon is not called, so no icon is
        // shown there.
        if (!isInEditMode()) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyCheckBox);
            if (a == null) {
                return;
            }

            try {
                checkedColor = a.getColor(0, checkedColor);
                uncheckedColor = a.getColor(1, uncheckedColor);
                checkedText = a.getString(2);
                uncheckedText = a.getString(3);
                iconSize = a.getDimensionPixelSize(6, iconSize);
                iconGravity = a.getString(5);
                // Missing or unknown gravity falls back to left, so one branch of the chain in
                // updateIcon always matches.
                if(!isValidGravity(iconGravity)){
                    iconGravity = "left";
                }
                updateIcon();
            } finally {
                a.recycle();
            }
        }
    }

    private void updateIcon() {
        // iconSize is overwritten with the converted value; unset or zero sizes become 20, which
        // is passed to setTextSize as given.
        if (iconSize > 0) {
            iconSize = AppUtils.pxToSp(getContext(),iconSize);
        } else {
            iconSize = 20;
        }

        iconDrawable = new IconDrawable(getContext());
        iconDrawable.setTypeface(ApplicationWeekend.getInstance().getTypeface());
        iconDrawable.setTextSize((float) iconSize);
        // Initial text and color follow the current checked state; unlike the listener, this sets
        // a null text as is.
        boolean isChecked = isChecked();
        iconDrawable.setText(isChecked ? checkedText : uncheckedText);
        iconDrawable.setColor(isChecked ? checkedColor : uncheckedColor);
        // setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
        // size first.
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        if (iconGravity.equalsIgnoreCase("top")) {
            setCompoundDrawables(null, iconDrawable, null, null);
        } else if (iconGravity.equalsIgnoreCase("bottom")) {
            setCompoundDrawables(null, null, null, iconDrawable);
        } else if (iconGravity.equalsIgnoreCase("left")) {
            setCompoundDrawables(iconDrawable, null, null, null);
        } else if (iconGravity.equalsIgnoreCase("right")) {
            setCompoundDrawables(null, null, iconDrawable, null);
        }
        // CompoundButton holds a single change listener, so if a caller later sets its own, the
        // icon stops updating.
        setOnCheckedChangeListener(new CheckedChangeListener());
    }
    private boolean isValidGravity(String anchor) {
        return !TextUtils.isEmpty(anchor) && (
                anchor.equalsIgnoreCase("bottom")
                        || anchor.equalsIgnoreCase("top")
                        || anchor.equalsIgnoreCase("left")
                        || anchor.equalsIgnoreCase("right")
        );
    }
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The color always changes, but empty text for the new state keeps the previous glyph.
            if (isChecked) {
                iconDrawable.setColor(checkedColor);
                if (!TextUtils.isEmpty(checkedText)) {
                    iconDrawable.setText(checkedText);
                }
            } else {
                iconDrawable.setColor(uncheckedColor);
                if (!TextUtils.isEmpty(uncheckedText)) {
                    iconDrawable.setText(uncheckedText);
                }
            }
        }

    }
}

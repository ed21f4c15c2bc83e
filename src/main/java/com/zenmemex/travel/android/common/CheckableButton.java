/*
 * A button that keeps its own checked flag, flips it on each click and exposes it as the checked
 * drawable state. State-list backgrounds can therefore style the checked and unchecked looks. A
 * widget listener hears about every setChecked call.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * 
 * 带状态的button 
 */
    @SuppressLint("AppCompatCustomView")
	public class CheckableButton extends Button implements Checkable
    {
        /**
         * Starts false and changes only through setChecked.
         */
        private boolean checked;
        
        private static final int[] CHECKED_STATE = {
        	android.R.attr.state_checked
        };
        private OnCheckedChangeWidgetListener checkedChangeListener;
        private OnCheckedChangeWidgetListener checkedChangeWidgetListener;
        
        public CheckableButton(Context context)
        {
            super(context);
        }

        public CheckableButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public CheckableButton(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }

        /**
         * 额外预留一个位置，选中时合并checked状态
         */
        @Override
        protected int[] onCreateDrawableState(int extraSpace)
        {
            // Asks the parent for one more slot than requested, so mergeDrawableStates has room to
            // append state_checked.
            final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
            
            if (checked)
            {
                mergeDrawableStates(drawableState, CHECKED_STATE);
            }
            
            return drawableState;
        }

        @Override
        public void setChecked(boolean checked)
        {
            // Only a real change calls refreshDrawableState, which runs onCreateDrawableState
            // again.
            if (this.checked != checked)
            {
                this.checked = checked;
                
                refreshDrawableState();
            }
            
            if (checkedChangeListener != null)
            {
            	checkedChangeListener.onCheckedChanged(this, this.checked);
            }
            
            // Listeners are called on every setChecked call, even when the value did not change,
            // and they receive the resulting state.
            if (checkedChangeWidgetListener != null)
            {
            	checkedChangeWidgetListener.onCheckedChanged(this, this.checked);
            }
        }

        @Override
        public boolean isChecked()
        {
            return checked;
        }

        @Override
        public void toggle()
        {
            setChecked(!checked);
        }

        @Override
        public boolean performClick()
        {
            // Toggles before super.performClick, so a click listener already sees the new state.
            // For example, an unchecked button becomes checked, and only then does its
            // OnClickListener run.
            toggle();
            
            return super.performClick();
        }

		/**
		 * Replaces any earlier listener; passing null stops notifications.
		 */
		public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener)
		{
			this.checkedChangeWidgetListener = listener;
		}

		public interface OnCheckedChangeWidgetListener
		{		
			/**
			 * <p>called when the checked state of the button is set.</p>
			 * 
			 * @param widget 
			 * 			the button whose state was set
			 * 
			 * @param isChecked 
			 * 			the current checked state of the button
			 */
			void onCheckedChanged(CheckableButton widget, boolean isChecked);
		}
    }

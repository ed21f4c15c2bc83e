/*
 * Builds a message dialog with up to two text buttons, centered and not dismissed by touches
 * outside it. The dialog is returned unshown and without click listeners.
 */
package com.zenmemex.travel.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

public class DialogFactory {
    /**
     * A null label hides that button. Passing R.color.green applies the text_select_color_while
     * color state list; any other id is read as a plain color resource. msg is parsed with
     * Html.fromHtml, so markup in it is rendered.
     */
    public static Dialog createMessageDialog(Context context, String msg, String leftName, String rightName, int leftColorId, int rightColorId) {
        Dialog locationDialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_location_dialog, null);

        TextView leftTextView = (TextView) dialogView.findViewById(R.id.tv_left);
        ColorStateList csl = context.getResources().getColorStateList(R.color.text_select_color_while);

        if (leftName == null) {
            leftTextView.setVisibility(View.GONE);
        } else {
            leftTextView.setText(leftName);
            if (R.color.green == leftColorId) {
                leftTextView.setTextColor(csl);
            } else {
                leftTextView.setTextColor(context.getResources().getColor(leftColorId));
            }
        }

        TextView rightTextView = (TextView) dialogView.findViewById(R.id.tv_right);
        if (rightName == null) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setText(rightName);
            if (R.color.green == rightColorId) {
                rightTextView.setTextColor(csl);
            } else {
                rightTextView.setTextColor(context.getResources().getColor(rightColorId));
            }
        }


        TextView tvMsg = (TextView) dialogView.findViewById(R.id.tv_msg);
        tvMsg.setText(Html.fromHtml(msg));

        locationDialog.setContentView(dialogView);
        locationDialog.setCanceledOnTouchOutside(false);

        // Sets the window to wrap its content and be centered by editing the attribute object
        // returned by getAttributes.
        WindowManager.LayoutParams params = locationDialog.getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        return locationDialog;
    }

}

/*
 * Crash screen that reads everything it shows from the launching intent through ActivityOnCrash:
 * the activity to restart, an event listener, the error image and the error details. The main
 * button restarts the app into the given activity class when the intent names one, and otherwise
 * closes the app, passing the listener either way. A second button opens the dialer with the
 * service number, and the details dialog can copy the error text to the clipboard.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.utils.ActivityOnCrash;
import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * The error activity that is displayed when the app has crashed.
 * <p/>
 * It allows the user to restart or close the app, call the service line, or view the error's details.
 */
public final class ErrorActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activityoncrash_error_activity);

		final Button restartButton = (Button) findViewById(R.id.bt_error_activity_restart_button);
		final Class<? extends Activity> restartActivityClass = ActivityOnCrash.getRestartActivityClass(getIntent());
		final ActivityOnCrash.EventListener eventListener = ActivityOnCrash.getEventListener(getIntent());

		// With no restart class the button keeps its layout text but closes the application
		// instead.
		if (restartActivityClass != null)
        {
            restartButton.setText(R.string.activity_restart_app);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ErrorActivity.this, restartActivityClass);
                    ActivityOnCrash.restartApplication(ErrorActivity.this, intent, eventListener);
                }
            });
        }
		else
        {

            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActivityOnCrash.closeApplication(ErrorActivity.this, eventListener);
                }
            });
        }
		findViewById(R.id.btn_relation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                intent.setData(Uri.parse("tel:".concat(VariantHelper.getServicePhone())));
                startActivity(intent);

			}
		});

		Button moreInfoButton = (Button) findViewById(R.id.bt_error_activity_more_info_button);
		if ("PRO".equals("TEST") && ActivityOnCrash.isShowErrorDetails(getIntent())) {
			moreInfoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog's message view exists only after show(), so it is looked up on
					// show()'s result to set its text size.
					TextView errorDetailsView = (TextView) new AlertDialog.Builder(ErrorActivity.this)
						.setTitle(R.string.activity_error_details)
						.setMessage(ActivityOnCrash.getErrorDetails(ErrorActivity.this, getIntent()))
						.setPositiveButton(R.string.activity_error_details_close, null)
						.setNeutralButton(R.string.activity_error_details_copy, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								copyErrorDetails();
								ToastUtils.showToast(ErrorActivity.this, "复制成功");
							}
						}).show().findViewById(android.R.id.message);
					errorDetailsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.sp_12));

				}
			});
		} else {
			moreInfoButton.setVisibility(View.GONE);
		}

		// The getDrawable overload that takes a Theme is used from Lollipop on, and the older one
		// below it.
		int errorImageId = ActivityOnCrash.getErrorDrawableId(getIntent());
		((ImageView) findViewById(R.id.iv_error_activity_image)).setImageDrawable(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
						getResources().getDrawable(errorImageId, getTheme()) :
						getResources().getDrawable(errorImageId));
	}

	/**
	 * Copies the same details string the dialog shows, using the content ClipboardManager from API
	 * 11 and the older text one below it.
	 */
	private void copyErrorDetails() {
		final String errorInformation = ActivityOnCrash.getErrorDetails(this, getIntent());
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(getString(R.string.activity_error_details_clipboard_label), errorInformation);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(errorInformation);
		}
	}
}

/*
 * Builds a leave-or-stay confirmation dialog in code. It has a message, Cancel and Confirm
 * buttons, and a white rounded background, and is sized to 80% of the screen width.
 */
package com.elrinex.postoperative.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;

public class DialogUtil {

	/**
	 * Asks whether to leave the advice screen: confirm goes back (CommandManager.back), cancel only
	 * closes the dialog. Its views are built here, as no layout exists for it.
	 */
	public static void createAdviceDialog(Context context, String message) {
		final Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
		// All spacing comes from this one value. For example, at density 2, pad is 32 px, the
		// bottom padding is 16 px and the corner radius is 16 px.
		int pad = DisplayUtil.dip2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		GradientDrawable back = new GradientDrawable();
		back.setColor(Color.WHITE);
		// pad / 2 is integer division, so an odd pad rounds down.
		back.setCornerRadius(pad / 2);
		root.setBackgroundDrawable(back);

		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.BLACK);
		// The size is in scaled pixels, the unit used by the one-argument setTextSize.
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad / 2, 0, pad);
		root.addView(text);

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(R.string.cancel);
		Button confirm = new Button(context);
		confirm.setText(R.string.confirm);
		// A width of 0 with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the back navigation is issued.
				dialog.dismiss();
				CommandManager.getInstance().back();
			}
		});
		// For example, on a screen 1080 px wide the dialog is 864 px wide; its height wraps the
		// content.
		dialog.setContentView(root, new ViewGroup.LayoutParams((int) (PostoperativeApplication.getScreenWidth() * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
}

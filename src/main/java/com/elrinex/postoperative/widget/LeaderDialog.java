/*
 * Shows a dialog of labelled checkboxes, one per entry of the caller's boolean array, and writes
 * the edited choices back into that same array only when the user confirms. The inner CheckBoxView
 * edits a private copy of the array; each checkbox's index is stored as the id of its inner
 * platform checkbox, so the shared change listener can update the matching slot. Cancel dismisses
 * without touching the caller's array. The dialog is sized to 80% of the screen width and 50% of
 * its height.
 */
package com.elrinex.postoperative.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.utils.ECGUtils;
import com.elrinex.postoperative.utils.MathUtils;

import java.util.Arrays;

public class LeaderDialog extends Dialog {

	/**
	 * The caller's array, held by reference so that confirming updates it in place.
	 */
	private boolean[] mLeaders;
	
	public LeaderDialog(Context context, boolean[] leaders) {
		super(context, R.style.custom_dialog_style);
		mLeaders = leaders;
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.checkbox, null);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.check);
		final CheckBoxView checkBoxView = new CheckBoxView(getContext(), mLeaders);
		layout.addView(checkBoxView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		Button buttonConfirm = (Button)v.findViewById(R.id.leader_button_confirm);
		Button buttonCancel = (Button)v.findViewById(R.id.leader_button_cancel);
		
		int width = PostoperativeApplication.getScreenWidth();
		int height = PostoperativeApplication.getScreenHeight();
		setContentView(v, new ViewGroup.LayoutParams((int)(width * 0.8), (int)(height * 0.5)));
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A selection whose flags all equal false is refused: the at-least-one message is
				// raised and the dialog stays open.
				if (MathUtils.checkBoolsIsSame(checkBoxView.getChecks(), false)) {
					Toast.makeText(LeaderDialog.this.getContext(), R.string.ecg_leader_select_at_least_one);
				} else {
					// Copies into the existing array rather than replacing it, so whoever passed
					// the array sees the new choices.
					System.arraycopy(checkBoxView.getChecks(), 0, mLeaders, 0, mLeaders.length);
					dismiss();
				}
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	class CheckBoxView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
		
		boolean[] checks;

		public CheckBoxView(Context context, boolean[] checks) {
			super(context);
			// Works on a copy so that toggles made before a cancel never reach the caller's array.
			this.checks = Arrays.copyOf(checks, checks.length);
			initalize();
			setOrientation(VERTICAL);
		}
		
		private void initalize() {
			for (int i = 0; i < checks.length; i ++) {
				CheckBox checkbox = new CheckBox(getContext());
				checkbox.setText(ECGUtils.LEADER_NAMES[i]);
				checkbox.setChecked(checks[i]);
				// Index i becomes the inner checkbox's id, which onCheckedChanged later uses as
				// the slot in checks.
				checkbox.setId(i);
				addView(checkbox);
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Lay the children out in a grid of 3 columns and 4 rows
			int everyHeight = getHeight() / 4;
			// Child i goes to row i / 3 and column i % 3, so child 7 lands in row 2, column 1; the
			// cell height assumes four rows.
			int everyWidth = getWidth() / 3;
			for (int i = 0; i < getChildCount(); i ++) {
				View child = getChildAt(i);
				int row = i / 3;
				int column = i % 3;
				child.layout(column * everyWidth, row * everyHeight, (column + 1) * everyWidth, (row + 1) * everyHeight);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			// Negative ids are ignored; the ids assigned in initalize run from 0 to checks.length
			// - 1.
			if (id >= 0) {
				checks[id] = isChecked;
			}
		}
		
		public boolean[] getChecks() {
			return checks;
		}
		
		class CheckBox extends LinearLayout {
			
			private android.widget.CheckBox check;
			private TextView text;

			public CheckBox(Context context) {
				super(context);
				setOrientation(HORIZONTAL);
				check = new android.widget.CheckBox(context);
				check.setOnCheckedChangeListener(CheckBoxView.this);
				text = new TextView(context);
				text.setTextColor(Color.BLACK);
				text.setTextSize(15);
				text.setSingleLine(true);
				addView(check);
				addView(text);
			}
			
			public void setText(String text) {
				this.text.setText(text);
			}
			
			@Override
			public void setId(int id) {
				check.setId(id);
			}
			
			public void setChecked(boolean checked) {
				check.setChecked(checked);
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				for (int i = 0; i < 2; i ++) {
					View child = getChildAt(i);
					if (i == 0) {
						int width = child.getMeasuredWidth();
						// Right-aligns the box against the horizontal midpoint so it sits just
						// left of the label.
						child.layout(getWidth() / 2 - width, 0, getWidth() / 2, getHeight());
					} else {
						TextView view = (TextView)child;
						int height = view.getLineHeight();
						// Vertically centres one line of text: with a height of 60 and a line
						// height of 20, the label spans 20 to 40.
						child.layout(getWidth() * i / 2, (getHeight() - height) / 2, (i + 1) * getWidth(), (getHeight() - height) / 2 + height);
					}
				}
			}
			
		}
		
	}

}

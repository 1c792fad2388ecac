/*
 * Fills message-list rows from Patient items using the ViewHolder pattern. Each row shows a photo,
 * a shortened name, an age, a coloured service-type tag, the last message, a badge and an advice
 * marker. Tapping a row clears its unread state, broadcasts a change event and navigates to a
 * QuestionFragment through CommandManager.
 */
package com.elrinex.postoperative.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.drawable.RoundRectDrawable;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;

public class MessageListAdapter extends ArrayListAdapter<Patient> {

	public MessageListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The row is inflated and its views are looked up only when no recycled view is passed in.
		// The holder is kept as the view's tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_message_row_user, null);
			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.item_message_picture);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_message_name);
			viewHolder.age = (TextView) convertView
					.findViewById(R.id.item_message_gender);
			viewHolder.service_type = (TextView) convertView
					.findViewById(R.id.item_message_type);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.item_message_content);
			viewHolder.advice = (TextView) convertView
					.findViewById(R.id.item_message_advice_done);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Patient patient = getItem(position);
		// When the item is null nothing is bound and no click listener is set.
		if (patient != null) {
			// 用户头像
			DisplayUtil.displayNetWorkImageHaveCache(viewHolder.photo, patient.getmPicture(),
					Constant.PaitentConstant.getDefaultHeadPicture(patient.getmGender()));
			String age = TimeUtils.getAge(patient.getmBirthday());
			// An empty age gives blank text; otherwise the age is followed by the localized age
			// suffix.
			viewHolder.age
					.setText((TextUtils.isEmpty(age) ? ""
							: (age + PostoperativeApplication
									.getStringRes(R.string.age))));
			// Names longer than four characters are cut. A six-character name shows its first four
			// characters plus "..."; getmName must not be null.
			if (patient.getmName().length() > 4) {
				viewHolder.name
						.setText(patient.getmName().substring(0, 4) + "...");
			} else {
				viewHolder.name.setText(patient.getmName());
			}
			viewHolder.service_type
					.setText(Constant.PaitentConstant.getServiceType(patient
							.getmServiceType()));
			viewHolder.service_type
					.setBackgroundDrawable(new RoundRectDrawable(Constant.PaitentConstant
							.getServiceColor(patient.getmServiceType())));
			viewHolder.message.setText(patient.getmLastMessage());
			// mIsAdd equal to 1 shows the localized new-user label in the badge instead of the
			// message count.
			if (patient.getmIsAdd() == 1) {
				Constant.badgeValueNumber(viewHolder.photo, PostoperativeApplication.getStringRes(R.string.newuser));
			} else {
				Constant.badgeValueNumber(viewHolder.photo, patient.getmMessageCount());
			}
			viewHolder.advice.setVisibility(patient.getmAdviceStatus() == 1 ? View.VISIBLE : View.GONE);
			// The listener is set on every bind so that it captures the patient at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isAdd is read before being overwritten with 2, so QuestionFragment receives
					// the value the row was shown with. mContext must be a HomeActivity for the
					// cast.
					int isAdd = patient.getmIsAdd();
					patient.setmMessageCount(0);
					patient.setmIsAdd(2);
					HandlerManager.getManager().sendEvent("message_change");
					BaseFragment fragment = new QuestionFragment(patient,isAdd);
					FragmentCommand command = new FragmentCommand(
							(HomeActivity) mContext, fragment,
							R.id.main_content);
					CommandManager.getInstance().go(command);
				}
			});

		}
		return convertView;
	}

	class ViewHolder {
		ImageView photo;
		TextView  name, age, service_type, message, advice;

	}
}

/*
 * Fills patient-list rows from Patient items, reusing recycled views through a tagged ViewHolder.
 * Each row shows a photo with a gender-based default, age, gender, a shortened name and a coloured
 * service-type tag. Tapping a row opens a PatientSelfFragment for that patient through
 * CommandManager.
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
import com.elrinex.postoperative.fragment.PatientSelfFragment;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;

public class PatientListAdapter extends ArrayListAdapter<Patient> {

	public PatientListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_patient_row_user, null);
			viewHolder = new ViewHolder();
			viewHolder.headImage   = (ImageView) convertView.findViewById(R.id.item_patient_picture);
			viewHolder.name        = (TextView) convertView.findViewById(R.id.item_patient_name);
			viewHolder.gender      = (TextView) convertView.findViewById(R.id.item_patient_gender);
			viewHolder.age         = (TextView) convertView.findViewById(R.id.item_patient_age);
			viewHolder.service_type= (TextView) convertView.findViewById(R.id.item_patient_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Patient patient = getItem(position);
		// A null item leaves the row's views unbound, but the click listener below is still set.
		if(patient != null) {
			//用户头像
			DisplayUtil.displayNetWorkImageHaveCache(viewHolder.headImage, patient.getmPicture(), 
					Constant.PaitentConstant.getDefaultHeadPicture(patient.getmGender()));
			String age = TimeUtils.getAge(patient.getmBirthday());
			// An empty age gives blank text, otherwise the age plus the localized suffix.
			viewHolder.age.setText((TextUtils.isEmpty(age) ? "" : (age+PostoperativeApplication.getStringRes(R.string.age))));
			viewHolder.gender.setText(Constant.PaitentConstant.getGender(patient.getmGender()));
			// More than four characters are shortened to the first four plus "...".
			if( patient.getmName().length()  > 4) {
				viewHolder.name.setText(patient.getmName().substring(0, 4)+"...");
			} else {
				viewHolder.name.setText(patient.getmName());
			}
			viewHolder.service_type.setText(Constant.PaitentConstant.getServiceType(patient.getmServiceType()));
			viewHolder.service_type.setBackgroundDrawable(new RoundRectDrawable(Constant.PaitentConstant.getServiceColor(patient.getmServiceType())));
		}
		// The listener is set on every bind so that it captures the current position's patient.
		// mContext must be a HomeActivity for the cast.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFragment fragment = new PatientSelfFragment(patient,1);
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, fragment,R.id.main_content);
				CommandManager.getInstance().go(command);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView headImage;
		TextView name,gender,age,service_type;
	}

}

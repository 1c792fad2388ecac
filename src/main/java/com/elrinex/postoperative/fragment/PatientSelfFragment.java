/*
 * Shows one patient's profile. The view is built first, then filled at once from the Patient
 * passed in, then a "PatientMessage" request goes through SendTaskManager, and the reply refills
 * the same widgets when its status is 0. refreshView picks between the surgery-summary rows and
 * the needs row by the patient's surgery value. It also loads the head picture until a network
 * picture has been requested. The send-message button appears only for type 1, and copy, recover
 * and updateView keep that type in step when the fragment is reused.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.connect.http.HttpUrl;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;

@SuppressLint("ValidFragment")
public class PatientSelfFragment extends BaseFragment implements View.OnClickListener {
	private Patient mPatient;
	/**
	 * Type 1 shows the send-message button and every other value hides it; the one-argument
	 * constructor passes 0.
	 */
	private int mType;
	private TextView mName;
	private TextView mAge;
	private ImageView mPhoto;
	private TextView mHomeAddress;
	private Button mSendMessage;
	private TextView mPhone1;
	private TextView mPhone2;
	private TextView mMedicatHistory;
	private TextView mMedicatSurgerySummary;
	private TextView mMedicatSurgerySsummaryTime;
	private TextView mMedicatNeed;
	private TextView mMedicatServiceBegin;
	private TextView mMedicatServiceEnd;
	private LinearLayout mMedicatSurgerySummaryll;
	private LinearLayout mMedicatSurgerySummaryTimell;
	private LinearLayout mMedicatNeedll;
	private View mMedicatSurgerySummaryView;
	private View mMedicatSurgerySummaryTimeView;
	private View mMedicatNeedView;
	/**
	 * Becomes true once a network head picture is requested, so later refreshes leave the photo
	 * alone; it stays false while the picture path is empty, so a later reply can still load one.
	 */
	private boolean isLoadHead;

	public PatientSelfFragment(Patient patient) {
		this(patient, 0);
	}

	public PatientSelfFragment(Patient patient, int type) {
		super();
		mPatient = patient;
		mType = type;

		// Asks the base fragment to show the title and back controls, with the patient title
		// string.
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.title_patient;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_patient_self, null);
		initalize(view);
		// The passed-in patient fills the screen before the network reply arrives; initalize must
		// run first because refreshView writes to the fields it sets.
		refreshView(mPatient);
		getPatientInfo();
		return view;
	}

	private void getPatientInfo() {
		SendTaskManager.getInstance().sendTask(new HttpContent("PatientMessage",
				mPatient), new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent event) {
				// Only status 0 is treated as success, and its object is cast to Patient; any
				// other status leaves the earlier data on screen.
				if (event.getmStatus() == 0) {
					Patient p = (Patient) event.getObject();
					refreshView(p);
				}
			}
		});
	}

	private void initalize(View view) {
		mName = (TextView) view.findViewById(R.id.patient_name);
		mAge = (TextView) view.findViewById(R.id.patient_age);
		mPhoto = (ImageView) view.findViewById(R.id.thumbnail);

		mHomeAddress = (TextView) view.findViewById(R.id.patient_des);
		mSendMessage = (Button) view.findViewById(R.id.patient_send_message);

		mPhone1 = (TextView) view.findViewById(R.id.phone1);
		mPhone2 = (TextView) view.findViewById(R.id.phone2);

		mMedicatHistory = (TextView) view.findViewById(R.id.medicat_history);
		mMedicatSurgerySummary = (TextView) view.findViewById(R.id.medicat_surgery_summary);
		mMedicatSurgerySsummaryTime = (TextView) view.findViewById(R.id.medicat_surgery_summary_time);
		mMedicatNeed = (TextView) view.findViewById(R.id.medicat_need);
		mMedicatServiceBegin = (TextView) view.findViewById(R.id.medicat_service_begin);
		mMedicatServiceEnd = (TextView) view.findViewById(R.id.medicat_service_end);

		mMedicatSurgerySummaryll = (LinearLayout) view.findViewById(R.id.ll_surgery_summary);
		mMedicatSurgerySummaryTimell = (LinearLayout) view.findViewById(R.id.ll_surgery_summary_time);
		mMedicatNeedll = (LinearLayout) view.findViewById(R.id.ll_medicat_need);

		mMedicatSurgerySummaryView = view.findViewById(R.id.ll_surgery_summary_view);
		mMedicatSurgerySummaryTimeView = view.findViewById(R.id.ll_surgery_summary_time_view);
		mMedicatNeedView = view.findViewById(R.id.ll_medicat_need_view);

		mSendMessage.setOnClickListener(this);
		mSendMessage.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_send_message:
			// Opens the question screen for this patient in main_content; the cast requires the
			// host activity to be a HomeActivity.
			BaseFragment fragment = new QuestionFragment(mPatient, 2);
			FragmentCommand command = new FragmentCommand(((HomeActivity) getActivity()), fragment,
					R.id.main_content);
			CommandManager.getInstance().go(command);
			break;

		default:
			break;
		}
	}

	private void refreshView(Patient patient) {
		
		int surgery = patient.getmSurgery();
		// Surgery 0 hides both summary rows and their dividers and shows the needs row with the
		// surgery evaluation; any other value does the reverse.
		if (surgery == 0) {
			mMedicatSurgerySummaryll.setVisibility(View.GONE);
			mMedicatSurgerySummaryTimell.setVisibility(View.GONE);
			mMedicatSurgerySummaryView.setVisibility(View.GONE);
			mMedicatSurgerySummaryTimeView.setVisibility(View.GONE);
			mMedicatNeedll.setVisibility(View.VISIBLE);
			mMedicatNeedView.setVisibility(View.VISIBLE);

			mMedicatNeed.setText(patient.getmSurgeryEvaluate());

		} else {
			mMedicatNeedll.setVisibility(View.GONE);
			mMedicatNeedView.setVisibility(View.GONE);
			mMedicatSurgerySummaryll.setVisibility(View.VISIBLE);
			mMedicatSurgerySummaryTimell.setVisibility(View.VISIBLE);
			mMedicatSurgerySummaryView.setVisibility(View.VISIBLE);
			mMedicatSurgerySummaryTimeView.setVisibility(View.VISIBLE);

			mMedicatSurgerySummary.setText(patient.getmSurgerySummary());
			mMedicatSurgerySsummaryTime.setText(patient.getmSurgeryDate());

		}
		mName.setText(patient.getmName());
		String bithday=patient.getmBirthday();
		// An empty age leaves the field blank rather than showing the unit suffix alone;
		// otherwise, for example, an age of "35" gets the age_num string appended.
		if(TextUtils.isEmpty(TimeUtils.getAge(bithday))){
			mAge.setText("");
		}else{
			mAge.setText(TimeUtils.getAge(bithday) + PostoperativeApplication.getStringRes(R.string.age_num));
		}
		mHomeAddress.setText(patient.getmHomeAddress());

		mPhone1.setText(patient.getmTelNumber());
		mPhone2.setText(patient.getmFamilyTel());

		mMedicatHistory.setText(patient.getmMedicationHistory());
		// Summary and date are set again outside the branch, so the hidden rows still carry
		// current text.
		mMedicatSurgerySummary.setText(patient.getmSurgerySummary());
		mMedicatSurgerySsummaryTime.setText(patient.getmSurgeryDate());
		mMedicatServiceBegin.setText(patient.getmServiceBegin());
		mMedicatServiceEnd.setText(patient.getmServiceEnd());
		// Example: the first call with an empty picture shows the gender default and keeps the
		// flag false; a later reply with a picture path loads it and sets the flag, so any further
		// refresh skips the photo.
		if(!isLoadHead) {
			if(!TextUtils.isEmpty(patient.getmPicture())) {
				
				// The address is the base URL, a slash and the picture path, with the gender's
				// default picture passed alongside it.
				DisplayUtil.displayNetWorkImageHaveCache(mPhoto,HttpUrl.getBaseURL()+"/"+ patient.getmPicture(),Constant.PaitentConstant.getDefaultHeadPicture(patient.getmGender()));
				Log.e("PatientSelfFragment", HttpUrl.getBaseURL()+"/"+ patient.getmPicture());
				isLoadHead=true;
			}else{
				DisplayUtil.displayHaveCacheResImage(mPhoto,Constant.PaitentConstant.getDefaultHeadPicture(patient.getmGender()));
				isLoadHead=false;
			}
		}
	}

	@Override
	public void updateView() {
		if (mSendMessage != null) {
			mSendMessage.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public void recover() {
		// Both methods do nothing before the view exists, since the button is only found in
		// initalize.
		if (mSendMessage != null) {
			if(mBundle!=null) {
				if(mBundle.containsKey("type")) {
					// Takes back the type that copy saved in the bundle, if one was saved.
					mType = mBundle.getInt("type");
				}
			}
			mSendMessage.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public void copy(BaseFragment baseFragment) {
		// The bundle is only created once, so only the first copy saves the old type. Example: a
		// type-0 fragment copying a type-1 one stores 0 and switches to 1, and a later recover
		// returns it to 0.
		if (baseFragment instanceof PatientSelfFragment) {
			if(mBundle==null) {
				mBundle=new Bundle();
				mBundle.putInt("type", mType);
			}
			mType = ((PatientSelfFragment) baseFragment).mType;
		}
	}
}

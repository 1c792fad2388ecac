/*
 * Shows the default user's patients in a list with a letter index bar beside it. Touching the bar
 * shows the letter in a floating label and scrolls to the first patient whose pinyin initial is
 * not below that letter. The patient list is requested when the view is created and on onItemClick
 * once the view exists. Each reply updates the title count and redraws the adapter, which reads
 * the user's patient list directly. When the fragment is shown again, only the view is redrawn and
 * no request is sent.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.adapter.PatientListAdapter;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.NotifyInterface;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.widget.IndexSlideBar;

import java.util.List;

public class PatientListFragment extends TabFragment implements IndexSlideBar.OnTouchLetterChangeListenner, NotifyInterface {
	private PatientListAdapter mPatientAdapter;
	private TextView mFloatLetterTv;
	private IndexSlideBar mIndexSlideBar;
	private ListView mPatientLv;

	public PatientListFragment() {
		mTitleRes = R.string.patient;
		mBottomPosition = R.id.bottom_patient;
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mQuitAnim = FragmentAdapter.FragmentAnim.NONE;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_patient, null);
		initalize(view);
		getPatientList();
		return view;
	}

	private void initalize(View view) {
		mFloatLetterTv = (TextView) view.findViewById(R.id.patient_list_float_letter);
		mIndexSlideBar = (IndexSlideBar) view.findViewById(R.id.patient_list_slideBar);
		mIndexSlideBar.setOnTouchLetterChangeListenner(this);
		mPatientLv = (ListView) view.findViewById(R.id.patient_list);
		mPatientAdapter = new PatientListAdapter(getActivity());
		// The adapter shares the user's own patient list, so refreshView only needs to notify it
		// after a reply.
		mPatientAdapter.setDataList(UserManager.getUserManager().getDefaultUser().getPatients());
		mPatientLv.setAdapter(mPatientAdapter);
	}

	@Override
	public void onTouchLetterChange(MotionEvent event, String s) {
		mFloatLetterTv.setText(s);
		// The letter stays visible while the finger is down or moving. On any other action, such
		// as lifting, it is hidden 100 ms later.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mFloatLetterTv.setVisibility(View.VISIBLE);
			break;
		default:
			mFloatLetterTv.postDelayed(new Runnable() {
				public void run() {
					mFloatLetterTv.setVisibility(View.GONE);
				}
			}, 100);
			break;
		}
		// The list scrolls on every touch event, including the last one.
		jump_position(s);
	}

	/**
	 * Selects the first patient whose uppercased pinyin initial is not below the touched letter.
	 * This is correct only when patients are sorted by initial. For example, with initials A, B,
	 * D, touching C selects index 2. If every initial is below the letter, index equals the size
	 * and no scroll happens.
	 */
	public void jump_position(String alphabet) {
		int index = 0;
		List<Patient> patients = UserManager.getUserManager().getDefaultUser().getPatients();
		for (Patient patient : patients) {
			int result = 0;
			String name_py = patient.getmNamePy();
			// Only the first character of the pinyin name is compared, uppercased, against the
			// first character of the touched letter, so the pinyin name must not be empty.
			String s = name_py.substring(0, 1);
			char ch = s.toUpperCase().charAt(0);
			if (ch > alphabet.charAt(0))
				result = -1;
			else if (ch == alphabet.charAt(0))
				result = 0;
			else
				result = 1;
			if (result == 0 || result == -1)
				break;
			else
				index++;
		}
		if (index < patients.size()) {
			mPatientLv.setSelection(index);
		}
	}

	public void getPatientList() {
		// The request carries no parameters, and the callback ignores the event and redraws from
		// the user's patient list.
		HttpContent content = new HttpContent("PatientList", null);
		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {

			@Override
			public void onCallBack(HttpEvent msg) {
				refreshView();
			}
		});
	}

	private void refreshView() {
		User user = UserManager.getUserManager().getDefaultUser();
		// The title shows the patient count in full-width parentheses; for example, 12 patients
		// give the title followed by （12）.
		mTitleView.setTitleText(PostoperativeApplication.getStringRes(R.string.patient) + "（" + user.getPatients().size() + "）");
		mPatientAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick() {
		// mFloatLetterTv is set only once the view exists, so an earlier call sends nothing.
		if (mFloatLetterTv != null)
			getPatientList();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing this fragment again only redraws the held data and sends no request.
		if (!hidden && mFloatLetterTv != null)
			refreshView();
	}

	@Override
	public boolean notifyView(HandlerEvent msg) {
		// Only user_disagree events redraw the list; every other event is ignored.
		if (msg.getEventName().equals("user_disagree"))
			mPatientAdapter.notifyDataSetChanged();
		return false;
	}

}

/*
 * A login form: on submit it lowercases the account and checks both fields with UserUtil. It then
 * sends a "Login" request that carries a User with those values. Only a response with status 0
 * replaces the screen with HomeFragment, using a NoStackFragmentCommand.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.command.NoStackFragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserUtil;

import java.util.Locale;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private TextView mLoginBtn;
	private EditText mAccountEt;
	private EditText mPasswordEt;
	public LoginFragment() {
		super();
		// The top area of the base fragment is hidden on this screen.
		mStatus = TOP_INVISIBLE;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the layout attributes on its root element
		// are not applied by this call.
		View view = inflater.inflate(R.layout.fragment_login, null);
		initalize(view);
		return view;
	}

	private void initalize(View view) {
		mAccountEt = (EditText) view.findViewById(R.id.account);
		mPasswordEt = (EditText) view.findViewById(R.id.password);
		mLoginBtn = (TextView) view.findViewById(R.id.submit);
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.submit:
			// Lowercasing with Locale.ROOT makes "Admin" and "admin" the same account whatever the
			// device locale is.
			String account = mAccountEt.getText().toString().toLowerCase(Locale.ROOT);
			String password = mPasswordEt.getText().toString();
			// The request is only sent when isJudgeInputEmpty returns true; a false result ends
			// the click here.
			if (!UserUtil.isJudgeInputEmpty(getActivity(), account, password)) {
				return;
			}
			
			User user = new User();
			user.setAccount(account);
			user.setPassword(password);
			SendTaskManager.getInstance().sendTask(new HttpContent(
					"Login", user, true,
					PostoperativeApplication.getStringRes(R.string.doctor_login)),
					new HttpCallBack() {
						@Override
						public void onCallBack(HttpEvent e) {
							// Any status other than 0 leaves the login screen as it is, with no
							// further action in this callback.
							if (e.getmStatus() == 0) {
							 FragmentCommand command = new NoStackFragmentCommand(
							 (HomeActivity) getActivity(), HomeFragment.class,
							 R.id.main_content); CommandManager.getInstance()
							 .go(command);
							}
						}
					});
			break;
		default:
			break;
		}
	}
}

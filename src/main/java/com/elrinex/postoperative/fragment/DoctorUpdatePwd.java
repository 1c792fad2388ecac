/*
 * Shows a password-change form with old, new and confirmation fields and a submit button, and
 * sends the change to the server. On click, the three values must pass UserUtil.isPassWord before
 * anything is sent. An "AlertPassWord" request then carries only the old and new passwords in a
 * JSON object through SendTaskManager. The callback branches on the event status: zero shows a
 * success toast and clears all three fields, and any other status shows the returned message as a
 * toast.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.user.UserUtil;
import com.elrinex.postoperative.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * doctor update passWord
 */
public class DoctorUpdatePwd extends BaseFragment implements View.OnClickListener {

    private TextView mPassWordOld;
    private TextView mPassWordNew;
    private TextView mPassWordAffirm;
    private Button mPassWordButton;

    public DoctorUpdatePwd(){
        // Makes the base fragment show a title bar and a back button, with the title taken from
        // the string resource.
        this.mStatus = TITLE_VISIBLE | BACK_VISIBLE;
        this.mTitleRes = R.string.doctor_self_passwd;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's XML layout params are not resolved
        // against the container.
        View mainView = inflater.inflate(R.layout.doctor_update_pwd, null);
        initalize(mainView);
        return mainView;

    }

    private void initalize(View mainView) {
        mPassWordOld = (TextView) mainView.findViewById(R.id.password_old);
        mPassWordNew = (TextView) mainView.findViewById(R.id.password_new);
        mPassWordAffirm = (TextView) mainView.findViewById(R.id.password_new_affirm);
        mPassWordButton = (Button) mainView.findViewById(R.id.button_doctor_self_passwd);
        // The fragment itself is the click listener, and onClick dispatches on the view id.
        mPassWordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_doctor_self_passwd:
                String pwdOld = mPassWordOld.getText().toString();
                String pwdNew = mPassWordNew.getText().toString();
                String pwdConfirm = mPassWordAffirm.getText().toString();
                // The request is built only when isPassWord accepts all three values; if it
                // rejects them, the click does nothing further here. The confirmation value is
                // used only by this check and is never sent.
                if (UserUtil.isPassWord(getActivity(), pwdOld, pwdNew, pwdConfirm)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("oldpwd", pwdOld);
                        object.put("newpwd", pwdNew);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The callback expects the event object to be the server's message as a
                    // String, and a status of 0 to mean success.
                    SendTaskManager.getInstance().sendTask(new HttpContent("AlertPassWord", object), new HttpCallBack() {
                        @Override
                        public void onCallBack(HttpEvent event) {
                            String msg = (String) event.getObject();
                            int res = event.getmStatus();
                            if (res == 0) {
                                Toast.makeText(getActivity(), PostoperativeApplication.getStringRes(R.string.alter_password_success));
                                // Clearing the fields after success means pressing the button
                                // again submits empty values to isPassWord.
                                mPassWordNew.setText("");
                                mPassWordOld.setText("");
                                mPassWordAffirm.setText("");
                            } else {
                                // This matches only when the server text equals the localized "old
                                // password wrong" resource exactly, and then shows the alternative
                                // input-wrong wording instead. Any other message is shown as
                                // received.
                                if (msg.equals(PostoperativeApplication.getStringRes(R.string.old_password_wrong))) {
                                    Toast.makeText(getActivity(), PostoperativeApplication.getStringRes(R.string.old_password_input_wrong));
                                } else {
                                    Toast.makeText(getActivity(), msg);
                                }

                            }

                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows one patient's message thread and lets the user send typed or recorded voice messages, load
 * more history by pulling the list, and open advice and measurement screens from a menu or title
 * popup. The list adapter reads the patient's own message list directly, so every send or load
 * ends with refreshView rather than a copy step. getDataTask issues a "QuestionList" request and
 * then positions the list; sendMessage issues "SendMessage" and appends the returned Question. The
 * event listener is added in the constructor and removed in onDestroyView, while the keyboard
 * receiver is registered in initView and unregistered in onDestroy.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.adapter.QuestionResponseAdapter;
import com.elrinex.postoperative.api.DelayPerformMethod;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.ExtenerUtils;
import com.elrinex.postoperative.utils.StringUtils;
import com.elrinex.postoperative.voice.AudioRecordManager;
import com.elrinex.postoperative.voice.VoiceDialog;
import com.elrinex.postoperative.voice.VoiceDisplayUtil;
import com.elrinex.postoperative.voice.VoicePermissionException;
import com.elrinex.postoperative.voice.VoiceUtils;
import com.elrinex.postoperative.widget.ActionItem;
import com.elrinex.postoperative.widget.TitlePopup;
import com.elrinex.postoperative.widget.TitleView;
import com.elrinex.postoperative.widget.Toast;
import com.elrinex.postoperative.widget.VoiceTextView;
import com.elrinex.pulltorefresh.PullToRefreshBase;
import com.elrinex.pulltorefresh.PullToRefreshListView;

import java.io.File;

/**
 * Lint is silenced because this fragment takes its patient through a non-default constructor
 * instead of an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class QuestionFragment extends BaseFragment implements View.OnClickListener, TextWatcher, PullToRefreshBase.OnRefreshListener2<ListView>, TitleView.OnDrawerClickListener, TitlePopup.OnItemOnClickListener, NotifyInterface {
    private ImageView mVoiceIv;
    private LinearLayout mMenuLl;
    private RelativeLayout mVoiceRl;
    private ImageView mSendIv;
    private TextView mSendTv;
    private ImageView mAdviceAddIv;
    private EditText mInputEt;
    /**
     * Press-and-hold control whose gestures are handled by QuestionVoiceListener.
     */
    private VoiceTextView mVoiceView;
    private PullToRefreshListView mPullToRefreshListView;
    private QuestionResponseAdapter mQuestionAdapter;
    private TitlePopup mPopup;
    private ListView mQuestionLv;
    private Patient mPatient;
    /**
     * Compared only against 1 in initView, where it opens the menu as soon as the view is built.
     */
    private int mIsAdd;
    private QuestionVoiceListener mVoiceListener;

    public QuestionFragment(Patient patient, int isAdd) {
        // The flags are combined bitwise, so the title, popup trigger and back control are all
        // enabled for this screen.
        mStatus = TITLE_VISIBLE | POPUP_VISIBLE | BACK_VISIBLE;
        mPatient = patient;
        mIsAdd = isAdd;
        mName = mPatient.getmName();
        // notifyView returns false for every event, so this subscription triggers no work here;
        // onDestroyView removes it.
        HandlerManager.getManager().addEventListener(this, "message_change_other");
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, null);
        initView(view);
        setName(mName);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resize mode shrinks the window while the keyboard is up, keeping the input row visible;
        // onDestroyView puts back pan mode for other screens.
        DisplayUtil.changeKeyboard(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DisplayUtil.changeKeyboard(getActivity(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        HandlerManager.getManager().removeListener(this, "message_change_other");
    }

    private void initView(View view) {
        mVoiceIv = (ImageView) view.findViewById(R.id.fragment_question_voice_iv);
        mMenuLl = (LinearLayout) view.findViewById(R.id.fragment_question_menu_ll);
        mVoiceRl = (RelativeLayout) view.findViewById(R.id.fragment_question_content_rl);
        mSendIv = (ImageView) view.findViewById(R.id.fragment_question_send_iv);
        mSendTv = (TextView) view.findViewById(R.id.fragment_question_send_tv);
        mAdviceAddIv = (ImageView) view.findViewById(R.id.fragment_question_advice_add_iv);
        mInputEt = (EditText) view.findViewById(R.id.fragment_question_send_content_et);
        mVoiceView = (VoiceTextView) view.findViewById(R.id.fragment_question_voice_vtv);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_question_lv);

        // BOTH enables pull-down, which loads older messages starting at the first id, and
        // pull-up, which reloads from the newest end.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        mQuestionLv = mPullToRefreshListView.getRefreshableView();
        // These extra rows take ListView positions, so the indices passed to setSelection in
        // getDataTask count them along with the messages.
        mPullToRefreshListView.addHeaderView();
        mPullToRefreshListView.addFooterView();

        mVoiceIv.setOnClickListener(this);
        mSendIv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mAdviceAddIv.setOnClickListener(this);
        mInputEt.addTextChangedListener(this);
        mVoiceListener = new QuestionVoiceListener();
        mVoiceView.setmVoiceTextListener(mVoiceListener);

        mQuestionAdapter = new QuestionResponseAdapter(getActivity(), mQuestionLv);
        mQuestionAdapter.setDataList(mPatient.getmMessages());
        mQuestionLv.setAdapter(mQuestionAdapter);
        mTitleView.setListener(this);
        // Clicking the menu icon programmatically runs the same toggleMenu path as a user tap.
        if (mIsAdd == 1) {
            mSendIv.performClick();
        }
        // With cached messages, position -1 skips both the refresh-complete call and the
        // position-specific scrolling, leaving only the first-load jump. With no cache, the
        // pull-down path runs with start -1, because no first message exists. Its argument is
        // never read, so null is fine.
        if (mPatient.getmMessages().size() > 0) {
            getDataTask(-1, -1, -1);
        } else {
            onPullDownToRefresh(null);
        }
        IntentFilter filter = new IntentFilter("key_board_open");
        filter.addAction("key_board_close");
        // Any action other than key_board_close, which here means key_board_open, schedules a
        // delayed scroll in mReceiver. onDestroy must unregister it.
        getActivity().registerReceiver(mReceiver, filter);
        mPopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mPatient);
        mPopup.setItemOnClickListener(this);
    }

    /**
     * The input is cleared only on status 0, so text from a failed send stays in the box for
     * another try.
     */
    private void sendMessage(Question question) {
        HttpContent content = new HttpContent("SendMessage", question, false, PostoperativeApplication.getStringRes(R.string.question_sending));
        SendTaskManager.getInstance(getActivity()).sendTask(content, new HttpCallBack() {

            @Override
            public void onCallBack(HttpEvent event) {
                if (event.getmStatus() == 0) {
                    Question q = (Question) event.getObject();
                    mPatient.getmMessages().add(q);
                    refreshView(false);
                    // The target is named by the string "scroll_to_bottom", matching the public
                    // method below, so a rename must update both. The 100 ms delay lets the new
                    // row be laid out before the jump.
                    DelayPerformMethod.getMethod().performMethodDelayTime(100L, QuestionFragment.this, "scroll_to_bottom");
                    mInputEt.setText("");
                }
            }
        });
    }

    // 切换菜单
    private void toggleMenu() {
        // Sending from the advice button and the programmatic click in initView both pass through
        // here, so each call flips the current state instead of forcing one.
        if (mMenuLl.getVisibility() == View.VISIBLE) {
            mMenuLl.setVisibility(View.GONE);
        } else {
            mMenuLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_question_voice_iv:
                // Swaps between the hold-to-talk view and the text input row, and changes the icon
                // to show which mode a tap leads to.
                if (mVoiceView.getVisibility() == View.GONE) {
                    mVoiceView.setVisibility(View.VISIBLE);
                    mVoiceRl.setVisibility(View.GONE);
                    mVoiceIv.setImageResource(R.drawable.question_text);
                } else {
                    mVoiceView.setVisibility(View.GONE);
                    mVoiceRl.setVisibility(View.VISIBLE);
                    mVoiceIv.setImageResource(R.drawable.question_voice);
                }
                break;
            case R.id.fragment_question_send_tv:
                String message = mInputEt.getText().toString().trim();
                // Whitespace-only input is trimmed to empty and rejected before any request or
                // keyboard change.
                if (StringUtils.isNull(message)) {
                    Toast.makeText(getActivity(), "");
                    return;
                }
                DisplayUtil.disappearKeyboard(getActivity(), v);
                Question question = new Question();
                // Text and voice messages are built the same way, with plid 0 and the "me" user
                // type, and differ only in attachment type and payload.
                question.setPlid(0);
                question.setAttchmentType(Constant.Question.MESSAGE_TEXT);
                question.setMessage(message);
                question.setUserType(Constant.Question.USER_TYPE_ME);
                question.setPatientId(mPatient.getmId());
                sendMessage(question);
                break;
            case R.id.fragment_question_send_iv:
                toggleMenu();
                break;
            case R.id.fragment_question_advice_add_iv:
                AdviceFragment adviceFragment = new AdviceFragment(mPatient);
                FragmentCommand command = new FragmentCommand((HomeActivity) getActivity(), adviceFragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                // The menu was open for this button to be tapped, so toggling here closes it after
                // navigating.
                toggleMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE rather than GONE keeps the swapped button's space, so the input row does not
        // shift while typing.
        if (s.length() > 0) {
            mSendTv.setVisibility(View.VISIBLE);
            mSendIv.setVisibility(View.INVISIBLE);
        } else {
            mSendTv.setVisibility(View.INVISIBLE);
            mSendIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onDrawerClick(View view) {
        mPopup.show(view);
    }

    @Override
    public void onItemClick(ActionItem item, int position) {
        BaseFragment fragment;
        FragmentCommand command;
        // Every item replaces R.id.main_content with a screen for the same patient. The three
        // list-style types share BaseViewListFragment and pass their own type through. Types not
        // listed do nothing.
        switch (item.getType()) {
            case AdviceEcg:
                fragment = new LeadHeartFragment(mPatient);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceSingleEcg:
                fragment = new SingleHeartFragment(mPatient);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceBloodPress:
                fragment = new BloodPressureFragment(mPatient);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceDynamicBloodPress:
                fragment = new MeasurePlanFragment(mPatient);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceBloodFat:
                fragment = new BaseViewListFragment(mPatient, item.getType());
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceLiver:
                fragment = new BaseViewListFragment(mPatient, item.getType());
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceOther:
                fragment = new BaseViewListFragment(mPatient, item.getType());
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceMedicine:
                fragment = new MedicineFragment(mPatient);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdviceBloodSugar:
                fragment = new BloodSugarFragment(mPatient);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case AdvicePatient:
                fragment = new PatientSelfFragment(mPatient, 0);
                command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than close, which here means key_board_open, scrolls after 2000 ms,
            // giving the resized window time to settle.
            if (!intent.getAction().equals("key_board_close")) {
                DelayPerformMethod.getMethod().performMethodDelayTime(2000L, QuestionFragment.this, "scroll_to_bottom");
            }
        }
    };

    /**
     * Pass true to jump to the newest message right away; the send path passes false and scrolls
     * through a delayed call instead.
     */
    public void refreshView(boolean status) {
        mQuestionAdapter.notifyDataSetChanged();
        if (status) {
            scroll_to_bottom();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sends the id of the current first message as start, so the server can return earlier
        // messages. The callback then uses the same id to keep the user's place.
        getDataTask(mPatient.getmMessages().size() > 0 ? mPatient.getmMessages().get(0).getId() : -1, -1, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataTask(-1, -1, 1);
    }

    /**
     * False until the first load completes, and reset by onActivityResult. While false, the next
     * callback jumps to the end instead of keeping the reading position.
     */
    private boolean mIsFirstLoading;

    private void getDataTask(final int start, final int end, final int position) {
        // The request parameters are, in order, patient id, start and end; -1 means no bound.
        int[] params = {mPatient.getmId(), start, end };
        // Captured before the request, so after a pull-up it still holds the old count used for
        // the selection offset.
        final int size = mPatient.getmMessages().size();
        HttpContent content = new HttpContent("QuestionList", params);
        SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
            @Override
            public void onCallBack(HttpEvent event) {
                // Only the two pull gestures started a refresh animation, so only positions 0 and
                // 1 end it.
                if (position == 0) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                if(position == 1){
                    mPullToRefreshListView.onRefreshComplete();
                }
                refreshView(false);
                if (!mIsFirstLoading) {
                    mIsFirstLoading = true;
                    mQuestionLv.setSelection(mQuestionLv.getBottom());
                } else {
                    if (position == 0) {
                        // Counts from 1 past each message whose id is below start, landing on the
                        // message that was first before the load. Example: if 9 older messages now
                        // come before id 50, the index is 10.
                        int index = 1;
                        for (Question q : mPatient.getmMessages()) {
                            if (q.getId() >= start) {
                                break;
                            }
                            index++;
                        }
                        mQuestionLv.setSelection(index);
                    } else if (position == 1) {
                        // Example: with 20 messages before the pull-up, the selection moves to
                        // position 23.
                        mQuestionLv.setSelection(size + 2 + 1);
                    }

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. HandlerManager then sends "message_change" so
        // other listeners can react once this thread is left.
        getActivity().unregisterReceiver(mReceiver);
        HandlerManager.getManager().sendEvent("message_change");
    }

    public void scroll_to_bottom() {
        // Guards calls made before initView has assigned the list.
        if (mQuestionLv != null) {
            mQuestionLv.setSelection(mQuestionLv.getBottom());
        }
    }

    /**
     * Drives one voice recording per long press. reset() clears the dialog and recorder after each
     * press, so the recorder fields are non-null only during a press.
     */
    public class QuestionVoiceListener implements VoiceTextView.VoiceTextListener {
        private AudioRecordManager audioRecordManager;
        private VoiceDialog voiceDialog;

        @Override
        public void longPress() {
            mVoiceView.setText(R.string.s_up_send);
            ExtenerUtils.vibrate(getActivity());
            mVoiceView.setBackgroundResource(R.drawable.voice_text_back_p);
            if (voiceDialog == null) {
                voiceDialog = new VoiceDialog(getActivity(), this);
            }
            // A fresh recorder is made for every press, while the dialog is reused if one still
            // exists.
            audioRecordManager = new AudioRecordManager();
            try {
                audioRecordManager.startRecord(System.currentTimeMillis());
                voiceDialog.setStatus(1);
                voiceDialog.show();
                VoiceDisplayUtil.stopPlay();
            } catch (VoicePermissionException e) {
                // A denied microphone goes through the normal completion path, so the button's
                // look is restored and reset() clears the dialog.
                onComplete(-2);
            }
        }

        @Override
        public void statusCancel() {
            mVoiceView.setText(R.string.s_finger_cancel_send);
            // A denied microphone has already completed the press and dropped the dialog.
            if (voiceDialog != null) {
                // Status 2 marks the dialog as in the cancel zone; statusSuccess sets it back to
                // 1, the value used while recording.
                voiceDialog.setStatus(2);
            }
        }

        @Override
        public void statusSuccess() {
            mVoiceView.setText(R.string.s_up_send);
            if (voiceDialog != null) {
                voiceDialog.setStatus(1);
            }
        }

        @Override
        public void onComplete(int code) {
            mVoiceView.setText(R.string.s_down_say);
            mVoiceView.setBackgroundResource(R.drawable.voice_text_back_n);
            // A recorder with no output path is reported as a microphone permission problem and
            // nothing is sent.
            if (audioRecordManager != null && audioRecordManager.getPath() == null) {
                Toast.makeText(getActivity(), R.string.s_voice_close_permission);
            } else {
                if (audioRecordManager != null) {
                    File f = new File(audioRecordManager.getPath());
                    // Recordings shorter than one unit, as reported by VoiceUtils, are discarded
                    // whatever the code.
                    if (VoiceUtils.getVoiceLength(f.length()) < 1) {
                        Toast.makeText(getActivity(), R.string.s_voice_time_short);
                        FileUtil.deleteFile(f);
                    } else {
                        // Only code 0 sends the file; any other code, including the -2 from a
                        // permission failure, deletes it.
                        if (code == 0) {
                            if (f.exists() && f.length() > 0) {
                                Question question = new Question();
                                question.setPlid(0);
                                question.setAttchmentType(Constant.Question.MESSAGE_VOICE);
                                question.setFile(f);
                                question.setUserType(Constant.Question.USER_TYPE_ME);
                                question.setPatientId(mPatient.getmId());
                                sendMessage(question);
                            }
                        } else {
                            FileUtil.deleteFile(f);
                        }
                    }
                }
            }
            reset();
        }

        private void reset() {
            // The recorder is stopped only when a dialog exists, since longPress creates both
            // together.
            if (voiceDialog != null) {
                voiceDialog.dismiss();
                voiceDialog = null;
                audioRecordManager.stopRecord();
                audioRecordManager = null;
            }
        }

        public int getLevel() {
            // Returns 0 once reset() has cleared the recorder, so callers never need a null check.
            return audioRecordManager != null ? audioRecordManager.getLevel() : 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying advice_success reloads from the newest end and, with the flag cleared,
        // jumps to the bottom again.
        if (data != null && data.hasExtra("advice_success")) {
            mIsFirstLoading = false;
            getDataTask(-1, -1, 1);
        }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
        // Returns false for every event without acting on it.
        return false;
    }

    public Patient getPatient() {
        return mPatient;
    }
}

/*
 * Hosts the main page: a frame where FragmentAdapter shows child fragments, starting with
 * MessageListFragment, and a BottomView given this fragment. It subscribes to "message_change"
 * from construction until onDestroy. On each event it sums the message counts of the default
 * user's patients and shows the total as the bottom badge. Hidden-state changes are passed on to
 * the current child.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.widget.BottomView;

import java.util.List;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements NotifyInterface{

    private FrameLayout mLayout;
    private FragmentAdapter mAdapter;
    private BottomView mBottomView;

    public HomeFragment(){
        mTitleRes = R.string.title_message;
        // Registers before any view exists, so events can arrive while mBottomView is still null.
        HandlerManager.getManager().addEventListener(this, "message_change");
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.home, null);
        mLayout = (FrameLayout) mainView.findViewById(R.id.main_content);
        mBottomView = (BottomView) mainView.findViewById(R.id.home_bottom);
        mBottomView.setFragment(this);
        mAdapter = new FragmentAdapter(this.getChildFragmentManager());
        // Creates the message list child in the frame and makes it primary with its own entry
        // animation; finishUpdate closes the adapter update.
        BaseFragment cur = mAdapter.instantiateItem(mLayout, MessageListFragment.class);
        mAdapter.setPrimaryItem(mLayout ,cur, cur.getGoAnim());
        mAdapter.finishUpdate(mLayout);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerManager.getManager().removeListener(this, "message_change");
    }

    public FragmentAdapter getAdapter() {
        return mAdapter;
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    public BaseFragment getCurrentFragment() {

        return mAdapter.getCurrentFragment();
    }


    @Override
    public boolean notifyView(HandlerEvent event) {
        User user = UserManager.getUserManager().getDefaultUser();
           List<Patient> patients = user.getPatients();
           int count = 0;
           for(Patient p : patients) {
               // Patients with 2, 0 and 3 messages give a badge of 5.
               count += p.getmMessageCount();
           }
           // Null until the view is created; the message list's first reply sends this event again.
           if (mBottomView != null) {
               mBottomView.badgeValueNumber(count);
           }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter exists only after the view is created, so earlier calls are not forwarded.
        if(mAdapter != null){
            mAdapter.getCurrentFragment().onHiddenChanged(hidden);
        }
    }

}

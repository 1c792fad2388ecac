/*
 * Shows the welcome screen by inflating the welcome layout and loading the welcome drawable into
 * its background image through DisplayUtil's cached, synchronous loader.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.utils.DisplayUtil;

public class WelcomeFragment extends BaseFragment {
    public WelcomeFragment(){
        // The go animation is set to NONE for this page.
        mGoAnim = FragmentAdapter.FragmentAnim.NONE;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome, null);
        ImageView back = (ImageView) view.findViewById(R.id.welcome_back);
        DisplayUtil.displayHaveCacheResImageSync(back, R.drawable.welcome);
        return view;
    }
}

/*
 * Shows a single image in a full fragment: the path given to the constructor is loaded through
 * DisplayUtil's cached network loader when the view is built.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.utils.DisplayUtil;

@SuppressLint("ValidFragment")
public class PhotoViewFragment extends BaseFragment {
	private String mPath;
	private ImageView mPhotoIv;

	/** Lets the system re-create the fragment; a re-created one has no path and loads nothing. */
	public PhotoViewFragment() {
	}

	public PhotoViewFragment(String path) {
		this.mPath = path;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_view, null);
		mPhotoIv = (ImageView) view.findViewById(R.id.photo_view_tv);
		// A null or empty path skips loading and leaves the image view as the layout defines it.
		if (!TextUtils.isEmpty(mPath)) {
			DisplayUtil.displayNetWorkImageHaveCache(mPhotoIv, mPath);
		}
		return view;
	}

}

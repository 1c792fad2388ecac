/*
 * Shows a patient's images of one advice type as full-page swipeable views, with the title
 * tracking the current page as "n/total". The constructor takes the image list from the patient.
 * onChildCreateView builds the pager and calls load(), and doInBackground sends a synchronous
 * "Picture" request for the type and patient id. endProgress then drops entries without a path,
 * attaches the adapter and opens on the page whose path matches the question's attachment. Each
 * page change comes back through onPageSelected into refreshView.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpUrl;
import com.elrinex.postoperative.data.ImageData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.widget.photo.PhotoView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BaseViewListFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * The list object returned by the patient; pickPhotos removes from it in place, and the
	 * adapter, indexOfPhoto and refreshView all read this same list.
	 */
	private final List<ImageData> mDatas;
	protected Patient mPatient;
	protected FixedViewPager mViewPager;
	/**
	 * Optional; when it is null the pager opens on the first page.
	 */
	private Question mQuestion;
	private Constant.AdviceType mType;

	public BaseViewListFragment(Patient patient, Constant.AdviceType type) {
		this(patient, type, null);
	}

	public BaseViewListFragment(Patient patient, Constant.AdviceType type,
			Question question) {
		mStatus = NEED_LOAD | TITLE_VISIBLE | BACK_VISIBLE;
		mPatient = patient;
		mType = type;
		mDatas = mPatient.getImageDatas(type);
		mQuestion = question;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(mType.toString());
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.base_view_layout, null);
		mViewPager = (FixedViewPager) v.findViewById(R.id.base_view_viewpager);
		// The fragment itself receives page changes, so the title counter follows every swipe.
		mViewPager.setOnPageChangeListener(this);
		load();
		return v;
	}

	@Override
	protected void doInBackground() {
		JSONObject object = new JSONObject();
		// If a put throws, the trace is printed and the request is still sent with whichever
		// fields were added.
		try {
			object.put("type", mType.getInt());
			object.put("uid", mPatient.getmId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpContent content = new HttpContent("Picture",
				object);
		// No callback is passed, so nothing in this method reacts to the reply.
		SendTaskManager.getInstance().sendSyncTask(content, null);
	}

	@Override
	public void endProgress(Object t) {
		super.endProgress(t);

		// Must run before the size check, setAdapter and indexOfPhoto, so the check, the page count
		// and the chosen index all refer to the filtered list.
		pickPhotos();

		if (mDatas.size() > 0) {
			mRootView.setVisibility(View.VISIBLE);
			mLoadFailed.setVisibility(View.GONE);

			mViewPager.setAdapter(mAdapter);
			// indexOfPhoto runs against the filtered list, so the index is valid for the adapter;
			// it is 0 when nothing matches.
			mViewPager.setCurrentItem(indexOfPhoto());
			mViewPager.setPageMargin(10);

			// getCurrentItem is zero-based and the title is one-based: item 0 of 4 images shows
			// 1/4.
			refreshView(mViewPager.getCurrentItem() + 1);
		} else {
			mRootView.setVisibility(View.GONE);
			mLoadFailed.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The title is the type text, the prefix string, position, "/", the list size, then the suffix
	 * string; callers pass a one-based page number.
	 */
	public void refreshView(int position) {
		mTitleView.setTitleText(mType.toString()
				+ PostoperativeApplication.getStringRes(R.string.image_prefix)
				+ position + "/" + mDatas.size()
				+ PostoperativeApplication.getStringRes(R.string.image_suffix));
	}

	/**
	 * 查找问题附件对应的图片位置，找不到时返回0
	 */
	private int indexOfPhoto() {
		int index = 0;
		if (mQuestion == null) {
			return index;
		}
		String url = mQuestion.getAttchmentUri();
		if (TextUtils.isEmpty(url)) {
			return index;
		}
		// Exact string comparison against the stored relative path, since the adapter adds the
		// base URL only for display. The first match wins: for paths [a, b, b] and attachment "b"
		// the result is 1.
		for (int i = 0; i < mDatas.size(); i++) {
			ImageData data = mDatas.get(i);
			if (url.equals(data.getPath())) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void pickPhotos() {
		for (Iterator<ImageData> iter = mDatas.iterator(); iter.hasNext();) {
			ImageData data = iter.next();
			// Null or empty paths are removed, so no blank page appears and the page count leaves
			// them out.
			if (TextUtils.isEmpty(data.getPath())) {
				iter.remove();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		refreshView(position + 1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Inflates a new page for each position without reusing views. The page view is also the key
	 * object returned to the pager, which is why isViewFromObject compares by identity.
	 */
	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_photo, null);
			PhotoView image = (PhotoView) view.findViewById(R.id.item_photo_iv);
			TextView text = (TextView) view.findViewById(R.id.item_photo_time_tv);
			// After pickPhotos no empty path should remain, but the check leaves a page blank
			// rather than loading from the bare base URL.
			if (!TextUtils.isEmpty(mDatas.get(position).getPath())) {
				// The full address is the base URL, a slash, then the stored path; shape_white is
				// passed along as the default drawable.
				String path = HttpUrl.getBaseURL() + "/"
						+ mDatas.get(position).getPath();
				DisplayUtil.displayNetWorkImageHaveCache(image, path,
						R.drawable.shape_white);
				text.setText(mDatas.get(position).getSaveDate());
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) obj);
		}
	};
}

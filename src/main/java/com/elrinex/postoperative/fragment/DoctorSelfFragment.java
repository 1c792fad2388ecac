/*
 * Shows the signed-in doctor's profile and handles the actions on that page: changing the
 * password, logging out, calling the assistant and replacing the head photo. The page is first
 * filled from UserManager's default user. A "DoctorMessage" request then replaces mUser and fills
 * the page again when the reply status is 0. A new head photo passes through activity results in
 * turn: camera or album, then crop, then an "uploadFile" request, with mTempFile and mFile
 * carrying the image between these steps. When the scroll content changes size, the password and
 * logout bar moves between the page bottom and a place below the content.
 */
package com.elrinex.postoperative.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.BaseActivity;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.api.DialogManager;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.push.PushManager;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.user.UserUtil;
import com.elrinex.postoperative.utils.BitmapUtils;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.IOUtils;
import com.elrinex.postoperative.utils.MIUIUtils;
import com.elrinex.postoperative.utils.PhotoImageUtil;
import com.elrinex.postoperative.widget.ReviewPhotoView;
import com.elrinex.postoperative.widget.SizeScrollerView;

import java.io.File;

public class DoctorSelfFragment extends TabFragment implements View.OnClickListener, BaseActivity.ActivityResultListener, DialogManager.DialogSaveListener, SizeScrollerView.SizeChangeListener {
	private TextView mNameTv;
	private Button mLogoutBtn;
	private Button mChangePwdBtn;
	private SizeScrollerView mScollerView;
	private ViewGroup mLayout;
	private TextView mWorkDivisionTv;
	private TextView mPositionTv;
	private TextView mWorkUnitsTv;
	private TextView mPhoneMainTv;
	private TextView mPhoneBackupTv;
	private TextView mAssistantNameTv;
	private TextView mAssistantTelTv;
	private TextView mDetailTv;
	private View mPassView;
	private ReviewPhotoView mHeadRpv;
	/**
	 * The crop writes to this file. It is left null on MIUI, and then the cropped image is read
	 * from the Intent the crop returns.
	 */
	private File mFile;
	/**
	 * Camera output file. It is created in onSave before the camera starts and is read when
	 * TAKE_PICTURE returns.
	 */
	private File mTempFile;
	private ImageView mCallAssistanIv;
	private ViewGroup mMainView;
	private User mUser;
	
	public DoctorSelfFragment() {
		mTitleRes = R.string.title_doctor;
		mBottomPosition = R.id.bottom_doctor;
		mUser = UserManager.getUserManager().getDefaultUser();
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mQuitAnim = FragmentAdapter.FragmentAnim.NONE;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_self, null);
		initalize(mMainView);
		refreshView();
		// The request runs after the cached values are shown, so the page is already filled before
		// the reply arrives.
		getDoctorInfo();
		return mMainView;
	}
	
	private void getDoctorInfo() {
		HttpContent httpContent = new HttpContent("DoctorMessage", null);
		SendTaskManager.getInstance().sendTask(httpContent, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent httpEvent) {
				// Only status 0 replaces the user. With any other status, the values already shown
				// stay.
				if (httpEvent.getmStatus() == 0) {
					mUser = (User) httpEvent.getObject();
					// 刷新用户资料，刷新页面
					refreshView();
				}
			}
		});
	}
	
	private void initalize(View view) {
		mNameTv = (TextView) view.findViewById(R.id.name);
		mScollerView = (SizeScrollerView) view.findViewById(R.id.scroller);
		mPassView = view.findViewById(R.id.title_layout_passwd);
		mLayout = (ViewGroup) view.findViewById(R.id.layout);
		mWorkDivisionTv = (TextView) view.findViewById(R.id.workdivision);
		mPositionTv = (TextView) view.findViewById(R.id.position);
		mWorkUnitsTv = (TextView) view.findViewById(R.id.work_units);
		mPhoneMainTv = (TextView) view.findViewById(R.id.phone1);
		mPhoneBackupTv = (TextView) view.findViewById(R.id.phone2);
		mAssistantNameTv = (TextView) view.findViewById(R.id.assistantname);
		mAssistantTelTv = (TextView) view.findViewById(R.id.assistant_tel);
		mDetailTv = (TextView) view.findViewById(R.id.doctor_info_details);
		mChangePwdBtn = (Button) view.findViewById(R.id.changepasswd);
		mLogoutBtn = (Button) view.findViewById(R.id.logout);
		mCallAssistanIv = (ImageView) view.findViewById(R.id.call_assistan);
		mHeadRpv = (ReviewPhotoView) view.findViewById(R.id.thumbnail);
		
		mCallAssistanIv.setOnClickListener(this);
		mChangePwdBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mHeadRpv.setOnClickListener(this);
		mScollerView.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepasswd:
			// The cast requires the fragment to be hosted by HomeActivity; otherwise a
			// ClassCastException is thrown. The same holds for the other HomeActivity casts here.
			FragmentCommand commandchange = new FragmentCommand((HomeActivity) getActivity(),
					DoctorUpdatePwd.class, R.id.main_content);
			CommandManager.getInstance().go(commandchange);
			break;
		case R.id.logout:
			PushManager.getInstance(getActivity()).unRegister();
			// The default user is read before it is deleted, so its id can be passed to
			// deleteUserByCount.
			User user = UserManager.getUserManager().getDefaultUser();
			UserManager.getUserManager().saveUserForFile();
			UserManager.getUserManager().deleteUserByCount(user.getId());
			HomeActivity activity = (HomeActivity) getActivity();
			CommandManager.getInstance().clearCommand();
			activity.getAdapter().clearAllFragment();
			// After the command history and all fragments are cleared, a LoginFragment is created
			// in main_content, made the primary item with no animation, and committed with
			// finishUpdate, in that order.
			BaseFragment login = activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(R.id.main_content), LoginFragment.class);
			activity.getAdapter().setPrimaryItem((ViewGroup) activity.findViewById(R.id.main_content), login, FragmentAdapter.FragmentAnim.NONE);
			activity.getAdapter().finishUpdate((ViewGroup) activity.findViewById(R.id.main_content));
			break;
		case R.id.call_assistan:
			// ACTION_DIAL opens the dialer with the assistant's number filled in; it does not
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mUser.getSalestel()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.thumbnail:
			DialogManager.PhotoImageSelectDialog(getActivity(), this);
			break;
		}
	}

	private void refreshView() {
		mNameTv.setText(mUser.getName());
		mWorkDivisionTv.setText(mUser.getWorkDivision());
		mWorkUnitsTv.setText(mUser.getWorkUnits());
		mPositionTv.setText(mUser.getPosition());
		mAssistantNameTv.setText(mUser.getSalesname());
		mAssistantTelTv.setText(mUser.getSalestel());
		mPhoneMainTv.setText(mUser.getTel());
		mPhoneBackupTv.setText(mUser.getTel_1());
		mDetailTv.setText(mUser.getDetails());
		DisplayUtil.displayDoctorHead(mHeadRpv);
	}


	@Override
	public void onSizeChange(int w, int h, int oldw, int oldh) {
		int[] des_position = new int[2];
		mScollerView.getLocationInWindow(des_position);
		
		int[] pass_position = new int[2];
		mPassView.getLocationInWindow(pass_position);
		// The bar is hidden while it is moved and is shown again after either branch.
		mPassView.setVisibility(View.INVISIBLE);
		// With 40dp as 80px, 100dp as 200px and a 1920px screen, a scroller at y 300 that grows to
		// 1400px gives 300 + 1400 + 80 = 1780. That is at least 1920 − 200 = 1720, so the bar
		// moves under the scrolled content.
		if ((des_position[1] + h + DisplayUtil.dip2px(getActivity(), 40)) >= (PostoperativeApplication.getScreenHeight() - DisplayUtil.dip2px(getActivity(), 100))) {
			// Each move runs only while the bar sits in the other container, so repeated size
			// changes with the same outcome leave it where it is.
			if (mPassView.getParent().equals(mMainView)) {
				mMainView.removeView(mPassView);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPassView.getLayoutParams();
				
				params.addRule(RelativeLayout.BELOW, R.id.doctor_self_des_ll);
				mLayout.addView(mPassView, params);
			}
		} else {
			if (mPassView.getParent().equals(mLayout)) {
				mLayout.removeView(mPassView);
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPassView.getLayoutParams();
				// New params are built with only the old margins copied, so the BELOW rule added
				// inside the scrolled layout does not follow the bar to the page bottom.
				RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				newParams.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
				newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mMainView.addView(mPassView, newParams);
			}
		}
		mPassView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick() {
		getDoctorInfo();
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Any other result leaves the files and the views
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			HomeActivity activity = (HomeActivity) getActivity();
			switch (requestCode) {
			case UserUtil.TAKE_PICTURE:
				if (mTempFile != null) {
					// A photo with a nonzero rotation is replaced, before cropping, by the file
					// UserUtil.getDegreeFile returns for it.
					int degree = BitmapUtils.readPictureDegree(mTempFile.getAbsolutePath());
					if (degree != 0) {
						mTempFile = UserUtil.getDegreeFile(mTempFile);
					}
					// On MIUI no target file is passed to the crop, so ZOOM_PHOTO later takes the
					// image from the returned Intent instead.
					if (MIUIUtils.isMIUI()) {
						mFile = null;
					} else {
						mFile = UserUtil.generateTempFile();
					}
					UserUtil.photoZoom(activity, Uri.fromFile(mTempFile), UserUtil.PHOTO_OUT_WIDTH,
							UserUtil.PHOTO_OUT_HEIGHT, this, mFile);
				}
				break;
			// 调用相册
			case UserUtil.LOCAL_ICON:
				if (data != null) {
					mFile = UserUtil.generateTempFile();
					// Below KitKat the album URI goes to the crop as it is. From KitKat on, it is
					// resolved to a file path with PhotoImageUtil.getPath and rebuilt as a file
					// URI.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						UserUtil.photoZoom(activity, data.getData(), UserUtil.PHOTO_OUT_WIDTH,
								UserUtil.PHOTO_OUT_HEIGHT, this, mFile);
					} else {
						String realPathFromURI = PhotoImageUtil.getPath(activity, data.getData());
						Uri uri = Uri.fromFile(new File(realPathFromURI));
						UserUtil.photoZoom(activity, uri, UserUtil.PHOTO_OUT_WIDTH,
								UserUtil.PHOTO_OUT_HEIGHT, this, mFile);
					}
				}
				break;
			case UserUtil.ZOOM_PHOTO:
				// Once the crop returns, the camera file is removed, the cropped image is written
				// to the user's local file, and that file is uploaded. Only a successful upload
				// redraws the head photo.
				IOUtils.deleteFile(mTempFile);
				File localUserFIle = UserUtil.generateLocalFile(mUser.getId());
				if (mFile == null) {
					UserUtil.getZoomDonePhoto(data, localUserFIle);
				} else {
					UserUtil.getZoomDonePhoto(mFile, localUserFIle);
				}
				HttpContent httpContent = new HttpContent("uploadFile", localUserFIle, true,PostoperativeApplication.getStringRes(R.string.upload_icon_file));
				SendTaskManager.getInstance().sendTask(httpContent, new HttpCallBack() {
					@Override
					public void onCallBack(HttpEvent httpEvent) {
						if (httpEvent.getmStatus() == 0) {
							DisplayUtil.displayDoctorHead(mHeadRpv);
						}
					}
				});
				break;
			}
		}
	}
	@Override
	public void onSave(Dialog dialog, int type) {
		if (dialog != null) {
			dialog.dismiss();
		}
		HomeActivity activity = (HomeActivity) getActivity();
		switch (type) {
		case UserUtil.TAKE_PICTURE: // 相机
			// A new temp file is made for each camera request and kept in mTempFile, so the
			// TAKE_PICTURE result can find the picture.
			mTempFile = UserUtil.generateTempFile();
			UserUtil.takePhoto(activity, mTempFile, this);
			break;
		case UserUtil.LOCAL_ICON: // 相册
			UserUtil.select_photo(activity, DoctorSelfFragment.this);
			break;
		}
	}
}

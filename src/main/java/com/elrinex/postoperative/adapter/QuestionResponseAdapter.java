/*
 * Binds chat messages (`Question` items) into list rows that hold two bubble layouts, showing one
 * and hiding the other according to the message's user type. Voice attachments go through
 * `VoiceDisplayUtil`, which returns a status for the bubble label and later calls `onComplete` so
 * the visible row can be rebound in place. Tapping a message with a "to:" link opens a patient
 * screen through `CommandManager`, or reads a recorded page of results when the needed heart or
 * measure-plan record is not yet cached on the patient. Those reads run in `AsyncTask` subclasses
 * that call recursive fetch helpers, show a progress dialog, and navigate once a record is found.
 * The helpers share three counter fields that their HTTP callbacks write and that are read just
 * after each request.
 */
package com.elrinex.postoperative.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpDialog;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.connect.http.HttpUrl;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.AmbChartFragment;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.BaseViewListFragment;
import com.elrinex.postoperative.fragment.BloodPressureFragment;
import com.elrinex.postoperative.fragment.BloodSugarFragment;
import com.elrinex.postoperative.fragment.DoctorSelfFragment;
import com.elrinex.postoperative.fragment.ECGProgramFragment;
import com.elrinex.postoperative.fragment.PatientSelfFragment;
import com.elrinex.postoperative.fragment.TKECGProgramFragment;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.MathUtils;
import com.elrinex.postoperative.utils.ScreenUtil;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.postoperative.voice.VoiceDisplayUtil;
import com.elrinex.postoperative.voice.VoiceUtils;
import com.elrinex.postoperative.voice.VoiceView;
import com.elrinex.postoperative.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the `ListView` it feeds so that voice download callbacks, which arrive through the
 * `VoiceDownloadListener` it implements, can find and redraw the matching visible row.
 */
public class QuestionResponseAdapter extends ArrayListAdapter<Question> implements VoiceDisplayUtil.VoiceDownloadListener {
	/**
	 * Used only to walk the rows currently attached to the list.
	 */
	private ListView mListView;
	
	public QuestionResponseAdapter(Context context, ListView view) {
		super(context);
		this.mListView = view;
	}

	/**
	 * Called when a voice download this adapter started finishes. It rebinds just the attached row
	 * whose holder carries a message with the same id, reusing that row's view so no full data-set
	 * refresh is needed. A message that has scrolled off screen is skipped and gets the new state
	 * the next time `getView` binds it.
	 */
	@Override
	public void onComplete(Question data) {
		// The index comes from `mShownList`, the same list `getItem` reads in `getView`, so the
		// rebind draws this message; it is -1 if the message is no longer shown.
		int position = this.mShownList.indexOf(data);
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View view = mListView.getChildAt(i);
			ViewHolder viewHolder = (ViewHolder) (view.getTag());
			if (viewHolder != null) {
				Question question = viewHolder.mData;
				if (question.getId() == data.getId()) {
					getView(position, view, mListView);
					return;
				}
			}
		}
	}

	/**
	 * Each row contains both the "me" and "other" layouts; binding sets the visibility, text,
	 * pictures and listeners of both sides every time, because recycled rows keep whatever a
	 * previous message left behind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Question data = getItem(position);
		final ViewHolder viewHolder;
		int type = data.getUserType();
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Views are looked up once per inflated row and cached in a holder stored as the row's
		// tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_message, null);
			viewHolder = new ViewHolder();
			viewHolder.mMeContent = (TextView) convertView.findViewById(R.id.item_message_response_content_me_tv);
			viewHolder.mMePhoto = (ImageView) convertView.findViewById(R.id.item_message_response_photo_me_rpv);
			viewHolder.mMeLayout = convertView.findViewById(R.id.item_message_me_ll);
			viewHolder.mMeIconLayout = convertView.findViewById(R.id.item_message_icon_rl);
			viewHolder.mMeIcon = (ImageView) convertView.findViewById(R.id.item_message_me_icon_iv);
			viewHolder.mMeVoiceText = (TextView) convertView.findViewById(R.id.item_message_response_content_me_voice_tv);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.item_message_response_time_me_tv);
			viewHolder.mOtherLayout = convertView.findViewById(R.id.item_message_other_rl);
			viewHolder.mOtherPhoto = (ImageView) convertView.findViewById(R.id.item_message_response_photo_other_rpv);
			viewHolder.mOtherContent = (TextView) convertView.findViewById(R.id.item_message_response_content_other_tv);
			viewHolder.mOtherContentRl = (RelativeLayout) convertView.findViewById(R.id.item_message_response_content_other_rl);
			viewHolder.mOtherVoiceText = (TextView) convertView.findViewById(R.id.item_message_response_content_other_voice_tv);
			viewHolder.mOtherIconLayout = convertView.findViewById(R.id.item_message_icon_rl_o);
			viewHolder.mOtherIcon = (ImageView) convertView.findViewById(R.id.item_message_other_icon_iv);
			viewHolder.mOtherLink = convertView.findViewById(R.id.item_message_response_content_other_link);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any user type other than `USER_TYPE_OTHER` and `USER_TYPE_PATIENT` goes to the "me" side
		// with white text and the doctor head picture; patient and other messages go to the
		// opposite side.
		if (type != Constant.Question.USER_TYPE_OTHER && type != Constant.Question.USER_TYPE_PATIENT) {
			viewHolder.mMeContent.setTextColor(Color.WHITE);
			// Visibility is reset here because a recycled row may still show the layout, icon or
			// duration label from its last message.
			viewHolder.mMeLayout.setVisibility(View.VISIBLE);
			viewHolder.mOtherLayout.setVisibility(View.GONE);
			viewHolder.mMeIconLayout.setVisibility(View.GONE);
			viewHolder.mMeVoiceText.setVisibility(View.GONE);
			viewHolder.mMeContent.setText(data.getMessage() != null ? data.getMessage() : "");
			DisplayUtil.displayDoctorHead(viewHolder.mMePhoto);
			// `displayVoice` returns a status and may start a download that ends in `onComplete`.
			// Only when it reports `SUCCESS` is `playVoice` asked, with `false`, and its status
			// then replaces the label; the tap handlers use the two-argument `playVoice` instead.
			if(data.getAttchmentType() == Constant.Question.MESSAGE_VOICE) {
				int status = VoiceDisplayUtil.displayVoice(data, this);
				setVoiceStatus(Color.WHITE, status, data, viewHolder.mMeContent, viewHolder.mMeVoiceText);
				if(status == VoiceView.SUCCESS) {
					status = VoiceDisplayUtil.playVoice(false, data, this);
					setVoiceStatus(Color.WHITE, status, data, viewHolder.mMeContent, viewHolder.mMeVoiceText);
				}
			} else if(data.getAttchmentUri() != null && !"".equals(data.getAttchmentUri())) {
				viewHolder.mMeIconLayout.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.mMeLayout.setVisibility(View.GONE);
			viewHolder.mOtherIconLayout.setVisibility(View.GONE);
			viewHolder.mOtherLayout.setVisibility(View.VISIBLE);
			viewHolder.mOtherVoiceText.setVisibility(View.GONE);
			viewHolder.mOtherContent.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
			viewHolder.mOtherContent.setText(data.getMessage() != null ? data.getMessage() : "");
			String message = data.getMessage() != null ? data.getMessage() : "";
			// The link marker appears only when the link contains "to:", is neither "to:addadvice"
			// nor "to:baseheart", and the message lacks the `advice_done` text; for example
			// "to:bloodpress" with an ordinary message shows it.
			if ((data.getLink() != null && data.getLink().contains("to:")) && !data.getLink().equals("to:addadvice") && !data.getLink().equals("to:baseheart") && !message.contains(PostoperativeApplication.getStringRes(R.string.advice_done))) {
				viewHolder.mOtherLink.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mOtherLink.setVisibility(View.GONE);
			}
			// The 10 dp right padding leaves room for the marker and is set back to 0 otherwise,
			// since rows are reused.
			if (viewHolder.mOtherLink.getVisibility() == View.VISIBLE) {
				viewHolder.mOtherContent.setPadding(0, 0, DisplayUtil.dip2px(mContext, 10), 0);
			} else {
				viewHolder.mOtherContent.setPadding(0, 0, 0, 0);
			}
			if(type == Constant.Question.USER_TYPE_PATIENT) {
				// The patient is looked up in the default user's list and dereferenced directly
				// for picture and gender.
				Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(data.getPatientId());
				viewHolder.mOtherContentRl.setBackgroundResource(R.drawable.selector_message_other_bg);
				DisplayUtil.displayNetWorkImageHaveCache(viewHolder.mOtherPhoto, p.getmPicture(), Constant.PaitentConstant.getDefaultHeadPicture(p.getmGender()));
			} else {
				viewHolder.mOtherContentRl.setBackgroundResource(R.drawable.selector_message_advice_bg);
				DisplayUtil.displayHaveCacheResImage(viewHolder.mOtherPhoto, R.drawable.doctor_dfth);
			}
			// Same voice handling as the "me" side, but the label uses black.
			if(data.getAttchmentType() == Constant.Question.MESSAGE_VOICE) {
				int status = VoiceDisplayUtil.displayVoice(data, this);
				setVoiceStatus(Color.BLACK, status, data, viewHolder.mOtherContent, viewHolder.mOtherVoiceText);
				if(status == VoiceView.SUCCESS) {
					status = VoiceDisplayUtil.playVoice(false, data, this);
					setVoiceStatus(Color.BLACK, status, data, viewHolder.mOtherContent, viewHolder.mOtherVoiceText);
				}
			} else if(data.getAttchmentType() == Constant.Question.MESSAGE_IMAGE) {
				viewHolder.mOtherIconLayout.setVisibility(View.VISIBLE);
				DisplayUtil.displayNetWorkImageHaveCache(viewHolder.mOtherIcon, HttpUrl.getBaseURL() + "/" + data.getAttchmentUri());
				viewHolder.mOtherIcon.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
						link(data);
				  }
				});
			} else {
				setLink(viewHolder.mOtherContent, message);
			}
		}
		// Both values are whole days since the epoch (86,400,000 ms each), counted in local time. A
		// message from the same local day shows only HH:mm; any other shows the full date.
		long now = System.currentTimeMillis();
		// Example with a +8 h offset (28,800,000 ms): now 1,000,000,000,000 becomes day 11574, and
		// a message at 999,990,000,000 becomes 1,000,018,800,000 / 86,400,000 = day 11574 as well,
		// so only HH:mm shows even though its UTC day is 11573. Each instant uses its own offset.
		long currtime = (now + TimeZone.getDefault().getOffset(now)) / TimeUtils.DAY_TIME;
		long showtime = (data.getTime() + TimeZone.getDefault().getOffset(data.getTime())) / TimeUtils.DAY_TIME;
		if (currtime == showtime) {
			viewHolder.mTime.setText(MathUtils.getStrTimeByLong(data.getTime(), "HH:mm"));
		} else {
			viewHolder.mTime.setText(MathUtils.getStrTimeByLong(data.getTime(), "yyyy/MM/dd  HH:mm"));
		}
		// The listeners below are replaced on every bind, so a recycled row's handlers always act
		// on its current message and holder.
		final ViewHolder boundHolder  = viewHolder;
		viewHolder.mMeContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On this side only voice messages react: the tap re-runs `displayVoice` with
				// `true`, then plays when the file is ready; other taps do nothing.
				if(data.getAttchmentType() == Constant.Question.MESSAGE_VOICE) {
					int status = VoiceDisplayUtil.displayVoice(true, data, QuestionResponseAdapter.this);
					setVoiceStatus(Color.WHITE, status, data, boundHolder.mMeContent, boundHolder.mMeVoiceText);
					if(VoiceView.SUCCESS == status) {
						status = VoiceDisplayUtil.playVoice(data, QuestionResponseAdapter.this);
						setVoiceStatus(Color.WHITE, status, data, boundHolder.mMeContent, boundHolder.mMeVoiceText);
					}
				}
			}
		});
		viewHolder.mOtherContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Voice taps behave as on the "me" side; any other tap follows the message's link.
				if(data.getAttchmentType() == Constant.Question.MESSAGE_VOICE) {
					int status = VoiceDisplayUtil.displayVoice(true, data, QuestionResponseAdapter.this);
					setVoiceStatus(Color.BLACK, status, data, boundHolder.mOtherContent, boundHolder.mOtherVoiceText);
					if(VoiceView.SUCCESS == status) {
						status = VoiceDisplayUtil.playVoice(data, QuestionResponseAdapter.this);
						setVoiceStatus(Color.BLACK, status, data, boundHolder.mOtherContent, boundHolder.mOtherVoiceText);
					}
				} else {
					link(data);
				}
				
			}
		});
		viewHolder.mMePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animations are set before the command is built. `mContext` is cast to
				// `HomeActivity`, so the adapter must be created with that activity as its
				// context.
				DoctorSelfFragment d = new DoctorSelfFragment();
		        d.mGoAnim = FragmentAdapter.FragmentAnim.GOANIM;
		        d.mQuitAnim = FragmentAdapter.FragmentAnim.QUIT;
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, d, R.id.main_content);
				CommandManager.getInstance().go(command);
			}
		});
		viewHolder.mOtherPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only patient messages open a profile; taps on other senders' pictures are
				// ignored.
				if(data.getUserType() == Constant.Question.USER_TYPE_PATIENT) {
					Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(data.getPatientId());
					PatientSelfFragment s = new PatientSelfFragment(p);
					FragmentCommand command = new FragmentCommand((HomeActivity) mContext, s, R.id.main_content);
					CommandManager.getInstance().go(command);
				}
			}
		});
		// Set last so that `onComplete` matches this row against the message it now shows.
		viewHolder.mData = data;
		// The row-level click listener is cleared on each bind, so taps are handled only by the
		// bubble, photo and image listeners.
		convertView.setOnClickListener(null);
		return convertView;
	}

	/**
	 * Maps a voice status to the bubble label and the duration text. `NORMAL` and `SUCCESS` keep
	 * the downloading string but make it transparent, so the bubble keeps its size without visible
	 * text. `DOWNLOADING`, `PLAYING` and `FAILED` draw in `defaultColor`. Only `SUCCESS` shows the
	 * duration view; any other status leaves it as `getView` set it, and an unknown status changes
	 * nothing.
	 */
	private void setVoiceStatus(int defaultColor, int status, Question data, TextView textView, TextView time) {
		if(status == VoiceView.NORMAL) {
			textView.setText(R.string.s_voice_downloading);
			textView.setTextColor(Color.TRANSPARENT);
		} else if(status == VoiceView.DOWNLOADING) {
			textView.setText(R.string.s_voice_downloading);
			textView.setTextColor(defaultColor);
		} else if(status == VoiceView.SUCCESS) {
			textView.setText(R.string.s_voice_downloading);
			textView.setTextColor(Color.TRANSPARENT);
			// The cached file is found from the patient id and attachment URI; its byte length is
			// turned into seconds by `VoiceUtils.getVoiceLength`. `File.length()` is 0 for a
			// missing file.
			File file = VoiceDisplayUtil.getFileByVoiceUrl(data.getPatientId(), data.getAttchmentUri());
			time.setVisibility(View.VISIBLE);
			time.setText(ScreenUtil.getStringRes(mContext, R.string.s_voice_second, VoiceUtils.getVoiceLength(file.length())));
		} else if(status == VoiceView.PLAYING) {
			textView.setText(R.string.s_voice_playing);
			textView.setTextColor(defaultColor);
		} else if(status == VoiceView.FAILED) {
			textView.setText(R.string.s_voice_download_failed);
			textView.setTextColor(defaultColor);
		}
	}

	// Makes a ten-digit number starting with "400" tappable as a phone link
	private void setLink(TextView tv, String string) {
		String phone = "";
		// Only the first "400" is tried. For "Call 4001234567 now", the index is 5 and
		// `substring(5, 15)` is "4001234567", which becomes a "tel:4001234567" span. If fewer than
		// ten characters follow the index, `substring` throws; that case and a non-numeric match
		// both end in the catch, which sets the plain text.
		if (string.contains("400")) {
			try {
				int index = string.indexOf("400");
				phone = string.substring(index, index+10);
				if (MathUtils.isNumber(phone)) {
					SpannableString spannableString = new SpannableString(string);
					URLSpan span = new URLSpan("tel:" + phone);
					spannableString.setSpan(span, index, index+10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(spannableString);
					// `URLSpan` clicks only fire when the `TextView` uses `LinkMovementMethod`.
					tv.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					throw new Exception();
				}
			} catch (Exception e) {
				tv.setText(string);
			}
		} else {
			tv.setText(string);
		}
	}
	
	/**
	 * One holder per inflated row, kept as the row's tag; its view fields are filled once and
	 * `mData` is updated on every bind.
	 */
	private class ViewHolder {
		TextView mMeContent;
	    ImageView mMePhoto;
	    ImageView mMeIcon;
	    View mMeLayout;
	    View mMeIconLayout;
	    TextView mMeVoiceText;
	    TextView mTime;
	    
	    View mOtherLayout;
	    ImageView mOtherPhoto;
	    TextView mOtherContent;
	    RelativeLayout mOtherContentRl;
	    TextView mOtherVoiceText;
	    ImageView mOtherIcon;
	    View mOtherIconLayout;
	    View mOtherLink;
	    
	    Question mData;
	}
	
	/**
	 * Each counter is set to 0 before its request and overwritten by that request's callback only
	 * when the event carries an `Integer`. The value is read right after `sendSyncTask` returns,
	 * so it relies on the callback having run by then; 0 means no further data.
	 */
	int singleCount = 0;
	int leadCount = 0;
	int measureCount = 0;
	/**
	 * Returns the cached lead record whose begin time equals `time` exactly. Otherwise it requests
	 * a "LeadHeart" page with [patient id, -1, upper bound] and, if the callback reports a
	 * non-zero count, calls itself with type 1 to search the cache again. Each repeat bounds the
	 * request by the begin time of the last cached record.
	 */
	private HeartData getLeadHeartDatas(Patient patient, long time, int type) {
		List<HeartData> datas = patient.getmLeadHeartDatas();
		for(HeartData data : datas) {
			if(data.getmBeginTime() == time) {
				return data;
			}
		}
		HeartData current = datas.size() == 0? null : datas.get(datas.size() - 1);
		long[] id;
		if(current == null || type == 0) {
			// With no cached records, or on the first call (type 0), the upper bound is one year
			// past now.
			id = new long[]{patient.getmId(), -1, System.currentTimeMillis() + 365 * TimeUtils.DAY_TIME};
		} else {
			// After the first pass, the bound is the begin time of the last record in the cached
			// list.
			id = new long[]{patient.getmId(), -1, current.getmBeginTime()};
		}
		leadCount = 0;
		HttpContent content = new HttpContent("LeadHeart", id);
		SendTaskManager.getInstance().sendSyncTask(content, new HttpCallBack() {
			
			@Override
			public void onCallBack(HttpEvent event) {
				if(event.getObject() !=null && event.getObject() instanceof Integer) {
					leadCount = (Integer) event.getObject();
				}
			}
		});
		// Recursion continues only while the server reports records and ends in null once a page
		// reports none; it expects the request to add records to `getmLeadHeartDatas()`.
		if(leadCount == 0) {
			return null;
		} else {
			return getLeadHeartDatas(patient, time, 1);
		}
	}
	
	/**
	 * Same search-then-page loop as `getLeadHeartDatas`, over `getmHeartDatas()` with the
	 * "SingleHeart" request and `singleCount`.
	 */
	private HeartData getSingleHeartDatas(Patient patient, long time, int type) {
		List<HeartData> datas = patient.getmHeartDatas();
		for(HeartData data : datas) {
			if(data.getmBeginTime() == time) {
				return data;
			}
		}
		HeartData current = datas.size() == 0? null : datas.get(datas.size() - 1);
		long[] id;
		if(current == null || type == 0) {
			id = new long[]{patient.getmId(), -1, System.currentTimeMillis() + 365 * TimeUtils.DAY_TIME};
		} else {
			id = new long[]{patient.getmId(), -1, current.getmBeginTime()};
		}
	
		singleCount = 0;
		HttpContent content = new HttpContent("SingleHeart", id);
		SendTaskManager.getInstance().sendSyncTask(content, new HttpCallBack() {
			
			@Override
			public void onCallBack(HttpEvent event) {
				if(event.getObject() !=null && event.getObject() instanceof Integer) {
					singleCount = (Integer) event.getObject();	
				}
			}
		});
		if(singleCount == 0) {
			return null;
		} else {
			return getSingleHeartDatas(patient, time, 1);
		}
		
	}
	
	/**
	 * Returns a cached plan whose begin and end dates, taken as the first ten characters in
	 * yyyy-MM-dd form, both fall within [begin, end]. Otherwise it requests a "MeasurePlan" page
	 * and retries with type 1 while the reported count is non-zero.
	 */
	private MeasurePlanData getMeasureDatas(Patient patient, long begin,long end, int type) {
		List<MeasurePlanData> datas = patient.getmMeasurePlanDatas();
		for(MeasurePlanData data : datas) {
			long b = TimeUtils.getTimeByTimeStr(data.getmBegin().substring(0, 10), "yyyy-MM-dd");
			long e = TimeUtils.getTimeByTimeStr(data.getmEnd().substring(0, 10), "yyyy-MM-dd");
			if(begin <= b && end >= e) {
				return data;
			}
		}
		MeasurePlanData current = datas.size() == 0? null : datas.get(datas.size() - 1);
		long[] id;
		// The first request passes -1 as its third element; later requests pass the end date of
		// the last cached plan.
		if(current == null || type == 0) {
			id = new long[]{patient.getmId(), -1, -1};
		} else {
			long e = TimeUtils.getTimeByTimeStr(current.getmEnd().substring(0, 10), "yyyy-MM-dd");
			id = new long[]{patient.getmId(), -1, e};
		}
		
		measureCount = 0;
		HttpContent content = new HttpContent("MeasurePlan", id);
		SendTaskManager.getInstance().sendSyncTask(content, new HttpCallBack() {
			
			@Override
			public void onCallBack(HttpEvent event) {
				if(event.getObject() !=null && event.getObject() instanceof Integer) {
					measureCount = (Integer) event.getObject();	
				}
			}
		});
		if(measureCount == 0) {
			return null;
		} else {
			return getMeasureDatas(patient, begin, end, 1);
		}
		
	}
	
	/**
	 * Dispatches on the first "to:" keyword the link contains. Heart and plan links look for a
	 * cached record first and fall back to a background fetch; the other keywords open their
	 * screens directly. An empty or null link does nothing.
	 */
	private void link(Question data) {
		String string = data.getLink();
		if(!TextUtils.isEmpty(string)) {
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(data.getPatientId());
			if(string.contains("to:heart")) {
				// The message must begin with a 19-character "yyyy-MM-dd HH:mm:ss" timestamp,
				// which is matched exactly against record begin times; if several records match,
				// the last one in the list wins.
				String timeStr = data.getMessage().substring(0, 19);
				long time = TimeUtils.getTimeByTimeStr(timeStr, "yyyy-MM-dd HH:mm:ss");
				HeartData data2 = null;
				if(p.getmLeadHeartDatas().size() > 0) {
					for(HeartData d : p.getmLeadHeartDatas()) {
						if(d.getmBeginTime() == time) {
							data2 = d;
						}
					}
				}
				if(data2 == null) {
					// No cached record: `RequestTask` pages records in the background, then
					// navigates or shows nothing.
					RequestTask task = new RequestTask(data, p, time);
					task.execute();
				} else {
					// A found record with an empty URL shows a toast instead of opening the
					// viewer.
					if(!TextUtils.isEmpty(data2.getmUrl())) {
						TKECGProgramFragment t = new TKECGProgramFragment(data2, p);
						FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
						CommandManager.getInstance().go(command);
					} else {
						Toast.makeText(mContext, PostoperativeApplication.getStringRes(R.string.question_measure_no_url));
					}
				}
			} else if(string.contains("to:singleheart")) {
				// Same timestamp rule as the lead branch, searched in the single-lead list.
				String timeStr = data.getMessage().substring(0, 19);
				long time = TimeUtils.getTimeByTimeStr(timeStr, "yyyy-MM-dd HH:mm:ss");
				HeartData data2 = null;
				if(p.getmHeartDatas().size() > 0) {
					for(HeartData d : p.getmHeartDatas()) {
						if(d.getmBeginTime() == time) {
							data2 = d;
						}
					}
				}
				if(data2 == null) {
					RequestTask task = new RequestTask(data, p, time);
					task.execute();
				} else {
					if(!TextUtils.isEmpty(data2.getmUrl())) {
						ECGProgramFragment t = new ECGProgramFragment(data2, p);
						FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
						CommandManager.getInstance().go(command);
					} else {
						Toast.makeText(mContext, PostoperativeApplication.getStringRes(R.string.question_measure_no_url));
					}
				}
			} else if(string.contains("to:bloodpress")) {
				BaseFragment t = new BloodPressureFragment(p);
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
				CommandManager.getInstance().go(command);
			} else if(string.contains("to:bloodsugar")) {
				BaseFragment t = new BloodSugarFragment(p);
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
				CommandManager.getInstance().go(command);
			} else if(string.contains("to:kidney")) {
				BaseViewListFragment d = new BaseViewListFragment(p, Constant.AdviceType.AdviceLiver, data);
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, d, R.id.main_content);
				CommandManager.getInstance().go(command);
			} else if(string.contains("to:bloodlipids")) {
				BaseViewListFragment d = new BaseViewListFragment(p, Constant.AdviceType.AdviceBloodFat,data);
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, d, R.id.main_content);
				CommandManager.getInstance().go(command);
			} else if(string.contains("to:bpplan")) {
				// The message holds two yyyy-MM-dd dates at characters 0–9 and 11–20, with one
				// separator at index 10; a cached plan qualifies when it lies within that range,
				// and the last match wins.
				long b = TimeUtils.getTimeByTimeStr(data.getMessage().substring(0, 10), "yyyy-MM-dd");
				long e = TimeUtils.getTimeByTimeStr(data.getMessage().substring(11, 21), "yyyy-MM-dd");
				MeasurePlanData measureData = null;
				if(p.getmMeasurePlanDatas().size() > 0) {
					for(MeasurePlanData data2 : p.getmMeasurePlanDatas()) {
						long b2 = TimeUtils.getTimeByTimeStr(data2.getmBegin().substring(0, 10), "yyyy-MM-dd");
						long e2 = TimeUtils.getTimeByTimeStr(data2.getmEnd().substring(0, 10), "yyyy-MM-dd");
						if(b <= b2 && e >= e2) {
							measureData = data2;
						}
					}
				}
				if(measureData == null) {
					// No plan matched, so the range is handed to `DynamicRequestTask` for paging.
					DynamicRequestTask task = new DynamicRequestTask(data, p, b, e);
					task.execute();
				} else {
					AmbChartFragment t = new AmbChartFragment(measureData, p);
					FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
					CommandManager.getInstance().go(command);
				}
			} else if(string.contains("to:other")) {
				BaseViewListFragment d = new BaseViewListFragment(p, Constant.AdviceType.AdviceOther,data);
				FragmentCommand command = new FragmentCommand((HomeActivity) mContext, d, R.id.main_content);
				CommandManager.getInstance().go(command);
			}
		}
	}
	
	/**
	 * Fetches a heart record off the main thread. Progress 0 and 100 are published around the
	 * fetch so that the "AutoUpdate" dialog opens and closes on the UI thread. `onPostExecute`
	 * then opens the ECG screen for the record or shows a toast.
	 */
	class RequestTask extends AsyncTask<Void, Integer, HeartData> {
        
		private Question mQuestion;
		private long mEnd;
		private Patient mPatient;
		RequestTask(Question question, Patient p, long end) {
        	this.mQuestion = question;
        	this.mPatient = p;
        	this.mEnd = end;
        }

         @Override
         protected HeartData doInBackground(Void... params) {
        	 HeartData data = null;
        	 // The link chooses the helper; both start with type 0 so the first page uses the
        	 // far-future bound.
        	 if(mQuestion.getLink().contains("to:singleheart")) {
        		 publishProgress(0);
                 data = getSingleHeartDatas(mPatient, mEnd, 0);
                 publishProgress(100);
        	 } else if(mQuestion.getLink().contains("to:heart")) {
        		 publishProgress(0);
                 data = getLeadHeartDatas(mPatient, mEnd, 0);
                 publishProgress(100);
        	 }
             return data;
         }

         @Override
         protected void onProgressUpdate(Integer... progress) {
        	 // 0 opens the dialog before the fetch and 100 closes it after, whatever the result.
        	 if (progress[0] == 0) {
                 HttpDialog.getDialog().show("AutoUpdate", PostoperativeApplication.getStringRes(R.string.progress_text));
             }
             if (progress[0] == 100) {
            	 HttpDialog.getDialog().closeType("AutoUpdate");
             }
         }

         @Override
         protected void onPostExecute(HeartData result) {
        	 // A null result, meaning no matching record in any page, shows nothing; the dialog is
        	 // already closed.
        	 if(mQuestion.getLink().contains("to:singleheart") && result != null) {
					if(!TextUtils.isEmpty(result.getmUrl())) {
						ECGProgramFragment t = new ECGProgramFragment(result, mPatient);
						FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
						CommandManager.getInstance().go(command);
					} else {
						Toast.makeText(mContext, PostoperativeApplication.getStringRes(R.string.question_measure_no_url));
					}
				}
        	 if(mQuestion.getLink().contains("to:heart") && result != null) {
        		 if(!TextUtils.isEmpty(result.getmUrl())) {
	        		 TKECGProgramFragment t = new TKECGProgramFragment(result, mPatient);
	        		 FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
	        		 CommandManager.getInstance().go(command);
        		 } else {
        			 Toast.makeText(mContext, PostoperativeApplication.getStringRes(R.string.question_measure_no_url));
        		 }
        	 }
         }
     }
	
	/**
	 * Same background pattern as `RequestTask`, paging measure plans for the date range parsed
	 * from a "to:bpplan" message.
	 */
	class DynamicRequestTask extends AsyncTask<Void, Integer, MeasurePlanData> {
		private Question mQuestion;
		private long mBegin;
		private long mEnd;
		private Patient mPatient;
		DynamicRequestTask(Question question, Patient p, long b, long  e) {
        	this.mQuestion = question;
        	this.mPatient = p;
        	this.mEnd = e;
        	this.mBegin = b;
        }

         @Override
         protected MeasurePlanData doInBackground(Void... params) {
        	 MeasurePlanData data = null;
        	 // Only "to:bpplan" links fetch; any other link returns null without showing the
        	 // dialog.
        	 if(mQuestion.getLink().contains("to:bpplan")) {
        		 publishProgress(0);
        		 data = getMeasureDatas(mPatient, mBegin, mEnd, 0);
                 publishProgress(100);
        	 }
             return data;
         }

         @Override
         protected void onProgressUpdate(Integer... progress) {
        	 if (progress[0] == 0) {
                 HttpDialog.getDialog().show("AutoUpdate", PostoperativeApplication.getStringRes(R.string.progress_text));
             }
             if (progress[0] == 100) {
            	 HttpDialog.getDialog().closeType("AutoUpdate");
             }
         }

         @Override
         protected void onPostExecute(MeasurePlanData result) {
        	 // A found plan opens the ambulatory chart; a null result ends silently.
        	 if(mQuestion.getLink().contains("to:bpplan") && result != null) {
        		 AmbChartFragment t = new AmbChartFragment(result, mPatient);
        		 FragmentCommand command = new FragmentCommand((HomeActivity) mContext, t, R.id.main_content);
        		 CommandManager.getInstance().go(command);
        	 }
         }
     }
}

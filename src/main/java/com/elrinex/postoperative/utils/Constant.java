/*
 * Holds shared constants and small lookups: timing values, blood-sugar thresholds and type codes,
 * ECG and upload-state codes, and code-to-resource mappings for advice types, blood-pressure
 * rhythms and patient service types. The enums map server integers to constants with a linear
 * search that falls back to a default, and their toString resolves a localized string through
 * PostoperativeApplication. badgeValueNumber caches one BadgeView per view in the view's tag under
 * BADGE_KEY, so repeated calls update the same badge.
 */
package com.elrinex.postoperative.utils;

import android.view.Gravity;
import android.view.View;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.widget.BadgeView;

public class Constant {

	public static final String SOFT_IS_FORCE_UPDATE = "soft_is_force_update";

	public static final long LIST_VIEW_DELAY_TIME = 200;
	
	public static final int HTTP_GET_DATA_COUNT = 10;

	/**
	 * Unlike the values around them, WELCOME_TIME and REFRESH_SER_TIME are not final and can be
	 * changed at run time.
	 */
	public static long WELCOME_TIME = 2000;

	public static long REFRESH_SER_TIME = 3000;
	
	/**
	 * Id key for View.setTag, under which badgeValueNumber stores the BadgeView it attached to
	 * that view.
	 */
	public static final int BADGE_KEY = R.id.badge_key;
	
	
	/**
	 * Warning thresholds, each paired by name with one of the codes 1 to 3 below; two of the three
	 * share the value 11.1.
	 */
	public static final float BLOOD_SUGAR_NULL_WARN = 7.0f;
	public static final float BLOOD_SUGAR_LATER_TWO_HOUR_WARN = 11.1f;
	public static final float BLOOD_SUGAR_RANDOM_WARN = 11.1f;
	
	public static final int BLOOD_SUGAR_NULL = 1;
	public static final int BLOOD_SUGAR_LATER_TWO_HOUR = 2;
	public static final int BLOOD_SUGAR_RANDOM = 3;
	
	public static final int TYPE_ECG = 1;//12导联心电图
	public static final int TYPE_SINGLE_ECG = 2;//单导联心电图
	
	public static final int POST_COMMIT = 1;//已提交
	public static final int POST_NO_COMMIT = 0;//未提交
	
	/**
	 * The first call for a view creates a badge at its top-right corner and stores it in the tag.
	 * Later calls reuse it, so only one badge is ever attached per view.
	 */
	public static void badgeValueNumber(View view, int number){
		BadgeView badge = null;
		if(view.getTag(BADGE_KEY) == null){
			badge = new BadgeView(view.getContext());
			badge.setTargetView(view);
			badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			view.setTag(BADGE_KEY, badge);
		}else{
			badge = (BadgeView) view.getTag(BADGE_KEY);
		}
		
		badge.setBadgeCount(number);
	}
	
	public static void badgeValueNumber(View view, String str){
		BadgeView badge = null;
		if(view.getTag(BADGE_KEY) == null){
			badge = new BadgeView(view.getContext());
			badge.setTargetView(view);
			badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			view.setTag(BADGE_KEY, badge);
		}else{
			badge = (BadgeView) view.getTag(BADGE_KEY);
		}
		// The count is reset to 0 before the text is set, so the badge shows str in place of any
		// earlier number.
		badge.setBadgeCount(0);
		badge.setText(str);
	}

	public enum AdviceType {
		/**
		 * The int given to each constant is its code, which getInt reads back and createType
		 * matches against.
		 */
		AdviceSingleEcg(13), AdviceEcg(3), AdviceBloodPress(2), AdviceDynamicBloodPress(
				14), AdviceSportEat(15), AdviceMedicine(1), AdviceLiver(12), AdviceBloodFat(
				11), AdviceBloodSugar(4), AdviceOther(0), AdvicePatient(16);

		private int mType;

		private AdviceType(int type) {
			mType = type;
		}

		public int getInt() {
			return mType;
		}

		/**
		 * Returns the first constant whose code equals type; for example, 13 gives
		 * AdviceSingleEcg, while an unknown code such as 99 gives AdviceOther rather than null.
		 */
		public static AdviceType createType(int type) {
			for (AdviceType aType : AdviceType.values()) {
				if (aType.getInt() == type) {
					return aType;
				}
			}
			return AdviceOther;
		}

		@Override
		public String toString() {
			int resource;
			switch (this) {
			case AdviceSingleEcg:
				resource = R.string.advice_name_single_ecg;
				break;
			case AdviceEcg:
				resource = R.string.advice_name_ecg;
				break;
			case AdviceBloodPress:
				resource = R.string.advice_name_blood_press;
				break;
			case AdviceDynamicBloodPress:
				resource = R.string.advice_name_dynamic_blood_press;
				break;
			case AdviceSportEat:
				resource = R.string.advice_name_sport_and_eat;
				break;
			case AdviceMedicine:
				resource = R.string.advice_name_medicine;
				break;
			case AdviceLiver:
				resource = R.string.advice_name_liver;
				break;
			case AdviceBloodFat:
				resource = R.string.advice_name_blood_fat;
				break;
			case AdviceBloodSugar:
				resource = R.string.advice_name_blood_sugar;
				break;
			case AdviceOther:
				resource = R.string.advice_name_other;
				break;
			case AdvicePatient:
				resource = R.string.advice_name_patient_message;
				break;

			default:
				resource = R.string.advice_name_sport_and_eat;
				break;
			}
			// The string is resolved on every call, so the name follows the app's current string
			// resources.
			return PostoperativeApplication.getStringRes(resource);
		}
	}

	public static final class Question {
		public static final int MESSAGE_TEXT = 0;
		public static final int MESSAGE_IMAGE = 1;
		public static final int MESSAGE_VOICE = 2;
		public static final int MESSAGE_VIDEO = 3;

		public static final int USER_TYPE_PATIENT = 1;// 患者
		public static final int USER_TYPE_OTHER = 2;// 其他人
		public static final int USER_TYPE_ME = 3;// 我自己

		public static final String TO_SING_ECG = "to:singleheart";// 单导心电图
		public static final String TO_ECG = "to:heart";// 心电图
		public static final String TO_BLOOD_PRESS = "to:bloodpress";// 血压计划
		public static final String TO_DYNBLOOD_PRESS = "to:bpplan";// 动态血压
		public static final String TO_BLOOD_SUGAR = "to:bloodsugar";// 血糖计划
		public static final String TO_BLOOD_LIPIDS = "to:bloodlipids";// 血脂管理
		public static final String TO_OTHER = "to:other";// 其他信息
		public static final String TO_KIDS = "to:kidney";
	}

	public static final class BpPlan {

		public static enum BpPlanRhythm {
			/**
			 * =100;一致
			 */
			NORMAL(100),
			/**
			 * =110;不齐
			 */
			ABNORMAL(110),
			/**
			 * =120;相反
			 */
			CONTRARY(120),
			/**
			 * =130;深
			 */
			DEEP(130),
			/**
			 * 默认
			 */
			NONE(0);
			private int mType;

			private BpPlanRhythm(int type) {
				mType = type;
			}

			public int getmType() {
				return mType;
			}

			/**
			 * Unknown codes, for example 105, map to NONE.
			 */
			public static BpPlanRhythm create(int type) {
				for (BpPlanRhythm aType : BpPlanRhythm.values()) {
					if (aType.getmType() == type) {
						return aType;
					}
				}
				return NONE;
			}

			@Override
			public String toString() {
				// Starts at none_judge so that NONE, which has no case of its own, shows that
				// text.
				int resource = R.string.none_judge;
				switch (this) {
				case NORMAL:
					resource = R.string.normal_judge;
					break;
				case ABNORMAL:
					resource = R.string.abnormal_judge;
					break;
				case CONTRARY:
					resource = R.string.con_normal_judge;
					break;
				case DEEP:
					resource = R.string.deep_normal_judge;
					break;
				default:
					break;
				}
				return PostoperativeApplication.getStringRes(resource);
			}
		}

	}

	public static class PushMessage {
		public static final int MESSAGE_TYPE = 0;
		public static final int ADVICE_TYPE = 5;// 点评

		// 连接类型:7=同意；9=不同意
		public static final int AGREE_TYPE = 7;
		public static final int DISAGREE_TYPE = 9;
	}

	public static class PaitentConstant {
		public static final int SERVICE_PCI = 1;
		public static final int SERVICE_ARRHYTHMIA = 2;
		public static final int SERVICE_RELIEVED = 3;
		public static final int SERVICE_HIGH_PRESSURE = 4;
		
		/**
		 * Returns a resolved color value; codes outside 1 to 4 get the PCI color because color
		 * starts at service_pci.
		 */
		public static int getServiceColor(int type){
			int color = R.color.service_pci;
			switch (type) {
			case SERVICE_PCI:
				color = R.color.service_pci;
				break;
			case SERVICE_ARRHYTHMIA:
				color = R.color.service_arr;
				break;
			case SERVICE_RELIEVED:
				color = R.color.service_rel;
				break;
			case SERVICE_HIGH_PRESSURE:
				color = R.color.service_press;
				break;
			}
			return PostoperativeApplication.getColorRes(color);
		}
		
		/**
		 * Returns a string resource id, not text: 1 is man, 2 is woman, and any other value is
		 * unknown.
		 */
		public static int getGender(int gender){
			int genderResource = R.string.sex_unknown;
			if (gender == 1) {
				genderResource = R.string.sex_man;
			} else if (gender == 2) {
				genderResource = R.string.sex_woman;
			}
			return genderResource;
		}
		
		/**
		 * Only 2 picks the woman icon; 1, 0 and any other value give the man icon.
		 */
		public static int getDefaultHeadPicture(int gender){
			return gender == 2 ? R.drawable.icon_woman:R.drawable.icon_man;
		}
		
		/**
		 * Codes 1 to 4 each have their own name; any other code, for example 0, falls through to
		 * service_type_5.
		 */
		public static int getServiceType(int type) {
			int typeResource;
			if (type == SERVICE_PCI) {
				typeResource = R.string.service_type_1;
			} else if (type == SERVICE_ARRHYTHMIA) {
				typeResource = R.string.service_type_2;
			} else if (type == SERVICE_RELIEVED) {
				typeResource = R.string.service_type_3;
			} else if (type == SERVICE_HIGH_PRESSURE) {
				typeResource = R.string.service_type_4;
			} else {
				typeResource = R.string.service_type_5;
			}
			return typeResource;
		}
		
	}
}

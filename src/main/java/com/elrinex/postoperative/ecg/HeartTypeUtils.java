/*
 * Maps a HeartBeatType code to a display colour and a localized name, both read through
 * PostoperativeApplication resources.
 */
package com.elrinex.postoperative.ecg;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;

public class HeartTypeUtils {

	public static final int OFFSET = 61;
	
	/**
	 * The colour is preset to the normal one, and only four codes change it. Paceed (3), Fusion
	 * (4) and any unknown code therefore also get the normal colour.
	 */
	public static int getHeartType(short type){
		int color = PostoperativeApplication.getColorRes(R.color.normal_heart_beat);
		switch (type) {
		case HeartBeatType.HEARTBEAT_Normal:
			color = PostoperativeApplication.getColorRes(R.color.normal_heart_beat);
			break;
		case HeartBeatType.HEARTBEAT_Atrial:
			color = PostoperativeApplication.getColorRes(R.color.atrial_heart_beat);
			break;
		case HeartBeatType.HEARTBEAT_Distrub:
			color = PostoperativeApplication.getColorRes(R.color.distrub_heart_beat);
			break;
		case HeartBeatType.HEARTBEAT_Ventricular:
			color = PostoperativeApplication.getColorRes(R.color.ventricular_heart_beat);
			break;
		default:
			break;
		}
		return color;
	}
	
	/**
	 * Uses the same fallback as getHeartType: codes 3, 4 and unknown values keep the preset
	 * normal-beat name, so each type's name matches its colour.
	 */
	public static  String getHeartTypeName(short type){
		String typeName = PostoperativeApplication.getStringRes(R.string.normal_heart_beat);
		switch (type) {
		case HeartBeatType.HEARTBEAT_Normal:
			typeName = PostoperativeApplication.getStringRes(R.string.normal_heart_beat);
			break;
		case HeartBeatType.HEARTBEAT_Atrial:
			typeName = PostoperativeApplication.getStringRes(R.string.atrial_heart_beat);
			break;
		case HeartBeatType.HEARTBEAT_Distrub:
			typeName = PostoperativeApplication.getStringRes(R.string.distrub_heart_beat);
			break;
		case HeartBeatType.HEARTBEAT_Ventricular:
			typeName = PostoperativeApplication.getStringRes(R.string.ventricular_heart_beat);
			break;
		default:
			break;
		}
		return typeName;
	}
}

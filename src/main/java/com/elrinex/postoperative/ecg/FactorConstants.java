/*
 * Collects integer codes for the ECG module. Condition, habit and user-profile codes are grouped
 * by ten-thousands, two values are heart-rate limits, and short-typed diagnosis codes run from 0
 * to 58. Several diagnosis codes mark the ends of ranges, a fixed list picks out the serious ones,
 * and getEcgEval turns a number into one of five localized strings.
 */
package com.elrinex.postoperative.ecg;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;

import java.util.Arrays;
import java.util.List;

public class FactorConstants {
	public static final int ECG_BASE = 0;
	public static final long DELAY_TIME = 5000;
	/**
	 * Condition codes start at this base and rise by one, with no gaps, to CARDIOMYOPATHY at
	 * 20018.
	 */
	public static final int OTHER_DISEASE = 20000;
	public static final int HYPERTENSION = 20001;// 高血压
	public static final int CEREBRALINFARACTION = 20002;// 脑梗
	public static final int CEREBRAL_HEMORRHAGE = 20003;// 脑出血
	public static final int ANGINA_PECTORIS = 20004;// 心绞痛
	public static final int MYOCARDIAL_INFARCTION = 20005;// 心梗
	public static final int BYPASS = 20006;// 搭桥术
	public static final int STENTING = 20007;// 支架术
	public static final int CARDIAC_PACING = 20008;// 心脏起搏
	public static final int RADIOFREQUENCY_ABLATION = 20009;// 射频消融
	public static final int HEART_FAILURE = 20010;// 心功能不全
	public static final int OTHER_ATRIAL_FIBRILLATION = 20011;// 其它房颤
	public static final int DIABETES_MELLITUS = 20012;// 糖尿病
	public static final int CKD = 20013;// 肾功能不全
	public static final int EYE_DISEASE = 20014;// 眼疾
	public static final int APNEA = 20015;// 窒息
	public static final int ARRHYTHMIA = 20016;// 心律失常
	public static final int MYOCARDITIS = 20017;// 心肌炎
	public static final int CARDIOMYOPATHY = 20018;// 心肌病
	/**
	 * User-profile codes sit in the 60000 block; CROWD at 60006 also belongs to it, though it is
	 * declared further down.
	 */
	public static final int USER_INFO = 60000;
	public static final int GENDER = 60001;// 性别
	public static final int HEIGHT = 60002;// 身高
	public static final int WEIGHT = 60003;// 体重
	public static final int BODY_FORM = 60004;// 体型
	public static final int BIRTH = 60005;// 出生日
	/**
	 * Each habit group has its own block: sport 30000, eat 40000 and sleep 50000, with items
	 * numbered from base plus one.
	 */
	public static final int SLEEP_HIBIT = 50000;// 睡眠习惯
	public static final int SPORT_HIBIT = 30000;// 运动习惯
	public static final int SPORT_RUNNING = 30001;// 跑步
	/**
	 * These two are limit values, not category codes, even though they are declared among the
	 * codes.
	 */
	public static final int SUPRAVENTRICULAR_TACHYCARDIA_MAX = 150;// 室上速心率
	public static final int SINUS_BRADYCARDIA_MIN = 40;// 窦性心率过缓
	public static final int EAT_HIBIT = 40000;// 饮食习惯
	public static final int SMOKING = 40001;// 吸烟
	public static final int ALCOHOLISM = 40002;// 饮酒
	public static final int SALT_LARGER = 40003;// 盐量
	public static final int FRUIT_POOR = 40004;// 缺水果
	public static final int VEGETABLE_POOR = 40005;// 缺蔬菜
	public static final int OIL_LARGER = 40006;// 油量
	public static final int CROWD = 60006;// 人群

	/**
	 * Diagnosis codes are declared short, the same type as the ECGStroageResult fields, and run
	 * from 0 through 58 with no gaps.
	 */
	public static final short WITHIN_NORMAL_LIMITS = 0;// 均在正常范围内
	public static final short NORMAL_SINUS_RHYTHM = 1;// 正常窦性心律
	public static final short SINUS_TACHYCARDIA = 2;// 窦性心动过速
	public static final short SUPRAVENTRICULAR_TACHYCARDIA = 3;// 室上性心动过速
	public static final short SHORT_RUN = 4;// 非阵发性室上速
	public static final short VENTRICULAR_BRADYCARDIA = 5;// 室性心动过缓
	public static final short SINUS_BRADYCARDIA = 6;// 窦性心动过缓
	public static final short SUPRAVENTRICULAR_BRADYCARDIA = 7;// 室上性心动过缓
	public static final short SUPRAVENTRICULAR_PREMATURE_BEAT = 8;// 室上性早搏
	public static final short LEAK_HEARTBEAT = 9;// 漏博
	public static final short NON_HEARTBEAT = 10;// 无博
	/**
	 * PVC_BEGIN and PVC_END are markers around the PVC group, codes 12 through 20, so a check
	 * strictly between 11 and 21 selects exactly that group.
	 */
	public static final short PVC_BEGIN = 11;// PVC开始
	public static final short VENTRICULAR_TACHYCARDIA = 12;// 室性心动过速
	public static final short PREMATURE_VENTRICULAR_CONTRACTION = 13;// 室性早搏
	public static final short PAIR_PVC = 14;// 成对PVC
	public static final short BIGEMINY = 15;// 二联律
	public static final short TRIGEMINY = 16;// 三联律
	public static final short POLYMORPHIC_PVC = 17;// 多形PVC
	public static final short MULTIFOCAL_PVC = 18;// 多源性PVC
	public static final short EARLY_PVC = 19;
	public static final short R_On_T_PVC = 20;// 早搏落在前一个正常心搏的T波上
	public static final short PVC_END = 21;// PVC结束
	public static final short A_V_BLOCK = 22;// I、II、III度房室传导阻滞
	public static final short ATRIAL_FIBRILLATION = 23;// 心房颤动
	public static final short SINUS_ARRHYTHMIA = 24;// 窦性心律不齐
	/**
	 * ST_SEGMENT_NORMAL at 25 opens the ST group and ST_SEGMENT_END at 31 closes it, with the
	 * too-low and too-high codes 26 to 30 in between.
	 */
	public static final short ST_SEGMENT_NORMAL = 25;// ST段正常
	public static final short ST_SEGMENT_TOO_LOW_I = 26;
	public static final short ST_SEGMENT_TOO_LOW_II = 27;
	public static final short ST_SEGMENT_TOO_LOW_III = 28;

	public static final short ST_SEGMENT_TOO_HIGH_I = 29;
	public static final short ST_SEGMENT_TOO_HIGH_II = 30;
	public static final short ST_SEGMENT_END = 31;
	public static final short T_Flat_I = 32;
	public static final short T_Flat_II = 33;

	public static final short NEGATIVE_T_I = 34;

	public static final short NEGATIVE_T_II = 35;

	public static final short GIANT_NEGATIVE_T = 36;
	public static final short VENTRICULAR_FIBRILLATION = 37;

	/**
	 * The axis group runs from 38 to the AXIS_END marker at 43.
	 */
	public static final short AXIS_NORMAL = 38;
	public static final short SLIGHT_LEFT_AXIS_DEVIATION = 39;

	public static final short RIGHT_AXIS_DEVIATION = 40;

	public static final short MARKED_RIGHT_AXIS_DEVIATION = 41;
	public static final short LEFT_AXIS_DEVIATION = 42;
	public static final short AXIS_END = 43;// 电轴结束
	public static final short ARTIFICIAL_PACEMAKER_RHYTHM = 44;

	/**
	 * The waveform group runs from 45 to the WAVEFORM_END marker at 53.
	 */
	public static final short WAVEFORM_NORMAL = 45;
	public static final short LEFT_VENTRICULAR_HYPERTROPHY = 46;

	public static final short RIGHT_VENTRICULAR_HYPERTROPHY = 47;
	public static final short BOTH_VENTRICULAR_HYPERTROPHY = 48;

	public static final short ANTERIOR_MYOCARDIAL_INFARCTION = 49;// 前壁心肌梗塞
	public static final short INFERIOR_MYOCARDIAL_INFARCTION = 50;// 下壁心肌梗塞
	public static final short MIX_MYOCARDIAL_INFARCTION = 51;// 合并心肌梗塞
	public static final short VH_AND_MI = 52;
	public static final short WAVEFORM_END = 53;// 波形结束
	public static final short ECGDISTRUB = 54;
	/**
	 * Codes 56 to 58 are declared after this end marker, so their values lie above it.
	 */
	public static final short END_OF_DIAGNOSE_CODE = 55;
	public static final short ATIAL_FLUTTER = 56;// 心房扑动
	public static final short LEFT_BUNDLE_BRANCH_BLOCK = 57;
	public static final short RIGHT_BUNDLE_BRANCH_BLOCK = 58;

	/**
	 * The elements are boxed to Short, so contains must be given a Short; an int argument boxes to
	 * Integer and never matches. Arrays.asList returns a fixed-size list, so add and remove throw.
	 */
	public static List<Short> ECG_SERIOUS_LIST = Arrays.asList(NON_HEARTBEAT,
			VENTRICULAR_TACHYCARDIA, ST_SEGMENT_TOO_HIGH_I, ST_SEGMENT_TOO_LOW_II,
			VENTRICULAR_FIBRILLATION, SUPRAVENTRICULAR_TACHYCARDIA,
			SINUS_BRADYCARDIA, VENTRICULAR_BRADYCARDIA);

	/**
	 * Thresholds are checked from highest to lowest, and each is inclusive. For example, 1200
	 * fails 1900 and 1500 but meets 1000, giving ecg_measure_good3. Exactly 600 gives good4, and
	 * anything below 600, including zero or negative values, gives good5.
	 */
	public static String getEcgEval(int hr){
		if (hr >= 1900)
			return PostoperativeApplication.getStringRes(R.string.ecg_measure_good);
		else if (hr >= 1500)
			return PostoperativeApplication.getStringRes(R.string.ecg_measure_good2);
		else if (hr >= 1000)
			return PostoperativeApplication.getStringRes(R.string.ecg_measure_good3);
		else if (hr >= 600)
			return PostoperativeApplication.getStringRes(R.string.ecg_measure_good4);
		else
			return PostoperativeApplication.getStringRes(R.string.ecg_measure_good5);
	}
}

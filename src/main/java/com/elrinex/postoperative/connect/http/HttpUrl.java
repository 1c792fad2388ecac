/*
 * Builds full server URLs by appending fixed endpoint paths to a base URL. The base is worked out
 * again on each call: the resource string version_t picks one of three base constants, and a base
 * URL stored in settings takes precedence over it. Because nothing is cached, a changed setting
 * applies to the next URL requested. Public path constants can also be read without a base.
 */
package com.elrinex.postoperative.connect.http;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.SettingsHelper;
import com.elrinex.postoperative.application.PostoperativeApplication;

public class HttpUrl {

	 private static final String DEVELOP_BASE_URL = "http://192.168.1.127:8080/crm-tkbp-p";
	private static final String TEST_BASE_URL = "https://test-service.example";
	private static final String NORMAL_BASE_URL = "https://service.example";  
	
	private static final String LAST_MESSAGE_URL = "/data/user/listLatestMessage.action"; // 获取最新消息列表
	private static final String LOGIN_URL = "/data/expert/login.action"; // 登录URL
	private static final String DOCTOR_MESSAGE_URL = "/data/expert/info.action"; // 获取医生信息URL
	/**
	 * Carries a fixed query string asking for page 1 with up to 500 entries. Any parameters a
	 * caller adds must therefore start with an ampersand.
	 */
	private static final String PATIENT_LIST_URL = "/data/user/list.action?page=1&pagesize=500"; // 获取患者列表
	private static final String QUESTION_LIST_URL = "/data/dialog/listdialog.action"; // 医患咨询列表
	private static final String SEND_MESSAGE_URL = "/data/expert/sendDialog.action"; // 发送医患咨询
	private static final String ALTER_PWD_URL = "/data/expert/updatePassword.action"; // 修改密碼
	/**
	 * Unlike most paths, this one has no .action suffix.
	 */
	private static final String LOGIN_OUT_URL = "/data/expert/logout"; // 注销登录
	public static final String PATIENT_MESSAGE_URL = "/data/user/getUser.action"; // 获取患者信息
	private static final String SEND_ADVICE_URL = "/data/advice/save.action"; // 保存药物处方
	private static final String GET_PICTURE_URL = "/data/advice/findMedicationPictureList.action"; // 查询药品图标
	public static final String BLOODSUGAR_URL = "/data/bloodsugar/listBloodSugar.action"; // 查询患者的血糖数据URL
	/**
	 * Shares the same path as BLOODPRESSURE_URL, so both getters return the same address.
	 */
	public static final String MEASURE_PLAN_BP_LIST_URL = "/data/bp/listBp.action"; //查询测量计划中的血压数据
	public static final String MEASURE_PLAN_URL = "/data/bp/listMeasurePlan.action"; //查询测量计划
	public static final String HEART_URL = "/data/heart/list.action"; //查询监测心率数据
	public static final String BLOODPRESSURE_URL = "/data/bp/listBp.action"; //查询血压数据URL
	public static final String MEDICINE_URL = "/data/medication/listMedicationPlan.action"; //查询患者的用药计划URL
	public static final String MEASURE_PLAN_MEDICATION_LIST_URL = "/data/medication/listMedicationPlanByDate.action"; //按日期查询用药计划
	public static final String UPLOAD_FILE_URL = "/data/expert/uploadExpertPicture.action"; //上传文件
	private static final String DOCTOR_PICTURE_URL = "/data/surgery/getExpertHeadPicture.action"; //查询医生头像
	public static final String SINGLEHEART_URL = "/data/singleheart/listresult.action"; //查询单次快速测量心率
	/**
	 * Like the logout path, this has no .action suffix.
	 */
	public static final String SEND_IS_NEED_UPGRADE = "/data/expert/updateApk"; 

	public static String get_LAST_MESSAGE_URL() {
		return getBaseURL() + LAST_MESSAGE_URL;
	}

	public static String get_Login_URL() {
		return getBaseURL() + LOGIN_URL;
	}
	
	public static String get_DOCTOR_MESSAGE_URL() {
		return getBaseURL() + DOCTOR_MESSAGE_URL;
	}

	public static String get_PATIENT_LIST_URL() {

		return getBaseURL() + PATIENT_LIST_URL;
	}
	//医患问答
	public static String get_QUESTION_LIST_URL() {

		return getBaseURL() + QUESTION_LIST_URL;
	}
	
	public static String get_SEND_MESSAGE_URL() {

		return getBaseURL() + SEND_MESSAGE_URL;
	}
	public static String get_ALTER_PWD_URL() {

		return getBaseURL() + ALTER_PWD_URL;
	}

	
	public static String get_PATIENT_MESSAGE_URL() {

		return getBaseURL() + PATIENT_MESSAGE_URL;
	}
	
	public static String get_SEND_ADVICE_URL() {

		return getBaseURL() + SEND_ADVICE_URL;
	}
	
	public static String get_GET_PICTURE_URL() {

		return getBaseURL() + GET_PICTURE_URL;
	}
	
	public static String get_BLOODSUGAR_URL() {

		return getBaseURL() + BLOODSUGAR_URL;
	}
	
	public static String get_BLOODPRESSURE_URL() {

		return getBaseURL() + BLOODPRESSURE_URL;
	}
	
	public static String get_SINGLEHEART_URL() {

		return getBaseURL() + SINGLEHEART_URL;
	}
	public static String get_MEASURE_PLAN_URL() {

		return getBaseURL() + MEASURE_PLAN_URL;
	}
	public static String get_HEART_URL() {

		return getBaseURL() + HEART_URL;
	}
	
	public static String get_MEDICINE_URL() {

		return getBaseURL() + MEDICINE_URL;
	}
	
	public static String get_MEASURE_PLAN_BP_LIST_URL() {

		return getBaseURL() + MEASURE_PLAN_BP_LIST_URL;
	}
	
	public static String get_MEASURE_PLAN_MEDICATION_LIST_URL() {

		return getBaseURL() + MEASURE_PLAN_MEDICATION_LIST_URL;
	}
	
	public static String get_UPLOAD_FILE_URL() {

		return getBaseURL() + UPLOAD_FILE_URL;
	}
	public static String get_SEND_IS_NEED_UPGRADE_URL() {

		return getBaseURL() + SEND_IS_NEED_UPGRADE;
	}
	/**
	 * Maps "2" to TEST_BASE_URL, "1" to NORMAL_BASE_URL and "3" to DEVELOP_BASE_URL. Any other
	 * version value selects none of them, so a usable base must then come from settings.
	 */
	public static String getBaseURL() {
		String url = "";
		String version  = PostoperativeApplication.getInstance().getResources().getString(R.string.version_t);
		// 根据版本类型选择服务器地址
		if("2".equals(version)){
			url = HttpUrl.TEST_BASE_URL;
		}else if("1".equals(version)){
			url = HttpUrl.NORMAL_BASE_URL;
		}else if("3".equals(version)){
			url = HttpUrl.DEVELOP_BASE_URL;
		}
		// 设置中的服务器地址优先（指向本机的测试服务器）
		return SettingsHelper.getString(SettingsHelper.BASE_URL, url);
	}
}

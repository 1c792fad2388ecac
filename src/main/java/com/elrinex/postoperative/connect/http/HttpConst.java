/*
 * Shared constants for the HTTP layer. The strings are the second-level types carried by
 * HttpContent and NetworkTask, and they are compared with equals, so exact spelling matters
 * (ALTER_PASSWORD's value is "AlertPassWord"). The ints cover picture-type codes, status codes
 * delivered in HttpEvent, and the app id. LOAD_END is also the type for which HttpDialog makes its
 * dialog impossible to cancel.
 */
package com.elrinex.postoperative.connect.http;

/**
 * http常用量
 * 
 */
public class HttpConst {

	/** 该二级标记为标记是请求登录 */
	public static final String LOGIN = "Login";
	/** 该二级标记为标记是获取提示消息 */
	public static final String LAST_MESSAGE = "LastMessage";
	/** 该二级标记为标记是获取医生消息列表 */
	public static final String DOCTOR_MESSAGE = "DoctorMessage";
	/** 该二级标记为标记是获取所有病人列表 */
	public static final String PATIENT_LIST = "PatientList";
	/** 该二级标记为标记是获取问题列表 */
	public static final String QUESTION_LIST = "QuestionList";
	/** 该二级标记为标记是获发送信息 */
	public static final String SEND_MESSAGE = "SendMessage";
	/** 该二级标记为标记是获重新设置密码 */
	public static final String ALTER_PASSWORD = "AlertPassWord";
	/** 该二级标记为标记是获取历史消息列表 */
	public static final String PATIENT_MESSAGE = "PatientMessage";
	/** 该二级标记为标记是获取历史检查意见列表 */
	public static final String SEND_ADVICE = "SendAdvice";
	/** 该二级标记为标记是获取历史图片列表 */
	public static final String PICTURE = "Picture";
	/** 该二级标记为标记是获取历史血糖列表 */
	public static final String BLOODSUGAR = "BloodSugar";
	/** 该二级标记为标记是获取历史血压列表 */
	public static final String BLOODPRESSURE = "BloodPressure";
	/** 该二级标记为标记是获取历史单导心电列表 */
	public static final String SINGLEHEART = "SingleHeart";
	/** 该二级标记为标记是获取历史十二导心电列表 */
	public static final String LEADHEART = "LeadHeart";
	/** 该二级标记为标记是获取历史检查计划列表 */
	public static final String MEASUREPLAN = "MeasurePlan";
	/** 该二级标记为标记是获取历史用药记录列表 */
	public static final String MEDICINE_HISTORY = "MedicineHistory";
	/** 该二级标记为标记是获取软件更新 */
	public static final String AUTO_UPDATE = "AutoUpdate";

	/** 上传文件*/
	public static final String UPLOAD_FILE = "uploadFile";

	/** 末页的标记 */
	public static final String LOAD_END = "load_end";
	/** 检查计划、血压、血糖list*/
	public static final String MEASUREPLAN_BP_LIST = "measureplan_bp_list";
	/**
	 * List key paired with MEASUREPLAN_BP_LIST above.
	 */
	public static final String MEASUREPLAN_MEDICATION_LIST = "measureplan_medication_list";

	/** app_id */
	public static final int APP_ID = 5;
	// 图片类型	
	public static final int PICTURE_OTHER = 0; // 其他图片
	/**
	 * Only these picture type codes are defined: 0, 2, 3, 11 and 12.
	 */
	public static final int BLOOD_SUGAR = 2; // 血糖
	public static final int SINGLE_HEART = 3; // 单导心电
	public static final int PICTURE_BLOOD_FAT = 11; //血脂或血压或尿常规
	public static final int PICTURE_LIVER = 12; // 肝功
	
	// 任务事件
	public static final int TASK_SEND_SUCCESS = 10; // 任务发送成功
	/**
	 * Event statuses run from 10 to 15 and share the values 11 and 12 with the picture codes, so a
	 * number only means something together with the field it came from. NO_NETWORK, which
	 * SendTaskManager sends when offline, is 6.
	 */
	public static final int TASK_SEND_FAILED = 11; // 任务发送失败
	public static final int TASK_NO_LOGIN = 12; // 任务没登陆
	public static final int TASK_OTHER_LOGIN = 13; // 别处以登陆
	/**
	 * The dialog open and close codes live in the same status space as the task results, so a
	 * callback switching on getmStatus sees all of them.
	 */
	public static final int OPEN_DIALOG = 14; // 打开Dialog
	public static final int CLOSE_DIALOG = 15; // 关闭Dialog

	
	// 参数 Key
	public static final String KEY = "datatype";
	
	/** 无网络返回值 */
	public static final int NO_NETWORK = 6;
}

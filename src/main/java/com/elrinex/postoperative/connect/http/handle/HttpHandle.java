/*
 * Turns parsed JSON server responses into updates of the in-memory doctor account held by
 * UserManager, and reports each outcome to the request that produced it. handle picks the handler
 * by reflection from the task's type. Each handler reads the integer "result" field, where 0 is
 * the only value for which data is applied. It updates the default user, its patients or the
 * request's own content object, then wraps the result code and an optional payload in an HttpEvent
 * passed to httpTask.callBack. Most patient handlers merge records by id and re-sort, so repeated
 * fetches update entries instead of duplicating them.
 */
package com.elrinex.postoperative.connect.http.handle;

import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpConnectManager;
import com.elrinex.postoperative.connect.http.HttpConst;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.connect.http.HttpTask;
import com.elrinex.postoperative.data.BloodPressureData;
import com.elrinex.postoperative.data.BloodSugarData;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.data.ImageData;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.push.PushManager;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.user.UserUtil;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandle implements HttpHandleTable{
	private static final String TAG = "HttpHandle";

	/**
	 * Shared with subclasses; in the code here only getLoginHandle uses it, to mark the session as
	 * logged in.
	 */
	protected HttpConnectManager mConnectManager;
	public HttpHandle(HttpConnectManager connectManager){
		this.mConnectManager = connectManager;
	}
	
	/**
	 * Dispatches by name: a task type of "Login" resolves to getLoginHandle and
	 * "measureplan_bp_list" to getmeasureplan_bp_listHandle, so the type must match a handler name
	 * exactly, case included. getMethod finds only public methods and searches the runtime class,
	 * so a subclass override is the one called. An unknown type raises NoSuchMethodException, and
	 * an exception thrown inside a handler arrives wrapped in InvocationTargetException; in both
	 * cases no callback is invoked here.
	 */
	public void handle(JSONObject jsonObject, HttpTask httpTask)throws Exception{
		String type = httpTask.getTaskType();
		Method method = this.getClass().getMethod("get"+type+"Handle", new Class[]{
			JSONObject.class,HttpTask.class});
		method.setAccessible(true);
		method.invoke(this, jsonObject,httpTask);
	}

	@Override
	public void getLoginHandle(JSONObject jsonObject, HttpTask httpTask)
			throws Exception {
		int result = jsonObject.getInt("result");
		String msg = jsonObject.optString("msg");
		if(result == 0){
			final User sentUser = (User)httpTask.getContent().getObject();
			User user = UserManager.getUserManager().findUserByAccount(sentUser.getAccount());
			if(user != null){
				user.setPassword(sentUser.getPassword());
			}else{
				user = sentUser;
			}
			
			UserManager.getUserManager().addOrUpdateUser(user);
			mConnectManager.setHaveLogin(true);
			// 登陆成功之后,需要注册推送
			PushManager.getInstance(PostoperativeApplication.getInstance())
					.registerPush();
			// A doctor profile request is queued right after a successful login with a null
			// callback, so no caller waits on its reply.
			HttpContent content = new HttpContent(HttpConst.DOCTOR_MESSAGE, null);
			SendTaskManager.getInstance().sendTask(content, null);
		}else{
			JSONObject json = new JSONObject();
			json.put("code", result);
			// Tells listeners whether the failed login came from a task with its own callback (0)
			// or from one without (1).
			json.put("status", httpTask.getCallBack() != null ? 0 : 1);
			HandlerEvent event = new HandlerEvent(EventNameMessage.USER_LOGIN_FAILED, 0L, json);
			HandlerManager.getManager().sendEvent(event);
		}
		
		HttpEvent event = new HttpEvent(result, httpTask, msg);
		httpTask.callBack(event);
	}

	@Override
	public void getLastMessageHandle(JSONObject jsonObject, HttpTask httpTask)
			throws Exception {
		int result = jsonObject.getInt("result");
		User user = UserManager.getUserManager().getDefaultUser();
		if(result == 0){
			user.setmLastUpdateTime(jsonObject.optString("end_date"));
			UserManager.getUserManager().addOrUpdateUser(user);
			JSONArray array = jsonObject.getJSONArray("data");
			for(int i = 0;i < array.length();i++){
				JSONObject json = (JSONObject)array.get(i);
				// A missing "id" becomes 0, so such an entry is matched against any patient
				// already stored with id 0.
				int id = json.optInt("id", 0);
				Patient p = user.isExistsPatient(id);
				if(p == null){
					p = new Patient();
					user.getPatients().add(p);
				}
				p.jsonToObject(json);
				
				//这个地方在加载的时候必须要去掉,不然就会一直增加消息数目
				Question question = p.isExistsQuestionByTime(p.getmLastMessageTime());
				// The reset runs after jsonToObject, so it overrides the count the response just
				// set whenever the patient's latest message is already among the stored questions.
				if(question != null){
					p.setmMessageCount(0);
				}
			}
			HandlerManager.getManager().sendEvent(EventNameMessage.MESSAGE_CHANGE);
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getDoctorMessageHandle(JSONObject jsonObject, HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		User user = UserManager.getUserManager().getDefaultUser();
		if(result == 0){
			String picture = jsonObject.optString("headpicture");
			// A null stored path also counts as a change. This check must run before setHeadPath
			// below, or the stored path would already equal the new one and the old cached avatar
			// would stay in use.
			if(user.getHeadPath() == null || !user.getHeadPath().equals(picture)){//代表头像更换了
				FileUtils.deleteFile(UserUtil.getIcon());
				DisplayUtil.removeCache(UserUtil.getIcon().getAbsolutePath(),1);//清除缓存
			}
			
			user.setId(jsonObject.optInt("id"));
			user.setAccount(jsonObject.optString("account"));
			user.setName(jsonObject.optString("name"));
			user.setGender(jsonObject.optInt("gender"));
			user.setBirthday(jsonObject.optString("birthday"));
			user.setBirthplace(jsonObject.optString("birthplace"));
			user.setPosition(jsonObject.optString("position"));
			user.setWorkUnits(jsonObject.optString("work_units"));
			user.setWorkDivision(jsonObject.optString("workdivision"));
			user.setSpecialty(jsonObject.optString("specialty"));
			user.setEmail(jsonObject.optString("email"));
			user.setSaveTime(jsonObject.optLong("save_time"));
			user.setDetails(jsonObject.optString("details"));
			user.setStatus(jsonObject.optString("status"));
			user.setTel(jsonObject.optString("tel"));
			user.setTel_1(jsonObject.optString("tel_1"));
			user.setTel_2(jsonObject.optString("tel_2"));
			user.setSalesname(jsonObject.optString("salesname"));
			user.setSalestel(jsonObject.optString("salestel"));
			user.setHeadPath(picture);
			UserManager.getUserManager().addOrUpdateUser(user);
		}
		HttpEvent event = new HttpEvent(result, httpTask, user);
		httpTask.callBack(event);
	}

	@Override
	public void getPatientListHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		if(result == 0){
			JSONArray array = jsonObject.getJSONArray("data");
			final User user = UserManager.getUserManager().getDefaultUser();
			for(int i = 0;i < array.length();i++){
				JSONObject json = (JSONObject)array.get(i);
				int id = json.optInt("id", 0);
				Patient p = user.isExistsPatient(id);
				if(p == null){
					p = new Patient();
					user.getPatients().add(p);
				}
				p.jsonToObject(json);
			}
			
			// Compares only the lowercased first letter of each mNamePy: "zhao" against "Li"
			// compares 'z' with 'l', so Li sorts first. Every patient needs a non-empty mNamePy,
			// since substring(0,1) needs one character. Collections.sort is stable, so patients
			// sharing an initial keep their earlier relative order.
			Comparator<Patient> cmp = new Comparator<Patient>(){
				@Override
				public int compare(Patient lhs, Patient rhs) {
					String s1 = lhs.getmNamePy().substring(0,1);
					String s2 = rhs.getmNamePy().substring(0,1);
					s1 = s1.toLowerCase();
					s2 = s2.toLowerCase();
					return s1.compareTo(s2);
				}
			};
			Collections.sort(user.getPatients(), cmp);
		}
		
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getQuestionListHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		int userId = ((int[])httpTask.getContent().getObject())[0];
		if(result == 0){
			JSONArray array = jsonObject.optJSONArray("data");
			User user = UserManager.getUserManager().getDefaultUser();
			Patient p = user.isExistsPatient(userId);
			// A missing or empty "data" array still reaches sortMessage and leaves the stored
			// questions as they are.
			if(array != null && array.length() > 0){
				for(int i = 0;i < array.length();i++){
					JSONObject object = array.getJSONObject(i);
					int id = object.optInt("id");
					Question question = p.isExistQuestion(id);
					if(question == null){
						question = new Question();
						p.getmMessages().add(question);
					}
					question.jsonToObject(object);
				}
			}
			p.sortMessage();
		}
		// Codes 3 and 4 apply no data but broadcast USER_DISAGREE with the patient id, separately
		// from the callback below.
		if(result == 3 || result == 4){
			HandlerEvent event = new HandlerEvent(EventNameMessage.USER_DISAGREE, 0L, Integer.valueOf(userId));
			HandlerManager.getManager().sendEvent(event);
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getSendMessageHandle(JSONObject jsonObject, HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		Question question = (Question)httpTask.getContent().getObject();
		if(result == 0){
			//修改消息数据
			question.jsonToObject(jsonObject);
			// Set after jsonToObject so the server's "mid" (0 if absent) is the id that remains on
			// the question.
			int mid = jsonObject.optInt("mid",0);
			question.setId(mid);
			question.setAttchmentUri(jsonObject.optString("path"));
		}
		HttpEvent event = new HttpEvent(result, httpTask, question);
		httpTask.callBack(event);
	}

	@Override
	public void getAlertPassWordHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		String msg = jsonObject.optString("msg");
		HttpEvent event = new HttpEvent(result, httpTask,msg);
		httpTask.callBack(event);
	}

	@Override
	public void getPatientMessageHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		Patient patient = new Patient();
		patient.jsonToObject(jsonObject);
		HttpEvent event = new HttpEvent(result, httpTask, patient);
		httpTask.callBack(event);
	}

	@Override
	public void getSendAdviceHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		HttpEvent event = new HttpEvent(result, httpTask,null);
		httpTask.callBack(event);
	}

	@Override
	public void getPictureHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		if (result == 0) {
			JSONObject request = (JSONObject) httpTask.getContent().getObject();
			int userId = request.optInt("uid");
			int type = request.optInt("type");
			Patient patient = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.optJSONArray("data");
			List<ImageData> imageDatas = patient.getImageDatas(Constant.AdviceType.createType(type));
			imageDatas.clear();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ImageData data = new ImageData();
					data.jsonToObject(object);
					imageDatas.add(data);
				}
			}
			patient.sortImageData(Constant.AdviceType.createType(type));
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getBloodSugarHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		if (result == 0) {
			int userId = (int) ((long[])httpTask.getContent().getObject())[0];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				BloodSugarData data = p.isExistBloodSugars(recordId);
				if (data == null) {
					data = new BloodSugarData();
					p.getmBloodSugarDatas().add(data);
				}
				data.jsonToObject(json);
			}
			p.sortBloodSugar();
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getBloodPressureHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		if (result == 0) {
			int userId = (int) ((long[])httpTask.getContent().getObject())[0];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				BloodPressureData data = p.isExistBloodPress(recordId);
				if (data == null) {
					data = new BloodPressureData();
					p.getmBloodPressureDatas().add(data);
				}
				data.jsonToObject(json);
			}
			p.sortBloodPress();
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getSingleHeartHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		int count = 0;
		if (result == 0) {
			int userId = (int) ((long[])httpTask.getContent().getObject())[0];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.getJSONArray("dataURL");
			count = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				HeartData data = p.isExistHeartData(recordId);
				if (data == null) {
					data = new HeartData();
					p.getmHeartDatas().add(data);
				}
				data.jsonToObject(json);
			}
			p.sortSingleEcgData();
		}
		HttpEvent event = new HttpEvent(result, httpTask, Integer.valueOf(count));
		httpTask.callBack(event);
	}

	@Override
	public void getLeadHeartHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		int count = 0;
		if (result == 0) {
			int userId = (int) ((long[])httpTask.getContent().getObject())[0];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.getJSONArray("dataURL");
			count = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				HeartData data = p.isExistLeadHeartData(recordId);
				if (data == null) {
					data = new HeartData();
					p.getmLeadHeartDatas().add(data);
				}
				data.jsonToObject(json);
			}
			p.sortEcgData();
		}
		HttpEvent event = new HttpEvent(result, httpTask,Integer.valueOf(count));
		httpTask.callBack(event);
	}

	@Override
	public void getMeasurePlanHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		int count = 0;
		if (result == 0) {
			int userId  = (int) ((long[])httpTask.getContent().getObject())[0];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.getJSONArray("data");
			count = array.length();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				MeasurePlanData data = p.isExistMeasureplan(recordId);
				if (data == null) {
					data = new MeasurePlanData();
					p.getmMeasurePlanDatas().add(data);
				}
				data.jsonToObject(json);
			}
			p.sortMeasureplan();
		}
		HttpEvent event = new HttpEvent(result, httpTask, Integer.valueOf(count));
		httpTask.callBack(event);
	}

	@Override
	public void getMedicineHistoryHandle(JSONObject jsonObject,
			HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		if (result == 0) {
			int userId  = (int) ((long[])httpTask.getContent().getObject())[0];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				MedicationPlan data = p.isExistMedicationPlan(recordId);
				if (data == null) {
					data = new MedicationPlan();
					p.getmMedicationDatas().add(data);
				}
				data.jsonToObject(json);
			}
			p.sortMedicationPlan();
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getmeasureplan_bp_listHandle(JSONObject jsonObject,
			HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		if (result == 0) {
			long[] params = (long[])httpTask.getContent().getObject();
			int userId  = (int) params[0];
			int planId = (int) params[1];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			p.isExistMeasureplan(planId).setmIsGetBps(true);
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				BloodPressureData data = p.isExistBloodPress(recordId);
				if (data == null) {
					data = new BloodPressureData();
					p.getmBloodPressureDatas().add(data);
				}
				data.jsonToObject(json);
				// Set after jsonToObject so the request's plan id is what remains on each record.
				data.setmPlanId(planId);
			}
			p.sortBloodPress();
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getmeasureplan_medication_listHandle(JSONObject jsonObject,
			HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		if (result == 0) {
			long[] params = (long[])httpTask.getContent().getObject();
			int userId  = (int) params[0];
			int planId = (int) params[3];
			Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(userId);
			p.isExistMeasureplan(planId).setmIsGetPills(true);
			JSONArray array = jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				int recordId = json.optInt("id");
				MedicationPlan data = p.isExistMedicationPlan(recordId);
				if (data == null) {
					data = new MedicationPlan();
					p.getmMedicationDatas().add(data);
				}
				data.jsonToObject(json);
				data.setmPlanId(planId);
			}
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getAutoUpdateHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

	@Override
	public void getuploadFileHandle(JSONObject jsonObject, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		if(result == 0){
			File file = (File)httpTask.getContent().getObject();
			FileUtil.copyFile(file, UserUtil.getIcon());
			DisplayUtil.removeCache(UserUtil.getIcon().getAbsolutePath(),1);//清除缓存
		}
		HttpEvent event = new HttpEvent(result, httpTask, null);
		httpTask.callBack(event);
	}

}

/*
 * Turns a typed request into an HttpTask: handleSend builds a method name from the content's type
 * and calls the matching public builder by reflection. Each builder casts the content's payload to
 * the shape it expects, collects query parameters in a RequestString, joins them to an endpoint
 * through HttpUtil.getUrl and wraps the URL and the content in a task. Uploads and sent messages
 * get an HttpPostFromTask, while the rest get a plain HttpTask. A shared instance with its own
 * HttpConnectManager is created lazily. Most builders catch failures, print the stack trace and
 * return null, so callers must check for null.
 */
package com.elrinex.postoperative.connect.http.JsonData;

import com.elrinex.postoperative.api.RequestString;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.NetworkSend;
import com.elrinex.postoperative.connect.http.HttpConnectManager;
import com.elrinex.postoperative.connect.http.HttpConst;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpPostFromTask;
import com.elrinex.postoperative.connect.http.HttpTask;
import com.elrinex.postoperative.connect.http.HttpUrl;
import com.elrinex.postoperative.connect.http.HttpUtil;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.user.User;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成HttpTask
 */
public class HttpJsonDataSend extends NetworkSend<HttpTask> {

    private static final String TAG = "HttpJsonDataSend";
    /**
     * Holds the shared instance; it is set only inside the synchronized getter, so concurrent
     * first calls still create just one.
     */
    private static HttpJsonDataSend mDataSend = null;
    /**
     * This is the manager handed to getConnectManager and shut down by stop; for the shared
     * instance it is created with it.
     */
    private HttpConnectManager mConnectManager;

    public HttpJsonDataSend(HttpConnectManager manager) {
        mConnectManager = manager;
    }

    /**
     * Instances built with the public constructor are separate from this one and are never stored
     * here.
     */
    public static synchronized HttpJsonDataSend getJsonDataSend() {
        if (mDataSend == null) {
            mDataSend = new HttpJsonDataSend(new HttpConnectManager());
        }
        return mDataSend;
    }

    public HttpConnectManager getConnectManager() {
        return mConnectManager;
    }

    public void stop() {
        mConnectManager.stop();
    }

    /**
     * Returns null whenever no builder matches the type or the builder fails or returns null, so
     * every failure looks the same to the caller.
     */
    public HttpTask handleSend(HttpContent content) {
        HttpTask task = null;
        try {
            String type = content.getType();
            // The type must match the builder's name exactly, including case: "Login" resolves to
            // getLoginHandle and "measureplan_bp_list" to getmeasureplan_bp_listHandle; getMethod
            // finds only public methods, so a builder made non-public stops resolving.
            Method method = getClass().getMethod("get" + type + "Handle", new Class[]{HttpContent.class});
            method.setAccessible(true);
            // An exception thrown inside a builder arrives wrapped in InvocationTargetException
            // and is caught below, so even builders without their own try block yield null here.
            task = (HttpTask) method.invoke(this, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    @Override
    public HttpTask getLoginHandle(HttpContent content) {
        try {
            User user = (User) content.getObject();
            RequestString request = new RequestString();
            request.addParam("account", user.getAccount());
            request.addParam("password", user.getPassword());
            request.addParam("appid", HttpConst.APP_ID);
            String url = HttpUtil.getUrl(HttpUrl.get_Login_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpTask getLastMessageHandle(HttpContent content) {
        // This is the only builder that checks for null content and the payload type itself,
        // returning null instead of throwing; the timestamp is sent as "from".
        if (content != null && content.getObject() instanceof Long) {
            long lastTime = (Long) content.getObject();
            RequestString request = new RequestString();
            request.addParam("from", lastTime);
            String url = HttpUtil.getUrl(HttpUrl.get_LAST_MESSAGE_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } else {
            return null;
        }

    }

    @Override
    public HttpTask getDoctorMessageHandle(HttpContent content) {
        // The doctor and patient-list requests take no parameters, so the endpoint URL is used as
        // it is and the content only rides along in the task.
        String url = HttpUrl.get_DOCTOR_MESSAGE_URL();
        HttpTask task = new HttpTask(url, content);
        return task;
    }

    @Override
    public HttpTask getPatientListHandle(HttpContent content) {
        String url = HttpUrl.get_PATIENT_LIST_URL();
        HttpTask task = new HttpTask(url, content);
        return task;
    }

    @Override
    public HttpTask getQuestionListHandle(HttpContent content) {
        try {
            // Expects an int[] of at least three entries: patient id, from id and end id, where -1
            // leaves that bound out; for {7, -1, 50} the query holds uid=7, end=50 and
            // pagesize=30. A shorter array throws and is caught, giving null.
            int[] values = (int[]) content.getObject();
            int patientId = values[0];
            int fromId = values[1];
            int endId = values[2];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            if (fromId != -1) {
                request.addParam("from", fromId);
            }
            if (endId != -1) {
                request.addParam("end", endId);
            }
            request.addParam("pagesize", 30);
            String url = HttpUtil.getUrl(HttpUrl.get_QUESTION_LIST_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getSendMessageHandle(HttpContent content) {
        try {
            Question question = (Question) content.getObject();
            // The question builds its own parameter string, and the resulting URL is wrapped in
            // the POST-form task subtype instead of a plain HttpTask.
            String url = HttpUtil.getUrl(HttpUrl.get_SEND_MESSAGE_URL(), question.generateString());
            HttpPostFromTask task = new HttpPostFromTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getAlertPassWordHandle(HttpContent content) {
        try {
            // Only JSONException is caught, so a missing "oldpwd" or "newpwd" gives null, while a
            // payload that is not a JSONObject throws ClassCastException to a direct caller.
            JSONObject input = (JSONObject) content.getObject();
            String oldPassword = input.getString("oldpwd");
            String newPassword = input.getString("newpwd");
            RequestString request = new RequestString();
            request.addParam("oldpwd", oldPassword);
            request.addParam("newpwd", newPassword);
            String url = HttpUtil.getUrl(HttpUrl.get_ALTER_PWD_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getPatientMessageHandle(HttpContent content) {
        // There is no try block here: a null or non-Patient payload throws straight to a direct
        // caller, and through handleSend that becomes null.
        Patient patient = (Patient) content.getObject();
        RequestString request = new RequestString();
        request.addParam("id", patient.getmId());
        String url = HttpUtil.getUrl(HttpUrl.get_PATIENT_MESSAGE_URL(), request.toString());
        HttpTask task = new HttpTask(url, content);
        return task;
    }

    @Override
    public HttpTask getSendAdviceHandle(HttpContent content) {
        // The opt getters fill in 0 or "" for missing keys, so absent fields are sent with those
        // defaults instead of failing; the "data" array, or null if it is absent or not an array,
        // goes into the task through the three-argument constructor.
        JSONObject json = (JSONObject) content.getObject();
        RequestString request = new RequestString();
        request.addParam("u_id", json.optInt("u_id"));//患者ID
        request.addParam("begin", json.optString("begin"));//检测起始日期
        request.addParam("end", json.optString("end"));//检测结束日期
        request.addParam("advice", json.optString("advice"));
        request.addParam("send", json.optString("send"));
        String url = HttpUtil.getUrl(HttpUrl.get_SEND_ADVICE_URL(), request.toString());
        HttpTask task = new HttpTask(json.optJSONArray("data"), url, content);
        return task;
    }

    @Override
    public HttpTask getPictureHandle(HttpContent content) {
        try {
            JSONObject json = (JSONObject) content.getObject();
            RequestString request = new RequestString();
            // Unlike the advice request, uid and type are required here: getInt throws when either
            // is missing and the builder returns null. Paging is fixed at page 1 with up to 300
            // items.
            request.addParam("uid", json.getInt("uid"));
            request.addParam("type", json.getInt("type"));
            request.addParam("page", 1);
            request.addParam("pagesize", 300);
            String url = HttpUtil.getUrl(HttpUrl.get_GET_PICTURE_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getBloodSugarHandle(HttpContent content) {
        try {
            // Expects a long[] of patient id, begin and end, where -1 leaves that bound out; for
            // {5, 100, -1} the query holds uid=5, begin=100, page=1 and pagesize=10. The
            // blood-pressure builder below uses the same layout against a different URL.
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long fromId = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            if (fromId != -1) {
                request.addParam("begin", fromId);
            }
            if (endId != -1) {
                request.addParam("end", endId);
            }
            request.addParam("page", 1);
            request.addParam("pagesize", 10);
            String url = HttpUtil.getUrl(HttpUrl.get_BLOODSUGAR_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getBloodPressureHandle(HttpContent content) {
        try {
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long fromId = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            if (fromId != -1) {
                request.addParam("begin", fromId);
            }
            if (endId != -1) {
                request.addParam("end", endId);
            }
            request.addParam("page", 1);
            request.addParam("pagesize", 10);
            String url = HttpUtil.getUrl(HttpUrl.get_BLOODPRESSURE_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getSingleHeartHandle(HttpContent content) {
        try {
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long fromId = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            // Single and lead heart requests share one URL and differ only in this type value (2
            // here, 1 below); endTime is always sent, even as -1, and only "from" is optional, so
            // {5, -1, -1} sends type=2, endTime=-1, uid=5, page=1, pagesize=10.
            request.addParam("type", 2);
            request.addParam("endTime", endId);
            if (fromId != -1) {
                request.addParam("from", fromId);
            }
            request.addParam("uid", patientId);
            request.addParam("page", 1);
            request.addParam("pagesize", 10);
            String url = HttpUtil.getUrl(HttpUrl.get_HEART_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getLeadHeartHandle(HttpContent content) {
        try {
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long fromId = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            request.addParam("type", 1);
            request.addParam("endTime", endId);
            if (fromId != -1) {
                request.addParam("from", fromId);
            }
            request.addParam("uid", patientId);
            request.addParam("page", 1);
            request.addParam("pagesize", 10);
            String url = HttpUtil.getUrl(HttpUrl.get_HEART_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getMeasurePlanHandle(HttpContent content) {
        try {
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long fromId = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            // As in the heart requests, endTime is sent unconditionally and only "from" is dropped
            // when it is -1.
            request.addParam("endTime", endId);
            if (fromId != -1) {
                request.addParam("from", fromId);
            }
            request.addParam("page", 1);
            request.addParam("pagesize", 10);
            String url = HttpUtil.getUrl(HttpUrl.get_MEASURE_PLAN_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getMedicineHistoryHandle(HttpContent content) {
        try {
            // Both bounds are optional here, and the lower bound is sent as "from", not "begin" as
            // in the blood readings.
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long fromId = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            if (fromId != -1) {
                request.addParam("from", fromId);
            }
            if (endId != -1) {
                request.addParam("end", endId);
            }
            request.addParam("page", 1);
            request.addParam("pagesize", 10);
            String url = HttpUtil.getUrl(HttpUrl.get_MEDICINE_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpTask getmeasureplan_bp_listHandle(HttpContent content) {
        try {
            // This builder alone needs a four-entry array, taking begin and end from indexes 2 and
            // 3 with no -1 check; {9, x, 100, 200} sends uid=9, begin=100, end=200 with page 1 of
            // up to 1000 rows, and a three-entry array is caught, giving null.
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            // values[1] 未发送给服务器
            long startTime = values[2];
            long endId = values[3];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            request.addParam("begin", startTime);
            request.addParam("end", endId);
            request.addParam("page", 1);
            request.addParam("pagesize", 1000);
            String url = HttpUtil.getUrl(HttpUrl.get_MEASURE_PLAN_BP_LIST_URL(), request.toString());
            HttpTask httpTask = new HttpTask(url, content);
            return httpTask;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpTask getmeasureplan_medication_listHandle(HttpContent content) {
        try {
            // Unlike the blood-pressure list, begin and end sit at indexes 1 and 2, both are
            // always sent, and no paging parameters are added.
            long[] values = (long[]) content.getObject();
            long patientId = values[0];
            long startTime = values[1];
            long endId = values[2];
            RequestString request = new RequestString();
            request.addParam("uid", patientId);
            request.addParam("begin", startTime);
            request.addParam("end", endId);
            String url = HttpUtil.getUrl(HttpUrl.get_MEASURE_PLAN_MEDICATION_LIST_URL(), request.toString());
            HttpTask httpTask = new HttpTask(url, content);
            return httpTask;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HttpTask getuploadFileHandle(HttpContent content) {
        // No query string is built; whatever the upload needs travels in the content handed to the
        // POST-form task.
        HttpPostFromTask task = new HttpPostFromTask(HttpUrl.get_UPLOAD_FILE_URL(), content);
        return task;
    }

    @Override
    public HttpTask getAutoUpdateHandle(HttpContent content) {
        try {
            // getPackageInfo can throw a checked exception when the package name is not found; it
            // is caught below and the builder returns null.
            RequestString request = new RequestString();
            // The installed version code and version name, as the package manager reports them.
            request.addParam("current_version_code", PostoperativeApplication.getSystemVersionCode());
            request.addParam("current_version_name", PostoperativeApplication.getInstance().getPackageManager()
                    .getPackageInfo(PostoperativeApplication.getInstance().getPackageName(), 0).versionName);
            String url = HttpUtil.getUrl(HttpUrl.get_SEND_IS_NEED_UPGRADE_URL(), request.toString());
            HttpTask task = new HttpTask(url, content);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}

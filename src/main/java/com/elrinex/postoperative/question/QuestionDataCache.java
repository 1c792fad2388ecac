/*
 * Keeps one process-wide copy of the question-and-answer group. It loads the group from a local
 * file when the instance is built and again on login, and writes it back when any other subscribed
 * event arrives. getCache builds the single instance on first use: the constructor subscribes to
 * the login and unregister events, creates the file manager and reads the file on the calling
 * thread. Pushed server messages come in through addQuestionMessage, which parses the JSON into a
 * message model and appends it to the shared group. Reads and message additions share the instance
 * lock, so a background read and an incoming push do not interleave.
 */
package com.elrinex.postoperative.question;

import com.elrinex.postoperative.api.QuestionMessageModel;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;

import java.util.Collections;

import org.json.JSONObject;

/**
 * AD:这个是问答的Message缓存类,主要用于问答模块,这是一个单例模式,用于缓存和更新问答数据。
 */
public class QuestionDataCache implements NotifyInterface {
    /**
     * Single shared instance, created on the first getCache call.
     */
    private static QuestionDataCache cache;
    /**
     * Replaced as a whole on each read, so a caller still holding the previous reference keeps the
     * old group.
     */
    private QuestionGroupModel mGroup;
    /**
     * Set to null by an unregister event and created again on the next login; save checks for null
     * before writing.
     */
    private QuestionModelIOManager ioManager;
    // AD: 当前展示的问答消息的数量
    private int currentDisplayCount = 0;

    /**
     * 由于是单例模式,所以使用private的构造函数，同时初始化读取问答数据信息文件
     */
    private QuestionDataCache() {
        // Both subscriptions reach notifyView, where login reloads and any other delivered event
        // saves and drops the file manager.
        HandlerManager.getManager().addEventListener(this, EventNameMessage.USER_LOGIN_OK);
        HandlerManager.getManager().addEventListener(this, EventNameMessage.USER_UNRIGISTER);
        // This string becomes the file-name prefix, so reads and writes resolve to the same path.
        ioManager = new QuestionModelIOManager("'");
        // Reading on the constructing thread means mGroup is set before getCache returns.
        readSync();
    }

    /**
     * AD:向外提供的获取单例缓存句柄的方法
     * @return 问答缓存句柄
     */
    public static QuestionDataCache getCache() {
        // The first caller pays for the blocking file read done by the constructor.
        if (cache == null) {
            cache = new QuestionDataCache();
        }
        return cache;
    }

    /**
     * @return the currentDisplayCount
     */
    public int getCurrentDisplayCount() {
        return currentDisplayCount;
    }

    /**
     * AD: 设置当前显示的消息数量
     * @param currentDisplayCount
     */
    public void setCurrentDisplayCount(int currentDisplayCount) {
        this.currentDisplayCount = currentDisplayCount;
    }

    /**
     * AD:由于问答信息数据可能很大,为了防止阻塞主线程，使用子线程从本地文件读取数据
     */
    public void read() {
        // Runs readSync on a new thread with no completion signal, so getData returns the previous
        // group until the read finishes.
        new Thread() {
            public void run() {
                readSync();
            }
        }.start();
    }

    /**
     * AD:在当前线程同步从本地文件读取问答数据
     */
    public synchronized void readSync() {
        // The manager returns an empty group when the file is missing or unreadable.
        mGroup = ioManager.readQuestion();
    }

    /**
     * AD:使用IOManager将缓存数据信息写入文件
     */
    public void save() {
        // Does nothing while logged out, when notifyView has cleared the manager.
        if (ioManager != null)
            ioManager.writeQuestion(mGroup);
    }

    /**
     * AD:返回回答缓存数据
     * @return 回答缓存数据
     */
    public QuestionGroupModel getData() {
        return mGroup;
    }

    /**
     * AD:根据从Server端推送的推送消息添加到本地缓存当中
     * 1、message名字，message时间，message内容，message for uid/d_id， message 的 fromTypes,
     * message id
     * @param jsonObject 推送消息数据
     */
    public synchronized void addQuestionMessage(JSONObject jsonObject) {
        // A missing required key lands in the catch, so a malformed push is logged and dropped
        // without changing the cache.
        try {
            String doctorName = jsonObject.getString("name");
            long time = jsonObject.getLong("time");
            String message = jsonObject.getString("message");
            QuestionMessageModel messageModel = new QuestionMessageModel();
            messageModel.setMessage(message);
            messageModel.setName(doctorName);
            messageModel.setTime(time);
            // Plid 0 matters because addMessageModel ignores messages whose plid differs from the
            // group's plid.
            messageModel.setPlid(0);
            // nametype picks the id field: 1 reads u_id, 2 reads d_id, and any other value reads
            // e_id. For example, nametype 2 with d_id 57 stores 57 as mId.
            int type = jsonObject.getInt("nametype");
            messageModel.setUserType(type);
            int typeId = 0;
            if (type == 1)// 患者身份
                typeId = jsonObject.getInt("u_id");
            else if (type == 2)// 医生身份
                typeId = jsonObject.getInt("d_id");
            else// 其它身份
                typeId = jsonObject.getInt("e_id");
            messageModel.setmId(typeId);
            messageModel.setmMessageId(jsonObject.getInt("id"));
            if (jsonObject.has("attachment_type"))
                messageModel.setmAttchmentType(jsonObject.getInt("attachment_type"));
            if (jsonObject.has("attachment_uri"))
                messageModel.setmAttchmentUri(jsonObject.getString("attachment_uri"));
            // The head picture is optional and defaults to the empty string.
            messageModel.setmOtherHeadPicture(jsonObject.optString("headpicture", ""));
            // Duplicates are found by time only, so a message within 10 of any stored time is
            // skipped and unRead is left unchanged.
            if (!mGroup.isexistMessage(messageModel)) {
                mGroup.addMessageModel(messageModel);
            	mGroup.setUnRead(mGroup.getUnRead() + 1);
                Collections.sort(mGroup.getMessages());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean notifyView(HandlerEvent event) {
    	// Login recreates the file manager if an unregister cleared it, then reloads the file in
    	// the background.
    	if(EventNameMessage.USER_LOGIN_OK.equals(event.getEventName())){
    		if (ioManager == null)
    		    ioManager = new QuestionModelIOManager("'");
    		read();
    	} else{
	        // Any other event is treated as a logout: the group is written out first, then the
	        // manager is cleared so later saves do nothing until the next login.
	        save();
	        ioManager = null;
    	}
        return false;
    }

}

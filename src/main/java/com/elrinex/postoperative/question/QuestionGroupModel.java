/*
 * Holds one question thread for the list screen: its id, display fields, unread and total counts,
 * and the ordered message list. The whole group is written to disk through Java serialization.
 * addMessageModel and addMessageModels drop messages from another plid or with a time within 10 of
 * a stored one. They then mark whether the new message or batch is earlier than the current head,
 * append, re-sort and broadcast a MESSAGE_CHANGE event carrying that mark. Groups compare by
 * latest time, newest first. copy refreshes this object from another group but keeps the current
 * messages when the incoming list is empty and the plid is the same.
 */
package com.elrinex.postoperative.question;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.QuestionMessageModel;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * AD:这是问答交流的第一级列表Model类
 */
public class QuestionGroupModel implements Serializable, Comparable<QuestionGroupModel> {
    /**
     * A fixed serialVersionUID lets files saved earlier still deserialize after compatible class
     * changes.
     */
    private static final long serialVersionUID = 2706821541812833931L;
    // 此问答的ProList id
    private int plid;
    private String name;
    //在列表页面最新的一条问答消息,用于存储在本地文件当中
    private String message;
    //最新一条消息的时间,用于在列表页面显示时分秒
    private long lastestTime;
    //用户类型是患者还是医生等等
    private int userType;
    /**
     * Saved together with the group; the ordering of its elements comes from
     * QuestionMessageModel's compareTo.
     */
    private List<QuestionMessageModel> messages = new ArrayList<QuestionMessageModel>();
    private int photoRes = R.drawable.icon_woman;
    //未读问答数量,如果没有则不显示问答计数
    private int unRead;

    public List<QuestionMessageModel> getMessages() {
        return messages;
    }

    /**
     * Sorts the given list in place and keeps the caller's reference, so later changes made by
     * either side are shared.
     */
    public void setMessages(List<QuestionMessageModel> message) {
        this.messages = message;
        Collections.sort(message);
    }

    public int getPlid() {
        return plid;
    }

    public void setPlid(int plid) {
        this.plid = plid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getLastestTime() {
        return lastestTime;
    }

    public void setLastestTime(long lastestTime) {
        this.lastestTime = lastestTime;
    }

    /**
     * addMessageModel raises this by one for each single message it accepts; addMessageModels
     * leaves it unchanged.
     */
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getPhotoRes() {
        return photoRes;
    }

    public void setPhotoRes(int photoRes) {
        this.photoRes = photoRes;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    //根据时间排序
    @Override
    public int compareTo(QuestionGroupModel another) {
        // Order is reversed: a group with time 200 sorts before one with time 100, so a sorted
        // list shows the newest first.
        long thisTime = this.lastestTime;
        long anotherTime = another.lastestTime;
        if (thisTime < anotherTime)
            return 1;
        else if (thisTime == anotherTime)
            return 0;
        else
            return -1;

    }

    /**
     * AD:判断是否已经存在相同的消息
     * @param msg
     * @return
     */
    public boolean isexistMessage(QuestionMessageModel msg) {
        // Only time is compared: any stored message whose time is within 10 of msg's time counts
        // as a match, for example 1000 against 1008.
        boolean flag = false;
        if (messages == null || messages.size() == 0)
            return flag;
        for (QuestionMessageModel model : messages) {
            if (Math.abs(model.getTime() - msg.getTime()) <= 10) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * ad:重组本对象,使之与传进来的数据一致
     * @param group pro消息列表
     */
    public void copy(QuestionGroupModel group) {
        // Messages are taken from group when it has any or when the plid differs; otherwise the
        // current list stays. For example, plid 5 holding 3 messages keeps them when copying an
        // empty plid-5 group. unRead is not copied.
        messages = (group.getMessages().size() > 0 || plid != group.getPlid()) ? group.getMessages() : messages;
        plid = group.getPlid();
        name = group.getName();
        message = group.getMessage();
        lastestTime = group.getLastestTime();
        totalCount = group.totalCount;
        photoRes = group.getPhotoRes();
        userType = group.getUserType();
    }

    /**
     * ad:向本消息container添加消息组
     * @param models 消息组
     */
    public void addMessageModels(List<QuestionMessageModel> models) {
        if (models == null || models.size() == 0)
            return;
        int type = 0;
        List<QuestionMessageModel> submodel = new ArrayList<QuestionMessageModel>();
        // Filters against the stored list: only models for this plid whose time is not within 10
        // of any stored message are kept.
        for (QuestionMessageModel model : models) {
            if (!isexistMessage(model) && model.getPlid() == plid)// 如果已经存在，忽略这条message
                submodel.add(model);
        }
        if (submodel.size() > 0) {
            // 判断message在list中的位置，标记该message在list中的新旧
            Collections.sort(submodel);
            QuestionMessageModel first = submodel.get(0);
            type = judgeType(first);
            messages.addAll(submodel);
            // The event is sent only after the merged list is in its final order.
            Collections.sort(messages);// 重新排序,实现了老数据和新数据整合的效果
            sendMessageEvent(type);
        }
    }

    /**
     * ad:向本消息组添加单条消息
     * @param model 消息model
     */
    public void addMessageModel(QuestionMessageModel model) {
        if (model == null || model.getPlid() != plid || isexistMessage(model))
            return;
        // Judged before the add, so the comparison is made against the head as it was before this
        // message.
        int type = judgeType(model);
        messages.add(model);
        totalCount++;
        Collections.sort(messages);
        sendMessageEvent(type);
    }

    /**
     *  判断消息距离,消息的新旧
     */
    private int judgeType(QuestionMessageModel message) {
        // Returns 1 when the list is empty or the message is not earlier than the first stored
        // one, and 0 when it is earlier. For example, head time 500 and message time 400 give 0.
        int type = 1;
        if (messages.size() > 0) {
            QuestionMessageModel head = messages.get(0);
            if (message.getTime() < head.getTime()) {
                type = 0;
            }
        }
        return type;
    }

    //发送消息到 观察者
    private void sendMessageEvent(int type) {
        // The third argument is the event data, as RunableExecutor reads it back with getData, so
        // listeners receive the 0 or 1 from judgeType.
        HandlerEvent event = new HandlerEvent(EventNameMessage.MESSAGE_CHANGE, 0, type);
        HandlerManager.getManager().sendEvent(event);
    }
}

package com.elrinex.postoperative.connect;

import com.elrinex.postoperative.connect.http.HttpContent;

/**
 * 所有网络发送管理器基类
 */
public abstract class NetworkSend<E> {


    /**
     * 获取登录的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getLoginHandle(HttpContent content) {
        // Every getter here returns null. A subclass overrides only the operations it builds tasks
        // for, so null means no task exists for that content and nothing is sent.
        return null;
    }

    /**
     * 获取医生消息列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getDoctorMessageHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取用户列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getPatientListHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取问题列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getQuestionListHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取发送消息的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getSendMessageHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取修改密码的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getAlertPassWordHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史消息列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getPatientMessageHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史检查意见列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getSendAdviceHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史图片列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getPictureHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史血糖的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getBloodSugarHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史血压的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getBloodPressureHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史单导心电的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getSingleHeartHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史十二导心电列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getLeadHeartHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史检查计划列表的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getMeasurePlanHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取历史用药记录的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getMedicineHistoryHandle(HttpContent content) {
        return null;
    }

    /**
     * 获取软件更新的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getAutoUpdateHandle(HttpContent content) {
        return null;
    }

    /**
     * 文件上传的方法
     *
     * @param content 发送内容
     * @return 根据发送内容获取网络任务
     */
    public E getuploadFileHandle(HttpContent content) {
        // The getter names follow get + the HttpConst type value + Handle, e.g. "uploadFile" gives
        // getuploadFileHandle and "AlertPassWord" gives getAlertPassWordHandle. A rename on one
        // side should be matched on the other.
        return null;
    }

}

/*
 * Holds one patient's record: scalar profile fields that jsonToObject fills from a JSON object,
 * plus in-memory lists of messages, blood sugar and blood pressure readings, single and 12-lead
 * ECG records, medication and measurement plans, and three groups of diet images. Each lookup
 * method scans one list in order for a matching id and returns null when nothing matches. Each
 * sort method reorders one list in place: messages by ascending id, the others newest first by a
 * time read from each item. Filter methods build new lists from the medication and blood pressure
 * data, while getters and setters pass the stored lists themselves, not copies.
 */
package com.elrinex.postoperative.entity;

import android.text.TextUtils;

import com.elrinex.postoperative.api.JsonToObject;
import com.elrinex.postoperative.data.BloodPressureData;
import com.elrinex.postoperative.data.BloodSugarData;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.data.ImageData;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Patient
 */
public class Patient implements Serializable, JsonToObject<Patient> {

    private int mId; // 患者id
    /**
     * Read from the e_id key by jsonToObject; no other method in this class uses it.
     */
    private int mEid;
    /**
     * Read from the s_id key by jsonToObject; no other method in this class uses it.
     */
    private int mSid;
    private int mSurgery; // 是否做过手术 0-未做过,1-做过
    private int mIsAdd; // 是否已经添加过患者 0-未添加，1-添加过，2-发送好友邀请
    /**
     * jsonToObject does not read this field, so setmStatus is the only writer in this class.
     */
    private int mStatus; // 0-无效，1-有效
    private long mLastMessageTime; // 最后联系人的消息时间
    private String mCid; // 随访病历id 唯一跟踪病历id 身份证号码
    private String mPicture; // 头像
    private String mName; // 姓名
    private String mNamePy; // 姓名拼音
    private int mGender; // 性别 1:男,2:女
    private String mBirthday; // 出生日期 yyyy-MM-dd
    private String mBirthplace; // 出生地点
    private String mDesc; // 描述
    private int mAdviceStatus; // 患者是否跟进建议 0-未跟进，1-已跟进
    private int mServiceType; // 是否有服务 0-无服务1-有服务
    private String mFamilyTel; // 紧急联系人电话
    /**
     * Unlike the other scalar fields, jsonToObject adds to this count rather than replacing it, so
     * it grows across repeated merges until setmMessageCount resets it.
     */
    private int mMessageCount; // 未读消息数量
    /**
     * Besides being shown, this text is what isExistsQuestionByTime compares each message against,
     * so replacing it changes which question that lookup can find.
     */
    private String mLastMessage; // 最后的消息
    private String mEName; // 医生姓名
    private String mSName; // 护士姓名
    /**
     * jsonToObject does not read this field; only setmEmail sets it.
     */
    private String mEmail; // 邮箱
    private String mCredentials; // 认证
    // 个人医保信息
    private String mCIId; // 个人医保无
    private String mNid; // 民族 无
    private String mMId; // 婚姻状况 无
    private String mPid; // 职业 无
    private String mEduId; // 教育情况 无
    private String mWorkUnits; // 工作单位 无
    // 家庭地址
    private String mAddrType; // 地址类型
    private String mAddrProvince; // 省
    private String mAddrCity; // 市
    /**
     * Filled from the JSON key addr_county, whose spelling differs from the field name, so keep
     * the key as it is when renaming.
     */
    private String mAddrCountry; // 县
    private String mAddrTown; // 乡
    private String mAddrStreet; // 街道信息
    private String mAddrDoorPlat; // 门牌号
    private String mAddrArea; // 地区
    private String mAddrPost; // 邮政编码
    /**
     * Taken as-is from the home_addr key; nothing in this class builds it from the separate mAddr
     * fields.
     */
    private String mHomeAddress; // 组装后的地址
    // 联系人电话
    private String mTelType; // 电话类型
    private String mTelNumber; // 电话号码
    // 单位联系信息
    private String mCOrg; // 单位名称
    // 基本特征
    private int mHeight; // 身高 无
    private int mWeight; // 体重 无
    private String mBloodType; // 血型 无
    private String mServiceBegin; // 随访开始日期
    private String mServiceEnd; // 随访结束日期
    private String mHospital; // 医院
    private String mDoctorName; // 医生员工号
    private String mMedicationHistory; // 用药历史
    // 手术信息
    private String mSurgeryDate; // 手术日期
    private String mSurgerySummary; // 手术摘要
    private String mSurgeryEvaluate; // 手术评估
    /**
     * Starts as an empty list so the scans and sortMessage work on a fresh instance; setmMessages
     * replaces it, and a null passed there makes those loops throw NullPointerException.
     */
    private List<Question> mMessages = new ArrayList<Question>(); // 消息队列
    private List<BloodSugarData> mBloodSugarDatas = new ArrayList<BloodSugarData>(); // 血糖数据
    private List<BloodPressureData> mBloodPressureDatas= new ArrayList<BloodPressureData>(); // 血压数据
    private List<HeartData> mHeartDatas = new ArrayList<HeartData>(); // 单导数据
    /**
     * Kept apart from mHeartDatas: isExistLeadHeartData and sortEcgData touch only this list,
     * while the single-lead methods touch only the other.
     */
    private List<HeartData> mLeadHeartDatas = new ArrayList<HeartData>(); // 12导数据
    /**
     * Split by getEndMedicationDatas and getOnMedicationDatas according to whether each plan's end
     * value is empty.
     */
    private List<MedicationPlan> mMedicationDatas = new ArrayList<MedicationPlan>(); // 服药记录
    private List<MeasurePlanData> mMeasurePlanDatas = new ArrayList<MeasurePlanData>(); // 血压计划数据
    /**
     * This list and the two below are chosen by Constant.AdviceType in getImageDatas,
     * setImageDatas and sortImageData: AdviceLiver picks mKids, AdviceBloodFat picks mBloodFat and
     * AdviceOther picks mOther.
     */
    private List<ImageData> mKids = new ArrayList<ImageData>(); // 保肝饮食
    private List<ImageData> mBloodFat = new ArrayList<ImageData>(); // 血脂饮食
    private List<ImageData> mOther = new ArrayList<ImageData>(); // 其他饮食

    /**
     * Merges a JSON object into this instance and returns this. Each opt call passes the current
     * field value as its fallback, so a key that is absent, or cannot be read as the requested
     * type, leaves the old value in place. Calling it again on the same patient therefore updates
     * only the keys present in the new object, with the exceptions of message_count and
     * isnewbingding handled below.
     */
    @Override
    public Patient jsonToObject(JSONObject jsonObj) {
        mId = jsonObj.optInt("id", mId);
        mSurgery = jsonObj.optInt("surgery", mSurgery);
        mPicture = jsonObj.optString("headpicture", mPicture);
        mName = jsonObj.optString("name", mName);
        mGender = jsonObj.optInt("gender", mGender);
        mBirthday = jsonObj.optString("birthday", mBirthday);
        mBirthplace = jsonObj.optString("birthplace", mBirthplace);
        mDesc = jsonObj.optString("desc", mDesc);
        mServiceType = jsonObj.optInt("serviceType", mServiceType);
        mFamilyTel = jsonObj.optString("family_tel", mFamilyTel);
        mAdviceStatus = jsonObj.optInt("adviceStatus", mAdviceStatus);
        mNamePy = jsonObj.optString("namepy", mNamePy);
        // Added, not assigned: starting from 0, a merge with message_count 3 followed by one with
        // 2 leaves 5, and an object without the key adds 0.
        mMessageCount += jsonObj.optInt("message_count", 0);
        mHeight = jsonObj.optInt("height", mHeight);
        mWeight = jsonObj.optInt("weight", mWeight);
        mLastMessageTime = jsonObj.optLong("msgTime", mLastMessageTime);
        mLastMessage = jsonObj.optString("latest_message", mLastMessage);
        mEid = jsonObj.optInt("e_id", mEid);
        mSid = jsonObj.optInt("s_id", mSid);
        mEName = jsonObj.optString("e_name", mEName);
        mSName = jsonObj.optString("s_name", mSName);
        mCid = jsonObj.optString("c_id", mCid);
        mCredentials = jsonObj.optString("credentials", mCredentials);
        mCIId = jsonObj.optString("ci_id", mCIId);
        mNid = jsonObj.optString("n_id", mNid);
        mMId = jsonObj.optString("m_id", mMId);
        mPid = jsonObj.optString("p_id", mPid);
        mEduId = jsonObj.optString("edu_id", mEduId);
        mWorkUnits = jsonObj.optString("work_units", mWorkUnits);

        mAddrType = jsonObj.optString("addr_type", mAddrType);
        mAddrProvince = jsonObj.optString("addr_province", mAddrProvince);
        mAddrCity = jsonObj.optString("addr_city", mAddrCity);
        mAddrCountry = jsonObj.optString("addr_county", mAddrCountry);
        mAddrTown = jsonObj.optString("addr_towns", mAddrTown);
        mAddrStreet = jsonObj.optString("addr_street", mAddrStreet);
        mAddrDoorPlat = jsonObj.optString("addr_doorplate", mAddrDoorPlat);
        mAddrArea = jsonObj.optString("addr_area", mAddrArea);
        mAddrPost = jsonObj.optString("addr_post", mAddrPost);
        mHomeAddress = jsonObj.optString("home_addr", mHomeAddress);

        mTelType = jsonObj.optString("tel_type", mTelType);
        mTelNumber = jsonObj.optString("tel_number", mTelNumber);

        mCOrg = jsonObj.optString("c_org", mCOrg);

        mBloodType = jsonObj.optString("blood_type", mBloodType);
        mServiceBegin = jsonObj.optString("service_begin", mServiceBegin);
        mServiceEnd = jsonObj.optString("service_end", mServiceEnd);
        mHospital = jsonObj.optString("hospital", mHospital);
        mDoctorName = jsonObj.optString("doctor_name", mDoctorName);
        mMedicationHistory = jsonObj.optString("medicat_history", mMedicationHistory);
        mSurgeryDate = jsonObj.optString("surgery_date", mSurgeryDate);
        mSurgerySummary = jsonObj.optString("surgery_summary", mSurgerySummary);
        mSurgeryEvaluate = jsonObj.optString("surgery_evaluate", mSurgeryEvaluate);
        // Once mIsAdd is 2 it is kept whatever isnewbingding says; otherwise it takes
        // isnewbingding, or keeps its value when the key is absent. Example: mIsAdd 2 with
        // isnewbingding 1 stays 2, while mIsAdd 0 with isnewbingding 1 becomes 1.
        mIsAdd = mIsAdd == 2 ? 2 : jsonObj.optInt("isnewbingding", mIsAdd);
        mLastMessageTime= jsonObj.optLong("msgTime", mLastMessageTime);
        return this;
    }

    /**
     * 判断对应的问题是否存在
     * @param id id
     * @return 如果存在返回对应的问题，没有返回null
     */
    public Question isExistQuestion(int id) {
        // Scans in current list order and returns the first match, so with duplicate ids the order
        // left by sortMessage decides which question is returned.
        for (Question question : mMessages) {
            if (question.getId() == id) {
                return question;
            }
        }
        return null;
    }

    /**
     * 排序消息
     */
    public void sortMessage() {
        // Orders by ascending id using comparisons rather than subtracting the ids, which could
        // overflow int for ids of opposite sign far apart. Collections.sort is stable, so messages
        // with equal ids keep their relative order.
        Comparator<Question> cmp = new Comparator<Question>() {
            @Override
            public int compare(Question lhs, Question rhs) {
                return lhs.mId < rhs.mId ? -1 : (lhs.mId == rhs.mId ? 0 : 1);
            }
        };
        Collections.sort(mMessages, cmp);
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmEid() {
        return mEid;
    }

    public void setmEid(int mEid) {
        this.mEid = mEid;
    }

    public int getmSid() {
        return mSid;
    }

    public void setmSid(int mSid) {
        this.mSid = mSid;
    }

    public int getmSurgery() {
        return mSurgery;
    }

    public void setmSurgery(int mSurgery) {
        this.mSurgery = mSurgery;
    }

    public int getmIsAdd() {
        return mIsAdd;
    }

    /**
     * jsonToObject never moves mIsAdd away from 2, so this setter is the only way to leave that
     * value.
     */
    public void setmIsAdd(int mIsAdd) {
        this.mIsAdd = mIsAdd;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public long getmLastMessageTime() {
        return mLastMessageTime;
    }

    public void setmLastMessageTime(long mLastMessageTime) {
        this.mLastMessageTime = mLastMessageTime;
    }

    public String getmCid() {
        return mCid;
    }

    public void setmCid(String mCid) {
        this.mCid = mCid;
    }

    public String getmPicture() {
        return mPicture;
    }

    public void setmPicture(String mPicture) {
        this.mPicture = mPicture;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmNamePy() {
        return mNamePy;
    }

    public void setmNamePy(String mNamePy) {
        this.mNamePy = mNamePy;
    }

    public int getmGender() {
        return mGender;
    }

    public void setmGender(int mGender) {
        this.mGender = mGender;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    public String getmBirthplace() {
        return mBirthplace;
    }

    public void setmBirthplace(String mBirthplace) {
        this.mBirthplace = mBirthplace;
    }

    public String getmDesc() {
        return mDesc;
    }

    public void setmDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public int getmAdviceStatus() {
        return mAdviceStatus;
    }

    public void setmAdviceStatus(int mAdviceStatus) {
        this.mAdviceStatus = mAdviceStatus;
    }

    public int getmServiceType() {
        return mServiceType;
    }

    public void setmServiceType(int mServiceType) {
        this.mServiceType = mServiceType;
    }

    public String getmFamilyTel() {
        return mFamilyTel;
    }

    public void setmFamilyTel(String mFamilyTel) {
        this.mFamilyTel = mFamilyTel;
    }

    public int getmMessageCount() {
        return mMessageCount;
    }

    /**
     * jsonToObject only ever adds to the count, so this setter is how it is reset, for example to
     * 0.
     */
    public void setmMessageCount(int mMessageCount) {
        this.mMessageCount = mMessageCount;
    }

    public String getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(String mLastMessage) {
        this.mLastMessage = mLastMessage;
    }

    public String getmEName() {
        return mEName;
    }

    public void setmEName(String mEName) {
        this.mEName = mEName;
    }

    public String getmSName() {
        return mSName;
    }

    public void setmSName(String mSName) {
        this.mSName = mSName;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmCredentials() {
        return mCredentials;
    }

    public void setmCredentials(String mCredentials) {
        this.mCredentials = mCredentials;
    }

    public String getmCIId() {
        return mCIId;
    }

    public void setmCIId(String mCIId) {
        this.mCIId = mCIId;
    }

    public String getmNid() {
        return mNid;
    }

    public void setmNid(String mNid) {
        this.mNid = mNid;
    }

    public String getmMId() {
        return mMId;
    }

    public void setmMId(String mMId) {
        this.mMId = mMId;
    }

    public String getmPid() {
        return mPid;
    }

    public void setmPid(String mPid) {
        this.mPid = mPid;
    }

    public String getmEduId() {
        return mEduId;
    }

    public void setmEduId(String mEduId) {
        this.mEduId = mEduId;
    }

    public String getmWorkUnits() {
        return mWorkUnits;
    }

    public void setmWorkUnits(String mWorkUnits) {
        this.mWorkUnits = mWorkUnits;
    }

    public String getmAddrType() {
        return mAddrType;
    }

    public void setmAddrType(String mAddrType) {
        this.mAddrType = mAddrType;
    }

    public String getmAddrProvince() {
        return mAddrProvince;
    }

    public void setmAddrProvince(String mAddrProvince) {
        this.mAddrProvince = mAddrProvince;
    }

    public String getmAddrCity() {
        return mAddrCity;
    }

    public void setmAddrCity(String mAddrCity) {
        this.mAddrCity = mAddrCity;
    }

    public String getmAddrCountry() {
        return mAddrCountry;
    }

    public void setmAddrCountry(String mAddrCountry) {
        this.mAddrCountry = mAddrCountry;
    }

    public String getmAddrTown() {
        return mAddrTown;
    }

    public void setmAddrTown(String mAddrTown) {
        this.mAddrTown = mAddrTown;
    }

    public String getmAddrStreet() {
        return mAddrStreet;
    }

    public void setmAddrStreet(String mAddrStreet) {
        this.mAddrStreet = mAddrStreet;
    }

    public String getmAddrPost() {
        return mAddrPost;
    }

    public void setmAddrPost(String mAddrPost) {
        this.mAddrPost = mAddrPost;
    }

    public String getmAddrDoorPlat() {
        return mAddrDoorPlat;
    }

    public void setmAddrDoorPlat(String mAddrDoorPlat) {
        this.mAddrDoorPlat = mAddrDoorPlat;
    }

    public String getmAddrArea() {
        return mAddrArea;
    }

    public void setmAddrArea(String mAddrArea) {
        this.mAddrArea = mAddrArea;
    }

    public String getmTelType() {
        return mTelType;
    }

    public void setmTelType(String mTelType) {
        this.mTelType = mTelType;
    }

    public String getmTelNumber() {
        return mTelNumber;
    }

    public void setmTelNumber(String mTelNumber) {
        this.mTelNumber = mTelNumber;
    }

    public String getmCOrg() {
        return mCOrg;
    }

    public void setmCOrg(String mCOrg) {
        this.mCOrg = mCOrg;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getmWeight() {
        return mWeight;
    }

    public void setmWeight(int mWeight) {
        this.mWeight = mWeight;
    }

    public String getmBloodType() {
        return mBloodType;
    }

    public void setmBloodType(String mBloodType) {
        this.mBloodType = mBloodType;
    }

    public String getmServiceBegin() {
        return mServiceBegin;
    }

    public void setmServiceBegin(String mServiceBegin) {
        this.mServiceBegin = mServiceBegin;
    }

    public String getmServiceEnd() {
        return mServiceEnd;
    }

    public void setmServiceEnd(String mServiceEnd) {
        this.mServiceEnd = mServiceEnd;
    }

    public String getmHospital() {
        return mHospital;
    }

    public void setmHospital(String mHospital) {
        this.mHospital = mHospital;
    }

    public String getmDoctorName() {
        return mDoctorName;
    }

    public void setmDoctorName(String mDoctorName) {
        this.mDoctorName = mDoctorName;
    }

    public String getmMedicationHistory() {
        return mMedicationHistory;
    }

    public void setmMedicationHistory(String mMedicationHistory) {
        this.mMedicationHistory = mMedicationHistory;
    }

    public String getmSurgeryEvaluate() {
        return mSurgeryEvaluate;
    }

    public void setmSurgeryEvaluate(String mSurgeryEvaluate) {
        this.mSurgeryEvaluate = mSurgeryEvaluate;
    }

    public String getmSurgerySummary() {
        return mSurgerySummary;
    }

    public void setmSurgerySummary(String mSurgerySummary) {
        this.mSurgerySummary = mSurgerySummary;
    }

    public String getmSurgeryDate() {
        return mSurgeryDate;
    }

    public void setmSurgeryDate(String mSurgeryDate) {
        this.mSurgeryDate = mSurgeryDate;
    }

    public String getmHomeAddress() {
        return mHomeAddress;
    }

    public void setmHomeAddress(String mHomeAddress) {
        this.mHomeAddress = mHomeAddress;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect the lookups, sorts and
     * filters here; the same holds for the other list getters below.
     */
    public List<BloodSugarData> getmBloodSugarDatas() {
        return mBloodSugarDatas;
    }

    /**
     * Stores the given reference as-is; it must be non-null, because isExistBloodSugars,
     * sortBloodSugar and the other loops over this list use it directly.
     */
    public void setmBloodSugarDatas(List<BloodSugarData> mBloodSugarDatas) {
        this.mBloodSugarDatas = mBloodSugarDatas;
    }

    public List<BloodPressureData> getmBloodPressureDatas() {
        return mBloodPressureDatas;
    }

    public void setmBloodPressureDatas(List<BloodPressureData> mBloodPressureDatas) {
        this.mBloodPressureDatas = mBloodPressureDatas;
    }

    public List<HeartData> getmHeartDatas() {
        return mHeartDatas;
    }

    public void setmHeartDatas(List<HeartData> mHeartDatas) {
        this.mHeartDatas = mHeartDatas;
    }

    public List<HeartData> getmLeadHeartDatas() {
        return mLeadHeartDatas;
    }

    public void setmLeadHeartDatas(List<HeartData> mLeadHeartDatas) {
        this.mLeadHeartDatas = mLeadHeartDatas;
    }

    public List<MeasurePlanData> getmMeasurePlanDatas() {
        return mMeasurePlanDatas;
    }

    public void setmMeasurePlanDatas(List<MeasurePlanData> mMeasurePlanDatas) {
        this.mMeasurePlanDatas = mMeasurePlanDatas;
    }

    public List<MedicationPlan> getmMedicationDatas() {
        return mMedicationDatas;
    }

    /**
     * Collects the plans whose end value is empty, where TextUtils.isEmpty counts both null and
     * zero length as empty, in current list order. The result is a new list holding the same plan
     * objects.
     */
    public List<MedicationPlan> getEndMedicationDatas() {
        List<MedicationPlan> list = new ArrayList<MedicationPlan>();
        for (MedicationPlan plan : mMedicationDatas) {
            if (TextUtils.isEmpty(plan.getmEnd())) {
                list.add(plan);
            }
        }
        return list;
    }

    /**
     * Complement of getEndMedicationDatas: it keeps plans whose end value is not empty, so every
     * plan in mMedicationDatas appears in exactly one of the two results.
     */
    public List<MedicationPlan> getOnMedicationDatas() {
        List<MedicationPlan> list = new ArrayList<MedicationPlan>();
        for (MedicationPlan plan : mMedicationDatas) {
            if (!TextUtils.isEmpty(plan.getmEnd())) {
                list.add(plan);
            }
        }
        return list;
    }

    public void setmMedicationDatas(List<MedicationPlan> mMedicationDatas) {
        this.mMedicationDatas = mMedicationDatas;
    }

    public List<Question> getmMessages() {
        return mMessages;
    }

    public void setmMessages(List<Question> mMessages) {
        this.mMessages = mMessages;
    }

    /**
     * 获取图片数据
     */
    public List<ImageData> getImageDatas(Constant.AdviceType type) {
        // Returns the chosen list itself, not a copy. A type that matches no case leaves the
        // result null, and a null type makes the switch throw NullPointerException.
        List<ImageData> imageData = null;
        switch (type) {
            case AdviceLiver:
                imageData = mKids;
                break;
            case AdviceBloodFat:
                imageData = mBloodFat;
                break;
            case AdviceOther:
                imageData = mOther;
                break;
        }
        return imageData;
    }

    /**
     * 设置图片数据
     */
    public void setImageDatas(List<ImageData> datas, Constant.AdviceType type) {
        // Replaces the list for the given type with the passed reference; a type that matches no
        // case leaves all three lists unchanged.
        switch (type) {
            case AdviceLiver:
                mKids = datas;
                break;
            case AdviceBloodFat:
                mBloodFat = datas;
                break;
            case AdviceOther:
                mOther = datas;
                break;
        }
    }
    /**
     * 判断对应的血糖数据是否存在
     */
    public BloodSugarData isExistBloodSugars(int id) {
        // Linear search by id over the blood sugar readings, returning the first match or null.
        for (BloodSugarData data : mBloodSugarDatas) {
            if (data.getmId() == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * 获取对应的单导数据
     */
    public HeartData isExistHeartData(int id) {
        // Searches only the single-lead list, so an id that exists only among the 12-lead records
        // returns null here.
        for (HeartData heartData : mHeartDatas) {
            if (heartData.getmId() == id) {
                return heartData;
            }
        }
        return null;
    }

    /**
     * 判断对应的12导联数据是否存在
     */
    public HeartData isExistLeadHeartData(int id) {
        // Searches only the 12-lead list; single-lead records with the same id are not considered.
        for (HeartData heartData : mLeadHeartDatas) {
            if (heartData.getmId() == id) {
                return heartData;
            }
        }
        return null;
    }

    /**
     * Sorts the selected image list newest first by save date. Each compare call parses both date
     * strings with the given pattern through TimeUtils. A type that matches no case sorts nothing.
     */
    public void sortImageData(Constant.AdviceType type) {
        Comparator<ImageData> comparator = new Comparator<ImageData>() {
            @Override
            public int compare(ImageData lhs, ImageData rhs) {
                long lhsTime = TimeUtils.getTimeByTimeStr(lhs.getSaveDate(), "yyyy-MM-dd HH:mm:ss");
                long rhsTime = TimeUtils.getTimeByTimeStr(rhs.getSaveDate(), "yyyy-MM-dd HH:mm:ss");
                // Inverted comparison gives descending order: an image saved at 11:00 sorts before
                // one saved at 10:00 on the same day; equal times return 0 and keep their order,
                // since the sort is stable.
                return lhsTime > rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            }
        };
        switch (type) {
            case AdviceLiver:
                Collections.sort(mKids, comparator);
                break;
            case AdviceBloodFat:
                Collections.sort(mBloodFat, comparator);
                break;
            case AdviceOther:
                Collections.sort(mOther, comparator);
                break;
        }
    }

    /**
     *  排序血糖数据
     */
    public void sortBloodSugar() {
        // Newest measurement first; each measure time string is parsed with the seconds-precision
        // pattern on every comparison.
        Comparator<BloodSugarData> comparator = new Comparator<BloodSugarData>() {
            @Override
            public int compare(BloodSugarData lhs, BloodSugarData rhs) {
                long lTime = TimeUtils.getTimeByTimeStr(lhs.getmMeasureTime(), "yyyy-MM-dd HH:mm:ss");
                long rTime = TimeUtils.getTimeByTimeStr(rhs.getmMeasureTime(), "yyyy-MM-dd HH:mm:ss");
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };

        Collections.sort(mBloodSugarDatas, comparator);
    }

    /**
     * 排序服药计划
     */
    public void sortMedicationPlan() {
        // Puts plans with an empty end value before plans that have one; within each group, later
        // begin times come first. Example: plan A with no end and plan B with an end sort as A, B
        // whatever their begin times; two plans without an end that begin at 08:00 and 09:00 sort
        // as 09:00, 08:00.
        Comparator<MedicationPlan> comparator = new Comparator<MedicationPlan>() {
            @Override
            public int compare(MedicationPlan lhs, MedicationPlan rhs) {
                long lTime = TimeUtils.getTimeByTimeStr(lhs.getmBeign(), "yyyy-MM-dd HH:mm:ss");
                long rTime = TimeUtils.getTimeByTimeStr(rhs.getmBeign(), "yyyy-MM-dd HH:mm:ss");
                // The initial -1 is always overwritten, because the three branches below cover
                // every combination of empty and non-empty end values.
                int result = -1;
                if (TextUtils.isEmpty(lhs.getmEnd()) && !TextUtils.isEmpty(rhs.getmEnd())) {
                    result = -1;
                } else if (!TextUtils.isEmpty(lhs.getmEnd()) && TextUtils.isEmpty(rhs.getmEnd())) {
                    result = 1;
                } else {
                    result = lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
                }
                return result;
            }
        };

        Collections.sort(mMedicationDatas, comparator);
    }

    /**
     *  排序单导数据
     */
    public void sortSingleEcgData() {
        // Uses the numeric begin time directly, with no string parsing, and orders newest first.
        Comparator<HeartData> comparator = new Comparator<HeartData>() {
            @Override
            public int compare(HeartData lhs, HeartData rhs) {
                long lTime = lhs.getmBeginTime();
                long rTime = rhs.getmBeginTime();
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };

        Collections.sort(mHeartDatas, comparator);
    }

    /**
     * 排序12导数据
     */
    public void sortEcgData() {
        // Same descending order by begin time as sortSingleEcgData, applied to the 12-lead list.
        Comparator<HeartData> comparator = new Comparator<HeartData>() {
            @Override
            public int compare(HeartData lhs, HeartData rhs) {
                long lTime = lhs.getmBeginTime();
                long rTime = rhs.getmBeginTime();
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };

        Collections.sort(mLeadHeartDatas, comparator);
    }

    /**
     * 是否存在血压数据
     * @param id id值
     * @return null表示没有数据，其他值表示对应的数据
     */
    public BloodPressureData isExistBloodPress(int id) {

        // Returns the first blood pressure reading whose id matches, or null after scanning the
        // whole list.
        for (BloodPressureData data : mBloodPressureDatas) {
            if (data.getmId() == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * 排序血压的值
     */
    public void sortBloodPress() {
        // This pattern adds a space and milliseconds, unlike the other sorts, so blood pressure
        // measure time strings are parsed in that longer layout before comparing newest first.
        Comparator<BloodPressureData> comparator = new Comparator<BloodPressureData>() {
            @Override
            public int compare(BloodPressureData lhs, BloodPressureData rhs) {
                long lTime = TimeUtils.getTimeByTimeStr(lhs.getmMeasureTime(),
                        "yyyy-MM-dd HH:mm:ss SSS");
                long rTime = TimeUtils.getTimeByTimeStr(rhs.getmMeasureTime(),
                        "yyyy-MM-dd HH:mm:ss SSS");
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };

        Collections.sort(mBloodPressureDatas, comparator);
    }

    /**
     * 是否存在测量计划
     * @param id 测量计划的ID值
     * @return null表示不存在，其他则含义
     */
    public MeasurePlanData isExistMeasureplan(int id) {
        // Linear search over the measurement plans by id; the first match wins and no match gives
        // null.
        for (MeasurePlanData data : mMeasurePlanDatas) {
            if (data.getmId() == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * 排序测量计划
     */
    public void sortMeasureplan() {
        // Orders measurement plans newest first by their begin time string parsed with the
        // seconds-precision pattern.
        Comparator<MeasurePlanData> comparator = new Comparator<MeasurePlanData>() {
            @Override
            public int compare(MeasurePlanData lhs, MeasurePlanData rhs) {
                long lTime = TimeUtils.getTimeByTimeStr(lhs.getmBegin(),
                        "yyyy-MM-dd HH:mm:ss");
                long rTime = TimeUtils.getTimeByTimeStr(rhs.getmBegin(),
                        "yyyy-MM-dd HH:mm:ss");
                return lTime > rTime ? -1 : (lTime == rTime ? 0 : 1);
            }
        };

        Collections.sort(mMeasurePlanDatas, comparator);
    }

    /**
     * 是否存在某个服药计划
     * @param id id值
     * @return null不存在，其他则存在
     */
    public MedicationPlan isExistMedicationPlan(int id) {
        // Linear search over all medication plans, with or without an end value, by id.
        for (MedicationPlan plan : mMedicationDatas) {
            if (plan.getmId() == id) {
                return plan;
            }
        }
        return null;
    }

    /**
     * 根据测量计划的ID，获取对应的数据
     * @param id id值
     * @return 没有数据时返回空列表
     */
    public List<BloodPressureData> getDatasByPlanId(int id) {
        // Keeps readings whose plan id matches and whose getmHeigh value is non-zero, so a reading
        // with plan id 5 and getmHeigh 0 is left out of the result for id 5. The result is a new
        // list in current list order.
        List<BloodPressureData> data = new ArrayList<BloodPressureData>();
        for (BloodPressureData pressureData : mBloodPressureDatas) {
            if (pressureData.getmPlanId() == id && pressureData.getmHeigh() != 0) {
                data.add(pressureData);
            }
        }
        return data;
    }

    /**
     * 获取血压对应的药物数据
     * @param id 计划ID值
     * @return 没有数据时返回空列表
     */
    public List<MedicationPlan> getPlansByPlanId(int id) {
        // Unlike getDatasByPlanId there is no second condition: every medication plan with a
        // matching plan id is returned.
        List<MedicationPlan> data = new ArrayList<MedicationPlan>();
        for (MedicationPlan medicationPlan : mMedicationDatas) {
            if (medicationPlan.getmPlanId() == id) {
                data.add(medicationPlan);
            }
        }
        return data;
    }

    /**
     *
     * @param plan 测量计划
     * @return 开始时间早于测量计划开始时间的服药计划
     */
    public List<MedicationPlan> getPlansByPlan(MeasurePlanData plan) {
        // Parses the measurement plan's begin time once, outside the loop, then parses each
        // medication plan's begin time with the same pattern. The strict greater-than test
        // excludes a medication plan that begins at the very same instant as the measurement plan.
        long lTime = TimeUtils.getTimeByTimeStr(plan.getmBegin(), "yyyy-MM-dd HH:mm:ss");
        List<MedicationPlan> data = new ArrayList<MedicationPlan>();
        for (MedicationPlan medicationPlan : mMedicationDatas) {
            long rTime = TimeUtils.getTimeByTimeStr(medicationPlan.getmBeign(), "yyyy-MM-dd HH:mm:ss");
            if (lTime > rTime) {
                data.add(medicationPlan);
            }
        }
        return data;
    }

    /**
     * 判断对应的时间是否存在
     * @param time 时间
     * @return 存在返回对应的数据，否则返回null
     */
    public Question isExistsQuestionByTime(long time) {

        // Matches when both times fall in the same block after integer division by 1000, and the
        // message text equals mLastMessage. Example: times 12500 and 12999 both divide to 12 and
        // match, while 12999 and 13000 divide to 12 and 13 and do not.
        for (Question question : mMessages) {
            if (question.getTime() / 1000 == time / 1000 &&
                    question.getMessage().equals(mLastMessage)) {
                return question;
            }
        }
        return null;
    }
}

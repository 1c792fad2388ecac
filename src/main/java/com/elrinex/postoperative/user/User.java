/*
 * Holds one user account's profile fields and the list of patients that account manages, as a
 * serializable bean of plain getters and setters. Patient lookups scan that list by id.
 * pickLastestPatients copies patients with a positive last-message time into a list the caller
 * supplies and orders it. A list of patient ids can be appended to, and a last-update timestamp
 * string is stamped when an instance is constructed.
 */
package com.elrinex.postoperative.user;

import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class User implements Serializable {

    private int mId; //数据库id
    private String mAccount; //账号
    private String mPassword; //密码
    private String mSpecialty; //专业领域
    private String mName; //昵称
    private String mHeadPath; //头像路径
    public static final int ICON = 500000;
    private int mGender; //性别
    private String mBirthday; //生日
    private String mBirthplace; //出生地
    private String mPosition; //职位
    private String mWorkUnits; //工作单位
    private String mEmail; //电子邮箱
    private String mBeginContract; //开始合同时间
    private String mEndContract; //结束合同时间
    /**
     * Boxed Long, so it stays null until setSaveTime is called, and unboxing it before then would
     * throw.
     */
    private Long mSaveTime; //数据保存时间
    private String mDetails; //详细信息
    private String mStatus; //用户状态
    private String mTel; //本机电话号码
    private String mTel_1; //手机号码
    private String mTel_2; //固定电话号码
    private String mSalesname; //销售人员
    private String mSalestel; //销售人员电话
    private String mWorkDivision; // 工别
    /**
     * Starts empty, never null unless setPatients passes null. UserManager locks on the object
     * returned by getPatients(), so replacing the reference through setPatients changes which
     * object later callers lock on.
     */
    private List<Patient> mPatients = new ArrayList<>(); //所管理的患者列表
    private List<Integer> mUpdateList = new ArrayList<>(); //所管理的更新患者列表
    /**
     * Set from the clock at construction; on Java deserialization this initializer does not run,
     * so the value read from the stream is kept.
     */
    private String mLastUpdateTime = TimeUtils.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getSpecialty() {
        return mSpecialty;
    }

    public void setSpecialty(String specialty) {
        mSpecialty = specialty;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getHeadPath() {
        return mHeadPath;
    }

    public void setHeadPath(String headPath) {
        mHeadPath = headPath;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getBirthplace() {
        return mBirthplace;
    }

    public void setBirthplace(String birthplace) {
        mBirthplace = birthplace;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public String getWorkUnits() {
        return mWorkUnits;
    }

    public void setWorkUnits(String workUnits) {
        mWorkUnits = workUnits;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getBeginContract() {
        return mBeginContract;
    }

    public void setBeginContract(String beginContract) {
        mBeginContract = beginContract;
    }

    public String getEndContract() {
        return mEndContract;
    }

    public void setEndContract(String endContract) {
        mEndContract = endContract;
    }

    public Long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(Long saveTime) {
        mSaveTime = saveTime;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    public String getTel_1() {
        return mTel_1;
    }

    public void setTel_1(String tel_1) {
        mTel_1 = tel_1;
    }

    public String getTel_2() {
        return mTel_2;
    }

    public void setTel_2(String tel_2) {
        mTel_2 = tel_2;
    }

    public String getSalesname() {
        return mSalesname;
    }

    public void setSalesname(String salesname) {
        mSalesname = salesname;
    }

    public String getSalestel() {
        return mSalestel;
    }

    public void setSalestel(String salestel) {
        mSalestel = salestel;
    }

    public String getWorkDivision() {
        return mWorkDivision;
    }

    public void setWorkDivision(String workDivision) {
        mWorkDivision = workDivision;
    }

    public List<Patient> getPatients() {
        return mPatients;
    }

    /**
     * Linear scan returning the first patient whose getmId matches, or null when none does. It
     * takes no lock on the list.
     */
    public Patient isExistsPatient(int id){
        for (Patient patient : mPatients) {
            if(patient.getmId() == id)
                return patient;
        }
        return null;
    }

    /**
     * The supplied list is cleared first, so anything the caller had in it is lost. Only patients
     * with a last-message time strictly above zero are copied; zero or negative values are left
     * out.
     */
    public void pickLastestPatients(List<Patient> patients){
            patients.clear();
            for (int i = 0; i < mPatients.size(); i++) {
                if(mPatients.get(i).getmLastMessageTime() > 0){
                    patients.add(mPatients.get(i));
                }
            }
            // added patients first, then newest message first
            Comparator<Patient> comparator = new Comparator<Patient>() {
                @Override
                public int compare(Patient p1, Patient p2) {
                    // Only the exact value 1 counts as added; any other value, 0 or otherwise, is
                    // treated as not added.
                    int isAdd1 = (p1.getmIsAdd() == 1) ? 1 : 0;
                    int isAdd2 = (p2.getmIsAdd() == 1) ? 1 : 0;
                    int diff = 0;
                    // The added flag wins before times are compared: p1 added and p2 not returns
                    // -1, so p1 sorts first even if its message is older.
                    if (isAdd1 > isAdd2) {
                        return -1;
                    } else if (isAdd1 < isAdd2) {
                        return 1;
                    }
                    // Descending by time: 200 against 100 returns -1, so the 200 entry comes
                    // first; equal times return 0.
                    if (p1.getmLastMessageTime() > p2.getmLastMessageTime()) {
                        diff = -1;
                    } else if (p1.getmLastMessageTime() == p2.getmLastMessageTime()) {
                        diff = 0;
                    } else {
                        diff = 1;
                    }
                    return diff;
                }
            };
            // Collections.sort is stable, so patients that compare equal keep their order from
            // mPatients.
            Collections.sort(patients, comparator);
    }

    public String getmLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setmLastUpdateTime(String mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }

    /**
     * Stores the given reference as is, so later changes through either reference are seen by
     * both.
     */
    public void setPatients(List<Patient> patients) {
        mPatients = patients;
    }

    /**
     * No duplicate check, so the same id can be appended more than once.
     */
    public void addUpdateItem(int id){
        mUpdateList.add(id);
    }
}

/*
 * Lazily created singleton that owns the current User, keeps it in step with UserDbHelper and
 * persists that user's patient list as a serialized object. On creation it takes the database's
 * default user, or a placeholder with id -1, loads its patients from a per-account file,
 * subscribes to the user-disagree and login-failed events and starts a thread that saves the
 * patient list every Constant.REFRESH_SER_TIME. The event handlers remove a patient or show a
 * login error and may log out. Logging out saves the patients, resets the current user and swaps
 * the home screen to the login fragment. The saving thread and the disagree handler both lock on
 * the patient list object itself.
 */
package com.elrinex.postoperative.user;

import android.content.Context;
import android.view.ViewGroup;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.Cache;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.TabFragmentCommand;
import com.elrinex.postoperative.db.UserDbHelper;
import com.elrinex.postoperative.data.BaseData;
import com.elrinex.postoperative.data.BloodPressureData;
import com.elrinex.postoperative.data.BloodSugarData;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.data.ImageData;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;
import com.elrinex.postoperative.push.PushManager;
import com.elrinex.postoperative.utils.AllowedClassesObjectInputStream;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.IOUtils;
import com.elrinex.postoperative.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserManager implements IListener<UserManager.UserChangeListener>, Runnable, NotifyInterface {
    /**
     * Kept free of duplicates by bind; the list itself is not synchronized.
     */
    private List<UserChangeListener> mListeners = new ArrayList<>();
    private User mCurrentUser;
    public static UserManager mUserManager;
    private UserDbHelper mDbHelper;

    /**
     * Synchronized so that two threads calling this first cannot build two instances; each
     * instance is built on the application context.
     */
    public static synchronized UserManager getUserManager(){
        if(mUserManager == null)
            mUserManager = new UserManager(PostoperativeApplication.getInstance());
        return mUserManager;
    }

    private UserManager(Context context){
        mDbHelper = UserDbHelper.getInstance();
        // mCurrentUser is still null here, so this goes to the database for the default user.
        mCurrentUser = getDefaultUser();
        // The id -1 placeholder has no account string, and readUserForFile dereferences the
        // account, so the check keeps it from reading.
        if(mCurrentUser.getId() != -1){
            List<Patient> patients = readUserForFile();
            mCurrentUser.setPatients(patients);
        }
        HandlerManager.getManager().addEventListener(this, EventNameMessage.USER_DISAGREE);
        HandlerManager.getManager().addEventListener(this, EventNameMessage.USER_LOGIN_FAILED);
        // Runs run() on its own thread for the life of the process; the first save happens only
        // after one full sleep interval.
        new Thread(this).start();
    }

    @Override
    public void bind(UserChangeListener listener) {
        if(mListeners != null && !mListeners.contains(listener)){
            mListeners.add(listener);
        }
    }

    @Override
    public void unBind(UserChangeListener listener) {
        if(mListeners != null && mListeners.contains(listener)){
            mListeners.remove(listener);
        }
    }

    @Override
    public void clear() {
        if(mListeners != null){
            mListeners.clear();
        }
    }

    /**
     * Returns the cached user when one is set. Otherwise it asks the database for the default user
     * and, if there is none, makes an in-memory placeholder with id -1 that is not written to the
     * database.
     */
    public User getDefaultUser(){
        if(mCurrentUser == null){
            mCurrentUser = mDbHelper.findDefaultUser();
            if(mCurrentUser == null){
                mCurrentUser = new User();
                mCurrentUser.setId(-1); //设置为不存在的用户,没有登陆过的用户
            }
        }
        return mCurrentUser;
    }

    /**
     * Always writes to the database first. The in-memory current user is swapped only when the
     * account string differs, so for the same account the existing object and its patient list are
     * kept and the passed object is not adopted. A null account on user throws.
     */
    public void addOrUpdateUser(User user){
        if(mDbHelper != null){
            mDbHelper.addOrUpdateUser(user);
        }
        if(mCurrentUser == null || !user.getAccount().equals(mCurrentUser.getAccount())){
            mCurrentUser = user;
            // mCurrentUser must already point at the new user, because readUserForFile builds its
            // path from the current user's account.
            if(user.getId() != -1){
                List<Patient> patients = readUserForFile();
                user.setPatients(patients);
            }
        }
    }

    public void deleteUserByCount(int userId){
        if(mDbHelper != null){
            mDbHelper.deleteUserByCount(userId);
        }
        if(mCurrentUser != null && mCurrentUser.getId() == userId) {
            mCurrentUser = null;
            // The field is nulled first because getDefaultUser returns the cached user whenever
            // one is set; this forces a fresh database lookup.
            mCurrentUser = getDefaultUser();
        }
    }

    public User findUserByAccount(String account){
        return mDbHelper.findUserByAccount(account);
    }

    /**
     * Copies the field to a local so a concurrent logout that nulls it cannot break the checks
     * below. The placeholder user with id -1 is never saved. FileOutputStream overwrites any
     * earlier content, and errors are only printed.
     */
    public void saveUserForFile(){
        User user = mCurrentUser;
        if(user != null && user.getId() != -1){
            File file = FileUtil.createPathFile(Cache.CACHE_MESSAGE, 0, "doctor");
            FileOutputStream fos = null;
            try{
                if(!file.exists()){
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Holding the list's lock while it is serialized keeps userDisagree from removing
                // a patient in the middle of the write.
                synchronized (user.getPatients()) {
                    oos.writeObject(user.getPatients());
                }
                oos.close();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Closes the underlying stream again in case an exception skipped oos.close().
                IOUtils.close(fos);
            }
        }
    }

    /**
     * The path uses the lower-cased account, so accounts that differ only in case share one file,
     * and a null current user or account throws before the try. A missing file, or any read or
     * cast failure, gives an empty list, so the result is never null.
     */
    public List<Patient> readUserForFile(){
        String dirPath = FileUtil.PROGRAM_ROOT_PATH + File.separator + mCurrentUser.getAccount().toLowerCase() + File.separator;
        FileUtil.create_file_directory(dirPath);
        File file = new File(dirPath + "doctor");
        List<Patient> patients;
        try{
            if(!file.exists()){
                patients = new ArrayList<>();
            }else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    ObjectInputStream ois = new AllowedClassesObjectInputStream(fis, ArrayList.class, Patient.class, Question.class, File.class,
                            BaseData.class, BloodSugarData.class, BloodPressureData.class, HeartData.class, MedicationPlan.class, MeasurePlanData.class, ImageData.class);
                    patients = (List<Patient>)ois.readObject();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            patients = new ArrayList<>();
        }
        return patients;
    }

    public interface UserChangeListener{
        public void changeUser(User user);
    }

    /**
     * InterruptedException is caught inside the loop, so interrupting this thread does not stop
     * it; it keeps sleeping and saving.
     */
    @Override
    public void run() {
        // periodically persist the current user's patients
        while(true){
            try {
                Thread.sleep(Constant.REFRESH_SER_TIME);
                saveUserForFile();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every event other than USER_DISAGREE is handled as a login failure, which matches the two
     * events subscribed in the constructor. It always returns false.
     */
    @Override
    public boolean notifyView(HandlerEvent event) {
        if(event.getEventName().equals(EventNameMessage.USER_DISAGREE)) {
            userDisagree(event);
        }else{
            userLoginFailed(event);
        }
        return false;
    }

    private void userDisagree(HandlerEvent event) {
        if(mCurrentUser != null) {
            // The event data must be an Integer patient id; null data throws when it is unboxed.
            int id = (Integer) event.getData();
            Patient patient = mCurrentUser.isExistsPatient(id);
            if(patient != null) synchronized (mCurrentUser.getPatients()) { mCurrentUser.getPatients().remove(patient); }
            Toast.makeText(HomeActivity.mContext, R.string.user_disagree);
            // Assumes HomeActivity.mContext is a HomeActivity; the cast throws otherwise.
            // Navigation to HomeFragment happens only when another fragment is showing.
            BaseFragment fragment = ((HomeActivity) HomeActivity.mContext).getAdapter().getCurrentFragment();
            if (!(fragment instanceof HomeFragment)) {
                TabFragmentCommand command = new TabFragmentCommand((HomeActivity) HomeActivity.mContext, HomeFragment.class, R.id.main_content);
                CommandManager.getInstance().go(command);
            }
        }
    }

    /**
     * Push is unregistered even when there is no current user. Patients are saved before the
     * database logout and before the user is replaced, because saveUserForFile reads mCurrentUser.
     */
    public void logout(){
        PushManager.getInstance(PostoperativeApplication.getInstance()).unRegister();
        if(mCurrentUser != null) {
            saveUserForFile();
            if (mDbHelper != null) {
                mDbHelper.logout(mCurrentUser);
            }
            mCurrentUser = null;
            mCurrentUser = getDefaultUser();
        }
        HomeActivity context = ((HomeActivity) HomeActivity.mContext);
        // The command history and all fragments are cleared before LoginFragment is created, then
        // it is set as the primary item with no animation, and finishUpdate completes the change.
        CommandManager.getInstance().clearCommand();
        context.getAdapter().clearAllFragment();
        BaseFragment loginFragment = context.getAdapter().instantiateItem((ViewGroup) context.findViewById(R.id.main_content), LoginFragment.class);
        context.getAdapter().setPrimaryItem((ViewGroup) context.findViewById(R.id.main_content), loginFragment, FragmentAdapter.FragmentAnim.NONE);
        context.getAdapter().finishUpdate((ViewGroup) context.findViewById(R.id.main_content));
    }

    private void userLoginFailed(HandlerEvent event) {
        JSONObject jsonObject = (JSONObject) event.getData();
        // optInt gives 0 for a missing key, so a reply without code shows nothing. Only codes 1 to
        // 4 are handled, and the code itself indexes login_code: code 3 shows login_code[3]. A
        // status of 1 then also logs out.
        int code = jsonObject.optInt("code");
        if(code >= 1 && code <= 4) {
            int status = jsonObject.optInt("status");
            Toast.makeText(HomeActivity.mContext, PostoperativeApplication.getStrings(R.array.login_code)[code]);
            if (status == 1) logout();
        }
    }
}

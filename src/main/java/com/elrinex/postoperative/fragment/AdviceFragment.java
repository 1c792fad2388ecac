/*
 * Builds, in code, a scrolling form of advice items for one patient, validates the items the user
 * selected and posts them to the server as a single JSON request. The constructor stores the
 * patient and builds the title. NewAdviceView then lays out the rows, and the patient's service
 * type decides which of the optional rows appear. A tap on send runs judgeAdviceStatus, which
 * either shows a toast and returns null or returns the request body. That body goes to
 * SendTaskManager as a "SendAdvice" task, and its callback shows the result and, on success, hands
 * a result to the target fragment and navigates back.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DialogUtil;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.widget.NewAdviceItem;
import com.elrinex.postoperative.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check that flags this fragment, because the patient arrives through a
 * constructor argument instead of a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class AdviceFragment extends BaseFragment {

    private NewAdviceView mAdviceView;
    private Patient mPatient;

    /**
     * mStatus ORs two flags so that both the title and the back control show. The title is the
     * advice string followed by the service type's label in parentheses, looked up from the
     * resource id that getServiceType returns.
     */
    public AdviceFragment(Patient patient) {
        mPatient = patient;
        mStatus = TITLE_VISIBLE | BACK_VISIBLE;
        mName = PostoperativeApplication.getStringRes(R.string.advice) + "(" +
                PostoperativeApplication.getStringRes(Constant.PaitentConstant.getServiceType(mPatient.getmServiceType())) +
                ")";
    }


    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new NewAdviceView is built on each view creation, so item selections live only in that
        // view and are lost when it is rebuilt.
        return new NewAdviceView(getActivity(),mPatient);
    }

    /**
     * The whole form as one ScrollView that also handles both button clicks. Its item fields stay
     * null for rows that were not added for this service type, which is why every check below
     * tests for null first.
     */
    private class NewAdviceView extends ScrollView implements View.OnClickListener{

        private Patient mPatient;
        private NewAdviceItem mEcgItem;
        private NewAdviceItem mSingleEcgItem;
        private NewAdviceItem mBloodPressItem;
        private NewAdviceItem mDynamicBloodPressItem;
        private NewAdviceItem mMedicineItem;
        private NewAdviceItem mSportAndEatItem;
        private NewAdviceItem mOtherItem;
        private NewAdviceItem mLiverItem;
        private NewAdviceItem mBloodFatItem;
        private NewAdviceItem mBloodSugarItem;

        public NewAdviceView(Context context, Patient patient) {
            super(context);
            mPatient = patient;
            createView();
        }

        /**
         * Row order is: ECG, single ECG, blood pressure and dynamic blood pressure (each group
         * only for matching service types, and SERVICE_PCI gets all three), then a four-item row,
         * sport and eating, other, and finally the buttons. Fixed rows are 90dp high with 10dp
         * side margins, and a divider follows every row except the other item.
         */
        private void createView(){
            int color = Constant.PaitentConstant.getServiceColor(mPatient.getmServiceType());
            int height = DisplayUtil.dip2px(getContext(),90);
            int padding = DisplayUtil.dip2px(getContext(),10);
            setVerticalScrollBarEnabled(false);
            LinearLayout mainLayout = new LinearLayout(getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // ScrollView is a FrameLayout, so its child takes FrameLayout params; the bottom
            // margin leaves space below the buttons.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            p.bottomMargin = padding;
            addView(mainLayout,p);
            // One params object is shared by every fixed-height row, so a change to it affects all
            // of them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            params.leftMargin = padding;
            params.rightMargin = padding;
            if(mPatient.getmServiceType() == Constant.PaitentConstant.SERVICE_RELIEVED || mPatient.getmServiceType() == Constant.PaitentConstant.SERVICE_PCI){//ecg
                mEcgItem = NewAdviceItem.createAdviceItem(getContext(), Constant.AdviceType.AdviceEcg,color);
                mainLayout.addView(mEcgItem, params);
                addLineView(mainLayout);
            }
            if(mPatient.getmServiceType() == Constant.PaitentConstant.SERVICE_ARRHYTHMIA || mPatient.getmServiceType() == Constant.PaitentConstant.SERVICE_PCI){//single ecg
                mSingleEcgItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceSingleEcg,color);
                mainLayout.addView(mSingleEcgItem,params);
                addLineView(mainLayout);
            }
            if(mPatient.getmServiceType() == Constant.PaitentConstant.SERVICE_HIGH_PRESSURE || mPatient.getmServiceType() == Constant.PaitentConstant.SERVICE_PCI){//blood press
                mBloodPressItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceBloodPress,color);
                mDynamicBloodPressItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceDynamicBloodPress,color);
                mainLayout.addView(mBloodPressItem,params);
                addLineView(mainLayout);
                mainLayout.addView(mDynamicBloodPressItem,params);
                addLineView(mainLayout);
            }
            // Each of the four items gets zero width and weight 1, so the row's width is split
            // into equal quarters.
            LinearLayout hLayout = new LinearLayout(getContext());
            hLayout.setOrientation(LinearLayout.HORIZONTAL);
            mMedicineItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceMedicine,color);
            mLiverItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceLiver,color);
            mBloodFatItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceBloodFat,color);
            mBloodSugarItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceBloodSugar,color);
            LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
            weightParams.weight = 1;
            hLayout.addView(mMedicineItem,weightParams);
            hLayout.addView(mLiverItem,weightParams);
            hLayout.addView(mBloodFatItem,weightParams);
            hLayout.addView(mBloodSugarItem,weightParams);
            mainLayout.addView(hLayout,params);
            addLineView(mainLayout);
            mSportAndEatItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceSportEat,color);
            mainLayout.addView(mSportAndEatItem,params);
            addLineView(mainLayout);
            mOtherItem = NewAdviceItem.createAdviceItem(getContext(),Constant.AdviceType.AdviceOther,color);
            // The other item wraps its content and has a minimum height, so it can grow taller
            // than the fixed 90dp rows but never shrink below them.
            LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            otherParams.leftMargin = padding;
            otherParams.rightMargin = padding;
            mOtherItem.setMinimumHeight(height);
            mainLayout.addView(mOtherItem,otherParams);
            createButton(mainLayout);
        }

        /**
         * Two buttons of equal weight share this view as their click listener, and onClick tells
         * them apart by the ids set here.
         */
        private void createButton(ViewGroup view){
            int p = DisplayUtil.dip2px(getContext(),10);
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = p;
            params.bottomMargin = p;
            view.addView(ll,params);
            TextView send = new TextView(getContext());
            send.setBackgroundResource(R.drawable.main_base_button_drawable);
            send.setText(R.string.advice_send);
            send.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
            send.setTextSize(15);
            send.setPadding(p,p,p,p);
            send.setId(R.id.advice_send);
            send.setGravity(Gravity.CENTER);
            send.setOnClickListener(this);
            LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            sendParams.weight = 1;
            sendParams.leftMargin = p;
            sendParams.rightMargin = p;
            ll.addView(send,sendParams);
            TextView cancel = new TextView(getContext());
            cancel.setBackgroundResource(R.drawable.main_base_button_drawable);
            cancel.setText(R.string.cancel);
            cancel.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
            cancel.setTextSize(15);
            cancel.setPadding(p,p,p,p);
            cancel.setOnClickListener(this);
            cancel.setId(R.id.advice_cancel);
            cancel.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelParams.weight = 1;
            cancelParams.leftMargin = p;
            cancelParams.rightMargin = p;
            ll.addView(cancel,cancelParams);
        }

        /**
         * Adds a divider one pixel high (not dp); the TextView is used only for its background
         * colour.
         */
        private void addLineView(ViewGroup viewGroup){
            TextView textView = new TextView(getContext());
            textView.setBackgroundResource(R.color.main_line_color);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
            viewGroup.addView(textView,params);
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the ids assigned in createButton. Cancel only opens a dialog, and send
            // validates the form and then posts it.
            switch (v.getId()){
                case R.id.advice_cancel:
                    DialogUtil.createAdviceDialog(AdviceFragment.this.getActivity(), PostoperativeApplication.getStringRes(R.string.title_back));
                    break;
                case R.id.advice_send:

                    try {
                        // A null result means a toast has already explained the problem, so
                        // nothing is sent.
                        JSONObject object = judgeAdviceStatus();
                        if(object != null){
                            // Wraps the body as a "SendAdvice" task together with a message string
                            // resource, and SendTaskManager delivers the response to the callback
                            // below.
                            HttpContent content = new HttpContent("SendAdvice", object,true, PostoperativeApplication.getStringRes(R.string.sendmessage_text));
                            SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
                                @Override
                                public void onCallBack(HttpEvent event) {
                                    // status codes from 11 upwards share the last message
                                    int i = event.getmStatus()<11?event.getmStatus():11;
                                    Toast.makeText(NewAdviceView.this.getContext(), PostoperativeApplication.getStrings(R.array.advice_code)[i]);
                                    // Status 0 is success: the target fragment gets the result
                                    // with REQUEST_CODE before navigating back, so it can
                                    // refresh while still on the stack. The fragment that opened
                                    // this one must have set a target fragment.
                                    if(event.getmStatus() == 0){
                                        Intent intent = new Intent();
                                        intent.putExtra("advice_success", intent);
                                        AdviceFragment.this.getTargetFragment().onActivityResult(REQUEST_CODE, 0, intent);
                                        CommandManager.getInstance().back();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A JSON failure is only printed; the user sees no toast and no request is
                        // made.
                        e.printStackTrace();
                    }


                    break;
            }
        }

        /**
         * Validates in a fixed order: ECG, single ECG, blood pressure, dynamic blood pressure,
         * medicine, sport and eating, other. The first selected item whose isValidData returns a
         * non-empty message has that message shown and stops the send. The liver, blood fat and
         * blood sugar items are never validated, only collected.
         */
        private JSONObject judgeAdviceStatus() throws JSONException {
            String message;
            // Because of the null check, message is non-empty only when the item exists. The
            // short-circuit && therefore calls ismStatus only on a non-null item, and an
            // unselected item with a message does not block sending.
            message = mEcgItem == null?null:mEcgItem.isValidData();
            if(!TextUtils.isEmpty(message) && mEcgItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            message = mSingleEcgItem == null?null:mSingleEcgItem.isValidData();
            if(!TextUtils.isEmpty(message) && mSingleEcgItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            message = mBloodPressItem == null?null:mBloodPressItem.isValidData();
            if(!TextUtils.isEmpty(message) && mBloodPressItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            message = mDynamicBloodPressItem == null?null:mDynamicBloodPressItem.isValidData();
            if(!TextUtils.isEmpty(message) && mDynamicBloodPressItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            message = mMedicineItem == null?null:mMedicineItem.isValidData();
            if(!TextUtils.isEmpty(message) && mMedicineItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            message = mSportAndEatItem == null?null:mSportAndEatItem.isValidData();
            if(!TextUtils.isEmpty(message) && mSportAndEatItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            message = mOtherItem == null?null:mOtherItem.isValidData();
            if(!TextUtils.isEmpty(message) && mOtherItem.ismStatus()){
                Toast.makeText(getContext(), message);
                return null;
            }
            // Reached only when every validated item passed. If none of the ten items is selected
            // (absent items count as unselected), a toast says so and null is returned.
            if(!isSelect(mEcgItem) && !isSelect(mSingleEcgItem) && !isSelect(mBloodFatItem) && !isSelect(mBloodPressItem)
                    && !isSelect(mDynamicBloodPressItem) && !isSelect(mLiverItem) && !isSelect(mOtherItem) && !isSelect(mMedicineItem)
                    && !isSelect(mSportAndEatItem) && !isSelect(mBloodSugarItem)){
                Toast.makeText(getContext(),R.string.select_item_is_zero);
                return null;
            }
            // The body carries the patient id, fixed begin and end strings, an empty advice
            // string, a send flag of "1" and the data array.
            JSONObject object = new JSONObject();
            object.put("u_id",mPatient.getmId());
            object.put("begin","2016-01-01");
            object.put("end","2016-01-31");
            object.put("advice","");
            object.put("send","1");
            JSONArray array = new JSONArray();
            // The array is stored before it is filled; the object holds that same array, so the
            // items appended below end up in the body.
            object.put("data",array);
            // Entries go in this order: ECG, single ECG, blood pressure, blood sugar, dynamic
            // blood pressure, blood fat, liver, medicine, sport and eating, then the other
            // entries. This differs from the validation order.
            if(isSelect(mEcgItem)){
                array.put(mEcgItem.getJsonString());
            }
            if(isSelect(mSingleEcgItem)){
                array.put(mSingleEcgItem.getJsonString());
            }
            if(isSelect(mBloodPressItem)){
                array.put(mBloodPressItem.getJsonString());
            }
            if(isSelect(mBloodSugarItem)){
                array.put(mBloodSugarItem.getJsonString());
            }
            if(isSelect(mDynamicBloodPressItem)){
                array.put(mDynamicBloodPressItem.getJsonString());
            }
            if(isSelect(mBloodFatItem)){
                array.put(mBloodFatItem.getJsonString());
            }
            if(isSelect(mLiverItem)){
                array.put(mLiverItem.getJsonString());
            }
            if(isSelect(mMedicineItem)){
                array.put(mMedicineItem.getJsonString());
            }
            if(isSelect(mSportAndEatItem)){
                array.put(mSportAndEatItem.getJsonString());
            }
            if(isSelect(mOtherItem)){
                // The other item is flattened: the elements of its own "data" array are appended
                // one by one, so two other entries add two elements instead of one nested object.
                // A missing "data" key throws JSONException, which onClick catches.
                JSONArray otherArray = mOtherItem.getJsonString().getJSONArray("data");
                for(int i=0;i<otherArray.length();i++){
                    JSONObject otherObject = otherArray.getJSONObject(i);
                    array.put(otherObject);
                }
            }
            return object;
        }

        /**
         * An absent row counts as unselected, which lets the checks above treat every field the
         * same way.
         */
        private boolean isSelect(NewAdviceItem item){
            return item != null && item.ismStatus();
        }
    }
}

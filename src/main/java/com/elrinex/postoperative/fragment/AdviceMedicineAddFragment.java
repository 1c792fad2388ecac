/*
 * Shows the medication plans handed in by the caller. Each plan is drawn as a card with its date
 * range, its name and one row per time and dose, and an empty list shows an add prompt instead.
 * The add button and the prompt open AdviceMedicineFragment with null for a new plan, while a
 * card's edit control opens it with that plan. Changes come back through onActivityResult as a
 * "plan" or "delete_plan" extra; the stored list is changed in place and updateItem redraws
 * everything. Save only navigates back.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.utils.DisplayUtil;

import java.util.List;

@SuppressLint("ValidFragment")
public class AdviceMedicineAddFragment extends BaseFragment implements View.OnClickListener{

    private View mAddView;
    private View mAddBututon;
    private View mMedicineList;
    private LinearLayout mMedicineLayout;
    /**
     * Holds the caller's own list reference, not a copy, so additions and removals here are
     * visible to the caller. A list that rejects add or remove throws
     * UnsupportedOperationException in onActivityResult.
     */
    private final List<MedicationPlan> mPlans;
    private View mSaveButton;

    public AdviceMedicineAddFragment(List<MedicationPlan> plans) {
        mStatus = TITLE_VISIBLE | BACK_VISIBLE;
        mTitleRes = R.string.advice_add_medicine;
        this.mPlans = plans;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_advice_medicine_add,null);
        mAddView = v.findViewById(R.id.advice_add_text_layout);
        mMedicineLayout = (LinearLayout) v.findViewById(R.id.advice_add_medicine_layout);
        mMedicineList = v.findViewById(R.id.advice_add_layout);
        mAddBututon = v.findViewById(R.id.advice_add_medicine);
        mSaveButton = v.findViewById(R.id.advice_add_save);
        mAddView.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mAddBututon.setOnClickListener(this);
        // Must run after every view lookup above, since updateItem uses the layouts directly.
        updateItem();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both ids fall through to the same branch. A null plan tells AdviceMedicineFragment
            // to create a new plan instead of editing one.
            case R.id.advice_add_medicine:
            case R.id.advice_add_text_layout:
                AdviceMedicineFragment fragment = new AdviceMedicineFragment(null);
                FragmentCommand command = new FragmentCommand((HomeActivity) getActivity(),fragment,R.id.main_content);
                CommandManager.getInstance().go(command);
                break;
            case R.id.advice_add_save:
                CommandManager.getInstance().back();
                break;
        }
    }

    /**
     * Clears the card container and rebuilds it from mPlans. Visibility follows the list size,
     * while null entries are skipped when drawing, so a list holding only nulls shows an empty
     * list area instead of the add prompt.
     */
    private void updateItem(){
        mMedicineLayout.removeAllViews();
        if(mPlans.size()>0){
            mAddView.setVisibility(View.GONE);
            mMedicineLayout.setVisibility(View.VISIBLE);
            mMedicineList.setVisibility(View.VISIBLE);
        }else{
            mAddView.setVisibility(View.VISIBLE);
            mMedicineLayout.setVisibility(View.GONE);
            mMedicineList.setVisibility(View.GONE);
        }
        for(MedicationPlan plan:mPlans){
            if(plan != null){
                AddItemView item = new AddItemView(getActivity(), plan);
                mMedicineLayout.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Duplicates are judged by MedicationPlan.equals, so whether a returned plan is treated as
        // already present depends on that method. The list is redrawn even when nothing was added.
        if(data != null && data.hasExtra("plan")){
            MedicationPlan plan = (MedicationPlan) data.getSerializableExtra("plan");
            if(!mPlans.contains(plan)){
                mPlans.add(plan);
            }
            updateItem();
        }
        // This is checked separately, not as an else, so a single result carrying both extras is
        // applied as an add and then a delete.
        if(data != null && data.hasExtra("delete_plan")){
            MedicationPlan plan = (MedicationPlan) data.getSerializableExtra("delete_plan");
            if(mPlans.contains(plan)){
                mPlans.remove(plan);
            }
            updateItem();
        }
    }

    /**
     * One card for one plan. Its edit control reopens the plan for editing, and its inner layout
     * gets one row per time and dose entry.
     */
    private final class AddItemView extends RelativeLayout{

        private LinearLayout mLayout;
        private TextView mEdit;
        private final MedicationPlan mPlan;

        private AddItemView(Context context, MedicationPlan plan){
            super(context);
            mPlan = plan;
            LayoutInflater.from(context).inflate(R.layout.medication_add_item_layout,this);
            mLayout = (LinearLayout) findViewById(R.id.medication_add_item_layout);
            mEdit = (TextView) findViewById(R.id.medication_add_item_edit);
            mEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdviceMedicineFragment fragment = new AdviceMedicineFragment(mPlan);
                    FragmentCommand command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                    CommandManager.getInstance().go(command);
                }
            });
            TextView time = (TextView) findViewById(R.id.medication_add_item_time);
            // Keeps the first ten characters of the begin and end strings; a string shorter than
            // ten characters throws StringIndexOutOfBoundsException.
            time.setText(PostoperativeApplication.getStringRes(R.string.add_item_time_string,plan.getmBeign().substring(0,10),plan.getmEnd().substring(0,10)));
            TextView name = (TextView) findViewById(R.id.medication_add_item_name);
            name.setText(PostoperativeApplication.getStringRes(R.string.add_item_name_string, mPlan.getmName()));
            updateView();
        }

        /**
         * Adds a row with two equal-weight centred columns, the time and the dose with its unit
         * appended, followed by a 1dp divider below it.
         */
        private void addChildItem(String time,String dose){
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            mLayout.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int p = DisplayUtil.dip2px(getContext(), 5);
            TextView textView = new TextView(getContext());
            textView.setPadding(p, p, p, p);
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
            textView.setText(time);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            timeParams.weight = 1;
            layout.addView(textView,timeParams);
            TextView doseView = new TextView(getContext());
            doseView.setPadding(p, p, p, p);
            doseView.setTextSize(15);
            doseView.setGravity(Gravity.CENTER);
            doseView.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
            doseView.setText(dose+PostoperativeApplication.getStringRes(R.string.medicine_dose_unit));
            LinearLayout.LayoutParams doseParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            doseParams.weight = 1;
            layout.addView(doseView,doseParams);
            addLine();
        }

        private void addLine(){
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(getContext(),1));
            textView.setBackgroundResource(R.color.standard_line_color);
            mLayout.addView(textView,params);
        }

        /**
         * For example, a per value of "8 1,20 2" yields two rows, (8, 1) and (20, 2). Tokens after
         * the second space in an entry are ignored. An entry with no space, including the single
         * empty entry produced by an empty string, throws ArrayIndexOutOfBoundsException at t[1].
         */
        public void updateView(){
            mLayout.removeAllViews();
            // entries are comma separated, each one "time dose"
            String[] counts = mPlan.getmPer().split(",");
            for(int i=0;i<counts.length;i++){
                String[] t = counts[i].split(" ");
                addChildItem(t[0],t[1]);
            }
        }
    }
}

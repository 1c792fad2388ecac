/*
 * List picker for medicine names. The list shows rows from two cursors back to back, and tapping a
 * row writes a display name into the EditText passed to the three-argument constructor, then calls
 * CommandManager's back. Each row's text is the alias followed by the name in parentheses, or the
 * name alone when the alias is empty or the literal string "null". Every text change in the search
 * box invalidates the adapter so it re-reads the cursors, and the owner must call onDestroy to
 * close them.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.db.DataBaseImpl;

public class AdviceMedicineSelectView extends LinearLayout implements AdapterView.OnItemClickListener, TextWatcher {
    private EditText mInputNameEt;
    private ListView mMedicineLv;
    private MedicineAdapter mMedicineAdapter;
    private Cursor mCursor;
    private Cursor mCursor1;
    private Context mContext;
    private DataBaseImpl mDataBase;
    private String mOriginalText;

    private EditText mEverNameEt;


    public AdviceMedicineSelectView(Context context) {
        super(context);
        mContext = context;
        mDataBase = DataBaseImpl.getDatabase();
        initalize();
    }

    public AdviceMedicineSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initalize();
    }

    /**
     * Row taps fill the EditText given here, so this is the constructor to use when rows will be
     * tapped.
     */
    public AdviceMedicineSelectView(Context context, EditText ever_name_et) {
        super(context);
        mContext = context;
        mEverNameEt = ever_name_et;
        mDataBase = DataBaseImpl.getDatabase();
        mOriginalText = ever_name_et.getText().toString().trim();
        initalize();
    }

    private void initalize() {
        LayoutInflater.from(mContext).inflate(R.layout.fragment_advcie_medicine_select, this, true);
        mInputNameEt = (EditText) findViewById(R.id.fragment_advice_medicine_select_name_et);
        mMedicineLv = (ListView) findViewById(R.id.fragment_advice_medicine_select_name_lv);
        mMedicineLv.setOnItemClickListener(this);
        mInputNameEt.setVisibility(View.VISIBLE);
        mInputNameEt.addTextChangedListener(this);
        mMedicineAdapter = new MedicineAdapter();
        mMedicineLv.setAdapter(mMedicineAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the shared cursor moved to this row, so the columns must be read before
        // any other getItem call moves it.
        Cursor cursor = (Cursor) mMedicineAdapter.getItem(position);
        String nameEN = cursor.getString(cursor.getColumnIndex("alias"));
        String nameCN = cursor.getString(cursor.getColumnIndex("name"));
        // Example: alias "A" with name "B" gives "A(B)", and alias "A" with an empty name gives
        // "A". An empty or "null" alias falls back to the name alone, and in both cases the caret
        // then goes to the end of the new text.
        if (nameEN != null && !nameEN.equals("") && !nameEN.equals("null")) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            mEverNameEt.setText(nameEN + ("".equals(name) ? name : ("(" + name + ")")));
            Editable ea = mEverNameEt.getText();
            mEverNameEt.setSelection(ea.length());
        } else {
            mEverNameEt.setText(nameCN);
            Editable ea = mEverNameEt.getText();
            mEverNameEt.setSelection(ea.length());
        }
        CommandManager.getInstance().back();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Tells the ListView its data is no longer valid, so it queries getCount and getView again
        // after each text change.
        mMedicineAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void disappearKeyboard(View view) {
    }

    private class MedicineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null or closed cursors add nothing, so with neither one open the list is empty.
            int count = 0;
            if (mCursor != null && !mCursor.isClosed()) {
                count += mCursor.getCount();
            }
            if (mCursor1 != null && !mCursor1.isClosed()) {
                count += mCursor1.getCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Cursor item;
            // Positions below the first cursor's row count map into that cursor, and later ones
            // map into the second cursor offset by that count. Example: with 3 rows in the first
            // cursor, position 4 is row 1 of the second.
            if (position >= mCursor.getCount()) {
                mCursor1.moveToPosition(position - mCursor.getCount());
                item = mCursor1;
            } else {
                mCursor.moveToPosition(position);
                item = mCursor;
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_medicine_select_view, null);
            }
            final TextView nameTv = (TextView) convertView.findViewById(R.id.item_medicine_select_tv);
            final ImageView deleteIv = (ImageView) convertView.findViewById(R.id.item_medicine_select_iv);
            final Cursor cursor = (Cursor) getItem(position);
            String nameEN = cursor.getString(cursor.getColumnIndex("alias"));
            String nameCN = cursor.getString(cursor.getColumnIndex("name"));
            // Reset to visible first because a recycled row may have been hidden for an empty
            // entry.
            nameTv.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so the row shows when the name is non-empty or the alias
            // is usable. With neither, the row is hidden but still counted by getCount.
            if (nameCN != null && !nameCN.equals("") || nameEN != null && !nameEN.equals("") && !nameEN.equals("null")) {
                if (nameEN != null && !nameEN.equals("") && !nameEN.equals("null")) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    nameTv.setText(nameEN + ("".equals(name) ? name : "(" + name + ")"));
                } else {
                    nameTv.setText(nameCN);
                }
            } else {
                nameTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Closes whichever cursors exist, after which getCount treats them as empty.
     */
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        if (mCursor1 != null) {
            mCursor1.close();
        }
    }



}

/*
 * Holds one list-item helper that looks up the message content TextView in the given item view and
 * then returns false.
 */
package com.elrinex.postoperative.utils;

import android.view.View;
import android.widget.TextView;

import com.elrinex.postoperative.R;


public class ViewCircleUtil {

    /**
     * 查找内容视图，始终返回false
     */
    public static boolean setCircle(View itemView, boolean unReadCount){

        TextView textView= (TextView) itemView.findViewById(R.id.item_message_response_content_me_tv);
       return  false;
    }
}

/*
 * Moves from the login page back to a chosen page. The constructor instantiates both classes if
 * missing; execute shows tag2 with its go animation and then destroys every other page in the
 * adapter, HomeFragment included, each with a delay of 300. undo does nothing, so going back in
 * history never returns to the login page through this command.
 */
package com.elrinex.postoperative.command;

import android.view.ViewGroup;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.fragment.BaseFragment;

import java.util.Set;

/**
 * 从 登录 返回到 之前的页面之间的切换
 */
public class LoginCommand extends FragmentCommand {
    public LoginCommand(HomeActivity activity, Class<?> tag1, Class<?> tag2,
                        int id) {
        super(activity, tag1, tag2, id);
    }

    @Override
    public void execute() {
        if (tag1 != tag2) {
            if (!activity.getAdapter().isContainsFragment(tag2)) {
                this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag2);
            }
            BaseFragment fragment2 = activity.getAdapter()
                    .findFragmentByPosition(tag2);
            activity.getAdapter().setPrimaryItem(
                    (ViewGroup) activity.findViewById(id), fragment2,
                    fragment2.getGoAnim());
            activity.getAdapter().finishUpdate(
                    (ViewGroup) activity.findViewById(id));
            // Unlike FragmentCommand.execute, jump and setTargetFragment are not called on the
            // page being left, and home pages get no exception.
            Set<Class<?>> keys = activity.getAdapter().getMaps().keySet();
            for (Class<?> position : keys) {
                BaseFragment obj = activity.getAdapter().findFragmentByPosition(position);
                if (!obj.equals(fragment2)) {
                    activity.getAdapter().destoryItemDelayTime((ViewGroup) activity.findViewById(id), position, 300);
                }
            }
        }
    }

    @Override
    public void undo() {

    }

}

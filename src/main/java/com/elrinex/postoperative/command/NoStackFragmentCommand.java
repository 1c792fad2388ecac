/*
 * Shows tag2 in place of the page that was current at construction, then destroys that previous
 * page immediately and clears CommandManager's whole history, including this command when it was
 * stored through go. Since undo is empty and the history is cleared, a later back cannot return to
 * the previous page through this command.
 */
package com.elrinex.postoperative.command;

import android.view.ViewGroup;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.fragment.BaseFragment;

/**
 * 无需加入到命令堆中的Fragment命令,一般在首页的Fragment使用，
 * 加入到堆的作用不大，而且栈无限制添加容易出现操作BUG
 */
public class NoStackFragmentCommand extends FragmentCommand {
    public NoStackFragmentCommand(HomeActivity activity, Class<?> tag2, int id) {
        super(activity, tag2, id);
    }

    public NoStackFragmentCommand(HomeActivity activity, BaseFragment fragment, int id) {
        super(activity, fragment, id);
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
            activity.getAdapter().destoryItem(
                    (ViewGroup) activity.findViewById(id), tag1);
            // Clearing runs after the switch, calling clear on each stored command and leaving an
            // empty history with current at 0.
            CommandManager.getInstance().clearCommand();
        }
    }

    @Override
    public void undo() {

    }

}

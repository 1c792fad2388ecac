/*
 * Switches the main tab area to tag2 after discarding the whole command history, so each tab
 * starts with no back steps. When isDestory is set, every page other than the new tab and home
 * pages is destroyed after the switch. undo instead clears the history and calls QuitProcess.quit
 * for the activity.
 */
package com.elrinex.postoperative.command;

import android.view.ViewGroup;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.api.QuitProcess;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;

import java.util.Set;

/**
 * 首页用到的命令，在进行切换的时候需要首先把当前页面的所有栈里面Fragment清空；
 */
public class TabFragmentCommand extends FragmentCommand {
    public TabFragmentCommand(HomeActivity activity, Class<?> tag2, int id) {
        super(activity, tag2, id);
    }

    public TabFragmentCommand(HomeActivity activity, Class<?> tag2,
                              boolean destory, int id) {
        super(activity, tag2, destory, id);
    }

    public TabFragmentCommand(HomeActivity activity, BaseFragment fragment, int id) {
        super(activity, fragment, id);
    }

    @Override
    public void execute() {
        if (tag1 != tag2) {
            // Runs before the new page is shown; when this command was stored through go, it is
            // removed as well, leaving current at 0.
            CommandManager.getInstance().clearCommand();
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
            //判断时候需要将Homefragment以外的fragment全部清楚
            if (isDestory) {
                Set<Class<?>> keys = activity.getAdapter().getMaps().keySet();
                for (Class<?> position : keys) {
                    BaseFragment obj = activity.getAdapter().findFragmentByPosition(position);
                    // Unlike FragmentCommand, home pages are skipped by type with instanceof
                    // rather than by exact class, so subclasses of HomeFragment are kept as well.
                    if (!obj.equals(fragment2) && !(obj instanceof HomeFragment)) {
                        activity.getAdapter().destoryItem((ViewGroup) activity.findViewById(id), position);
                    }
                }
            }
        }
    }

    @Override
    public void undo() {
        // Empties the history before quitting, so no stored command is left when quit runs.
        CommandManager.getInstance().clearCommand();
        QuitProcess.getInstance(activity).quit();
    }

    @Override
    public void clear() {

    }
}

/*
 * Switches the activity's container between two fragment pages identified by class: tag1 is the
 * page being left and tag2 the page being shown, both looked up in the activity's FragmentAdapter.
 * Each constructor makes sure the needed fragments are registered with the adapter, either by
 * adding a given instance or by instantiating a class that is not yet present. execute shows tag2
 * with its go animation and may destroy other pages; undo shows tag1 again with tag2's quit
 * animation and destroys tag2 once no stored command refers to it. CommandManager keeps these
 * commands, using equals for duplicate checks and isContains during undo.
 */
package com.elrinex.postoperative.command;

import android.view.ViewGroup;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;

import java.util.Set;

/**
 * Fragment切换的命令类
 */
public class FragmentCommand implements Command {
    /**
     * 1表示原有的类对象tag
     */
    protected Class<?> tag1;
    /**
     * 2表示跳转到的目标对象tag
     */
    protected Class<?> tag2;
    /**
     * activity对象
     */
    protected HomeActivity activity;
    /**
     * 容器id
     */
    protected int id;
    /**
     * 是否销毁到首页
     */
    protected boolean isDestory = false;
    /**
     * 是否更新数据
     */
    protected boolean isUpdate = false;

    /**
     * @param activity
     * @param fragment
     * @param id
     * @Description: 提前把fragment放置到FragmentAdapter里面
     */
    public FragmentCommand(HomeActivity activity, BaseFragment fragment, int id) {
        // tag1 is read from the adapter before addFragment runs, so it records the page that is
        // current when the command is built; the command must therefore be created before the
        // switch happens.
        this.tag1 = activity.getAdapter().getCurrentPostion();
        this.activity = activity;
        this.activity.getAdapter().addFragment(
                (ViewGroup) this.activity.findViewById(id), fragment);
        this.tag2 = fragment.getClass();
        this.id = id;
    }

    /**
     * @param activity
     * @param fragment
     * @param id
     * @param isUpdate
     * @Description: 提前把fragment放置到FragmentAdapter里面
     */
    public FragmentCommand(HomeActivity activity, BaseFragment fragment,
                           int id, boolean isUpdate) {
        // Same steps as the first constructor, additionally keeping the isUpdate flag.
        this.tag1 = activity.getAdapter().getCurrentPostion();
        this.activity = activity;
        this.activity.getAdapter().addFragment(
                (ViewGroup) this.activity.findViewById(id), fragment);
        this.tag2 = fragment.getClass();
        this.id = id;
        this.isUpdate = isUpdate;
    }

    /**
     * @param activity
     * @param fragment
     * @param destory
     * @param id
     * @Description: 执行后去销毁其他fragment
     */
    public FragmentCommand(HomeActivity activity, BaseFragment fragment,
                           boolean destory, int id) {
        // Same as the first constructor, plus isDestory, which makes execute destroy every page
        // except the target and HomeFragment.
        this.tag1 = activity.getAdapter().getCurrentPostion();
        this.activity = activity;
        this.activity.getAdapter().addFragment(
                (ViewGroup) this.activity.findViewById(id), fragment);
        this.tag2 = fragment.getClass();
        this.id = id;
        this.isDestory = destory;
    }

    /**
     * @param activity
     * @param tag2     跳转的Fragment
     * @param id       容器id
     * @Description: 构造函数，在使用此命令之前，需要通过执行上一步命令，进而获取相对的信息
     */
    public FragmentCommand(HomeActivity activity, Class<?> tag2, int id) {
        this.tag1 = activity.getAdapter().getCurrentPostion();
        this.tag2 = tag2;
        this.activity = activity;
        // The target is instantiated only when the adapter has no fragment for that class, so an
        // existing instance is reused rather than replaced.
        if (!activity.getAdapter().isContainsFragment(tag2)) {
            this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag2);
        }
        this.id = id;
    }

    /**
     * @param activity
     * @param tag1     原始页面的tag
     * @param fragment
     * @param id
     * @Description: 静态tag1
     */
    public FragmentCommand(HomeActivity activity, Class<?> tag1, BaseFragment fragment, int id) {
        // Here the caller supplies the page being left instead of reading it from the adapter. It
        // is not instantiated, so if no fragment exists for tag1, execute skips jump and
        // setTargetFragment.
        this.tag1 = tag1;
        this.activity = activity;
        this.activity.getAdapter().addFragment(
                (ViewGroup) this.activity.findViewById(id), fragment);
        this.tag2 = fragment.getClass();
        this.id = id;
    }

    /**
     * @param activity
     * @param tag1     原始页面的tag
     * @param tag2     要跳转的页面的tag
     * @param id       容器id
     * @Description: tag1可自定义，适合放置在首页的Fragment的命令
     */
    public FragmentCommand(HomeActivity activity, Class<?> tag1, Class<?> tag2,
                           int id) {
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.activity = activity;
        this.id = id;
        // Both ends are instantiated if missing, so execute finds a fragment for tag1 and can hand
        // it to the target as its target fragment.
        if (!activity.getAdapter().isContainsFragment(tag1)) {
            this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag1);
        }
        if (!activity.getAdapter().isContainsFragment(tag2)) {
            this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag2);
        }
    }

    /**
     * @param activity
     * @param tag1     原始页面的tag
     * @param tag2     要跳转的页面的tag
     * @param isdstroy 是否需要将首页之外的所有Fragment销毁
     * @param id       容器id
     * @Description: tag1可自定义，适合放置在首页的Fragment的命令
     */
    public FragmentCommand(HomeActivity activity, Class<?> tag1, Class<?> tag2, boolean isdstroy,
                           int id) {
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.activity = activity;
        this.id = id;
        this.isDestory = isdstroy;
        // Same as the previous constructor, with isDestory stored before the pages are created.
        if (!activity.getAdapter().isContainsFragment(tag1)) {
            this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag1);
        }
        if (!activity.getAdapter().isContainsFragment(tag2)) {
            this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag2);
        }
    }

    /**
     * @param activity
     * @param tag2     跳转的Fragment
     * @param destory  是否需要将首页之外的所有Fragment销毁
     * @param id       容器id
     * @Description: 构造函数，在使用此命令之前，需要通过执行上一步命令，进而获取相对的信息
     */
    public FragmentCommand(HomeActivity activity, Class<?> tag2,
                           boolean destory, int id) {
        // tag1 comes from the adapter's current page, as in the single-class constructor; destory
        // is kept for execute.
        this.tag1 = activity.getAdapter().getCurrentPostion();
        this.tag2 = tag2;
        this.activity = activity;
        if (!activity.getAdapter().isContainsFragment(tag2)) {
            this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag2);
        }
        this.isDestory = destory;
        this.id = id;
    }

    @Override
    public void execute() {
        // Class objects are compared by identity, so a command whose two ends are the same class
        // does nothing in execute or undo.
        if (tag1 != tag2) {
            if (!activity.getAdapter().isContainsFragment(tag2)) {
                this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag2);
            }
            BaseFragment fragment1 = activity.getAdapter()
                    .findFragmentByPosition(tag1);
            BaseFragment fragment2 = activity.getAdapter()
                    .findFragmentByPosition(tag2);
            // fragment1 may be missing when tag1 was supplied without being instantiated; in that
            // case only the target is shown, and it gets no target fragment.
            if (fragment1 != null) {
                fragment1.jump();
                fragment2.setTargetFragment(fragment1);
            }
            activity.getAdapter().setPrimaryItem(
                    (ViewGroup) activity.findViewById(id), fragment2,
                    fragment2.getGoAnim());
            activity.getAdapter().finishUpdate(
                    (ViewGroup) activity.findViewById(id));
            if (isDestory) {
                // Walks every class key the adapter holds and destroys each page other than the
                // one just shown and the HomeFragment class, leaving only the home page and the
                // target.
                Set<Class<?>> keys = activity.getAdapter().getMaps().keySet();
                for (Class<?> position : keys) {
                    BaseFragment obj = activity.getAdapter().findFragmentByPosition(position);
                    if (!obj.equals(fragment2) && !position.equals(HomeFragment.class)) {
                        activity.getAdapter().destoryItem((ViewGroup) activity.findViewById(id), position);
                    }
                }
            }
        }
    }

    @Override
    public void undo() {
        if (tag1 != tag2) {
            try {
                // tag1's fragment may have been destroyed since execute, for example by a command
                // with isDestory set, so it is recreated before being looked up.
                if (!activity.getAdapter().isContainsFragment(tag1)) {
                    this.activity.getAdapter().instantiateItem((ViewGroup) activity.findViewById(id), tag1);
                }
                BaseFragment fragment1 = activity.getAdapter()
                        .findFragmentByPosition(tag1);
                BaseFragment fragment2 = activity.getAdapter()
                        .findFragmentByPosition(tag2);
                // fragment2 can be null, so disappear is skipped and the NONE animation is used;
                // fragment1 still gets recover and is shown.
                if (fragment2 != null) {
                    fragment2.disappear();
                }
                fragment1.recover();
                activity.getAdapter().setPrimaryItem(
                        (ViewGroup) activity.findViewById(id), fragment1,
                        fragment2 == null ? FragmentAdapter.FragmentAnim.NONE : fragment2.getQuitAnim());
                activity.getAdapter().finishUpdate(
                        (ViewGroup) activity.findViewById(id));
                // Returning to the home page destroys every other non-home page, each through
                // destoryItemDelayTime with 300 passed as the delay, rather than right away.
                if (fragment1.getClass().equals(HomeFragment.class)) {
                    Set<Class<?>> keys = activity.getAdapter().getMaps()
                            .keySet();
                    for (Class<?> position : keys) {
                        BaseFragment obj = activity.getAdapter().findFragmentByPosition(position);
                        if (!obj.equals(fragment1) && !(obj instanceof HomeFragment)) {
                            activity.getAdapter().destoryItemDelayTime(
                                    (ViewGroup) activity.findViewById(id),
                                    position, 300);
                        }
                    }
                } else {
                    // Otherwise only the page being left is destroyed, and only if it is not a
                    // HomeFragment and no command still stored in CommandManager names its class.
                    // Because back has already removed this command, only other entries count. For
                    // example, with history A→B and B→C, undoing B→C leaves A→B, which does not
                    // name C, so C is destroyed.
                    if (!(fragment2 instanceof HomeFragment) && fragment2 != null && !CommandManager.getInstance().isContains(fragment2)) {
                        activity.getAdapter().destoryItem(
                                (ViewGroup) activity.findViewById(id),
                                fragment2.getClass());
                    }
                }
            } catch (Exception e) {
                // Any exception during undo falls back to the home page with the QUIT animation
                // and destroys all non-home pages.
                BaseFragment fragment = activity.getAdapter()
                        .findFragmentByPosition(HomeFragment.class);
                activity.getAdapter().setPrimaryItem(
                        (ViewGroup) activity.findViewById(id), fragment,
                        FragmentAdapter.FragmentAnim.QUIT);
                activity.getAdapter().finishUpdate(
                        (ViewGroup) activity.findViewById(id));
                Set<Class<?>> keys = activity.getAdapter().getMaps().keySet();
                for (Class<?> position : keys) {
                    BaseFragment obj = activity.getAdapter().findFragmentByPosition(position);
                    if (!(obj instanceof HomeFragment)) {
                        activity.getAdapter().destoryItem(
                                (ViewGroup) activity.findViewById(id),
                                position);
                    }
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds no threads or other resources, so there is nothing to release when the history is
     * cleared.
     */
    @Override
    public void clear() {

    }

    @Override
    public boolean equals(Object other) {
        boolean flag = false;
        if (other instanceof FragmentCommand) {
            FragmentCommand command = (FragmentCommand) other;
            // Two commands are equal when both their source and target classes match, whatever
            // their subclass or flags. Because of this, CommandManager.go refuses to store a
            // second command for the same transition.
            if (tag1.equals(command.tag1) && tag2.equals(command.tag2)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * @param fragment
     * @return boolean
     * @Description: 判断是否包含这个fragment
     */
    public boolean isContains(BaseFragment fragment) {
        // Matches when the fragment's class is either end of this transition;
        // CommandManager.isContains uses this to decide whether undo may destroy a page.
        return tag1.equals(fragment.getClass())
                || tag2.equals(fragment.getClass());
    }
}

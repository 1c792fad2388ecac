/*
 * Keeps one shared history of Command objects in a list, with current counting how many entries
 * are live. go drops any entries at index current and above, appends the new command and executes
 * it. back removes the newest live entry and calls its undo. clearCommand calls clear on every
 * command before emptying the list. Duplicate detection relies on each command's equals, which
 * FragmentCommand defines by its two page classes.
 */
package com.elrinex.postoperative.command;

import android.util.Log;

import com.elrinex.postoperative.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令管理类，采用单例模式，负责命令的执行，添加和撤销
 */
public class CommandManager {
    /**
     * 单例对象
     */
    private static CommandManager instance;
    /**
     * 命令集合
     */
    private List<Command> commandList;
    /**
     * 临时命令记录
     */
    private int current;
    private static final String TAG = "CommandManager";

    public static CommandManager getInstance() {
        // Creates the shared manager on the first call and returns that same object afterwards;
        // add, go and back synchronize on this object, so it must have been created through this
        // method before they run.
        return instance == null ? instance = new CommandManager() : instance;
    }

    /**
     * @Description: 构造函数
     */
    public CommandManager() {
        commandList = new ArrayList<Command>(5);
        current = 0;
    }

    /**
     * @param command
     * @Description: 添加一个命令
     */
    public void add(Command command) {
        synchronized (instance) {
            commandList.add(command);
            current++;
        }
    }

    /**
     * @param command
     * @Description: 执行到指定命令
     */
    public void go(Command command) {
        synchronized (instance) {
            if (command != null && !contains(command)) {
                if (current < commandList.size()) {
                    // Removes entries from the end down to index current. For example, with size 4
                    // and current 2, indexes 3 and 2 are removed, so the new command follows the
                    // last live one.
                    for (int i = commandList.size() - 1; i >= current; i--) {
                        commandList.remove(i);
                    }
                }
                commandList.add(command);
                current++;
                // Executes only after the list and counter are updated, so a command that clears
                // the history during execute (as TabFragmentCommand and NoStackFragmentCommand do)
                // empties a list that already holds it.
                command.execute();
            } else {
                Log.e(TAG, "有相同的任务添加");
            }
        }
    }

    /**
     * @Description: 撤销上一条命令
     */
    public void back() {
        synchronized (instance) {
            if (current > 0 && current <= commandList.size()) {
                // With current 3, the entry at index 2 is taken out before undo runs, so during
                // its own undo this command is no longer found by contains or isContains.
                --current;
                Command command = commandList.remove(current);
                command.undo();
            }
        }
    }

    /**
     * @Description: 清空所有命令，一般在清除页面栈的时候
     */
    public void clearCommand() {
        for (Command command : commandList) {
            command.clear();
        }
        commandList.clear();
        current = 0;
    }

    /**
     * @param command
     * @Description: 删除指定的命令，一般在栈出现增加与删除次数不相等的时候
     */
    public void removeCommand(Command command) {
        if (commandList != null && commandList.size() > 0) {
            if (commandList.contains(command)) {
                // Unlike back, no undo is called; current is lowered by one whenever a matching
                // entry is found.
                --current;
                commandList.remove(command);
            }
        }
    }

    /**
     * @Description: 删除当前命令，但是不会执行任何撤销操作，只是删除命令，但是还是会出现增加与减小次数不等情况。
     */
    public void removeCurrentCommand() {
        if (commandList != null && commandList.size() > 0) {
            --current;
            // Removes the entry at index current - 1 without calling undo or clear on it.
            commandList.remove(current);
        }
    }

    /**
     * @return
     * @Description: 判断栈是否当前有命令
     */
    public boolean isBack() {
        return current > 0;
    }

    /**
     * @param command
     * @return
     * @Description: 查看是否包含
     */
    public boolean contains(Command command) {
        return commandList != null && commandList.contains(command);
    }

    /**
     * @param fragment
     * @return
     * @Description: 判断是否包含这个fragment
     */
    public boolean isContains(BaseFragment fragment) {
        boolean flag = false;
        // Only FragmentCommand entries are checked; a match means the fragment's class is the
        // source or target of some stored command.
        for (Command command : commandList) {
            if (command instanceof FragmentCommand) {
                FragmentCommand fragmentCommand = (FragmentCommand) command;
                if (fragmentCommand.isContains(fragment)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}

/*
 * Process-wide singleton, created lazily under the class lock. Its lookups are right only if
 * activities call addActivity when created and removeActivity when destroyed. currentActivity
 * reads the top of the stack, preActivity the entry under it, and getActivity searches from the
 * top down. getAllActivity hands out the live stack itself.
 */
package com.lib.common.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the app's live activities: each one is added when created and removed when destroyed,
 * so the top of the stack is the activity shown last.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前Activity（栈顶），没有时返回null
     */
    public Activity currentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 当前Activity的上一个Activity，没有时返回null
     */
    public Activity preActivity() {
        if (activityStack.size() < 2) {
            return null;
        }
        // With three entries (indexes 0 to 2), this returns index 1, the one just under the top.
        return activityStack.get(activityStack.size() - 2);
    }

    /**
     * 栈中最上面的该类Activity，没有时返回null
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Exact class match: a subclass of cls does not match.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public Stack<Activity> getAllActivity() {
        return activityStack;
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Loops over a copy, so removeActivity calls made during the loop cannot disturb it;
        // activities already finishing are skipped, and the stack is emptied right away rather
        // than as each activity is destroyed.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}

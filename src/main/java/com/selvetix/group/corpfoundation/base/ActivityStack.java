/*
 * Keeps the app's live activities ordered by their last create or resume, all under one lock. It
 * hands out the top activity or a copy of all of them.
 */
package com.selvetix.group.corpfoundation.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The app's live activities, fed by the Application's lifecycle callbacks; the last element is
 * the current one.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final Stack<Activity> stack = new Stack<>();

    private final Object lock = new Object();

    public static ActivityStack Instance() {
        return instance;
    }

    public Activity curr() {
        synchronized (lock) {
            return stack.empty() ? null : stack.lastElement();
        }
    }

    public List<Activity> all() {
        synchronized (lock) {
            // A copy is returned, so callers can walk it without holding the lock while the stack
            // changes.
            return new ArrayList<>(stack);
        }
    }

    public void push(Activity activity) {
        synchronized (lock) {
            // Removing before pushing keeps each activity in the stack at most once; pushing it
            // again only moves it to the top.
            stack.remove(activity);
            stack.push(activity);
        }
    }

    public void remove(Activity activity) {
        synchronized (lock) {
            stack.remove(activity);
        }
    }
}

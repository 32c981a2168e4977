/*
 * Keeps one stack of fragment keys per tab name and swaps fragments into one content frame of the
 * host activity. setFragmentTabs, or the full constructor, must run first: without an activity,
 * pushFragments and popFragments do nothing. popFragments works on the tab chosen with
 * setCurrentTab.
 */
package com.melmetra.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Stack;

public class FragmentStackManager {

    private HashMap<String, Stack<String>> mStacks = new HashMap<>();

    private String[] mTabs;
    private String mCurrentTab;
    private FragmentActivity mContext;
    private int mContentFrame;

    public FragmentStackManager() {


    }

    public FragmentStackManager(FragmentActivity context, String[] tabs, int contentFrame) {
        if (context != null) {
            setFragmentTabs(context, tabs, contentFrame);
        }
    }

    /**
     * Stacks are compared with equals, which compares contents, so two tabs with equal stacks give
     * whichever key the HashMap yields first.
     */
    public String getTagFromStack(Stack<String> stack) {
        if (mStacks == null || !mStacks.containsValue(stack)) {
            return null;
        }
        for (String s : mStacks.keySet()) {
            if (mStacks.get(s).equals(stack)) {
                return s;
            }
        }
        return null;
    }

    public void setFragmentTabs(FragmentActivity context, String[] tabs, int contentFrame) {

        mContext = context;
        mTabs = tabs;
        mContentFrame = contentFrame;
        if (mTabs == null || mTabs.length <= 0) {
            return;
        }
        // A repeated tab name keeps a single empty stack.
        for (int i = 0; i < mTabs.length; i++) {
            mStacks.put(mTabs[i], new Stack<String>());
        }
    }

    public void pushFragments(String tag, Fragment fragment, boolean addToTabStack, String key) {
        if (mContext == null) {
            return;
        }
        if (addToTabStack) {
            // Only addToTabStack pushes are recorded here, and tag must then be a registered tab. The
            // key goes on the FragmentManager back stack either way.
            mStacks.get(tag).push(key);
        }
        final FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        // The key serves as both back-stack name and fragment tag, and popFragments uses that tag
        // to find the fragment again.
        fragment.setRetainInstance(true);
        ft.addToBackStack(key);
        ft.replace(mContentFrame, fragment, key);
        ft.commit();
    }

    public void popFragments() {
        if (mContext == null || mStacks.get(mCurrentTab) == null) {
            return;
        }
        // Needs at least two keys: with [a, b, c], fragment b is looked up, c is popped and b
        // replaces the frame.
        String fragmentTag = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
        Fragment fragment = mContext.getSupportFragmentManager().findFragmentByTag(fragmentTag);

        mStacks.get(mCurrentTab).pop();
        final FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.replace(mContentFrame, fragment);
        ft.commit();

    }

    public Stack<String> getCurrentStack() {
        return mStacks.get(mCurrentTab);
    }

    public HashMap<String, Stack<String>> getStacks() {
        return mStacks;
    }

    public void setCurrentTab(String currentTab) {
        mCurrentTab = currentTab;
    }


}

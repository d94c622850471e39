// Stand-in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout, which no registry here
// serves): a plain row of title tabs, each with a count badge, that can switch a set of fragments
// in a container, with the members that the app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class SegmentTabLayout extends FrameLayout {
    private final LinearLayout tabsContainer;
    private final ArrayList<TextView> msgViews = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * The attrs are passed only to FrameLayout, and no tl_ styling attribute is read, unlike
     * FlycoTabLayout, which styles its indicator, divider and text from them.
     */
    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty titles give an empty row here, unlike FlycoTabLayout, which throws
     * IllegalStateException when the titles are null or empty.
     */
    public void setTabData(String[] titles) {
        tabsContainer.removeAllViews();
        msgViews.clear();
        for (int i = 0; i < titles.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            tab.addView(title);
            TextView msg = new TextView(getContext());
            msg.setVisibility(View.GONE);
            tab.addView(msg);
            msgViews.add(msg);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        selectTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabSelection();
    }

    /** Adds the fragments to the container and shows the one of the current tab. */
    public void setTabData(String[] titles, FragmentManager fm, int containerViewId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fm;
        this.fragments = fragments;
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment).hide(fragment);
        }
        transaction.commit();
        setTabData(titles);
        showFragment(currentTab);
    }

    private void selectTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection();
        showFragment(currentTab);
    }

    public void showMsg(int position, int num) {
        TextView msg = msgViews.get(position);
        msg.setText(String.valueOf(num));
        msg.setVisibility(View.VISIBLE);
    }

    public TextView getMsgView(int position) {
        return msgViews.get(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void showFragment(int position) {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabsContainer.getChildAt(i);
            tab.setSelected(i == currentTab);
            ((TextView) tab.getChildAt(0)).setTypeface(null, i == currentTab ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}

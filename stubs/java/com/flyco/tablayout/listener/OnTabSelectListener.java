// Stand-in for FlycoTabLayout (com.flyco.tablayout, which no registry here serves): the tab
// select callback that SlidingTabLayout and SegmentTabLayout call.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

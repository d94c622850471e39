// Stand-in for the tmall ViewTracker library (com.tmall.wireless.viewtracker, which no registry
// here serves): the share of a view that must be on screen to count as exposed, which
// recommend/MyBannerHolder reads. Nothing else of the tracker is used.
package com.tmall.wireless.viewtracker.internal.globals;

public class GlobalsContext {
    public static float dimThreshold = 0.8f;
}

package app.recommend.ui;

/**
 * 时间线头部选择条(SelectorAdapter)与分页列表(TimelineAdapter)之间的选择回调，由 TimelineHolder 实现。
 */
public interface ArrowCallback {

    /**
     * 头部当前选中的下标
     */
    int getSelectedIndex();

    /**
     * 头部选中 tabIndex 对应的项；noAnim 为 true 时不刷新分页选中态
     */
    void onItemSelected(int tabIndex, boolean noAnim, boolean pageChange);

    /**
     * 头部选中项已刷新，滚动头部使其可见
     */
    void onHeaderSelected(int index, boolean force);

    /**
     * 刷新分页列表中 position 的选中态
     */
    void onPagedSelected(int position);
}

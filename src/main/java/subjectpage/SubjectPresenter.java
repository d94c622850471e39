package subjectpage;

/**
 * 专题页的 Presenter(topic/detail)
 */
public interface SubjectPresenter {

    /**
     * 加载专题详情，结果交给 SubjectView.showSubject
     *
     * @param subjectId  专题id，0 表示未指定
     * @param page       应用列表的页码，从 0 开始
     * @param needScroll 显示前是否先滚回顶部
     */
    void loadSubject(int subjectId, int page, boolean needScroll);

    /**
     * 加载其他专题列表(同一接口返回的 recommend_topics)，结果交给 SubjectView.showSubjectList
     */
    void getSubjectList();
}

package subjectpage;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.Subject;

import java.util.List;

/**
 * 专题页
 */
public interface SubjectView extends BaseView {

    /**
     * 专题详情到达；needScroll 为 true 时先滚回顶部再显示
     */
    void showSubject(Subject subject, boolean showSnack, boolean needScroll);

    /**
     * 其他专题列表到达
     */
    void showSubjectList(List<Subject> list);
}

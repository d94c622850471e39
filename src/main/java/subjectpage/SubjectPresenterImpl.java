/*
 * Loads a subject's detail from the repository and hands it, or the recommended subjects in the
 * same response, to the view on the main thread. Both requests call getSubjectDetail.
 * getSubjectList reuses the id stored by the last loadSubject, so it should come after
 * loadSubject; before that the id is 0.
 */
package subjectpage;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.Subject;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 专题页的 Presenter：专题详情和其他专题都来自 topic/detail
 */
public class SubjectPresenterImpl implements SubjectPresenter {
    private final StoreApi repository;
    private final SubjectView view;
    /**
     * 最近一次请求的专题id，getSubjectList 用它取推荐专题
     */
    private int subjectId;

    public SubjectPresenterImpl(StoreApi repository, SubjectView view) {
        this.repository = repository;
        this.view = view;
        // Registers itself with the view at construction, so the view can reach the presenter as
        // soon as it exists.
        view.setPresenter(this);
    }

    @Override
    public void loadSubject(int subjectId, int page, final boolean needScroll) {
        this.subjectId = subjectId;
        // The subscription is disposed at DESTROY_VIEW, so a late reply never reaches a view that
        // is gone. page > 0 becomes showSnack, and a null subject shows nothing.
        repository.getSubjectDetail(subjectId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiErrorObserver<Subject>() {
                    @Override
                    public void onNext(Subject subject) {
                        if (subject != null) {
                            view.showSubject(subject, page > 0, needScroll);
                        }
                    }
                });
    }

    @Override
    public void getSubjectList() {
        repository.getSubjectDetail(subjectId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiErrorObserver<Subject>() {
                    @Override
                    public void onNext(Subject subject) {
                        List list = subject == null ? null : subject.getRecommendTopics();
                        if (list != null) {
                            view.showSubjectList(list);
                        }
                    }
                });
    }
}

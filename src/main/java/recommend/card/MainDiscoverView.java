package recommend.card;

import com.obbedex.store.base.BaseView;

import java.util.List;

/**
 * 发现页
 */
public interface MainDiscoverView extends BaseView {

    /**
     * 发现页的卡片组列表(CardGroupData)；请求失败时为 null
     */
    void setCardData(List data);
}

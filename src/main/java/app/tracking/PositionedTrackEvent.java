package app.tracking;

// 带位置的埋点事件
public interface PositionedTrackEvent extends TrackEvent {

    /**
     * 返回事件的位置
     */
    int getPosition();
}

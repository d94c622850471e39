/*
 * Full-screen dialog that shows one snapshot image from a list, with previous and next buttons
 * that wrap around, a close button and a tap-to-dismiss area. The constructor clamps the start
 * index and the scale. onCreate finds the views, sends every click to onClick, and then calls
 * setupLayout, which sizes the image from baseSize and scale, loads the current snapshot, and lets
 * mouse-wheel events on the dismiss area zoom the image. currentIndex and snapshot form shared
 * state that showPrevious and showNext always move together.
 */
package app.detail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obbedex.store.R;
import com.obbedex.store.data.Snapshot;
import com.obbedex.store.util.ImageLoadUtil;

import java.util.List;

public class ImageDialog extends Dialog implements View.OnClickListener {
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back for savedWidth and
     * savedHeight.
     */
    public final String KEY_IMAGE_WIDTH = "image_width";
    public final String KEY_IMAGE_HEIGHT = "image_height";
    ImageView prevButton;
    ImageView nextButton;
    ImageView closeButton;
    View dismissArea;
    ImageView imageView;

    /** 指向当前正在显示的图片 */
    private Snapshot snapshot;

    /** 图片列表 */
    private List snapshots;

    /** 指向当前正在显示的图片在list中的位置索引 */
    private int currentIndex;
    private int savedWidth;
    private int savedHeight;
    private float scale;
    /**
     * baseSize is the image height in pixels, and the width is baseSize times scale.
     */
    private int baseSize;

    public ImageDialog(Context context,
                       int width,
                       int height,
                       float scale,
                       List snapshotsList,
                       int position) {
        super(context);
        snapshots = snapshotsList;
        currentIndex = position;
        // snapshotsList must be non-null because size() is called on it. An out-of-range position
        // falls back to 0, so position 5 with 3 snapshots shows index 0.
        if (position < 0 || position >= snapshotsList.size()) currentIndex = 0;
        savedWidth = width;
        savedHeight = height;
        // Only a scale strictly between 0 and 10 is kept. For example, 1.5 stays, while 0 or 12
        // becomes 1.
        if (scale > 0 && scale < 10) this.scale = scale;
        else this.scale = 1;

        baseSize = context.getResources().getDimensionPixelSize(R.dimen.ui_170dp);
    }

    /**
     * imageView must already be found by onCreate. The parent's requestLayout makes the new size
     * take effect.
     */
    private void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        Log.d("ImageDialog", "image size= " + width + " " + height);
        imageView.getParent().requestLayout();
    }

    private void resizeToScale(int screenWidth, int screenHeight) {
        // For example, a baseSize of 340 px with scale 1.5 gives an image of 510 x 340.
        setImageSize((int)(baseSize * scale), baseSize);
    }

    private void setupLayout() {
        // 初始化当前位置的图片
        if (snapshot == null) snapshot = (Snapshot) snapshots.get(currentIndex);

        // With fewer than two images the navigation buttons are hidden. showPrevious and showNext
        // return early in the same case.
        if (snapshots == null || snapshots.size() < 2) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getContext()
                                        .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final int screenHeight = metrics.heightPixels;
        final int screenWidth = metrics.widthPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = screenWidth;
        params.height = screenHeight;
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        resizeToScale(screenWidth, screenHeight);
        ImageLoadUtil.loadImage(snapshot.getImageUrl(), imageView);

        // 让DailyArea响应mouse scroll滚轮事件
        dismissArea.setOnGenericMotionListener((View v, MotionEvent event)->{
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float f = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                // Zooming in stops once the image is wider than 80% of the screen or taller than
                // 90% of it. Zooming out stops at 20% or less. Returning false leaves the event
                // unhandled. On a 1080 px wide screen, zooming in stops once the width passes 864
                // px.
                if ((f > 0 && (imageView.getWidth() > screenWidth * 0.8F
                        || imageView.getHeight() > screenHeight * 0.9F))
                        || (f < 0 && (imageView.getWidth() <= screenWidth * 0.2F
                        || imageView.getHeight() <= screenHeight * 0.2F))){
                    return false;
                }
                // This local scale shadows the field. Each wheel step scales by 10%, so 500x300
                // becomes 550x330 on a positive axis value and 450x270 on a negative one.
                float scale = 1.0F + (f > 0 ? 0.1F:-0.1F);

                setImageSize((int)(imageView.getWidth() * scale),
                            (int)(imageView.getHeight() * scale));
                return true;
            }
            return false;
        });

    }

    void showPrevious() {
        if (snapshots == null || snapshots.size() < 2) return;

        // 循环滚动
        if (--currentIndex < 0) currentIndex = snapshots.size() - 1;

        snapshot = (Snapshot) snapshots.get(currentIndex);
        ImageLoadUtil.loadImage(snapshot.getImageUrl(), imageView);
    }

    void showNext()  {
        if (snapshots == null || snapshots.size() < 2) return;

        // 循环滚动
        if (++currentIndex >= snapshots.size()) currentIndex = 0;

        snapshot = (Snapshot) snapshots.get(currentIndex);
        ImageLoadUtil.loadImage(snapshot.getImageUrl(), imageView);
    }

    void onCloseButtonClick() {
        dismiss();
    }
    void onDismissAreaClick() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // A clicked view whose id matches no case reaches only the tracking call below.
        switch(view.getId()) {
            case R.id.prev:
                showPrevious();
                break;
            case R.id.next:
                showNext();
                break;
            case R.id.close:
                onCloseButtonClick();
                break;
            case R.id.dailyArea:
                onDismissAreaClick();
                break;
        }
        com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.activity_image_dialog, null);
        setContentView(rootView);

        // The transparent window background leaves only the layout's own views visible around the
        // image.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imageView = rootView.findViewById(R.id.imageView);
        dismissArea = rootView.findViewById(R.id.dailyArea);
        prevButton = rootView.findViewById(R.id.prev);
        nextButton = rootView.findViewById(R.id.next);
        closeButton = rootView.findViewById(R.id.close);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        dismissArea.setOnClickListener(this);
        rootView.setOnClickListener(this);

        // Sizes restored from a saved state replace the values passed to the constructor.
        if (savedInstanceState != null) {
            savedWidth = savedInstanceState.getInt(KEY_IMAGE_WIDTH);
            savedHeight = savedInstanceState.getInt(KEY_IMAGE_HEIGHT);
        }

        // setupLayout must run after every view above is found, because it uses all of them.
        setupLayout();
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt(KEY_IMAGE_WIDTH, savedWidth);
        bundle.putInt(KEY_IMAGE_HEIGHT, savedHeight);
        return bundle;
    }
}

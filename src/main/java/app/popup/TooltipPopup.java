/*
 * Shows a small text tooltip in a wrap-content popup below a view. create builds and configures
 * the popup. show displays it on the view's next message-queue pass and turns the anchor 180
 * degrees. dismiss turns the anchor back.
 */
package app.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.store.R;
import com.obbedex.store.util.TextStrokeUtils;

public class TooltipPopup extends PopupWindow{
    int xOffset;
    int yOffset;
    View anchor;

    public static TooltipPopup create(Context context, String text, View anchor){
        Resources resources = context.getResources();

        // The constructor is private, so create is the only way to get an instance.
        TooltipPopup popup = new TooltipPopup(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_tooltip, null);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        // The text and medium stroke are applied only if the layout contains a text view.
        if(textView != null){
            textView.setText(text);
            TextStrokeUtils.setMediumStroke(textView);
        }

        popup.setContentView(layout);

        //背景图
        Drawable background = ResourcesCompat.getDrawable(resources, R.drawable.tooltip_bg, null);
        popup.setBackgroundDrawable(background);

        // Outside touches go to the popup, and being focusable lets it take key events such as
        // Back.
        popup.setOutsideTouchable(true);

        popup.setFocusable(true);

        // The negative x offset moves the popup left by the dimension's size, and the y offset
        // moves it down.
        popup.xOffset = -resources.getDimensionPixelSize(R.dimen.tooltip_offset_x);
        popup.yOffset = resources.getDimensionPixelSize(R.dimen.tooltip_offset_y);
        popup.anchor = anchor;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            popup.setElevation(4F);
        }
        return popup;
    }

    private TooltipPopup(int width, int height) {
        super(width, height);
    }

    private void showBelow(View view){
        showAsDropDown(view, xOffset, yOffset );
    }

    public void show(final View view) {
        // Posting defers showing until the view's queue runs, for example after a pending layout.
        // The anchor is rotated right away, before the popup appears.
        view.post(() -> showBelow(view));

        if(anchor != null){
            anchor.setRotation(180F);
        }
    }

    @Override
    public void dismiss() {
        // Because the rotation is reset here, any path that calls dismiss, including the popup's
        // own outside-touch handling, restores the anchor.
        super.dismiss();

        if(anchor != null){
            anchor.setRotation(0F);
        }
    }
}

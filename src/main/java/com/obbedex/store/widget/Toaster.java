/*
 * Shows text in a Toast that uses a custom inflated layout, placed at the bottom of the screen.
 * The constructor inflates the layout, keeps its text view and builds one Toast, which every
 * showMessage call reuses by swapping the text and duration before showing it. With a null context
 * nothing is built, and showMessage then does nothing.
 */
package com.obbedex.store.widget;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {
    private TextView textView;
    private Toast toast;
    private Context context;
    private View view;

    public Toaster(Context context) {
        this(context, 0);
    }

    public Toaster(Context context, int duration) {
        if (context != null) {
            this.context = context;
            this.view = LayoutInflater.from(this.context).inflate(R.layout.toaster, null);
            this.textView = (TextView) view.findViewById(R.id.text);
            this.toast = new Toast(this.context.getApplicationContext());
            this.toast.setDuration(duration);
            this.toast.setView(view);
            // The offset lifts the toast 50 pixels above the bottom edge.
            this.toast.setGravity(Gravity.BOTTOM, 0, 50);
        }
    }

    public void showMessage(String text) {
        // Duration 0 is Toast.LENGTH_SHORT.
        showMessage(text, 0);
    }

    public void showMessage(String text, int duration) {
        // textView and toast exist only when the constructor got a context, so this check also
        // keeps them from being used while null.
        if (context != null) {
            this.textView.setText(text);
            this.toast.setDuration(duration);
            this.toast.show();
        }
    }
}

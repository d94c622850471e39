/*
 * Builds a list row that is a single centred TextView showing a fixed no-recommended-game message,
 * with text size and colour read from resources.
 */
package app.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(Context context) {
        // The TextView is created here and handed to the base class as itemView, so the instanceof
        // check below only guards the cast.
        super(new TextView(context));
        Resources resources = context.getResources();
        if (itemView instanceof TextView) {
            TextView textView = (TextView) itemView;
            if (resources != null) {
                // Size is applied in raw pixels because getDimensionPixelSize already converts the
                // dimension to whole pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.category_text_size));
                textView.setTextColor(ResourcesCompat.getColor(resources, R.color.first_page_text_color, null));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.no_recommended_game);
        }
    }

}

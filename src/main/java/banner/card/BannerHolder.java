/*
 * Inflates the banner-section layout as this holder's item view, without attaching it to the
 * parent.
 */
package banner.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;

public class BannerHolder extends RecyclerView.ViewHolder {
    public BannerHolder(LayoutInflater layoutInflater, ViewGroup rootView) {
        super(layoutInflater.inflate(R.layout.item_banner_section, rootView, false));
    }
}

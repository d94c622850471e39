package banner.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BannerHolder extends RecyclerView.ViewHolder {
    public BannerHolder(LayoutInflater layoutInflater, ViewGroup rootView) {
        // Inflated without attaching to the parent, because RecyclerView adds the view itself.
        super(layoutInflater.inflate(2131558531, rootView, false));
    }
}

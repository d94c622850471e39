/*
 * Single-row header adapter for a subject page that shows the subject's image and intro, with the
 * intro title sized to a width set from outside. setWidth stores the width and rebinds row 0,
 * while setSubject only stores the subject.
 */
package subject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.obbedex.store.R;
import com.obbedex.store.data.Subject;
import com.obbedex.store.util.ImageLoadUtil;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

public class SubjectBannerAdapter extends DelegateAdapter.Adapter {
    private Subject subject;
    /**
     * Pixel width applied to the title view on each bind; it stays 0 until setWidth is called.
     */
    private int width;
    Fragment fragment;

    public SubjectBannerAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public void bindHolder(BannerHolder holder, int position) {
        holder.bind();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BannerHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Always one row, even before a subject is set.
        return 1;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public void setWidth(int width) {
        this.width = width;
        // getItemCount is always 1, so this always rebinds row 0 to apply the new width.
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public BannerHolder(View itemView) {
            super(itemView);
        }

        public BannerHolder(LayoutInflater inflater, ViewGroup parent) {
            this(inflater.inflate(R.layout.item_subject_header, parent, false));
            image = itemView.findViewById(R.id.subject_banner_image);
            title = itemView.findViewById(2131363014);
        }

        public void bind() {
            // Assumes the title sits in a RelativeLayout; the width is applied even when no
            // subject is set.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.width = width;
            title.setLayoutParams(params);

            // Without a subject, the image and text keep whatever the recycled view already
            // showed.
            if (subject != null) {
                ImageLoadUtil.loadImageForFragment(fragment, subject.getImage(), image);
                title.setText(subject.getIntro());
            }
        }
    }
}

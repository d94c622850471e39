/*
 * Supplies the single header row of a subject page to a vlayout DelegateAdapter, using a linear
 * layout. The row shows the subject's cover image and intro text, with the description view sized
 * to the width given through setWidth. setWidth rebinds the row at once, while setSubject only
 * stores the subject until the next bind.
 */
package com.obbedex.store.subject;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.obbedex.store.R;
import com.obbedex.store.data.Subject;
import com.obbedex.store.util.ImageLoader;

public class HeaderAdapter extends DelegateAdapter.Adapter {

    Fragment fragment;
    private Subject subject;
    /**
     * Width in pixels for the description view; it stays 0 until setWidth is called.
     */
    private int width;

    public HeaderAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SubjectHeaderHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Always one row, even before a subject is set.
        return 1;
    }

    public SubjectHeaderHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SubjectHeaderHolder(inflater, parent);
    }

    public void bindHolder(SubjectHeaderHolder holder, int position) {
        holder.bind();
    }

    /**
     * Sends no change notification, so the new subject appears only on the next bind, for example
     * after setWidth.
     */
    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public void setWidth(int width) {
        this.width = width;
        // getItemCount is always 1, so this always refreshes row 0.
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    class SubjectHeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.subject_banner_image)
        ImageView mCoverIv;
        @BindView(R.id.gift_dialog_id_04c6)
        TextView mDescTv;

        Unbinder unbinder;

        /**
         * Only this constructor binds the views; a holder built through the View constructor alone
         * keeps null view fields.
         */
        public SubjectHeaderHolder(LayoutInflater inflater, ViewGroup parent) {
            this(inflater.inflate(R.layout.item_subject_header, parent, false));
            unbinder = ButterKnife.bind(this, itemView);
        }

        public SubjectHeaderHolder(View view) {
            super(view);
        }

        public void bind() {
            // The cast needs the description's parent in item_subject_header to be a RelativeLayout. Any
            // other parent throws ClassCastException here. Width is set before the null check, so
            // it applies even without a subject.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mDescTv.getLayoutParams();
            layoutParams.width = width;
            mDescTv.setLayoutParams(layoutParams);
            // The cover and text load only when there is a subject; without one, the views keep
            // whatever they showed before.
            if (HeaderAdapter.this.subject != null) {
                ImageLoader.loadImageForFragment(fragment, subject.getImage(), mCoverIv);
                mDescTv.setText(subject.getIntro());
            }
        }
    }
}

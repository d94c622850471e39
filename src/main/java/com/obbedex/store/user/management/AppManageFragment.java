package com.obbedex.store.user.management;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obbedex.store.App;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.base.Navigator;
import com.obbedex.store.data.ChannelData;

import java.util.List;

public class AppManageFragment extends BaseFragment<AppManageContract.Presenter> implements AppManageContract.View {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty)
    protected View mEmptyLayout;

    @BindView(R.id.tv_empty)
    protected TextView mEmptyTv;

    Unbinder unbinder;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Creates a presenter only if none is set yet, so an existing one is kept.
        if (presenter == null) {
            presenter = new AppManagePresenter(this, App.getDataManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_user_content, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The adapter needs a non-null presenter here.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(m(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.a(new AppManageAdapter.DividerDecoration());
        mRecyclerView.setAdapter(new AppManageAdapter(this, presenter));

        setupEmptyText();
        // Runs after the adapter is attached, because showAppLists and notifyDataChanged read the
        // adapter from the RecyclerView.
        presenter.loadData();

        return root;
    }

    protected void setupEmptyText() {
        String emptyText = getString(R.string.no_download_task_and_gotta_discover);
        SpannableStringBuilder builder = new SpannableStringBuilder(emptyText);
        // Links characters 11 through 15. The string resource must be at least 16 characters long
        // in every locale, or setSpan throws.
        builder.setSpan(new DiscoverLinkSpan(), 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmptyTv.setText(builder);
        // The movement method is what lets the ClickableSpan get taps. The transparent highlight
        // hides the press color.
        mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
        mEmptyTv.setHighlightColor(Color.TRANSPARENT);
    }

    protected void updateEmptyState() {
        int itemCount = mRecyclerView.getAdapter().getItemCount();
        // Any non-empty section adds a header and at least one item, so a count under 2 means all
        // three sections are empty.
        boolean empty = itemCount < 2;
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void h() {
        super.h();
        // The presenter is stopped before the views are unbound. After unbind, the bound view
        // fields are null.
        presenter.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void showAppLists(List<ChannelData> downloadLists, List<ChannelData> updateLists, List<ChannelData> installedLists) {
        AppManageAdapter adapter = (AppManageAdapter) mRecyclerView.getAdapter();
        adapter.setDownloadingList(downloadLists);
        adapter.setUpdateList(updateLists);
        adapter.setInstalledList(installedLists);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void notifyDataChanged() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
        updateEmptyState();
    }


    @Override
    public String getTitle() {
        return getString(R.string.app_management);
    }

    /**
     * Link for the empty-state text that opens the discover screen. It is drawn in blue with no
     * underline, background or shadow.
     */
    class DiscoverLinkSpan extends ClickableSpan {
        int linkColor;

        DiscoverLinkSpan() {
            linkColor = p().getColor(R.color.blue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.bgColor = Color.TRANSPARENT;
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {
            Navigator.openDiscover(widget.getContext());
        }
    }

}

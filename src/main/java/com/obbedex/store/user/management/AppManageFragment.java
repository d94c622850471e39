/*
 * The app management screen. onCreate makes an AppManagePresenter when none is set. onCreateView
 * installs the list, its adapter and its divider decoration, then asks the presenter to load data.
 * The presenter answers through showAppLists or notifyDataChanged; both refresh the adapter and
 * switch between the list and an empty view whose text links to the discover page. onDestroyView
 * calls the presenter's onDestroy and then releases the view bindings.
 */
package com.obbedex.store.user.management;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.PkgData;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            mPresenter = new AppManagePresenter(this, StoreManager.getConfigInfo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_user_content, container, false);
        unbinder = ButterKnife.bind(this, root);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new AppManageAdapter.DividerDecoration());
        // The adapter must be attached before loadData, because the presenter's callbacks fetch
        // and cast it from the RecyclerView.
        mRecyclerView.setAdapter(new AppManageAdapter(this, mPresenter));

        setupEmptyText();
        mPresenter.loadData();

        return root;
    }

    protected void setupEmptyText() {
        String emptyText = getString(R.string.no_download_task_and_gotta_discover);
        SpannableStringBuilder builder = new SpannableStringBuilder(emptyText);
        // Characters 11 to 15 become the link. These offsets are fixed, so every translation of
        // the string needs at least 16 characters, or setSpan throws.
        builder.setSpan(new DiscoverLinkSpan(), 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmptyTv.setText(builder);
        // LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
        // press colour.
        mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
        mEmptyTv.setHighlightColor(Color.TRANSPARENT);
    }

    protected void updateEmptyState() {
        int itemCount = mRecyclerView.getAdapter().getItemCount();
        // A non-empty section always gives at least a header plus one row, so a count below 2
        // means no section has items.
        boolean empty = itemCount < 2;
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is stopped before unbind sets the view fields to null.
        mPresenter.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void showAppLists(List<PkgData> downloadLists, List<PkgData> updateLists, List<PkgData> installedLists) {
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
    public String getScreenTitle() {
        return getString(R.string.app_management);
    }

    class DiscoverLinkSpan extends ClickableSpan {
        int linkColor;

        DiscoverLinkSpan() {
            // The link colour is read once, when the span is built.
            linkColor = getResources().getColor(R.color.blue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            // The link is drawn in that colour without background, underline or shadow.
            ds.bgColor = Color.TRANSPARENT;
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {
            AppDetailNavigator.gotoDiscover(widget.getContext(), null, null);
        }
    }

}

/*
 * Base fragment for user content lists that switches between a RecyclerView and an empty layout.
 * onCreateView binds the views with ButterKnife, adds dividers and prepares the empty text.
 * updateContentVisibility then picks the list when the adapter has at least two items, and
 * otherwise the empty layout, which shows a login link when logged out or calls
 * onShowLoggedInEmpty when logged in. Login changes rerun that choice, and onDestroyView releases
 * the bindings taken in onCreateView.
 */
package com.obbedex.store.user;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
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

public abstract class UserContentFragment<T> extends BaseFragment<T> implements LoginStateListener {
    @BindView(R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.empty)
    protected View mEmptyLayout;
    @BindView(R.id.tv_empty)
    protected TextView mEmptyTv;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
        View view = inflater.inflate(R.layout.fragment_user_content, container, false);
        // Kept so the views can be released in onDestroyView; unbinding twice throws.
        unbinder = ButterKnife.bind(this, view);

        mRecyclerView.addItemDecoration(new DividerItemDecoration());

        setupEmptyView(container);

        return view;
    }

    protected void setupEmptyView(ViewGroup container) {
        // LinkMovementMethod lets the login span receive clicks, and the transparent highlight
        // avoids a colored flash when the span is pressed.
        mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
        mEmptyTv.setHighlightColor(Color.TRANSPARENT);

        // when logged out, show the state right away
        if (!StoreManager.getLoginInfo().isLoggedIn()) {
            // When logged in, nothing is decided here, so visibility stays as inflated until
            // onLoginStateChanged or a subclass calls updateContentVisibility.
            updateContentVisibility();
        }
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        updateContentVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected void updateContentVisibility() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Fewer than two items counts as empty, so an adapter holding only a header row (count 1)
        // shows the empty layout.
        if (adapter == null || adapter.getItemCount() < 2) {
            showEmptyState();
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    protected void showEmptyState() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        if (StoreManager.getLoginInfo().isLoggedIn()) {
            onShowLoggedInEmpty();
        } else {
            showLoginPrompt();
        }
    }

    protected void showLoginPrompt() {
        String loginText = getString(R.string.login_to_view_more);
        SpannableStringBuilder builder = new SpannableStringBuilder(loginText);
        // the first two characters open the login dialog
        builder.setSpan(new LoginClickableSpan(), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mEmptyTv.setText(builder);
    }

    /**
     * Hook for subclasses; by default the empty layout keeps whatever text it already has.
     */
    protected void onShowLoggedInEmpty() {

    }

    static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        Paint dividerPaint;
        int dividerHeight;

        public DividerItemDecoration() {
            Resources resources = StoreManager.getApplication().getResources();
            dividerHeight = resources.getDimensionPixelSize(R.dimen.width_line);
            dividerPaint = new Paint();
            dividerPaint.setColor(resources.getColor(R.color.line_light));
        }

        @Override
        public void onDraw(android.graphics.Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawDividers(c, parent);
        }

        public void drawDividers(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Positions 0 and 1 get no divider, so lines appear only above rows from position
                // 2 on; children with NO_POSITION (-1) are skipped as well.
                if (parent.getChildAdapterPosition(child) > 1) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Draws in the gap that getItemOffsets reserves directly above the child. With
                    // a top of 200, no margin or translation and a height of 2, the rectangle
                    // spans 198 to 200.
                    final int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY()) - dividerHeight;
                    c.drawRect(left, top, right, top + dividerHeight, dividerPaint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) > 1) {
                outRect.top = dividerHeight;
            }
        }
    }

    class LoginClickableSpan extends ClickableSpan {
        int linkColor;

        LoginClickableSpan() {
            // Reads the color once, when showLoginPrompt builds the span.
            linkColor = getResources().getColor(R.color.blue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            // Clears the background, underline and shadow so that only the blue color marks the
            // link.
            ds.bgColor = 0;
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {
            // Opens the dialog through the hosting activity's support fragment manager, so
            // getActivity() must be non-null at click time.
            new LoginDialog().showLoginDialog(getActivity().getSupportFragmentManager());
        }
    }
}

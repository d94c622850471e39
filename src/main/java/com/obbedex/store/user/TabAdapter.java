/*
 * Builds a profile menu list in which position 0 is a user-info header and positions 1 to 4 are
 * tab rows drawn from tabTitles. The header shows either the masked user name or a login link. Tab
 * clicks and the one-time initial selection both go through selectTab, which marks the matching
 * child row selected, refreshes the badge of selected tab holders and reports the position to the
 * tab listener. The appointment row shows a count from BadgeCount until it is selected, and
 * selecting it resets that count. Holders read the adapter's userProfile and listeners, so those
 * setters take effect on the next bind.
 */
package com.obbedex.store.user;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.badge.BadgeCount;
import com.obbedex.store.data.UserProfile;

public class TabAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final int TYPE_USER_INFO = 1;
    private final int TYPE_TAB = 2;
    /**
     * Order matters: adapter position p shows tabTitles[p - 1], so position 3 is the appointment
     * tab that updateBadge checks.
     */
    private final int[] tabTitles = {R.string.gift, R.string.cash_coupon,
            R.string.appointment, R.string.setting};
    RecyclerView recyclerView;
    OnTabSelectListener tabSelectListener;
    OnLoginClickListener loginClickListener;
    private UserProfile userProfile;
    /**
     * Position of the tab to select on the first bind; the constructor overwrites the default of
     * 1.
     */
    private int selectedTab = 1;
    /**
     * Cleared on the first bind of the preselected tab, so later rebinds, such as after refresh,
     * do not repeat the initial selection.
     */
    private boolean pendingSelect = true;

    TabAdapter(RecyclerView recyclerView, int selectedTab) {
        this.recyclerView = recyclerView;
        this.selectedTab = selectedTab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_USER_INFO: {
                return new UserInfoHolder(inflater, parent);
            }

            default: {
                return new TabViewHolder(inflater, parent);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserInfoHolder) {
            UserInfoHolder userInfoHolder = (UserInfoHolder) holder;
            userInfoHolder.bindUserInfo();
        } else if (holder instanceof TabViewHolder) {
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            // Position 0 is the header, so the tab at position 2 gets tabTitles[1], the cash
            // coupon title.
            tabViewHolder.bind(tabTitles[position - 1], position);
            if (pendingSelect && selectedTab == position) {
                pendingSelect = false;
                // The row being bound may not yet be a child of the RecyclerView, so selectTab can
                // miss it. Its itemView is therefore marked selected directly, and before
                // setSelectedState, because updateBadge reads isSelected.
                selectTab(selectedTab);
                tabViewHolder.itemView.setSelected(true);
                tabViewHolder.setSelectedState(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus four tabs gives 5.
        return tabTitles.length + 1;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tab) {
            // Passes the clicked row's index among the RecyclerView's current children as the tab
            // position.
            selectTab(recyclerView.indexOfChild(view));
        }
    }

    public void selectTab(int position) {
        int count = recyclerView.getChildCount();
        // Starts at 1 to skip the child at index 0, which is taken to be the header; each other
        // child is selected only when its index equals position.
        for (int i = 1; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            boolean selected = i == position;
            child.setSelected(selected);
            RecyclerView.ViewHolder holder = recyclerView.b(child);
            // Only tab holders refresh their badge, and deselected rows keep their badge as it
            // was, since setSelectedState ignores false.
            if (holder instanceof TabViewHolder) {
                ((TabViewHolder) holder).setSelectedState(selected);
            }
        }
        if (tabSelectListener != null) {
            // The listener is told the position even when it matched no child.
            tabSelectListener.onTabSelected(position);
        }
    }

    public void setLoginClickListener(OnLoginClickListener listener) {
        this.loginClickListener = listener;
    }

    public void setTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        // Rebinds only the header row, which reads the new profile.
        notifyItemChanged(0);
    }

    public void refresh() {
        // Rebinding every row also re-reads BadgeCount for the appointment tab.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_USER_INFO : TYPE_TAB;
    }

    interface OnLoginClickListener {
        void onLoginClick();
    }

    interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    class UserInfoHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        @BindView(R.id.iv_head)
        ImageView mUserIv;
        @BindView(R.id.tv_user)
        TextView mNameTv;
        @BindView(R.id.tv_login)
        TextView mLoginTv;

        UserInfoHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_user_info, parent, false));
            ButterKnife.bind(this, itemView);
            // Only the login text reacts to clicks, and it is visible only while no profile is
            // set.
            mLoginTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (loginClickListener != null) {
                loginClickListener.onLoginClick();
            }
        }

        void bindUserInfo() {
            // A null profile shows only the login link; a set profile hides the link and shows the
            // avatar and the masked name.
            if (userProfile == null) {
                mUserIv.setVisibility(View.GONE);
                mNameTv.setVisibility(View.GONE);
                mLoginTv.setVisibility(View.VISIBLE);
            } else {
                mUserIv.setVisibility(View.VISIBLE);
                mNameTv.setVisibility(View.VISIBLE);
                mLoginTv.setVisibility(View.GONE);
                String name = userProfile.getUserName();
                showMaskedName(name);
            }
        }

        // hides the characters at index 3 to 6 of names longer than 7 characters
        private void showMaskedName(String newName) {
            // Null or empty names show as empty text. For example, "abcdefghij" has length 10, so
            // it becomes "abc" + "****" + "hij" = "abc****hij"; a name of 7 characters is shown
            // whole.
            String name = "";
            if (!TextUtils.isEmpty(newName)) {
                int length = newName.length();
                if (length > 7) {
                    name = newName.substring(0, 3) + "****" + newName.substring(7, length);
                } else {
                    name = newName;
                }
            }
            mNameTv.setText(name);
        }
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView badgeView;

        int titleRes;
        int position;

        TabViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_user_tab, parent, false));
            // All tab rows share the adapter as their click listener, and the adapter acts only on
            // views whose id is R.id.tab.
            itemView.setOnClickListener(TabAdapter.this);
            titleView = (TextView) itemView.findViewById(R.id.tv_tab);
            badgeView = (TextView) itemView.findViewById(R.id.tv_badge);
        }

        void bind(int titleRes, int position) {
            this.titleRes = titleRes;
            this.position = position;
            titleView.setText(this.titleRes);
            updateBadge();
        }

        /**
         * A false value leaves the badge as it was.
         */
        void setSelectedState(boolean selected) {
            if (selected) {
                updateBadge();
            }
        }

        void updateBadge() {
            boolean selected = itemView.isSelected();
            int count = 0;
            // the appointment tab shows a badge until it gets selected
            if (position == 3) {
                if (selected) {
                    // Selecting the tab stores -1, so count stays 0 and the badge hides. Later
                    // unselected binds read the stored count and show it only when it is above
                    // zero.
                    BadgeCount.setCount(-1);
                } else {
                    count = BadgeCount.getCount();
                }
            }
            if (count > 0) {
                badgeView.setText(Integer.toString(count));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }
}

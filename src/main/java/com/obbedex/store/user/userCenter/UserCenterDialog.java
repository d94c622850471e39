/*
 * Shows a user-center dialog with one row per entry in itemIds, currently real-name verification
 * and login. Each string resource id serves as both the row's title and its id: the adapter counts
 * and binds rows from itemIds, and a click passes the bound id through ItemClickListener to
 * onItemSelected. The login row opens a login dialog, and this dialog is dismissed whether the
 * login succeeds or is cancelled. The real-name row starts verification when needed, and the
 * verification callback re-binds row 0 so its status text updates. Sizes go through UiScale, and
 * onStart makes the window transparent with a fixed scaled size.
 */
package com.obbedex.store.user.userCenter;

import kotlin.Unit;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.R;
import com.obbedex.store.data.userinfo.Userinfo;
import com.obbedex.store.user.login.UiScale;
import com.obbedex.store.user.login.view.TitleBarView;
import com.obbedex.store.util.DialogUtils;
import com.obbedex.store.view.ToastUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import app.login.LoginProvider;

import app.recommend.SpaceItemDecoration;

import callback.ResultCallback;

public class UserCenterDialog extends RxDialogFragment {

    /**
     * Order matters: UserCenterAdapter.refresh only re-binds position 0, which relies on the
     * real-name row being first.
     */
    private static final int[] itemIds = new int[] {
            R.string.user_real_name_auth,
            R.string.user_login
    };

    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // rather than onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DrawableCenterSearchDialogStyle);
    }

    public static String getDialogTitle() {
        return "设置";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_layout_user_center, container, false);
        initViews(view);
        return view;
    }

    static int[] getItemIds() {
        return itemIds;
    }

    private void initViews(View view) {
        int dp40 = UiScale.scaleInt(40);
        final int dp44 = UiScale.scaleInt(44);

        TitleBarView titleBarView = view.findViewById(R.id.user_center_tblt_content);
        // Each view is null-checked, so a layout without the title bar or list still inflates; the
        // matching setup is simply skipped.
        if (titleBarView != null) {
            titleBarView.setTitles(R.string.settings, -1, -1, -1);
            titleBarView.setBackClickListener(this::onTitleBarBack);
        }

        recyclerView = view.findViewById(R.id.user_center_rcv_content);
        if (recyclerView != null) {
            // The cast assumes the list's parent supplies MarginLayoutParams. Setting the params
            // back triggers a relayout with the scaled margins: 44 at the top and 40 on each side.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = dp44;
                layoutParams.rightMargin = dp40;
                layoutParams.leftMargin = dp40;
                recyclerView.setLayoutParams(layoutParams);
            }

            // The method reference turns onItemSelected into the adapter's ItemClickListener, so
            // row clicks come back to this dialog.
            UserCenterAdapter adapter = new UserCenterAdapter(this::onItemSelected);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(UiScale.scaleInt(20), 0));
        }
    }

    private void showLoginPrompt() {
        // Both login outcomes end in dismissOnResult, which ignores its boolean argument, so the
        // dialog closes either way.
        DialogUtils.showLoginDialog(getContext(),
                new LoginListener() {
                    @Override
                    public void onLoginSuccess(UserProfile userProfile) {
                        dismissOnResult(true);
                    }

                    @Override
                    public void onLoginCancel() {
                        dismissOnResult(false);
                    }
                },
                new ResultCallback());
    }

    /**
     * Does nothing when there is no login provider or no user info. An unverified user gets the
     * verification dialog with refreshAdapter as its callback; a verified user gets a toast.
     * Exceptions from either branch are printed.
     */
    public void onRealNameClick() {
        LoginProvider sessionManager = StoreManager.getLoginInfo();
        if (sessionManager != null) {
            Userinfo userinfo = sessionManager.getUserInfo();
            if (userinfo != null) {
                try {
                    if (!userinfo.isRealnameVerified()) {
                        DialogUtils.verifyRealName(getContext(), false, "个人中心", this::refreshAdapter);
                    } else {
                        ToastUtil.showTips(getContext(), "已完成实名认证");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The result flag is not read, so the real-name row is re-bound after every verification
     * attempt. This happens only while a login provider exists and the list is present.
     */
    private void refreshAdapter(boolean result) {
        LoginProvider sessionManager = StoreManager.getLoginInfo();
        if (sessionManager != null) {
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof UserCenterAdapter) {
                    ((UserCenterAdapter) adapter).refresh();
                }
            }
        }
    }

    /**
     * Returns Unit because TitleBarView takes a Kotlin function type for its back listener.
     */
    private Unit onTitleBarBack(View view) {
        dismiss();
        return null;
    }

    /**
     * Ids not matched here are ignored, so a new entry in itemIds also needs a branch in this
     * method.
     */
    private void onItemSelected(int itemId) {
        if (itemId == R.string.user_login) {
            showLoginPrompt();
        } else if (itemId == R.string.user_real_name_auth) {
            onRealNameClick();
        }
    }

    private void dismissOnResult(boolean result) {
        // DialogFragment.dismiss throws IllegalStateException when the fragment is not associated
        // with a fragment manager. Catching it stops a login callback that arrives after the
        // dialog has gone from crashing the app.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A holder is reused across positions, so itemId is overwritten on every bind, and a click
     * always reports the row currently shown.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder { // NOSONAR
        private final ItemClickListener listener;
        private TextView titleView;
        private TextView statusView;
        private int itemId;

        public ItemViewHolder(LayoutInflater inflater, ViewGroup parent, ItemClickListener listener) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params, which initView then resizes.
            super(inflater.inflate(R.layout.dialog_item_layout_user_center, parent, false));

            this.listener = listener;

            this.initView(itemView);
        }

        private void initView(View itemView) {
            if (itemView == null) {
               return;
            }

            // The lambda reads itemId when the click happens, not when it is created, which keeps
            // recycled holders correct.
            itemView.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onItemClick(itemId);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            int paddingH = UiScale.scaleInt(20);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                // Every row gets a scaled height of 64 with 20 of horizontal padding.
                layoutParams.height = UiScale.scaleInt(64);
                itemView.setLayoutParams(layoutParams);
            }
            itemView.setPadding(paddingH, 0, paddingH, 0);

            titleView = itemView.findViewById(R.id.user_center_item_tv_title);
            if (titleView != null) {
                UiScale.setScaledTextSize(titleView, 20);
            }

            ImageView iconView = itemView.findViewById(R.id.user_center_item_iv_icon);
            if (iconView != null) {
                ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                if (lp != null) {
                    // The icon is forced into a square with a scaled side of 32.
                    lp.width = lp.height = UiScale.scaleInt(32);
                    iconView.setLayoutParams(lp);
                }
            }

            statusView = itemView.findViewById(R.id.user_center_item_tv_status);
            if (statusView != null) {
                UiScale.setScaledTextSize(statusView, 20);
            }
        }

        /**
         * title is a string resource id, so setText(int) resolves the text. status is null for
         * rows without status, and TextView shows null as empty text.
         */
        public void bind(int title, String status) {
            itemId = title;

            if (titleView != null) {
                titleView.setText(title);
            }

            if (statusView != null) {
                statusView.setText(status);
            }
        }
    }

    private static class UserCenterAdapter extends RecyclerView.Adapter {
        private final ItemClickListener listener;

        public UserCenterAdapter(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Only the real-name row has a status. It is read fresh from the login provider on each
         * bind, and a missing provider counts as unverified. Every other row gets null.
         */
        public String getStatusText(int itemId) {
           if (itemId == R.string.user_real_name_auth) {
               LoginProvider sessionManager = StoreManager.getLoginInfo();
               boolean isRealNameAuthed = sessionManager != null ? sessionManager.isRealNameVerified() : false;
               return isRealNameAuthed ? "已实名认证" : "未实名";
           }
           return null;
        }

        /**
         * Re-binds position 0 only, which is the real-name row under the current itemIds order.
         */
        public void refresh() {
            notifyItemChanged(0);
        }

        @Override
        public int getItemCount() {
            // The row count is the length of itemIds, currently 2.
            return itemIds.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // Guards against a position past itemIds and against a holder of another type before
            // binding.
            if (position < itemIds.length && viewHolder instanceof ItemViewHolder) {
                ((ItemViewHolder)viewHolder).bind(itemIds[position], getStatusText(itemIds[position]));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // There is one view type, so viewType is not read.
            return new ItemViewHolder(inflater, parent, this.listener);
        }
    }

    /**
     * Carries the string resource id of the clicked row back to the dialog.
     */
    private interface ItemClickListener {
        /**
         * 点击事件
         */
        void onItemClick(int itemId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist only after super.onStart, which is why the size is set
        // here and not in onCreateView.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent background lets the layout's own shape show instead of the
                // default dialog frame, and the window is fixed at a scaled 534 by 646.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(UiScale.scaleInt(534), UiScale.scaleInt(646));
            }
        }
    }

    public void showDialog(FragmentManager manager) {
        // show throws IllegalStateException after the host has saved its state. Catching Throwable
        // means the dialog just does not appear instead of crashing.
        try {
            super.show(manager, "user_center_dialog");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}

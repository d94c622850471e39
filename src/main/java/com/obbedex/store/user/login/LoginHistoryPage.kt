/*
 * Shows the saved login accounts as a list and sends the user on to a login. Each time the page is
 * shown, the records from dialogConfig fill the adapter and the scroll bar attaches to the list,
 * and an empty list jumps straight on through proceedLogin. Tapping a row stores it in
 * pendingInfo, shows an auto-login hint in place of the list and starts a login with that
 * account's login key. If that login fails, showLoginError opens a dialog whose callback drops the
 * account from the list and the records, then jumps on carrying the account's mobile or user ID.
 * The delete button asks for confirmation, then removes the row and the record and checks again
 * for an empty list.
 */
package com.obbedex.store.user.login

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.HintBinding
import app.binding.OptionListBinding
import app.install.track.SensorTrackHelper
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuSdkLoginOptionTv
import com.obbedex.store.user.login.view.MuMuVerticalScrollBar
import com.obbedex.store.user.login.view.TitleBarView
import app.login.share.LoginAccount
import com.obbedex.store.R
import event.LoginError
import util.setOnThrottledClickListener

/**
 * 已有账号列表页。
 *
 * 显示历史登录账号，支持点击已有账号登录、
 * 删除历史账号、切换到其他登录方式。
 */
class LoginHistoryPage(
    private val binding: OptionListBinding,
    presenter: LoginPresenter?,
    bundle: Bundle?,
    dialogConfig: DialogConfig?
) : BaseLoginPage(
    binding.root,
    presenter,
    bundle,
    dialogConfig
) {
    /** 当前选中的待登录账号，用于登录失败后回退跳转 */
    private var pendingInfo: LoginAccount? = null

    /** 从根视图获取 Context */
    private val rootContext: Context?
        get() = (binding.root)?.context

    /** 返回已有账号页的页面 ID */
    override fun getPageType(): Int {
        return 4
    }

    /** 登录其他账号入口（TextView 风格） */
    private val loginOptionView: MuMuSdkLoginOptionTv
        get() = binding.mumuSdkLoginOption

    /** 已有账号列表（RecyclerView） */
    private val shareLoginList: RecyclerView
        get() = binding.mumuSdkShareLoginList

    /** 列表滚动条 */
    private val scrollBar: MuMuVerticalScrollBar
        get() = binding.mumuSdkShareLoginScrollbar

    /** 提示文案文本视图 */
    private val signInView: TextView
        get() = binding.mumuSdkSignIng

    /** 标题栏 */
    private val titleBar: TitleBarView
        get() = binding.mumuSdkTitleBarView

    /** 初始化页面：设置标题栏、列表、适配器和点击事件 */
    init {
        // Runs once, at construction. When the root has no context, initView returns early, so the
        // list gets no layout manager or adapter. Later casts to ShareLoginAdapter then give null,
        // and the adapter steps do nothing.
        initView(binding.root)
    }

    /** 按缩放比例设置列表、滚动条与登录其他账号入口的尺寸和间距 */
    private fun applyDimensions() {
        // Every size is a design value passed through UiScale.scaleInt. The scroll bar reuses the
        // list height, so its track spans the whole list.
        val listWidth = UiScale.scaleInt(360)
        val listHeight = UiScale.scaleInt(200)
        val listTopOffset = UiScale.scaleInt(44)
        val listEndPadding = UiScale.scaleInt(20)
        val scrollBarWidth = UiScale.scaleInt(8)
        val scrollBarHeight = listHeight
        val optionTopOffset = UiScale.scaleInt(23)

        // Only margin-capable params are changed. Assigning them back through setLayoutParams
        // makes the view request a new layout with the new sizes.
        shareLoginList.layoutParams?.let { lp ->
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.width = listWidth
                lp.height = listHeight
                lp.topMargin = listTopOffset
                shareLoginList.layoutParams = lp
            }
        }
        shareLoginList.setPadding(0, 0, listEndPadding, 0)

        scrollBar.layoutParams?.let { lp ->
            lp.width = scrollBarWidth
            lp.height = scrollBarHeight
            scrollBar.layoutParams = lp
        }
        scrollBar.addThumbView(scrollBarWidth, UiScale.scaleInt(118))

        loginOptionView.layoutParams?.let { lp ->
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin = optionTopOffset
                loginOptionView.layoutParams = lp
            }
        }
    }

    /**
     * 初始化视图：标题栏关闭、列表适配器绑定、登录其他账号入口、空态文案。
     */
    private fun initView(rootView: View?) {
        val context = rootView?.context ?: return
        applyDimensions()
        // Closing dismisses through dialogConfig when there is one. The click is tracked even when
        // dialogConfig is null.
        titleBar.setCloseClickListener {
            val handler = dialogConfig
            handler?.onDismiss()
            trackClick("关闭按钮")
        }
        titleBar.setTitles(R.string.login_share_text, R.drawable.mushare_univesal_user_h_map)
        shareLoginList.layoutManager = LinearLayoutManager(context)
        shareLoginList.addItemDecoration(ItemSpacingDecoration())
        // The adapter holds no page state. Row taps and delete requests come back through these
        // lambdas into selectHistoryAccount and confirmRemoveAccount.
        shareLoginList.adapter = ShareLoginAdapter(
            onItemClick = { shareLoginInfo ->
                selectHistoryAccount(shareLoginInfo)
            },
            onItemRemove = { shareLoginInfo ->
                confirmRemoveAccount(shareLoginInfo)
            },
        )
        // withAccount is false here, so no account extras are written and the jump always uses
        // login type 2, whatever pendingInfo holds.
        loginOptionView.setOnClick {
            proceedLogin(pendingInfo, false)
            trackClick("登录其他账号")
        }
        // Starting with a null hint hides the text view and makes the list visible.
        setHintText(null)
    }

    /** 从 DialogConfig 获取已有账号列表并刷新适配器，挂载滚动条 */
    private fun loadShareLogins() {
        try {
            // setData treats a null result as an empty list, so missing records clear the adapter.
            val shareLogins = dialogConfig?.getRecords() as List<LoginAccount>?
            val adapter = (shareLoginList.adapter as? ShareLoginAdapter)

            adapter?.setData(shareLogins)
            // Attached on every show and paired with detachRecyclerView in onPageHidden.
            scrollBar.attachRecyclerView(shareLoginList)

            // allowProceed is true, so an empty list calls proceedLogin right away without account
            // extras. Any exception above is printed, and the page stays as it is.
            updateEmptyState(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 登录失败回调时调用：清理待处理账号并跳转到对应登录方式页面 */
    private fun clearPendingLogin() {
        // Removing with allowProceed false keeps updateEmptyState from jumping, because
        // proceedLogin below does the jump with the account's mobile or ID. pendingInfo is cleared
        // only after that call so the call still sees it.
        try {
            pendingInfo?.let { shareLoginInfo ->
                removeShareLogin(shareLoginInfo, false)
            }

            proceedLogin(pendingInfo, true)
            pendingInfo = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 空列表时显示空态文案。allowProceed=true 时在空列表下自动跳转到其他登录方式页面 */
    private fun updateEmptyState(allowProceed: Boolean) {
        // Without the page's adapter nothing changes, and no jump happens.
        val adapter = shareLoginList.adapter as? ShareLoginAdapter
        if (adapter == null) return

        val itemCount = adapter.itemCount
        val rootContext = rootContext
        // The hint appears only when the list is empty and a context exists. A null hint makes the
        // list visible again through setHintText.
        val emptyText = if (itemCount <= 0 && rootContext != null) {
            rootContext.getString(R.string.share_login_history_empty)
        } else {
            null
        }
        setHintText(emptyText)

        // Example: deleting the last row through the confirm dialog passes true, the count drops
        // to 0, and proceedLogin runs with withAccount false.
        if (allowProceed && itemCount <= 0) {
            proceedLogin(pendingInfo, false)
        }
    }

    /**
     * 决定登录页后续跳转方式。withAccount=true 时携带账号信息：
     * 有完整手机号时写入手机号，否则写入用户 ID。
     */
    private fun proceedLogin(pendingInfo: LoginAccount?, withAccount: Boolean) {
        // The login type stays 2 unless the user ID is written instead of a mobile, which sets it
        // to 3.
        var loginType = 2
        val bundle = bundle
        if (withAccount && bundle != null && pendingInfo != null) {
            val mobile = pendingInfo.getMobile()
            val userId = pendingInfo.getUserId()
            // A mobile that contains an asterisk is not sent. Example: "12***34" contains '*', so
            // extra_user_id is written and loginType becomes 3, while "1234567" goes into
            // extra_mobile and loginType stays 2. A null or empty mobile also takes the user ID
            // branch.
            if (mobile != null && mobile.isNotEmpty() && !mobile.contains("*")) {
                bundle.putString("extra_mobile", mobile)
            } else {
                bundle.putInt("extra_user_id", userId)
                loginType = 3
            }
        }

        val handler = dialogConfig
        if (handler != null) {
            // Without dialogConfig no page change happens, even though the extras may already be
            // in the bundle.
            handler.jumpPage(1, loginType)
        }
    }

    /** 点击列表项：展示提示语并调用 LoginPresenter.loginByHistory 登录所选账号。 */
    private fun selectHistoryAccount(shareLoginInfo: LoginAccount) {
        val rootContext = binding.root?.context
        // A detached root gives no context, so the tap is ignored before pendingInfo changes.
        if (rootContext == null) return
        // Remembered before login starts, so showLoginError can fall back to this account's login
        // method.
        pendingInfo = shareLoginInfo

        // The hint prefix is the mobile if there is one, otherwise "ID:" plus a positive user ID,
        // otherwise empty. Example: no mobile and user ID 42 give "ID:42" followed by the
        // auto-login text.
        val accountText = if (!TextUtils.isEmpty(shareLoginInfo.getMobile())) {
            shareLoginInfo.getMobile()
        } else if (shareLoginInfo.getUserId() > 0) {
            "ID:" + shareLoginInfo.getUserId()
        } else {
            ""
        }
        val hintText = accountText + rootContext.getString(R.string.auto_login_text)
        // The hint hides the list while the login runs. showLoginError clears the hint again.
        setHintText(hintText)

        val logEntryProvider = logEntryProvider
        val presenter = presenter
        // With no presenter no login starts, yet the hint stays up and both track calls still run.
        if (presenter != null) {
            presenter.loginByPaToken(shareLoginInfo.getLoginKey(), logEntryProvider)
        }

        // Sends the tapped account's user ID as the event's single property.
        SensorTrackHelper.trackEvent(
            "HistoryAccountClick",
            SensorTrackHelper.buildSinglePropJson(
                "historical_user_id",
                shareLoginInfo.getUserId()
            )
        )
        trackClick("已有账号点击任意账号进行登录")
    }

    /** 弹出确认删除对话框 */
    private fun confirmRemoveAccount(shareLoginInfo: LoginAccount) {
        // Only the first callback removes the account; the second is empty, so cancelling leaves
        // the list untouched. Removal passes allowProceed true, so deleting the last account moves
        // on to another login page.
        ConfirmDialog.builder.create(
            rootContext,
            344,
            dialogConfig,
            "确定要删除账号信息 ?",
            {
                try {
                    removeShareLogin(shareLoginInfo, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            {}
        )
        trackClick("删除账号按钮")
    }

    /** 移除指定账号：更新适配器 -> 通知 DialogConfig 移除 -> 重新判定空态。 */
    private fun removeShareLogin(shareLoginInfo: LoginAccount, allowProceed: Boolean) {
        // The adapter matches by user ID and removes the first row that has the same ID. The
        // record store is then given the original object, and the empty check runs last so it sees
        // the shortened list.
        val adapter = shareLoginList.adapter as? ShareLoginAdapter
        adapter?.removeItem(shareLoginInfo)

        dialogConfig?.removeRecord(shareLoginInfo)
        updateEmptyState(allowProceed)
    }

    /**
     * 设置/清空文案。有文本时显示文案并隐藏列表；无文本时显示列表并隐藏文本。
     */
    private fun setHintText(text: String?) {
        // The text view and the list swap places. The list becomes INVISIBLE rather than GONE, so
        // it keeps its laid-out space while the hint shows.
        val isEmpty = text.isNullOrEmpty()
        ViewHelper.setVisibilitySafe(signInView, if (!isEmpty) View.VISIBLE else View.GONE)
        ViewHelper.setVisibilitySafe(shareLoginList, if (!isEmpty) View.INVISIBLE else View.VISIBLE)
        signInView.text = text
    }

    /** 解除滚动条与列表的关联 */
    override fun onPageHidden() {
        // Pairs with attachRecyclerView in loadShareLogins, which attaches again on every show.
        scrollBar.detachRecyclerView()
    }

    override fun onPageShown() {
        // The list is reloaded on every show, so records changed while the page was hidden appear,
        // and an empty result can jump away before the page view is tracked.
        loadShareLogins()
        trackPageView()
    }

    /**
     * 自动登录失败回调。弹出提示对话框，回调时清除待登录账号
     * 并跳转到对应的登录方式页面。
     */
    override fun showLoginError(loginError: LoginError?) {
        // Clearing the hint makes the list visible again behind the dialog.
        setHintText(null)

        // Falls back to the generic auto-login-failed string when the error is null or has no
        // message.
        var errMsg: CharSequence? = loginError?.getMessage()
        if (errMsg.isNullOrEmpty()) {
            val rootContext = rootContext
            errMsg = rootContext?.getString(R.string.auto_login_failed)
        }

        // Of the three callbacks only the last one does work: it runs clearPendingLogin, which
        // removes the failed account and jumps on with its mobile or ID.
        ConfirmDialog.builder.create(
            rootContext,
            344,
            dialogConfig,
            errMsg,
            {},
            null,
            { clearPendingLogin() }
        )


        val logEntryProvider = logEntryProvider
        SensorTrackHelper.trackLoginPageView(6,
            "已有账号点击任意账号进行登录后-登录失败弹窗", logEntryProvider)
    }

    /** Gap between the account rows of the history list. */
    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every row except the first gets a scaled 8 gap above it. Position 0 and
            // RecyclerView.NO_POSITION (-1) get no gap.
            val position = parent.getChildAdapterPosition(view)
            outRect.set(0, if (position > 0) UiScale.scaleInt(8) else 0, 0, 0)
        }
    }

    /**
     * Keeps its own list of accounts in items. setData replaces the whole contents and redraws
     * every row, while removeItem removes and animates a single row.
     */
    private class ShareLoginAdapter(
        // List of login accounts to display.
        private val items: ArrayList<LoginAccount> = ArrayList<LoginAccount>(),
        // Selection handler.
        private val onItemClick: (LoginAccount) -> Unit,
        // Removal handler.
        private val onItemRemove: (LoginAccount) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** 创建 ViewHolder：通过 ViewBinding 创建布局视图。点击与删除回调由适配器构造时传入 */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = HintBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            // Each holder receives the callbacks, so clicks reach the page without the adapter
            // tracking positions.
            return ShareLoginViewHolder(binding, onItemClick, onItemRemove)
        }

        /** 绑定数据到 ViewHolder */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ShareLoginViewHolder) {
                // Positions out of range are skipped, and the holder keeps whatever it showed
                // before.
                if (position >= 0 && position < items.size) {
                    holder.bind(items[position])
                };
            };
        };


        /** 更新列表数据并刷新 */
        fun setData(list: List<LoginAccount>?) {
            // Clearing first means a null list leaves the adapter empty, and notifyDataSetChanged
            // then redraws all rows.
            items.clear()
            if (list != null) {
                items.addAll(list)
            }
            notifyDataSetChanged()
        }

        /** 按 userId 查找并移除指定项，同步更新适配器 */
        fun removeItem(shareLoginInfo: LoginAccount) {
            try {
                // Scans the list in order for the first matching user ID. If nothing matches,
                // index stays -1 and nothing is notified. Example: items with IDs 5, 7 and 9 and a
                // request for 7 give index 1, so row 1 is removed and notified.
                var index = -1
                var i: Int = 0

                for (item in items) {
                    if (item.getUserId() == shareLoginInfo.getUserId()) {
                        index = i
                        break
                    }
                    i++
                }

                if (index != -1) {
                    items.removeAt(index)
                    notifyItemRemoved(index)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** 返回列表项数量 */
        override fun getItemCount(): Int {
            return items.size
        }

        /** 列表项 ViewHolder
         *  负责绑定数据、处理选中和删除的事件发送、以及悬停状态 */
        private class ShareLoginViewHolder(
            private val binding: HintBinding,
            // Selection handler wired from the parent adapter.
            private val onItemClick: (LoginAccount) -> Unit,
            // Removal handler wired from the parent adapter.
            private val onItemRemove: (LoginAccount) -> Unit
        ) : RecyclerView.ViewHolder(binding.root) {
            /** 列表项根布局 */
            private val rootLayout: ConstraintLayout
                get() = binding.root

            /** 删除按钮图标 */
            private val remove: ImageView
                get() = binding.mumuSdkShareLoginRemove

            /** 主行文本（昵称或 ID） */
            private val firstText: TextView
                get() = binding.mumuSdkShareLoginFirst

            /** 昵称模式下显示的 ID 文本 */
            private val secondText: TextView
                get() = binding.mumuSdkShareLoginSecond

            /** 当前绑定的登录账号信息 */
            private var boundInfo: LoginAccount? = null

            init {
                setupViews()
            }

            /** 绑定账号信息：有昵称时主行显示昵称、副行显示 ID，否则主行显示 ID */
            fun bind(info: LoginAccount?) {
                // A null info keeps the previous texts on screen but clears boundInfo, so later
                // clicks on this row do nothing.
                boundInfo = info
                if (info == null) {
                    return
                }

                // The masked mobile serves as the display name. When it is null or empty, only the
                // ID line shows.
                val nickname = info.getMaskedMobile()
                val showNickname = nickname != null && nickname.isNotEmpty()
                ViewHelper.setVisibilitySafe(
                    secondText,
                    if (showNickname) View.VISIBLE else View.GONE
                )

                val idText = "ID: " + info.getUserId()

                if (showNickname) {
                    firstText.text = nickname
                    secondText.text = idText
                } else {
                    // secondText is hidden in this branch, so its old text does not need to be
                    // cleared.
                    firstText.text = idText
                };
            };

            /** 初始化各控件尺寸、字号以及点击和悬停事件 */
            private fun setupViews() {
                val minTextHeight = UiScale.scaleInt(24)
                val paddingSize = UiScale.scaleInt(3)
                val labelStartPadding = UiScale.scaleInt(12)
                val suffixLabelHeight = UiScale.scaleInt(22)
                val userInfoSize = UiScale.scaleInt(24)
                val contentEndPadding = UiScale.scaleInt(16)
                // The row height is fixed at a scaled 58 whatever its text content.
                val rootLayoutHeight = UiScale.scaleInt(58)

                rootLayout.layoutParams?.let { lp ->
                    lp.height = rootLayoutHeight
                    rootLayout.layoutParams = lp
                }

                // The click reads boundInfo when it happens, so a recycled holder always reports
                // the account it is bound to at that moment.
                rootLayout.setOnThrottledClickListener {
                    val info = boundInfo
                    if (info != null) {
                        onItemClick.invoke(info)
                    }
                }
                rootLayout.setOnHoverListener({ v: View?, event: MotionEvent? ->
                    handleHoverItem(
                        v,
                        event
                    )
                })

                // The divider becomes a square of the scaled 24, with the same value as its start
                // margin.
                binding.divider.layoutParams.let { lp ->
                    if (lp is ViewGroup.MarginLayoutParams) {
                        lp.width = userInfoSize
                        lp.height = userInfoSize
                        lp.marginStart = userInfoSize
                        binding.divider.layoutParams = lp
                    }
                }

                firstText.layoutParams.let { lp ->
                    if (lp is ViewGroup.MarginLayoutParams) {
                        lp.marginStart = labelStartPadding
                        firstText.layoutParams = lp
                    }
                }
                firstText.minHeight = minTextHeight
                // Text sizes go through UiScale, with 16 for the main line and 14 for the ID line.
                UiScale.setScaledTextSize(firstText, 16)

                secondText.minHeight = suffixLabelHeight
                UiScale.setScaledTextSize(secondText, 14)

                remove.layoutParams.let { lp ->
                    if (lp is ViewGroup.MarginLayoutParams) {
                        lp.width = userInfoSize
                        lp.height = userInfoSize
                        lp.marginEnd = contentEndPadding
                        remove.layoutParams = lp
                    }
                }
                // The padding shrinks the icon inside its scaled 24 box while keeping the whole
                // box clickable.
                remove.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)

                remove.setOnThrottledClickListener {
                    val info = boundInfo
                    if (info != null) {
                        onItemRemove.invoke(info)
                    }
                }
                remove.setOnHoverListener({ v: View?, event: MotionEvent? ->
                    handleHoverRemove(
                        v,
                        event
                    )
                })
            }

            /** 列表项根布局悬停：进入时选中，离开时延迟恢复 */
            private fun handleHoverItem(v: View?, event: MotionEvent?): Boolean {
                handleHoverEvent(event)
                // Returning false leaves the hover event unconsumed, so the view's own hover
                // handling still runs.
                return false
            }

            /** 删除按钮悬停，与根布局共用同一处理 */
            private fun handleHoverRemove(v: View?, event: MotionEvent?): Boolean {
                handleHoverEvent(event)
                return false
            }

            private fun handleHoverEvent(event: MotionEvent?) {
                if (event == null) return
                if (event.action == MotionEvent.ACTION_HOVER_ENTER) {
                    setSelectedState(true)
                } else if (event.action == MotionEvent.ACTION_HOVER_EXIT) {
                    // On exit it waits 75 ms before checking again, so moving between the row and
                    // its delete button does not flash the selection off.
                    rootLayout.postDelayed(Runnable { this.clearHoverState() }, 75)
                };
            };


            private fun clearHoverState() {
                // The selection stays on while either the row or the delete button still reports
                // being hovered.
                setSelectedState(rootLayout.isHovered() || remove.isHovered())
            }

            private fun setSelectedState(selected: Boolean) {
                rootLayout.setSelected(selected)
            }
        }
    }
}  // LoginHistoryPage

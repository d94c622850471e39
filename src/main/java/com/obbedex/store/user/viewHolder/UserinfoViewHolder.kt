/*
 * Binds the user header row of a list. bind fills the ID text, mobile-binding status and avatar
 * from the login flag and a Userinfo, and the init block wires hover and click listeners on the
 * user-info area, the login icon and the feedback icon. Each hover event swaps one icon or colour
 * through its update method. Each click first resets that element to its non-hover look, then runs
 * a constructor callback or opens settings, then reports the click to SensorsData. The ID text's
 * hover colour depends on StoreManager's login info read at hover time, not on the flag passed to
 * bind.
 */
package com.obbedex.store.user.viewHolder

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.userinfo.Userinfo
import com.obbedex.store.util.ImageLoadUtil
import com.obbedex.store.util.TextStrokeUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * The caller supplies both lambdas: userinfoClick runs on taps on the user-info area and
 * prepareFeedbackListener on taps on the feedback icon.
 */
class UserinfoViewHolder(
    private val rootView: View,
    private val userinfoClick: () -> Unit,
    private val prepareFeedbackListener: () -> Unit,
) : RecyclerView.ViewHolder(rootView) {
    /** 登录图标 */
    private val leftIcon: ImageView? = rootView.findViewById(R.id.left_icon)

    /** ID 文本 */
    private val idText: TextView? = rootView.findViewById(R.id.id_text)

    /** 绑定状态文本 */
    private val statusText: TextView? = rootView.findViewById(R.id.status_text)

    /** 头像 */
    private val avatarView: ImageView? = rootView.findViewById(R.id.avatarView)

    /** 悬停时切换的图标 */
    private val highlightIcon: ImageView? = rootView.findViewById(R.id.highlight_icon)

    /** 用户反馈 */
    private val feedbackIcon: ImageView? = rootView.findViewById(R.id.feedback_icon)

    init {
        // The user-info container is looked up once here and not kept as a field, and if the
        // layout lacks it no click or hover handling is attached.
        rootView.findViewById<View>(R.id.user_info)?.also { userInfoView ->
            userInfoView.setOnClickListener { handleUserinfoClick(it) }
            userInfoView.setOnHoverListener(object : View.OnHoverListener {
                override fun onHover(v: View?, event: MotionEvent?): Boolean {
                    event ?: return false
                    if (event.action == MotionEvent.ACTION_HOVER_ENTER) {
                        setTextHovered(true)
                    } else if (event.action == MotionEvent.ACTION_HOVER_EXIT) {
                        setTextHovered(false)
                    }
                    // Returning false leaves the hover event unconsumed, so the view's default
                    // hover handling still runs; the feedback and login icon listeners below do
                    // the same.
                    return false
                }
            })
        }

        leftIcon?.setOnHoverListener(object : View.OnHoverListener {
            override fun onHover(v: View?, event: MotionEvent?): Boolean {
                event ?: return false
                if (event.action == MotionEvent.ACTION_HOVER_ENTER) {
                    setLeftIconHovered(true)
                } else if (event.action == MotionEvent.ACTION_HOVER_EXIT) {
                    setLeftIconHovered(false)
                }
                return false
            }
        })
        // The login icon opens settings through AppDetailNavigator whatever the login state is.
        leftIcon?.setOnClickListener { handleLoginClick(it) }

        // The stroke is set once at construction, so it stays in place across rebinds.
        TextStrokeUtils.setMediumStroke(idText)

        feedbackIcon?.setOnHoverListener(object : View.OnHoverListener {
            override fun onHover(v: View?, event: MotionEvent?): Boolean {
                event ?: return false
                if (event.action == MotionEvent.ACTION_HOVER_ENTER) {
                    setFeedbackIconHovered(true)
                } else if (event.action == MotionEvent.ACTION_HOVER_EXIT) {
                    setFeedbackIconHovered(false)
                }
                return false
            }
        })
        feedbackIcon?.setOnClickListener {
            handlePrepareFeedbackClick(it)
        }
    }

    private fun handleUserinfoClick(view: View) {
        // The element is reset to its non-hover look before the callback runs, so it does not stay
        // highlighted after the tap.
        updateHighlight(isHover = false)
        userinfoClick()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun handleLoginClick(view: View) {
        updateLeftIcon(isHover = false)
        AppDetailNavigator.gotoSetting(rootView.context)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun handlePrepareFeedbackClick(view: View) {
        updateFeedbackIcon(isHover = false)
        prepareFeedbackListener()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun setFeedbackIconHovered(isHover: Boolean) {
        updateFeedbackIcon(isHover)
    }

    private fun setLeftIconHovered(isHover: Boolean) {
        updateLeftIcon(isHover)
    }

    private fun setTextHovered(isHover: Boolean) {
        updateHighlight(isHover)
    }

    fun bind(isLogin: Boolean, userinfo: Userinfo?) {
        val context = rootView.context
        // The status line shows only when logged in with a non-null userinfo. For example, with
        // isLogin true and userinfo null it is hidden, and the ID text shows the prefix with an
        // empty id.
        statusText?.visibility = if (isLogin && userinfo != null) View.VISIBLE else View.GONE
        if (isLogin) {
            idText?.text = "ID：${userinfo?.getUserId() ?: ""}"
            // With a null context the bound label is used even when the mobile is not bound,
            // because the unbind string cannot be read without a context.
            val status = if (userinfo?.isBindMobile() == true || context == null) {
                "已绑定 ${userinfo?.getMobile()}"
            } else {
                context.getString(R.string.unbind)
            }
            statusText?.text = status

            val url = userinfo?.getAvatar()
            // A null or blank avatar URL loads the bundled small avatar straight through Glide.
            // Any other URL goes through ImageLoadUtil with that same drawable as its placeholder.
            if (url.isNullOrBlank() && context != null) {
                avatarView?.also {
                    Glide.with(context!!).load(R.drawable.avatar_small).into(it)
                }
            } else {
                ImageLoadUtil.loadCroppedWithPlaceholder(
                    context,
                    url,
                    avatarView,
                    R.drawable.avatar_small
                )
            }
        } else {
            // The logged-out state shows the greeting string and the default avatar, and the
            // status text is already hidden above.
            idText?.text = context.getString(R.string.hello_login)
            avatarView?.also {
                Glide.with(context).load(R.drawable.avatar_small).into(it)
            }
        }
    }

    private fun updateFeedbackIcon(isHover: Boolean) {
        // Any exception from setting the drawable is caught and printed here and in the two
        // sibling update methods, so a hover or click event does not throw out of the listener.
        try {
            if (isHover) {
                feedbackIcon?.setImageResource(R.drawable.icon_small_feedback_hover)
            } else {
                feedbackIcon?.setImageResource(R.drawable.icon_small_feedback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateLeftIcon(isHover: Boolean) {
        try {
            if (isHover) {
                leftIcon?.setImageResource(R.drawable.icon_login_hover)
            } else {
                leftIcon?.setImageResource(R.drawable.icon_login)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateHighlight(isHover: Boolean) {
        try {
            // If resources are unavailable, the method returns without changing the text or the
            // icon.
            val resources = itemView.resources ?: return
            // 仅在未登录状态下显示悬停效果
            val isNeedHoverResolved =
                if (StoreManager.getLoginInfo()?.isLoggedIn() != false) {
                    false
                } else {
                    isHover
                }
            val color = if (isNeedHoverResolved) {
                ResourcesCompat.getColor(resources, R.color.color_1679FB, null)
            } else {
                ResourcesCompat.getColor(resources, R.color.color_868686, null)
            }

            idText?.also {
                it.setTextColor(color)
            }

            // The icon follows the same resolved flag as the text colour: the gray drawable while
            // hovered, the plain one otherwise.
            highlightIcon?.setImageResource(
                if (isNeedHoverResolved) {
                    R.drawable.icon_user_bound_yet_gray
                } else {
                    R.drawable.icon_user_bound_yet
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

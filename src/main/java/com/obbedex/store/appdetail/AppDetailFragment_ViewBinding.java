/*
 * Fills the view fields of AppDetailFragment from its inflated layout and clears them again. The
 * constructor looks up each resource id under the source view and assigns the result to the
 * matching field on the target. Utils.findRequiredViewAsType fails if the view is missing or has
 * another type, and the message names the field. unbind reverses every assignment and may run only
 * once per instance.
 */
package com.obbedex.store.appdetail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.CommonTabLayout;
import com.obbedex.store.view.FlowLayout;
import com.obbedex.store.view.LabelView;

public class AppDetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; a null value means the bindings are already
   * cleared.
   */
  private AppDetailFragment target;

  /**
   * The source view must be the fragment's inflated layout, because every id below is looked up
   * beneath it and none of them is optional.
   */
  public AppDetailFragment_ViewBinding(AppDetailFragment target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    target.mScoreTv = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
    target.mInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mInfoTv'", TextView.class);
    // Looked up without a type check, so mChannelView is typed only as a plain View.
    target.mChannelView = Utils.findRequiredView(source, R.id.channel, "field 'mChannelView'");
    target.mAppButton = Utils.findRequiredViewAsType(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
    target.mActivityTv = Utils.findRequiredViewAsType(source, R.id.tv_activity_label, "field 'mActivityTv'", TextView.class);
    target.mActivityFlow = Utils.findRequiredViewAsType(source, R.id.rv_activity, "field 'mActivityFlow'", FlowLayout.class);
    target.mGiftLabelTv = Utils.findRequiredViewAsType(source, R.id.tv_gift_label, "field 'mGiftLabelTv'", TextView.class);
    target.mGiftFlow = Utils.findRequiredViewAsType(source, R.id.gv_gift, "field 'mGiftFlow'", FlowLayout.class);
    target.mCouponLabelTv = Utils.findRequiredViewAsType(source, R.id.tv_coupon_label, "field 'mCouponLabelTv'", TextView.class);
    target.mCouponFlow = Utils.findRequiredViewAsType(source, R.id.gv_coupon, "field 'mCouponFlow'", FlowLayout.class);
    target.mDownloadQrIv = Utils.findRequiredViewAsType(source, R.id.iv_qr, "field 'mDownloadQrIv'", ImageView.class);
    target.mStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatusTv'", TextView.class);
    target.mCommonTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_layout, "field 'mCommonTabLayout'", CommonTabLayout.class);
    target.mContentPager = Utils.findRequiredViewAsType(source, R.id.content_pager, "field 'mContentPager'", ViewPager.class);
    target.mQQCodeIv = Utils.findRequiredViewAsType(source, R.id.iv_qq_qr_code, "field 'mQQCodeIv'", ImageView.class);
    target.mMujiangIv = Utils.findRequiredViewAsType(source, R.id.iv_mujiang, "field 'mMujiangIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    AppDetailFragment target = this.target;
    // A second unbind call throws instead of quietly doing nothing, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means a failure part-way through still leaves this binding
    // marked as cleared.
    this.target = null;

    // After this, every field set in the constructor is null, so fragment code that runs after
    // unbind sees null rather than a view from the old layout.
    target.mScrollView = null;
    target.mIconIv = null;
    target.mNameTv = null;
    target.mLabelView = null;
    target.mScoreTv = null;
    target.mInfoTv = null;
    target.mChannelView = null;
    target.mAppButton = null;
    target.mActivityTv = null;
    target.mActivityFlow = null;
    target.mGiftLabelTv = null;
    target.mGiftFlow = null;
    target.mCouponLabelTv = null;
    target.mCouponFlow = null;
    target.mDownloadQrIv = null;
    target.mStatusTv = null;
    target.mCommonTabLayout = null;
    target.mContentPager = null;
    target.mQQCodeIv = null;
    target.mMujiangIv = null;
  }
}

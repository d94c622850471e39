/*
 * Shows a real-name verification dialog where the user picks a country or region, enters a name
 * and an ID number, and submits them through a RealNameVerifyPresenter. onCreate sets up the
 * window and views, asks the presenter for settings and defaults the selection to code 86. The
 * presenter answers through two callbacks. onSettingLoaded supplies the country list for the area
 * popup. onSmsResult restores the button, shows a toast, reports to analytics and closes the
 * dialog on success. Any code other than 86 counts as overseas, which changes the button text and
 * lets the button stay enabled with empty fields.
 */
package com.obbedex.store.user.realNameVerify;

import app.install.track.SensorTrackHelper;
import app.login.LoginProvider;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.SmsResult;
import com.obbedex.store.user.login.BaseBundleDialog;
import com.obbedex.store.user.login.DialogManager;
import com.obbedex.store.user.login.UiScale;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.user.login.view.LoadingView;
import com.obbedex.store.util.PhoneInfoUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.ToastUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 实名认证弹窗，提供国家/地区选择、输入校验与提交流程。 */
public class RealNameVerifyDialog extends BaseBundleDialog implements RealNameVerifyView {

    /**
     * Registered with DialogManager in the constructor. The only removal is in dismiss(), so a
     * dialog that is built but never dismissed stays registered.
     */
    private final String pageTag;

    /**
     * Holds the chosen country's name. Although it is a TextView, its text changes feed the same
     * submit check as the two input fields.
     */
    private TextView countryView;
    private View countryArrowView;
    private EditText nameInput;
    private EditText idNumberInput;
    private TextView submitButton;
    private LoadingView loadingView;
    private TextView overseasHintView;
    /**
     * The most recently created popup. onCountrySelected closes it, and onSettingLoaded refreshes
     * its list while it is showing.
     */
    private RealNameVerifyAreaPopup areaPopup;
    /**
     * Stays null until setPresenter or bindPresenter is called. Every use checks for null first,
     * so with no presenter bound a submit only tracks the click and may open the overseas link.
     */
    private RealNameVerifyPresenter presenter;
    private DismissListener dismissListener;
    /**
     * The last value passed to onSettingLoaded, including null. Only submitVerify reads it, to get
     * the overseas service link.
     */
    private RealNameVerifySetting verifySetting;
    /**
     * Country choices taken from the settings. showAreaPopup replaces a null or empty list with a
     * single code-86 entry.
     */
    private List<RealNameVerifySetting.VerifyCountry> countryList;
    /**
     * Null until onCreate sets the code-86 default or the user picks a country. Every method that
     * reads it treats null the same as code 86.
     */
    private RealNameVerifySetting.VerifyCountry selectedCountry;

    public RealNameVerifyDialog(Context context, String pageTag) {
        super(context);
        this.pageTag = pageTag;
        // Registration happens at construction, before onCreate, so DialogManager holds the dialog
        // from here on even if it is never shown.
        DialogManager.Companion.getInstance().replaceRealNameDialog(this);
    }

    /**
     * Returns its argument unchanged. This compiles only because Observable is assignable to ObservableSource.
     */
    private static ObservableSource toLifecycle(Observable observable) {
        return observable;
    }

    /**
     * Shared callback of all three text watchers, so every edit re-evaluates whether the submit
     * button may be enabled.
     */
    private void onInputChanged() {
        refreshSubmitEnabled();
    }

    /**
     * Called from onStart, so the width is reapplied each time the dialog is shown. Because
     * onStart follows onCreate, this runs after initViews has called UiScale.computeScale. Any
     * exception is printed and the window keeps its previous size.
     */
    private void adjustWindowSize() {
        Window w = this.getWindow();
        if (w != null) {
            try {
                Resources r = this.getContext().getResources();
                if (r == null) {
                    return;
                }
                int width = UiScale.scaleInt(740);
                // Height stays WRAP_CONTENT, so the window grows or shrinks as refreshOverseasHint
                // shows or hides the overseas hint.
                w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Must run before initViews: Android requires requestWindowFeature to be called before
     * setContentView and throws otherwise.
     */
    private void configureWindow() {
        this.setCancelable(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = this.getWindow();
        if (w != null) {
            try {
                // Color value 0 is fully transparent, so only the layout's own background shows
                // around the content.
                w.setBackgroundDrawable(new ColorDrawable(0));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /** 初始化视图并绑定输入校验。 */
    private void initViews() {
        this.setContentView(R.layout.layout_dialog_real_name_verify);

        Context ctx = this.getContext();
        int screenW = PhoneInfoUtil.getScreenWidth(ctx);
        int screenH = PhoneInfoUtil.getScreenHeight(ctx);
        // Runs before every scaleInt call in this method and before the later ones in
        // adjustWindowSize and showAreaPopup.
        UiScale.computeScale(screenW, screenH);
        int dialogMinHeight = UiScale.scaleInt(424); // 最小弹窗高度
        int dialogPadding = UiScale.scaleInt(5); // 关闭按钮内边距
        int dialogMargin = UiScale.scaleInt(24); // 标题左右内边距
        int contentMargin = UiScale.scaleInt(12); // 输入框左右内边距
        int dialogMarginTop = UiScale.scaleInt(24); // 内容区间距
        int countryWidth = UiScale.scaleInt(120); // 标签最小宽度
        int itemHeight = UiScale.scaleInt(32); // 输入高度
        int bodyFontSize = UiScale.scaleInt(14); // 正文字号
        int largeFontSize = UiScale.scaleInt(16); // 副标题与按钮字号，也作加载图标尺寸
        int actionWidth = UiScale.scaleInt(240); // 操作按钮宽度
        int actionHeight = UiScale.scaleInt(40); // 操作按钮高度
        int closeMarginEnd = UiScale.scaleInt(6); // 关闭按钮右边距
        int overseasMarginTop = UiScale.scaleInt(10); // 海外提示顶部边距
        int arrowSize = UiScale.scaleInt(8); // 下拉箭头尺寸
        int closeSize = UiScale.scaleInt(26); // 关闭按钮尺寸
        int actionButtonSpacing = UiScale.scaleInt(48); // 提交按钮顶部边距

        // Each view is styled only when found, so a layout without a given id just skips that
        // block. Margins change only when the params are ConstraintLayout.LayoutParams; otherwise
        // the XML values stay.
        View contentView = this.findViewById(R.id.realNameVerifyContent);
        if (contentView != null) {
            contentView.setMinimumHeight(dialogMinHeight);
            contentView.setPadding(0, 0, 0, dialogMarginTop);
        }

        TextView titleView = this.findViewById(R.id.realNameVerifyTitle);
        if (titleView != null) {
            titleView.setPadding(dialogMargin, 0, dialogMargin, 0);
            titleView.setMinHeight(actionHeight);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
            TextStrokeUtils.setMediumStroke(titleView);
        }

        View closeButton = this.findViewById(R.id.realNameVerifyClose);
        if (closeButton != null) {
            ViewGroup.LayoutParams lp = closeButton.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                lp.height = closeSize;
                lp.width = closeSize;
                ((ConstraintLayout.LayoutParams) lp).setMarginEnd(closeMarginEnd);
                closeButton.setLayoutParams(lp);
            }
            closeButton.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            closeButton.setOnClickListener(this::onDismissClick);
        }

        TextView subtitleView = this.findViewById(R.id.realNameVerifySubtitle);
        if (subtitleView != null) {
            ViewGroup.LayoutParams lp = subtitleView.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).setMarginStart(dialogMarginTop);
                ((ConstraintLayout.LayoutParams) lp).setMarginEnd(dialogMarginTop);
                ((ConstraintLayout.LayoutParams) lp).topMargin = dialogMarginTop;
                subtitleView.setLayoutParams(lp);
            }
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
        }

        TextView countryLabel = this.findViewById(R.id.realNameVerifyCountryLabel);
        if (countryLabel != null) {
            ViewGroup.LayoutParams lp = countryLabel.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin = dialogMarginTop;
                countryLabel.setLayoutParams(lp);
            }
            countryLabel.setMinWidth(countryWidth);
            countryLabel.setMinHeight(itemHeight);
            countryLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
        }

        this.countryView = this.findViewById(R.id.realNameVerifyCountry);
        if (countryView != null) {
            countryView.setPadding(contentMargin, 0, contentMargin, 0);
            countryView.setMinHeight(itemHeight);
            countryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
            countryView.setInputType(InputType.TYPE_CLASS_TEXT);
            countryView.setFilters(new InputFilter[0]);
            countryView.setOnClickListener(this::onCountryClick);
            // Any typed or pasted chunk that contains whitespace is dropped whole.
            // onCountrySelected lifts this filter while it writes a chosen name.
            countryView.setFilters(new InputFilter[]{RealNameVerifyDialog::rejectWhitespaceInCountry});
            countryView.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            onInputChanged();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
            TextStrokeUtils.setMediumStroke(countryView);
        }

        // Kept in a field because showAreaPopup hands it to each popup it creates.
        this.countryArrowView = this.findViewById(R.id.realNameVerifyCountryArrow);
        if (countryArrowView != null) {
            ViewGroup.LayoutParams lp = countryArrowView.getLayoutParams();
            if (lp != null) {
                lp.height = arrowSize;
                lp.width = arrowSize;
                countryArrowView.setLayoutParams(lp);
            }
        }

        TextView nameLabel = this.findViewById(R.id.realNameVerifyNameLabel);
        if (nameLabel != null) {
            ViewGroup.LayoutParams lp = nameLabel.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin = dialogMarginTop;
                nameLabel.setLayoutParams(lp);
            }
            nameLabel.setMinWidth(countryWidth);
            nameLabel.setMinHeight(itemHeight);
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
        }

        this.nameInput = this.findViewById(R.id.realNameVerifyNameInput);
        if (nameInput != null) {
            nameInput.setPadding(contentMargin, 0, contentMargin, 0);
            nameInput.setMinHeight(itemHeight);
            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            nameInput.setFilters(new InputFilter[0]);
            // Names follow the same whitespace rule, so a space can never be entered in this
            // field.
            nameInput.setFilters(new InputFilter[]{RealNameVerifyDialog::rejectWhitespaceInName});
            nameInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            onInputChanged();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
            TextStrokeUtils.setMediumStroke(nameInput);
        }

        TextView idLabel = this.findViewById(R.id.realNameVerifyIdLabel);
        if (idLabel != null) {
            ViewGroup.LayoutParams lp = idLabel.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin = dialogMarginTop;
                idLabel.setLayoutParams(lp);
            }
            idLabel.setMinWidth(countryWidth);
            idLabel.setMinHeight(itemHeight);
            idLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
        }

        this.idNumberInput = this.findViewById(R.id.realNameVerifyIdNumberInput);
        if (idNumberInput != null) {
            idNumberInput.setPadding(contentMargin, 0, contentMargin, 0);
            idNumberInput.setMinHeight(itemHeight);
            idNumberInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
            idNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            // The ID field ends up with only the whitespace filter, the same as the other two
            // fields.
            idNumberInput.setFilters(new InputFilter[]{RealNameVerifyDialog::rejectWhitespaceInIdNumber});
            TextStrokeUtils.setMediumStroke(idNumberInput);
            idNumberInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            onInputChanged();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
        }

        TextView idHintView = this.findViewById(R.id.realNameVerifyIdHint);
        if (idHintView != null) {
            ViewGroup.LayoutParams lp = idHintView.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin = dialogMarginTop;
                idHintView.setLayoutParams(lp);
            }
            idHintView.setMinHeight(itemHeight);
            TextStrokeUtils.setMediumStroke(idHintView);
        }

        this.submitButton = this.findViewById(R.id.realNameVerifyBtn);
        if (submitButton != null) {
            ViewGroup.LayoutParams lp = submitButton.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin = actionButtonSpacing;
                submitButton.setLayoutParams(lp);
            }
            submitButton.setMinWidth(actionWidth);
            submitButton.setMinHeight(actionHeight);
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
            submitButton.setOnClickListener(this::onVerifyClick);
        }

        // Shown in place of the hidden submit button while a request is pending. Its size reuses
        // the large font size.
        this.loadingView = this.findViewById(R.id.realNameVerifyLoading);
        if (loadingView != null) {
            ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
            if (lp != null) {
                lp.height = largeFontSize;
                lp.width = largeFontSize;
                loadingView.setLayoutParams(lp);
            }
        }

        overseasHintView = this.findViewById(R.id.realNameVerifyOverseasHint);
        if (overseasHintView != null) {
            ViewGroup.LayoutParams lp = overseasHintView.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).topMargin = overseasMarginTop;
                overseasHintView.setLayoutParams(lp);
            }
            overseasHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize);
            TextStrokeUtils.setMediumStroke(overseasHintView);
        }

        // selectedCountry is still null here, because onCreate sets the default only after
        // initViews. Both refreshes treat null as code 86, which gives the quick-verify label, a
        // hidden overseas hint and a disabled button while the fields are empty.
        refreshOverseasHint();
        refreshSubmitEnabled();
    }

    /** 关闭弹窗。 */
    private void onDismissClick(View v) {
        // The dialog closes first, and the click is tracked afterwards.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /** 打开国家选择面板。 */
    private void onCountryClick(View v) {
        showAreaPopup();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Under the InputFilter contract, returning "" replaces the inserted range source[start, end)
     * with nothing, and returning null keeps it. One whitespace character rejects the whole
     * insertion: pasting "12 34" inserts nothing, while "1234" goes through. Text already in dest
     * is not checked.
     */
    private static CharSequence rejectWhitespaceInCountry(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }

    /**
     * Applies the same whole-insertion rejection as rejectWhitespaceInCountry, here for the name
     * field.
     */
    private static CharSequence rejectWhitespaceInName(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }

    /**
     * Applies the same rule again for the ID number field.
     */
    private static CharSequence rejectWhitespaceInIdNumber(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }

    /** 触发实名认证提交。 */
    private void onVerifyClick(View v) {
        // The submission runs before the click is tracked.
        submitVerify();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callback handed to the popup. The popup is closed first. A null choice keeps the previous
     * selection and only re-runs the two refreshes.
     */
    private void onCountrySelected(RealNameVerifySetting.VerifyCountry vc) {
        if (areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        }
        if (countryView != null && vc != null) {
            selectedCountry = vc;
            // The whitespace filter would reject any name containing a space, so it is removed
            // while the name is written and restored afterwards for later edits. setText still
            // fires the text watcher.
            InputFilter[] filters = countryView.getFilters();
            countryView.setFilters(new InputFilter[0]);
            countryView.setText(vc.getName());
            countryView.setFilters(filters);
        }
        refreshOverseasHint();
        refreshSubmitEnabled();
    }

    /**
     * Needs countryView as the anchor. A new popup is built on every call from the current
     * countryList, so a list that loads later appears the next time the popup opens.
     */
    private void showAreaPopup() {
        if (countryView == null) return;
        int popW = UiScale.scaleInt(560); // 面板宽
        int popH = UiScale.scaleInt(324); // 面板高
        // Without loaded settings the popup still offers one entry, code 86, so there is always
        // something to pick.
        if (countryList == null || countryList.isEmpty()) {
            countryList = new ArrayList<>();
            RealNameVerifySetting.VerifyCountry def = new RealNameVerifySetting.VerifyCountry();
            def.setCode(86);
            def.setName("\u4e2d\u56fd\u5927\u9646");
            countryList.add(def);
        }
        areaPopup =
                RealNameVerifyAreaPopup.create(
                        getContext(), popW, popH, countryList, countryArrowView, this::onCountrySelected);
        areaPopup.show(countryView);
    }

    private void submitVerify() {
        // Falls back to 86 when nothing is selected, matching refreshSubmitEnabled and
        // refreshOverseasHint.
        int code = selectedCountry != null ? selectedCountry.getCode() : 86;
        boolean isOverseas = code != 86;
        // The click is tracked before any check, so it is recorded even when the fields are empty
        // and nothing is sent.
        JSONObject baseEvent = SensorTrackHelper.buildSinglePropJson("is_verify_overseas", isOverseas);
        SensorTrackHelper.trackCallEntry("RealNameVerifyClick", pageTag, baseEvent);
        // For an overseas code the service link opens in a browser and execution then continues.
        // With an empty field the method returns below. With both fields filled, the request is
        // still sent with the overseas code.
        if (isOverseas && verifySetting != null) {
            try {
                if (verifySetting.getServiceLink() != null) {
                    // The link goes through Uri.parse and back to a string before it is opened.
                    // Any parse or open failure is printed and the submit flow continues.
                    Uri uri = Uri.parse(verifySetting.getServiceLink());
                    AppDetailNavigator.openInPcBrowser(this.getContext(), uri.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (nameInput == null || idNumberInput == null) return;
        Editable nameEdit = nameInput.getText();
        Editable idEdit = idNumberInput.getText();
        if (nameEdit == null || idEdit == null) return;
        String name = nameEdit.toString();
        String number = idEdit.toString();
        // Overseas codes enable the button whatever the inputs hold. This guard stops the request
        // and re-syncs the button state.
        if (name.isEmpty() || number.isEmpty()) {
            refreshSubmitEnabled();
            return;
        }
        // The button is hidden and the loading view shown only when a request is actually made.
        // onSmsResult reverses both.
        if (presenter != null) {
            presenter.requestRealNameVerify(name, number, code);
            if (submitButton != null) {
                submitButton.setEnabled(false);
                ViewHelper.setVisibilitySafe(submitButton, View.GONE);
            }
            if (loadingView != null) {
                ViewHelper.setVisibilitySafe(loadingView, View.VISIBLE);
            }
        }
    }

    /**
     * Any selected code other than 86 enables the button outright. Otherwise it is enabled only
     * when both fields are non-empty: a name with an empty ID gives a disabled button. If either
     * input view is missing, the current state is left unchanged.
     */
    private void refreshSubmitEnabled() {
        if (submitButton == null) return;
        if (selectedCountry != null && selectedCountry.getCode() != 86) {
            submitButton.setEnabled(true);
            return;
        }
        if (nameInput == null || idNumberInput == null) {
            return;
        }
        Editable nameEdit = nameInput.getText();
        Editable idEdit = idNumberInput.getText();
        if (nameEdit == null || idEdit == null) {
            submitButton.setEnabled(false);
            return;
        }
        boolean ready = (!nameEdit.toString().isEmpty() && !idEdit.toString().isEmpty());
        submitButton.setEnabled(ready);
    }

    /**
     * Returns early when there is no submit button, which also leaves the overseas hint untouched.
     * Otherwise the button label and the hint's visibility switch together on the code.
     */
    private void refreshOverseasHint() {
        if (submitButton == null) return;
        int code = selectedCountry != null ? selectedCountry.getCode() : 86;
        if (code != 86) {
            submitButton.setText(R.string.text_go_pay_treasure);
            ViewHelper.setVisibilitySafe(overseasHintView, View.VISIBLE);
        } else {
            submitButton.setText(R.string.tips_quick_verify);
            ViewHelper.setVisibilitySafe(overseasHintView, View.GONE);
        }
    }

    @Override
    public void onSmsResult(SmsResult result, int countryCode) {
        if (submitButton != null) {
            submitButton.setEnabled(true);
            ViewHelper.setVisibilitySafe(submitButton, View.VISIBLE);
        }
        if (loadingView != null) {
            ViewHelper.setVisibilitySafe(loadingView, View.GONE);
        }
        boolean success;
        String resultMsg;
        // A null result counts as a failure with no message and shows no toast.
        if (result != null) {
            success = result.isSuccess();
            resultMsg = result.getMessage();
            Context ctx = this.getContext();
            if (success) {
                ToastUtil.showSuccessToast(ctx, result.getMessage());
            } else {
                ToastUtil.showTips(ctx, result.getMessage());
            }
        } else {
            resultMsg = null;
            success = false;
        }

        boolean isOverseas = countryCode != 86;
        JSONObject baseEvent =
                SensorTrackHelper.buildTriplePropJson(
                        "is_verify_overseas",
                        isOverseas,
                        "is_real_name_verify_successful",
                        success,
                        "real_name_verify_fail_reason",
                        resultMsg);
        // The profile update and the result event are sent for both outcomes. Only success closes
        // the dialog, which in turn notifies the DismissListener.
        SensorTrackHelper.setRealNameProfile();
        SensorTrackHelper.trackCallEntry("RealNameVerify", pageTag, baseEvent);
        if (success) {
            this.dismiss();
        }
    }

    @Override
    public void onSettingLoaded(RealNameVerifySetting setting) {
        verifySetting = setting;
        if (setting == null) return;
        countryList = setting.getCountries();
        if (areaPopup != null && areaPopup.isShowing()) {
            if (countryList != null && !countryList.isEmpty()) {
                areaPopup.updateCountries(countryList);
            }
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // A lifecycle that never emits: the upstream passes through unchanged.
        return RxLifecycle.bind(Observable.never());
    }

    /**
     * A dialog has no fragment lifecycle, so, like bindToLifecycle, nothing is cut off.
     */
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bind(Observable.never());
    }

    /**
     * super.dismiss runs first. The listener then gets the current login session's real-name flag,
     * or false with no session, and the DialogManager entry is cleared last. After a successful
     * onSmsResult, the flag reflects the session at that moment.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            LoginProvider session = StoreManager.getLoginInfo();
            if (session != null) {
                dismissListener.onDismiss(session.isRealNameVerified());
            } else {
                dismissListener.onDismiss(false);
            }
        }
        DialogManager.Companion.getInstance().clearRealNameDialog(this);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The instance is not stored here. presenter becomes non-null only through setPresenter or
        // bindPresenter, and the check below skips the settings request while it is null.
        new RealNameVerifyPresenterImpl(this, StoreManager.getAppComponent(), StoreManager.getLoginInfo());
        configureWindow();
        initViews();
        if (presenter != null) {
            presenter.getRealNameVerifySetting();
        }
        // A country already chosen is kept. Otherwise code 86 becomes the default, the same code
        // the other methods assume for null.
        if (selectedCountry == null) {
            selectedCountry = new RealNameVerifySetting.VerifyCountry();
            selectedCountry.setName("\u4e2d\u56fd\u5927\u9646");
            selectedCountry.setCode(86);
        }
        SensorTrackHelper.trackCallEntry("RealNameVerifyPageView", pageTag, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adjustWindowSize();
    }

    /**
     * Sets the presenter that onCreate and submitVerify call. setPresenter routes here too.
     */
    public void bindPresenter(RealNameVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The listener is invoked from dismiss, after the dialog has closed.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void setPresenter(Object p) {
        // The cast is unchecked, so an argument that is not a RealNameVerifyPresenter throws
        // ClassCastException.
        bindPresenter((RealNameVerifyPresenter) p);
    }

    public interface DismissListener {

        /**
         * verified is the login session's real-name flag at dismiss time, and false when there is
         * no session.
         */
        void onDismiss(boolean verified);
    }
}

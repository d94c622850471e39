/*
 * Adapter for the pages of a login screen, where each item is an int view type that addViewType
 * adds at most once. One position at a time can be selected. The setters store incoming data in
 * fields, and only when the selected page's type handles that data do they call notifyItemChanged
 * with a string payload. The payload form of onBindViewHolder routes that payload to the matching
 * page method. A bind without a payload shows the selected page and hides the rest. View types 2
 * to 5 map to specific page classes, and any other type, including 1, maps to LoginHistoryPage.
 */
package com.obbedex.store.user.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.WechatQrcodeResult;
import com.obbedex.store.user.LoginPresenter;

import app.binding.LoginActivityBinding;
import app.binding.LoginInputBinding;
import app.binding.OptionListBinding;
import app.binding.PageBinding;
import app.binding.WechatLoginBinding;
import event.LoginError;
import app.install.track.InstallTracker;

import java.util.ArrayList;
import java.util.List;

public class LoginAdapter extends RecyclerView.Adapter {

    private final Bundle arguments;
    private final LoginPresenter presenter;
    private final LayoutInflater inflater;
    /**
     * Holds boxed Integer view types, each type once, in display order.
     */
    private final ArrayList items = new ArrayList<Object>();
    /**
     * -1 means nothing is selected, and getSelectedType then returns -1, so every setter skips its
     * notify.
     */
    private int selectedPosition = -1;
    private LoginError loginFailure;
    private WechatQrcodeResult wechatQrcodeResult;
    private WechatLoginResult wechatLoginResult;
    private String captcha;
    private KeyEvent keyEvent;
    /**
     * Shared by setProfile and setBindProfile, which differ only in the payload they send.
     */
    private UserProfile userProfile;
    private final DialogConfig listener;

    public LoginAdapter(LayoutInflater inflater, LoginPresenter presenter,
                        Bundle args,
                        DialogConfig dialog) {
        this.inflater = inflater;
        this.presenter = presenter;
        this.arguments = args;
        this.listener = dialog;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // binding is done in onBindViewHolder(holder, position, payloads)
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 to 5 inflate with the parent's context, while the default case uses the inflater
        // passed to the constructor.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case 2:
                return new LoginPage(LoginInputBinding.inflate(inflater, parent, false),
                        presenter, arguments, listener);
            case 3:
                return new UserLoginPage(WechatLoginBinding.inflate(inflater, parent, false),
                        presenter, arguments, listener);

            case 4:
                return new WechatBindPage(LoginActivityBinding.inflate(inflater, parent, false),
                        presenter, arguments, listener);

            case 5:
                return new CopyUserIdPage(PageBinding.inflate(inflater, parent, false),
                        presenter, arguments, listener);

            default:
                return new LoginHistoryPage(OptionListBinding.inflate(this.inflater, parent, false),
                        presenter, arguments, listener);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position,
                                 List payloads) {
        // Holders of any other type are never updated.
        if (!(holder instanceof BaseLoginPage)) {
            return;
        }
        // Only the first payload is read. With no payloads the empty string matches no key and
        // leads to the show or hide branch.
        Object payload = "";
        if (!payloads.isEmpty()) {
            payload = payloads.get(0);
        }
        // If loginFailure is null, this payload matches none of the later keys either and ends in
        // the show or hide branch.
        if (payload instanceof String && payload.equals("payload_login_failed")
                && loginFailure != null) {
            ((BaseLoginPage) holder).showLoginError(loginFailure);
        } else if (payload instanceof String && payload.equals("payload_reset_captcha")) {
            ((BaseLoginPage) holder).showCaptcha(captcha);
        } else if (payload instanceof String && payload.equals("payload_wechat_qrcode") && holder instanceof UserLoginPage) {
            ((UserLoginPage) holder).handleWechatQrcode(wechatQrcodeResult);
        } else if (payload instanceof String && payload.equals("payload_wechat_login") && holder instanceof UserLoginPage) {
            ((UserLoginPage) holder).handleWechatLogin(wechatLoginResult);
        } else if (payload instanceof String && payload.equals("payload_bind_phone") && holder instanceof WechatBindPage) {
            ((WechatBindPage) holder).onWechatBindResult(userProfile);
        } else if (payload instanceof String && payload.equals("payload_skip_bind_phone") && holder instanceof WechatBindPage) {
            ((WechatBindPage) holder).onWechatBindResult(userProfile);
        } else if (payload instanceof String && payload.equals("payload_dispatch_key_event")) {
            ((BaseLoginPage) holder).dispatchKeyEvent(keyEvent);
        } else if (payload instanceof String && payload.equals("payload_share_login_empty") && holder instanceof LoginPage) {
            ((LoginPage) holder).clearTitleBarAction();
        } else { // bind or rebind
            // For example, with selectedPosition 1 the holder at 1 gets onPageShown and all other
            // bound holders get onPageHidden.
            if (position == selectedPosition) {
                ((BaseLoginPage) holder).onPageShown();
            } else {
                ((BaseLoginPage) holder).onPageHidden();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            // Unboxes the stored Integer.
            return (int) items.get(position);
        }

        // Positions outside the list report type 1, which onCreateViewHolder maps to
        // LoginHistoryPage.
        return 1;
    }

    public void setLoginFailure(LoginError loginFailure) {
        this.loginFailure = loginFailure;
        // The failure is stored even when nothing is selected, but nothing is tracked or refreshed
        // then.
        if (selectedPosition == -1) {
            return;
        }
        int selectedType = getSelectedType();
        // Types 1 and 2 send the code and message. Type 3 adds no specific event. Type 4 adds a
        // bind failure and falls through to the WeChat failure, which every other type also gets.
        // "login_fail" follows for all of them.
        switch (selectedType) {
            case 1:
            case 2:
                // ImmutableMap.of throws if the message is null.
                InstallTracker.sendEventWithAppVersion("login_fail_without_wechat", ImmutableMap.of("code", loginFailure.getCode() + "", "msg", loginFailure.getMessage()));
                break;

            case 3:
                break;

            case 4:
                InstallTracker.trackEventWithAppVersion("login_wechat_bind_fail");
                // fall through
            default:
                InstallTracker.trackEventWithAppVersion("login_wechat_fail");
                break;
        }
        InstallTracker.trackEventWithAppVersion("login_fail");
        notifyItemChanged(selectedPosition, "payload_login_failed");
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
        // Only types 2 and 4 get the captcha payload; the value is kept anyway for later binds.
        int selectedType = getSelectedType();
        if (selectedType == 2 || selectedType == 4) {
            notifyItemChanged(selectedPosition, "payload_reset_captcha");
        }
    }

    public void setWechatQrcode(WechatQrcodeResult r) {
        this.wechatQrcodeResult = r;
        int selectedType = getSelectedType();
        // Only page type 3 handles QR code results.
        if (selectedType == 3) {
            notifyItemChanged(selectedPosition, "payload_wechat_qrcode");
        }
    }

    public void setWechatLoginResult(WechatLoginResult r) {
        this.wechatLoginResult = r;
        int selectedType = getSelectedType();
        // Only page type 3 receives WeChat login results.
        if (selectedType == 3) {
            notifyItemChanged(selectedPosition, "payload_wechat_login");
        }
    }

    public void setKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
        int selectedType = getSelectedType();
        // Key events are forwarded only to page types 2 and 4.
        if (selectedType == 2 || selectedType == 4) {
            notifyItemChanged(selectedPosition, "payload_dispatch_key_event");
        }
    }

    public int getSelectedType() {
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            return (int) items.get(selectedPosition);
        }
        return -1;
    }

    public void select(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Only the new position is rebound. Callers deselect the old one first so that it receives
        // onPageHidden.
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public void deselect(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // The selection is cleared only if it matches, but the position is rebound in either case.
        if (selectedPosition == position) {
            selectedPosition = -1;
        }
        notifyItemChanged(position);
    }

    public int indexOfViewType(int viewType) {
        // The int is boxed, so contains and indexOf compare Integer values.
        if (items.contains(viewType)) {
            return items.indexOf(viewType);
        }
        return RecyclerView.NO_POSITION;
    }

    public void addViewType(int viewType) {
        // Duplicate types are ignored; new ones are appended and their insertion is announced.
        if (indexOfViewType(viewType) == RecyclerView.NO_POSITION) {
            items.add(viewType);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void setProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        int selectedType = getSelectedType();
        // Handled by WechatBindPage.onWechatBindResult, the same method that setBindProfile
        // reaches.
        if (selectedType == 4) {
            notifyItemChanged(selectedPosition, "payload_bind_phone");
        }
    }

    public void clearShareLogin() {
        int selectedType = getSelectedType();
        // Only a selected type 2 page clears its title bar action.
        if (selectedType == 2) {
            notifyItemChanged(selectedPosition, "payload_share_login_empty");
        }
    }

    public void setBindProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        int selectedType = getSelectedType();
        if (selectedType == 4) {
            notifyItemChanged(selectedPosition, "payload_skip_bind_phone");
        }
    }
}

/*
 * An abstract Dialog that holds a Bundle handed in through setBundle.
 */
package com.obbedex.store.user.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseBundleDialog extends Dialog {

    /**
     * Package-visible so subclasses and same-package code can read it; it stays null until
     * setBundle is called.
     */
    Bundle bundle;

    public BaseBundleDialog(@androidx.annotation.NonNull Context context) {
        super(context);
    }

    public void setBundle(Bundle mBundle) {
        this.bundle = mBundle;
    }

    public BaseBundleDialog(@androidx.annotation.NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


}

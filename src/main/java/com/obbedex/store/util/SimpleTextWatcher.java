/*
 * Lets subclasses implement only onTextChanged by giving empty bodies for the other two
 * TextWatcher callbacks.
 */
package com.obbedex.store.util;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

package com.obbedex.store.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obbedex.store.R;

/**
 * Tells the user that the app can't be installed on this host (a package without an arm64 build
 * on the WOA/Mac players); the click that opened it does nothing else.
 */
public class UnInstallDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.uninstallable_title)
                .setMessage(R.string.uninstallable_message)
                .setPositiveButton(R.string.uninstallable_confirm, null)
                .create();
    }
}

/*
 * Text field with no selection menu and no suggestions: long clicks are disabled, and any
 * selection action mode is refused by a callback that returns false at creation.
 */
package com.obbedex.store.widget.searchbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * This class removes the context menu (copy, paste, etc.) and the suggestions from the EditText.
 */
public class NoMenuEditText extends EditText{
    private final Context context;

    @Override
    public boolean isSuggestionsEnabled(){
        // Returning false turns off the suggestion popup for this field.
        return false;
    }

    public NoMenuEditText(Context context) {
        super(context);
        this.context = context;
        setupActionMode();
    }

    public NoMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupActionMode();
    }

    public NoMenuEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        this.context = context;
        setupActionMode();
    }

    private void setupActionMode(){
        // Each constructor calls this, so all three ways of creating the view get the same
        // behaviour.
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        // Disabling long clicks stops the long press that would normally start text selection.
        setLongClickable(false);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        private final String className = NoMenuEditText.class.getSimpleName();

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Returning false aborts the action mode, so the copy and paste toolbar never appears.
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {}
    }
}

/*
 * Base class for form screens that owns a single loading dialog. constructLoadingPrompt builds the
 * dialog and showProcessing shows or dismisses it, so the dialog must be constructed before
 * showProcessing is called. Setting a content view rebuilds it through initUIValues with an empty
 * message.
 */
package com.galtaren.webapp.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galtaren.webapp.ui.dialog.DialogHelper;

/**
 * Form activities extend this activity so as to inherit its common
 * UI components and functionalities.
 */
public abstract class FormActivity<T> extends BaseActivity<T> {
    private Dialog mLoadingPrompt;
    private String mLoadingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void initUIData() {}

    @Override
    public void setContentView(View view) {
        // Rerunning initUIValues after the view is set rebuilds the loading prompt for the new
        // content.
        super.setContentView(view);
        initUIValues();
    }

    @Override
    void initUIValues() {
        constructLoadingPrompt("");
    }

    public void constructLoadingPrompt(String message) {
        mLoadingPrompt = DialogHelper.makeLoadingPrompt(this, message);
    }

    /**
     * true hides the keyboard and shows the prompt, false dismisses it.
     */
    public void showProcessing(boolean processing) {
        if (processing) {
            // Hide keyboard (if it is showing).
            if (getWindow().getCurrentFocus() != null) {
                // The keyboard is hidden through the focused view's window token, so this is
                // skipped when nothing has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }

            mLoadingPrompt.show();
        } else {
            mLoadingPrompt.dismiss();
        }
    }
}

package com.galtaren.webapp.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A MaterialDialog.Builder for a dialog with several text inputs, each with its own validator.
 * The inputs are built in code, one EditText per addInput, in the order added. The positive
 * button checks every input: errors are shown on the failing inputs and the dialog stays open;
 * when all pass it closes. The callback hears every positive press, with all the texts and
 * whether they all passed.
 */
public class MultiInputMaterialDialogBuilder extends MaterialDialog.Builder {

    /**
     * Passed as the error resource when an input starts without an error.
     */
    private static final int NO_ERROR = -1;

    /**
     * Returns the error to show, or null when the input is acceptable.
     */
    public interface InputValidator {
        CharSequence validate(CharSequence input);
    }

    public interface InputsCallback {
        void onInputs(MaterialDialog dialog, List<CharSequence> inputs, boolean allInputsValidated);
    }

    private final List<EditText> mInputs = new ArrayList<>();
    private final List<InputValidator> mValidators = new ArrayList<>();
    private final LinearLayout mInputContainer;
    private InputsCallback mInputsCallback;

    public MultiInputMaterialDialogBuilder(@NonNull Context context) {
        super(context);
        mInputContainer = new LinearLayout(context);
        mInputContainer.setOrientation(LinearLayout.VERTICAL);
    }

    public MultiInputMaterialDialogBuilder addInput(CharSequence prefill, CharSequence hint, int inputType,
                                                    InputValidator validator) {
        return addInput(prefill, hint, inputType, NO_ERROR, validator);
    }

    /**
     * @param errorRes an error shown on the input from the start, for reopening the dialog after
     *                 the server refused a value; -1 for none
     */
    public MultiInputMaterialDialogBuilder addInput(CharSequence prefill, CharSequence hint, int inputType,
                                                    @StringRes int errorRes, InputValidator validator) {
        EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setHint(hint);
        input.setText(prefill);
        if (prefill != null) {
            input.setSelection(prefill.length());
        }
        if (errorRes != NO_ERROR && errorRes != 0) {
            input.setError(context.getString(errorRes));
        }

        mInputContainer.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mInputs.add(input);
        mValidators.add(validator);
        return this;
    }

    public MultiInputMaterialDialogBuilder inputs(InputsCallback callback) {
        mInputsCallback = callback;
        return this;
    }

    /**
     * Auto-dismiss is turned off so a failed check keeps the dialog, and what was typed, on screen.
     */
    @Override
    public MaterialDialog build() {
        customView(mInputContainer, true);
        autoDismiss(false);
        onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                List<CharSequence> values = new ArrayList<>();
                boolean allValid = true;

                for (int i = 0; i < mInputs.size(); i++) {
                    EditText input = mInputs.get(i);
                    CharSequence value = input.getText();
                    InputValidator validator = mValidators.get(i);
                    CharSequence error = validator == null ? null : validator.validate(value);

                    input.setError(error);
                    if (error != null) {
                        allValid = false;
                    }
                    values.add(value == null ? "" : value.toString());
                }

                if (allValid) {
                    dialog.dismiss();
                }
                if (mInputsCallback != null) {
                    mInputsCallback.onInputs(dialog, values, allValid);
                }
            }
        });
        onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        return super.build();
    }
}

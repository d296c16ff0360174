/*
 * Clears a TextInputLayout's error as soon as the text of its field changes. To work, it has to be
 * added to that field's EditText as a TextWatcher.
 */
package com.veldania.view;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error of a TextInputLayout as soon as the user types into its field again.
 */
public class CustomTextWater implements TextWatcher {

    private TextInputLayout textInputLayout;

    public CustomTextWater(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Acts only while an error is set, so ordinary typing makes no calls. Disabling the error
        // as well also drops the space the layout keeps for it.
        if (textInputLayout != null && textInputLayout.getError() != null) {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

/*
 * Clears focus when the back key is released while this field still holds the soft keyboard, so
 * focus listeners see the edit end. The three constructors only pass their arguments on to
 * AppCompatEditText.
 */
package com.veldania.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that gives up its focus when the back key closes the keyboard, so that the focus
 * listeners of the quantity and margin fields see the edit end.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard handles it. Acting only on ACTION_UP
        // clears focus once per press, and the super call still lets the keyboard close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

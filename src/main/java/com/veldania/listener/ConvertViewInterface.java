/*
 * Contract for any object that can supply an Android Context to its callers.
 */
package com.veldania.listener;

import android.content.Context;

public interface ConvertViewInterface {
    Context getContext();
}

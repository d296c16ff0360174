package com.veldania.listener;

/**
 * This interface is used as a callback for the permission code
 */
public interface PermissionCheckListener {
    /**
     * The flag tells whether the grant came from the user's prompt.
     */
    public void onPermissionGranted(boolean fromUserPopUP);
}

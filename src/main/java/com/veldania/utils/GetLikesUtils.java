/*
 * Singleton enum that runs the auto-like flow. It compares the current user id with a stored liker
 * id, then starts two separate ProductDetailUtils requests. One stores the per-like discount for
 * the stored "liker_pid" product. The other fetches the like discount, and only that one closes
 * the progress dialog and calls openCLP.
 */
package com.veldania.utils;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.listener.ConvertViewInterface;
import com.veldania.listener.GetAutoLikeInterface;
import com.veldania.listener.GetFriendsLikesListner;
import com.veldania.listener.PDPGetLikDiscountListner;
import com.veldania.view.CustomProgressDialog;

import java.util.Map;

public enum GetLikesUtils {
    INSTANCE;

    /**
     * Shared by every call on the single instance, so a second autoLikeUser before the first
     * finishes replaces the reference to the earlier dialog.
     */
    private CustomProgressDialog progressDialog;

    public boolean validateLiker(ConvertViewInterface convertViewInterface) {

        //True when the current user's id matches the stored liker's id
        String myUserId = SharedPrefUtils.getString(convertViewInterface.getContext(), "user_id", "");
        String likerId = SharedPrefUtils.getString(convertViewInterface.getContext(), "liker_user_id", "");
        // Both ids default to "", so when neither is stored the check returns true.
        return myUserId.equalsIgnoreCase(likerId);
    }


    public void autoLikeUser(final GetAutoLikeInterface convertViewInterface) {

        // Shown before either request starts; it is dismissed only in the getlikeDiscount
        // callbacks, on both success and error.
        progressDialog = CustomProgressDialog.show(convertViewInterface.getContext());
        try {
            ProductDetailUtils.getInstance(convertViewInterface.getContext()).getInviteCartInfoData(convertViewInterface.getContext(), SharedPrefUtils.getString(convertViewInterface.getContext(), "liker_pid", ""), new GetFriendsLikesListner() {
                @Override
                public void response(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
                    // A failed invite-cart request is ignored, leaving any earlier
                    // "like_discount_value" in place.
                    SharedPrefUtils.setInt(convertViewInterface.getContext(), "like_discount_value", friendsLikesInviteCartInfo.discountPerLike);
                }

                @Override
                public void onGetError(VolleyError error) {

                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }

        ProductDetailUtils.getInstance(convertViewInterface.getContext()).getlikeDiscount(new PDPGetLikDiscountListner() {
            @Override
            public void onResponse(Map<String, String> result) {

                CustomProgressDialog.dismiss(progressDialog);

                // A null or empty map sets no flag and shows no toast, but openCLP below still
                // runs.
                if (result != null && !result.isEmpty()) {
                    if (Utils.objectValidator(result.get("failed"))) {
                        try {
                            Toast.makeText(convertViewInterface.getContext(), result.get("failed"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    } else {
                        SharedPrefUtils.setBoolean(convertViewInterface.getContext(), "is_auto_like_success", true);
                    }
                }

                // Reached on every success path, so the caller always moves on whether or not the
                // like succeeded.
                convertViewInterface.openCLP();
            }

            @Override
            public void onError(VolleyError e) {
                CustomProgressDialog.dismiss(progressDialog);
                convertViewInterface.openCLP();
            }
        });
    }
}

/*
 * Runs Facebook or Google sign-in for subclasses and turns the result into a server login. Each
 * start method first records the sign-in's origin in fields and checks the network, then opens the
 * provider's screen. onActivityResult routes the Google request code to handleGoogleSignInResult
 * and everything else to Facebook's CallbackManager. The provider profile becomes a JSON body that
 * SocialLoginRegisterTask sends with the recorded origin, so those fields must not change before
 * the provider answers. The Google client is built lazily, reused across attempts, and
 * disconnected in onDestroy.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.SocialLoginRegisterTask;
import com.veldania.utils.Utils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Base of the screens that offer Facebook and Google sign-in. Either sign-in ends in a
 * SocialLoginRegisterTask, which logs the user in (or registers them) on the app's server and
 * decides where to go next from the flags given here.
 */
public class FacebookAndGoogleLoginActivity extends VeldaniaBaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from
     * Facebook's.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * Protected so subclasses can reach the client. It stays null until connectGoogleApiClient
     * first builds it.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Created on the first Facebook attempt. onActivityResult forwards non-Google results only
     * once it exists.
     */
    private CallbackManager callbackManager;

    /**
     * Origin of the sign-in in progress, handed on to SocialLoginRegisterTask. type 1 is login,
     * 2 registration.
     */
    private int type = 1;
    /**
     * Written together by setLoginOrigin and read only when SocialLoginRegisterTask is built.
     */
    private boolean isFromCart, isFromLogin, isFromPaymentResult, isFromResale, isFromReferralScreen,
            isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList;
    private CartBean cartBean;
    /**
     * Order to return to after sign-in. Only the Google path can set it; the Facebook path always
     * records null.
     */
    private String orderId;

    /**
     * Builds the Google client once (sign-in with email and the credentials API) and connects it.
     * Returns null when Google Play services are missing.
     */
    protected GoogleApiClient connectGoogleApiClient() {
        try {
            // The client is built once; later calls only reconnect it.
            if (mGoogleApiClient == null) {
                if (!CommonUtils.isGooglePlayServicesAvailable(this)) {
                    return null;
                }
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().build();
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
            }
            // connect() is asynchronous. Skipping it while connected or connecting avoids a second
            // attempt, and the client may be returned before it is connected.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {
            // Any failure is only logged, and whatever client exists, possibly null, is returned.
            Logger.log(e);
        }
        return mGoogleApiClient;
    }

    public void startFacebookLoginProcess(int type, boolean isFromCart, boolean isFromLogin, CartBean cartBean,
                                          boolean isFromResale, boolean isFromReferralScreen,
                                          boolean isFromPDPGetLikesInvite, boolean isFromPDPGetLikeNow,
                                          boolean isFromPDPGetLikerList) {
        // Facebook always records isFromPaymentResult false and no order id. Its type comes from
        // the caller, unlike Google, where it follows isFromLogin.
        setLoginOrigin(type, isFromCart, isFromLogin, cartBean, false, null, isFromResale, isFromReferralScreen,
                isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
        // When offline, stops before opening Facebook. The origin is already stored but is used
        // only after a sign-in succeeds.
        if (!Utils.checkInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            // Success goes on to the Graph profile request. Cancel only logs, and an error shows
            // the server-error toast.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    requestFacebookProfile(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Logger.d("Facebook login cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.log(error);
                    Toast.makeText(FacebookAndGoogleLoginActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            });
            // Asks for the public profile and email. The profile request copes with a missing
            // email by sending it as empty.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void startGoogleLoginProcess(boolean isFromCart, boolean isFromLogin, CartBean cartBean,
                                        boolean isFromPaymentResult, String orderId, boolean isFromResale,
                                        boolean isFromReferralScreen, boolean isFromPDPGetLikesInvite,
                                        boolean isFromPDPGetLikeNow, boolean isFromPDPGetLikerList) {
        // Type follows isFromLogin: true gives 1 (login) and false gives 2 (registration).
        setLoginOrigin(isFromLogin ? 1 : 2, isFromCart, isFromLogin, cartBean, isFromPaymentResult, orderId,
                isFromResale, isFromReferralScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
        if (!Utils.checkInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        GoogleApiClient client = connectGoogleApiClient();
        // Null means Play services are missing or the client could not be built.
        if (client == null) {
            Toast.makeText(this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The sign-in screen answers in onActivityResult under RC_GOOGLE_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void setLoginOrigin(int type, boolean isFromCart, boolean isFromLogin, CartBean cartBean,
                                boolean isFromPaymentResult, String orderId, boolean isFromResale,
                                boolean isFromReferralScreen, boolean isFromPDPGetLikesInvite,
                                boolean isFromPDPGetLikeNow, boolean isFromPDPGetLikerList) {
        this.type = type;
        this.isFromCart = isFromCart;
        this.isFromLogin = isFromLogin;
        this.cartBean = cartBean;
        this.isFromPaymentResult = isFromPaymentResult;
        this.orderId = orderId;
        this.isFromResale = isFromResale;
        this.isFromReferralScreen = isFromReferralScreen;
        this.isFromPDPGetLikesInvite = isFromPDPGetLikesInvite;
        this.isFromPDPGetLikeNow = isFromPDPGetLikeNow;
        this.isFromPDPGetLikerList = isFromPDPGetLikerList;
    }

    /**
     * Reads id, names and email of the Facebook user. The names and id are kept in preferences,
     * since linking an email later (FbLinkEmailActivity, VerifyOtpActivity) sends them again.
     */
    private void requestFacebookProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A null Graph object falls back to the token's user id with empty names and
                    // email, so the server login still runs.
                    String fbId = object != null ? object.optString("id", accessToken.getUserId()) : accessToken.getUserId();
                    String firstName = object != null ? object.optString("first_name", "") : "";
                    String lastName = object != null ? object.optString("last_name", "") : "";
                    String email = object != null ? object.optString("email", "") : "";
                    SharedPrefUtils.setString(FacebookAndGoogleLoginActivity.this, "fb_id", fbId);
                    SharedPrefUtils.setString(FacebookAndGoogleLoginActivity.this, "firstname", firstName);
                    SharedPrefUtils.setString(FacebookAndGoogleLoginActivity.this, "lastname", lastName);

                    // The Facebook id and the access token are added on top of the fields both
                    // providers share.
                    JSONObject postParam = getSocialPostParam(email, firstName, lastName);
                    postParam.put("fb_id", fbId);
                    postParam.put("access_token", accessToken.getToken());
                    startSocialLogin(postParam, Constants.LastLoginType.FACEBOOK);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the Graph answer to the four fields read in onCompleted.
        parameters.putString("fields", "id,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // Failed, cancelled and account-less results all end with the same server-error toast and
        // no server call.
        if (result == null || !result.isSuccess() || result.getSignInAccount() == null) {
            Toast.makeText(this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            GoogleSignInAccount account = result.getSignInAccount();
            // Null given or family names from the account are sent as empty strings by
            // getSocialPostParam.
            JSONObject postParam = getSocialPostParam(account.getEmail(), account.getGivenName(), account.getFamilyName());
            postParam.put("google_id", account.getId());
            postParam.put("id_token", account.getIdToken());
            startSocialLogin(postParam, Constants.LastLoginType.GOOGLE);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Builds the fields both providers share. A null email or name becomes an empty string, so
     * every key is always present. The device's Android id is sent Base64-encoded.
     */
    private JSONObject getSocialPostParam(String email, String firstName, String lastName) throws Exception {
        JSONObject postParam = new JSONObject();
        postParam.put("key", "YOUR_API_KEY");
        postParam.put("email", email == null ? "" : email);
        postParam.put("firstname", firstName == null ? "" : firstName);
        postParam.put("lastname", lastName == null ? "" : lastName);
        postParam.put("android_id", CommonUtils.encodeToBase64(Utils.getAndroidId(this)));
        return postParam;
    }

    /**
     * lastLoginType tells the task which provider was used; every other argument is the origin
     * stored by setLoginOrigin.
     */
    private void startSocialLogin(JSONObject postParam, Constants.LastLoginType lastLoginType) {
        new SocialLoginRegisterTask(this, postParam, lastLoginType, type, isFromCart, cartBean, isFromLogin,
                isFromPaymentResult, orderId, isFromResale, isFromReferralScreen, isFromPDPGetLikesInvite,
                isFromPDPGetLikeNow, isFromPDPGetLikerList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Google results are matched by request code; every other code is passed to Facebook's
            // CallbackManager, if one exists.
            if (requestCode == RC_GOOGLE_SIGN_IN) {
                // A result without an intent is dropped with no message to the user.
                if (data != null) {
                    handleGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
                }
            } else if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Nothing happens on connect, because sign-in is started explicitly by
     * startGoogleLoginProcess.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Only logged. The next startGoogleLoginProcess calls connect() again, since the client is
     * then neither connected nor connecting.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d("Google api client connection failed: " + connectionResult.getErrorCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only a connected client is disconnected.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}

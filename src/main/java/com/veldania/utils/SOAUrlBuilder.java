package com.veldania.utils;

import android.content.Context;

/**
 * Builds the URLs for the SOA APIs.
 *
 */

public class SOAUrlBuilder {
	
	private static final String PERSONALIZATION_URL_BODY = "Personalizationwidget?boxType=";
	private static final String HTTP = "http://";
	/**
	 * The version segment is appended right after the host, so the host value must end with "/"
	 * for a proper path; methods that hard-code "v1/" or "v2/" do not follow changes to this
	 * constant.
	 */
	public static final String CURRENT_SOA_API_VERSION = "v1/";

	public String getPinCodeApiURL(String pinCodeid) {
		String pinCodeApiUrl = "";
		// The "http" prefix test also matches "https", so a host that already carries either
		// scheme is used unchanged.
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			pinCodeApiUrl = Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "pincode" + "?pincode=" + pinCodeid ;
		} else {
			pinCodeApiUrl = HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "pincode" + "?pincode=" + pinCodeid ;
		}
		return pinCodeApiUrl;
	}
	
	
	/**
	 * Both coordinates pass through Utils.roundOff and are joined as "pt=latitude,longitude" in
	 * that order, while merchantApiURL takes a caller-built lonLat string as is.
	 */
	public String getZoneApiURL(double latitude, double longitute){
		String zoneApiUrl = "";
		
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			zoneApiUrl = Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "userzone?pt=" + Utils.roundOff(latitude) + "," + Utils.roundOff(longitute) ;
		} else {
			zoneApiUrl = HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "userzone?pt=" + Utils.roundOff(latitude) + "," + Utils.roundOff(longitute) ;
		}
		return zoneApiUrl;
	}

	public String merchantApiURL(String lonLat){
		String merchantApiUrl="";
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			merchantApiUrl = Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "merchant/nearby?pt="+lonLat;
		} else {
			merchantApiUrl = HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "merchant/nearby?pt="+lonLat;
		}
		return merchantApiUrl;
	}

	/**
	 * The hard-coded "v2/app/" segment means CURRENT_SOA_API_VERSION has no effect on this URL.
	 */
	public String getCarrierApiUrl(String orderItemId) {
		String carrierApiUrl = "";
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			carrierApiUrl = Constants.SoaHostNameRegular + "v2/app/carrier/rmaServiceability?order_id="+orderItemId;
		} else {
			carrierApiUrl = HTTP + Constants.SoaHostNameRegular + "v2/app/carrier/rmaServiceability?order_id="+orderItemId;
		}
		return carrierApiUrl;
	}
	
	/**
	 * Returns only the scheme-qualified regular host, with no version or path.
	 */
	public String getHostNameOAuth(){
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			return Constants.SoaHostNameRegular;
		}
		return HTTP + Constants.SoaHostNameRegular;
	}
	public String getuserzoneApiUrl() {
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "userzone";
		}
		return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "userzone";
	}	
	
	public String getUrlForUserLocationToServer(){		
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "geo/usergeo" ;
		} else {
			return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "geo/usergeo" ;
		}
	}
	
	/**
	 * Api url for the logger
	 * @return Api Url
	 */
	public String loggerApiURL(){
		if(Constants.SoaHostNameRegular.startsWith("http")) {
			return Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "logger" ;
		} else {
			return HTTP + Constants.SoaHostNameRegular + CURRENT_SOA_API_VERSION + "logger" ;
		}
	}
	
	private String getHttpsHostNameRegular() {
		String host = Constants.SoaHostNameRegular;
		if(host.startsWith("https")) {
			return host;
		}
		if(host.startsWith(HTTP)) {
			return "https://" + host.substring(HTTP.length());
		}
		return "https://" + host;
	}

	/**
	 * Banking URLs carry no version segment, so their path starts right after the https host.
	 */
	public String getBankingDetails(String userId) {		
		return getHttpsHostNameRegular() + "bankdetails?user_id=" + userId ;
	}

	/**
	 * Joins with "&", so product_id lands after whatever query SIZE_CHART already holds; the
	 * regular host plays no part here.
	 */
	public String getSizeChart(String productId) {
		return Constants.ApiUrl.SIZE_CHART+"&product_id="+productId ;
	}

	public String getBankingDetailsEdit(String userId, String neftDetailId, String encriptedDetails) {		
		return getHttpsHostNameRegular() + "bankdetails?user_id=" + userId + "&user_neft_id=" + neftDetailId + "&encrypt=" + encriptedDetails ;
	}
	
	public String getBankingUrl() {
		return getHttpsHostNameRegular() + "bankdetails";
	}
	
	
	/**
	 * Yields the same URL as getSignUpVerifyOTPApiUrl.
	 */
	public String verifyOtpUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/signup/verifyotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/signup/verifyotp";
		}
	}
	
	public String getLoginWithPasswordUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/login";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/login";
		}
	}
	
	public String getLoginViaOTPUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/loginviaotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/loginviaotp";
		}
	}
	
	public String getLoginViaOTPVerifyOTPUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/loginviaotp/verifyotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/loginviaotp/verifyotp";
		}
	}
	
	public String getForgotPasswordApiUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/forgotpassword";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/forgotpassword";
		}
	}
	
	public String getForgotPasswordViaVerifyOtpUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/forgotpassword/verifyotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/forgotpassword/verifyotp";
		}
	}
	
	/**
	 * The only secure-host method that uses CURRENT_SOA_API_VERSION; the others hard-code "v1/",
	 * so changing the constant moves only this signup path.
	 */
	public String getSignUpApiUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup";
		} else {
			return "https://" + Constants.SoaHostNameSecure + CURRENT_SOA_API_VERSION + "user/signup";
		}
	}
	
	public String getUpdatePhoneViaVerifyOtpUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/updatephone/verifyotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/updatephone/verifyotp";
		}
	}
	
	public String getUpdatePhoneSendOTPUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/updatephone/sendotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/updatephone/sendotp";
		}
	}
	
	public String getSignUpVerifyOTPApiUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/signup/verifyotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/signup/verifyotp";
		}
	}
	
	public String getSignUpResendOTPApiUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/signup/resendotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/signup/resendotp";
		}
	}
	
	public String getSignUpLoginFacebookUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/fblogin";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/fblogin";
		}
	}
	
	public String getSignUpLoginGoogleUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/glogin";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/glogin";
		}
	}	
	
	public String getSignUpLoginTruecallerUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/tclogin";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/tclogin";
		}
	}
	
	public String getChangePasswordUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/resetpassword";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/resetpassword";
		}
	}
	
	public String getCheckUserExistsUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/checkuserexists";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/checkuserexists";
		}
	}		
	
	/**
	 * Example: pid "P1", page_type "pdp", expNum 10 and combo off give BEST_SELLER +
	 * "&boxType=ALSO_BOUGHT&pid=P1&pageType=pdp&source=app&expNum=10".
	 */
	public String getPersonalizeProductsUrlNew(String productId,String page_type,Context activityContext){
		int expNum=10;
		// expNum stays 10 if the read throws, since SharedPrefUtils.getInt does not catch the
		// ClassCastException raised when "also_viewed_exp_num" holds a non-int value.
		try{
			expNum = SharedPrefUtils.getInt(activityContext,"also_viewed_exp_num", 10);
		}catch (Exception ex) {
			Logger.log(ex);
		}

		// The combo flag is false when unset; when true, the same URL gains
		// "&combo=1&proLimit=20".
		boolean is_combo_enable = SharedPrefUtils.getBoolean(activityContext,"is_combo_enable", false);
		if(is_combo_enable){
			return Constants.ApiUrl.BEST_SELLER + "&boxType=ALSO_BOUGHT&pid="+productId+"&pageType="+page_type+"&source=app&expNum="+expNum + "&combo=1&proLimit=20";
		}else {
			return Constants.ApiUrl.BEST_SELLER + "&boxType=ALSO_BOUGHT&pid="+productId+"&pageType="+page_type+"&source=app&expNum="+expNum;
		}
	}

	public String getBestSellingProductUrlNew(String productId){
		return Constants.ApiUrl.BEST_SELLER + "&boxType=BEST_SELLER&pid="+productId;
	}
	
	public String getUpSellingProductUrlnew(String[] productId, Context activityContext){
		String pidList = "";
		// A null or empty array leaves pidList empty, so the URL carries "pid=&expNum=...".
		if(productId != null && productId.length > 0) {
			// Example: {"A","B"} builds "A,B," and the substring step trims it to "A,B"; a null
			// element becomes the text "null".
			for(String pid : productId){
				pidList += pid + ",";
			}
			// drop the trailing comma
			pidList = pidList.substring(0, pidList.length()-1);
		}
		// Reads the same "also_viewed_exp_num" preference, with the same default of 10, as the
		// also-bought URL.
		int expNum=10;
		try{
			expNum = SharedPrefUtils.getInt(activityContext,"also_viewed_exp_num", 10);
		}catch (Exception ex) {
			Logger.log(ex);
		}
		return Constants.ApiUrl.ALSO_VIEWED + "&pid=" + pidList + "&expNum="+expNum;
	}
	
	public String getFbLinkEmailUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/fblinkemail";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/fblinkemail";
		}
	}
	
	public String getFbLinkEmailOTPVeriyUrl() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/fblinkemail/verifyotp";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/fblinkemail/verifyotp";
		}
	}
	
	public String getReferralCodeVerification() {
		if(Constants.SoaHostNameSecure.startsWith("https")) {
			return Constants.SoaHostNameSecure + "v1/user/referralcodeverification";
		} else {
			return "https://" + Constants.SoaHostNameSecure + "v1/user/referralcodeverification";
		}
	}
}

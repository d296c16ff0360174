/*
 * Sends recommendation-block requests through NetworkRequest and passes the parsed beans to
 * listeners; it also reports clicks on those blocks to analytics. Each private fetch method pairs
 * a parse step with callbacks. The parse step turns the JSON body into a bean, or into null when
 * the status fields do not signal success. The callbacks forward the result or the VolleyError to
 * a VolleyListener. personalizeRecommendationNetworkRequest adds a PersonalizeListener on top of
 * one of these methods, while personalizeFeatureRecommendationNetworkRequest builds its own
 * request.
 */
package com.veldania.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.FeaturedRecommendationListner;
import com.veldania.listener.PersonalizeListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PLPParsers;
import com.veldania.parser.PersonalizeProductParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalizeProductsUtils {
	private static PersonalizeProductsUtils personalizeProductsUtils;

	private PersonalizeProductsUtils() {

	}
	/**
	 * Creates the instance on the first call and returns the same object on later calls.
	 */
	public static PersonalizeProductsUtils getInstance() {
		if(personalizeProductsUtils == null) {
			personalizeProductsUtils = new PersonalizeProductsUtils();
		}
		return personalizeProductsUtils;
	}

	/**
	 * Fetches personalized products from url. The listener's onResponse receives the parsed
	 * PersonalizeParentBean, or null.
	 */
	private void getPersonalizeProductsInfo(final Context mContext, final String url, final VolleyListener volleyListener) {
		NetworkRequest.ResponseListener<PersonalizeParentBean> listener = new NetworkRequest.ResponseListener<PersonalizeParentBean>() {
			@Override
			public PersonalizeParentBean parseData(String response) throws JSONException {
				if (Utils.objectValidator(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("status")) {
						int status = JsonUtils.getInt("status", jsonObject);
						String message = JsonUtils.getString("message", jsonObject);

						// Success needs an integer status of 1 and a message equal to success,
						// ignoring case. Any other body, including one with no status key, parses
						// to null.
						if (status == 1 && Utils.objectValidator(message) && message.equalsIgnoreCase("success")) {
							return new PersonalizeProductParser().parsePersonalizeBean(jsonObject);
						}
					}
				}
				return null;
			}

			@Override
			public void onResponse(PersonalizeParentBean object) {
				volleyListener.onResponse(object);
			}

			@Override
			public void onError(VolleyError error) {
				volleyListener.onError(error);
			}
		};

		// Without a valid url or a context nothing is sent, so neither callback of volleyListener
		// runs.
		if (Utils.objectValidator(url) && mContext != null) {
			NetworkRequest<String> request = new NetworkRequest<String>(mContext,
					String.class, listener);
			request.setSoaRequest(false);
			request.setRetry(true);
			request.setRequestMethod(0);
			Logger.e("Test123456","getPersonalizeProductsInfo url = "+url);
			request.execute(url);
		}
	}

	/**
	 * Follows the same flow as getPersonalizeProductsInfo, but success is a status string equal to
	 * success, ignoring case. The request is sent without the SOA and retry settings.
	 */
	private void getTrendingProductsInfo(final Context mContext, final String url, final VolleyListener volleyListener) {
		NetworkRequest.ResponseListener<TrendingProductsBean> listener = new NetworkRequest.ResponseListener<TrendingProductsBean>() {
			@Override
			public TrendingProductsBean parseData(String response) throws JSONException {
				if (Utils.objectValidator(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("status")) {
						String status = JsonUtils.getString("status", jsonObject);

						if (Utils.objectValidator(status) && status.equalsIgnoreCase("success")) {
							return new PersonalizeProductParser().parseTrendingProducts(jsonObject);
						}

					}
				}
				return null;
			}

			@Override
			public void onResponse(TrendingProductsBean object) {
				volleyListener.onResponse(object);
			}

			@Override
			public void onError(VolleyError error) {
				volleyListener.onError(error);
			}
		};

		if (Utils.objectValidator(url) && mContext != null) {
			NetworkRequest<String> request = new NetworkRequest<String>(mContext,
					String.class, listener);

			request.setRequestMethod(0);
			Logger.e("Test123456","personalizeUpSellingRequest url = "+url);
			request.execute(url);
		}
	}

	private void getUpSellProductInfo(final Context mContext, final String url, final VolleyListener volleyListener) {
		NetworkRequest.ResponseListener<PersonalizeUpSellParentBean> listener = new NetworkRequest.ResponseListener<PersonalizeUpSellParentBean>() {
			@Override
			public PersonalizeUpSellParentBean parseData(String response) throws JSONException {
				if (Utils.objectValidator(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("status")) {
						String status = JsonUtils.getString("status", jsonObject);
						int code = JsonUtils.getInt("code", jsonObject);
						// Needs code 200 and a status of exactly success (case-sensitive), then a
						// non-empty data array. The top-level abFlag is passed to the parser along
						// with that array.
						if (code == 200 && status.equals("success")) {
							if (jsonObject.has("data")) {
								JSONArray jsonArray = JsonUtils.getJsonArray("data", jsonObject);
								if (jsonArray != null && jsonArray.length() > 0) {
									int abFlag = JsonUtils.getInt("abFlag",jsonObject);
									return new PersonalizeProductParser().parseUpSellingBean(jsonArray, abFlag);
								}
							}
						}
					}
				}
				return null;
			}

			@Override
			public void onResponse(PersonalizeUpSellParentBean object) {
				volleyListener.onResponse(object);
			}

			@Override
			public void onError(VolleyError error) {
				volleyListener.onError(error);
			}
		};

		if (Utils.objectValidator(url) && mContext != null) {
			NetworkRequest<String> request = new NetworkRequest<String>(mContext,
					String.class, listener);
			request.setSoaRequest(false);
			request.setRetry(true);
			request.setRequestMethod(0);
			request.execute(url);
		}
	}

	/**
	 * Loads a feature recommendation block and passes the parsed PLPApiBean back with the caller's
	 * title and sectionPosition, so the listener knows where the block belongs. Unlike the private
	 * fetch methods, it sends the request without checking url or context.
	 */
	public void personalizeFeatureRecommendationNetworkRequest(final Context context, final String url, final String title, final int sectionPosition , final FeaturedRecommendationListner personalizeListener) {
		NetworkRequest.ResponseListener<PLPApiBean> listener = new NetworkRequest.ResponseListener<PLPApiBean>() {
			@Override
			public PLPApiBean parseData(String response){
				JSONObject jsonObject = null;
				try {
					// If the body is not valid JSON, the exception is only printed and
					// getCategoryAPIBean receives null.
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return new PLPParsers().getCategoryAPIBean(jsonObject);
			}

			@Override
			public void onResponse(PLPApiBean object) {
				// With a null listener the parsed result is dropped.
				if (personalizeListener != null) {
					personalizeListener.loadPersonalizeBlock(object, title , sectionPosition);
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		};
		NetworkRequest<String> request = new NetworkRequest<String>(context, String.class, listener);
		request.setRequestMethod(0);
		request.execute(url);
	}

	/**
	 * Fetches personalized products through getPersonalizeProductsInfo and passes a non-null bean
	 * to personalizeListener.loadPersonalizeBlock.
	 */
	public void personalizeRecommendationNetworkRequest(final Context mContext, final String url, final PersonalizeListener personalizeListener) {
		VolleyListener listener = new VolleyListener() {
			@Override
			public void onResponse(VolleyResponse response) {

				// The cast holds because getPersonalizeProductsInfo forwards only the
				// PersonalizeParentBean its parser returns, or null.
				PersonalizeParentBean personalizeParentBeanObj = (PersonalizeParentBean) response;

				// Guards against the null that parseData returns for a non-success body.
				if (Utils.objectValidator(personalizeParentBeanObj)) {
					if (Utils.objectValidator(personalizeListener)) {
						personalizeListener.loadPersonalizeBlock(personalizeParentBeanObj);
					}


				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		};
		getPersonalizeProductsInfo(mContext, url, listener);
	}

	public void personalizeBestSellingRequest(final Context mContext, final String url, final PersonalizeListener personalizeListener) {
	}

	public void personalizeTrendingNetworkRequest(final Context mContext, final String url, int domainId, int pageId, final PersonalizeListener personalizeListener) {
	}

	public void personalizeNetworkRequest(final Context mContext, final String url, final String typeDetail, final PersonalizeListener personalizeListener) {
	}

	/**
	 * Reports a click on a recommendation block to analytics. The block name picks a page-type
	 * prefix, and an unknown name leaves the prefix empty. Example: BEST_SELLER on page PDP, with
	 * linkPos 3, clicked product 11 and block product 22, gives attribution
	 * Recommendations|Best-seller|PDP|3 and reco value Recommendations|Best-seller|PDP|3|11:22.
	 * Any exception, such as one from a null tracker bean, is logged rather than thrown.
	 */
	public void trackPersonalizeBlockClick(Context mContext, int linkPos, PersonalizeTrackerBean personalizeTrackerBeanObj) {

		try {
			String pageType = "";
			if ("ALSO_BOUGHT".equals(personalizeTrackerBeanObj.blockName)) {
				pageType = "Recommendations|Cross-sell|" + personalizeTrackerBeanObj.pageName + "|";

			} else if ("BEST_SELLER".equals(personalizeTrackerBeanObj.blockName)) {
				pageType = "Recommendations|Best-seller|" + personalizeTrackerBeanObj.pageName + "|";

			}else if ("TRENDING_PRODUCTS".equals(personalizeTrackerBeanObj.blockName)) {
			pageType = "Recommendations|Trending|" + personalizeTrackerBeanObj.pageName + "|";

			} else if ("ALSO_VIEWED".equals(personalizeTrackerBeanObj.blockName)) {
				pageType = "Recommendations|UpSelling|" + personalizeTrackerBeanObj.pageName + "|";

			} else if ("UPSELL_RECOMMEND".equals(personalizeTrackerBeanObj.blockName)) {
				pageType = "Recommendations|UpSelling-Recommendation|" + personalizeTrackerBeanObj.pageName + "|";

			} else if ("UPSELL_YOU_MAY_LIKE".equals(personalizeTrackerBeanObj.blockName)) {
				pageType = "Recommendations|UpSelling-YouMayLike|" + personalizeTrackerBeanObj.pageName + "|";

			} else if ("UPSELL_SUGGESTED".equals(personalizeTrackerBeanObj.blockName)) {
				pageType = "Recommendations|UpSelling-Suggested|" + personalizeTrackerBeanObj.pageName + "|";

			}

			// With an empty prefix, the value starts directly with linkPos.
			String dapVal = pageType + linkPos + "|" + personalizeTrackerBeanObj.clickedProductId + ":" + personalizeTrackerBeanObj.blockProductId;

			OmnitureTrackingHelper trackingHelper = new OmnitureTrackingHelper();
			// The builder is an inner class of OmnitureTrackingHelper, hence the
			// trackingHelper.new form. The campaign attribution is fixed at RecommendationEngine
			// and the link name is the page name.
			trackingHelper.new OmnituereDataBuilderTrackAction()
					.setAppAttribution(pageType + linkPos)
					.setCampAttributr("RecommendationEngine")
					.setLinkName(personalizeTrackerBeanObj.pageName)
					.setMyAppReco(dapVal)
					.omniTrackAction(mContext, true);

		} catch (Exception e) {
			Logger.log(e);
		}
	}

	public void personalizeUpSellingRequest(final Context mContext, final String[] upSellProductsUrls, final PersonalizeListener<PersonalizeUpSellParentBean> personalizeListener) {
	}
}

/*
 * Turns JSON responses from the product-listing, category, page, search, similar-product,
 * sponsored-product and trending-search APIs into bean objects. Each public entry point copies its
 * own top-level fields and hands the shared parts to common helpers. Products go through
 * getProductList and getProduct, banners through getBannerList, and filters through getFilterList,
 * getFilterItemList and parseFiltersItem. Flag fields are read through setBooleanValue. The
 * instance keeps one mutable counter, which getFilterItemList writes and getFilterList reads
 * straight after, so filter parsing on one instance must run one call at a time.
 */
package com.veldania.parser;

import android.app.Activity;

import com.veldania.bean.DealsBean;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PLP.BannersBean;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.MidFilterBean;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.PLP.PropertyBean;
import com.veldania.bean.PLP.SearchAPIResponse;
import com.veldania.bean.PLP.ShopCategoryBean;
import com.veldania.bean.PLP.SimilarSearchAPIResponse;
import com.veldania.helpers.NetworkHelper;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PLPParsers {
	private final String TAG = PDPParsers.class.getName();
	/**
	 * Number of selected items in the filter group parsed last. getFilterItemList resets it to
	 * zero and increments it, and getFilterList copies it into filterCount right after that call,
	 * so the two calls must stay back to back.
	 */
	private int selectedFilterItemCount = 0;

	/**
	 * Fills topFilterList only when both topFilters and filterLabels are present in the given
	 * object. If either is missing the bean's list is left as it was. It is called with category,
	 * page and search beans alike, so all three are PLPApiBean types.
	 */
	private void parseTopFilter(PLPApiBean plpApiBean, JSONObject plpJson) {
		final JSONObject topFiltersObj = JsonUtils.getJsonObject("topFilters",
				plpJson, null);
		final JSONObject topfilterLabelsObj = JsonUtils.getJsonObject(
				"filterLabels", plpJson, null);
		if (topFiltersObj != null && topfilterLabelsObj != null) {
			plpApiBean.topFilterList = getFilterList(topFiltersObj, false,
					topfilterLabelsObj, null);
		}
	}

	/**
	 * Builds a category listing from a response whose counts, filters, products and banners sit
	 * under a nested response object, while links, the big-image flag and metadata are read from
	 * the top level. Filters, filter labels and tracking data are kept as JSON text rather than
	 * parsed into beans.
	 */
	public CategoryAPIResponse getCategoryAPIBean(JSONObject jsonObject) {
		CategoryAPIResponse apiResponse = new CategoryAPIResponse();
		apiResponse.status = JsonUtils.getString("status", jsonObject);
		apiResponse.breadCrumb = JsonUtils.getString("breadcrumb", jsonObject);
		apiResponse.type = JsonUtils.getString("Type", jsonObject);
		apiResponse.objectId = JsonUtils.getString("object_id", jsonObject);
		apiResponse.catType = JsonUtils.getString("cat_type", jsonObject);

		// Every field read below with responseObj takes its value from this nested object, not
		// from the top-level JSON.
		final JSONObject responseObj = JsonUtils.getJsonObject("response",
				jsonObject);

		apiResponse.productsCount = JsonUtils.getString("products_count",
				responseObj);
		apiResponse.itemsPerPage = JsonUtils.getString("items_per_page",
				responseObj);

		// Accepts either a filters or a filter key; the second is tried only when the validator
		// rejects the first result.
		Object filterObj = JsonUtils.getJsonObject("filters", responseObj);
		if (!Utils.objectValidator(filterObj)) {
			filterObj = JsonUtils.getJsonObject("filter", responseObj);
		}

		parseTopFilter(apiResponse, responseObj);
		try {
			filterObj = (JSONObject) filterObj;
		} catch (Exception e) {
			filterObj = null;
			Logger.log(e);
		}

		// String concatenation stores the object's JSON text, and a null reference becomes the
		// four-letter text null rather than a Java null.
		apiResponse.filterJson = "" + filterObj;

		Object filterLabelObj = JsonUtils.getJsonObject("filterLabels",
				responseObj);

		if (!Utils.objectValidator(filterLabelObj)) {
			filterLabelObj = JsonUtils
					.getJsonObject("filterLabels", responseObj);
		}

		try {
			filterLabelObj = (JSONObject) filterLabelObj;
		} catch (Exception e) {
			filterLabelObj = null;
			Logger.log(e);
		}

		apiResponse.filterLabelsJson = "" + filterLabelObj;

		Object digitalData = JsonUtils.getJsonObject("digital_tracking_data",
				responseObj);

		if (!Utils.objectValidator(filterLabelObj)) {
			digitalData = JsonUtils.getJsonObject("digital_tracking_data",
					responseObj);
		}

		try {
			digitalData = (JSONObject) digitalData;
		} catch (Exception e) {
			digitalData = null;
			Logger.log(e);
		}

		apiResponse.digitalTrackingData = "" + digitalData;

		JSONArray array = JsonUtils.getJsonArray("products", responseObj);
		// The similar flag is read before the products so that getProductList can stamp it on
		// every product in the list.
		apiResponse.showSimilar = setBooleanValue("show_similar", responseObj);
		apiResponse.productList = getProductList(array, apiResponse.showSimilar);
		apiResponse.hasHcategory = setBooleanValue("hcategory", responseObj);
		apiResponse.isDeliveryNeigh = setBooleanValue("is_delivery_neigh",
				responseObj);

		apiResponse.bannerList = getBannerList(JsonUtils.getJsonArray(
				"banners", responseObj));

		// Metacategories are parsed only when the top-level response value is itself an array.
		// When it is an object, the branch is skipped and metacategoriesList is not set.
		try {
			Object metaObj = jsonObject.get("response");
			if (metaObj instanceof JSONArray) {
				apiResponse.metacategoriesList = getMetaCategoryList((JSONArray) metaObj);
			}
		} catch (Exception e) {

		}

		apiResponse.webSiteLink = JsonUtils.getString("website_link",
				jsonObject);
		apiResponse.mobileLink = JsonUtils.getString("mobile_link", jsonObject);
		apiResponse.showBigImage = setBooleanValue("show_big_image", jsonObject);

		try {
			// getJSONObject throws when metadata is absent; the catch prints the trace and leaves
			// isDealCategory unset, and the rest of the bean is still returned.
			JSONObject metadata = jsonObject.getJSONObject("metadata");
			apiResponse.isDealCategory = JsonUtils.getString("is_deal_category", metadata, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run after filterLabelsJson is assigned, because parseMidFilter looks up each
		// mid-filter's label in that stored text.
		parseMidFilter(apiResponse, responseObj);

		return apiResponse;
	}

	/**
	 * Reads midFilters, whose keys name a filter and whose array values list the options shown for
	 * it. Each option becomes a MidFilterBean carrying that key and the key's label from
	 * filterLabelsJson.
	 */
	private void parseMidFilter(CategoryAPIResponse apiResponse,
			JSONObject jsonObject) {
		try {
			JSONObject midFiltersObj = JsonUtils.getJsonObject("midFilters",
					jsonObject);
			if (midFiltersObj == null) {
				return;
			}
			// Each key overwrites midFilterTitle and, if its value is an array, midFilterList.
			// With several keys, only the last array-valued one remains in the bean.
			Iterator<?> iterator = midFiltersObj.keys();
			while (iterator.hasNext()) {
				final String key = (String) iterator.next();
				apiResponse.midFilterTitle = key;
				final Object object = midFiltersObj.get(key);
				if (object instanceof JSONArray) {

					final JSONArray filtersArray = (JSONArray) object;
					final ArrayList<MidFilterBean> listOfProducts = new ArrayList<MidFilterBean>();
					for (int j = 0; j < filtersArray.length(); j++) {

						final JSONObject filtersObj = filtersArray
								.getJSONObject(j);
						final MidFilterBean mFiltersBean = new MidFilterBean();
						mFiltersBean.setId(JsonUtils.getString("id",
								filtersObj));
						mFiltersBean.setName(JsonUtils.getString("name",
								filtersObj));
						// The label text is parsed again for every option. A key missing from the
						// labels makes getString throw, which ends the whole method through the
						// outer catch and leaves whatever earlier keys had stored.
						mFiltersBean.setFiltervalue(JsonUtils.getJsonObject(
								apiResponse.filterLabelsJson).getString(key));
						mFiltersBean.setFilterkey(key);

						listOfProducts.add(mFiltersBean);
					}
					apiResponse.midFilterList = listOfProducts;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges two arrays into one list of ShopCategoryBean: shop-by-category entries first, in
	 * array order, then top-used filter entries. The result is never null, but it is empty when
	 * neither array passes the validator.
	 */
	private ArrayList<ShopCategoryBean> getShopCategoryList(JSONObject jsonObject) {

		final JSONArray shopByCatJsonArray = JsonUtils.getJsonArray("shop_by_category", jsonObject, null);
		final JSONArray topFiltersJsonArray = JsonUtils.getJsonArray("top_used_fiilters", jsonObject, null);

		final ArrayList<ShopCategoryBean> list = new ArrayList<ShopCategoryBean>();

		// shop by category and top used filters share the same bean class
		if (Utils.objectValidator(shopByCatJsonArray)) {
			for (int i = 0; i < shopByCatJsonArray.length(); i++) {
				final JSONObject object = JsonUtils.getJsonObject(i, shopByCatJsonArray);
				final ShopCategoryBean categoryBean = new ShopCategoryBean();

				categoryBean.catId = JsonUtils.getString("category_id", object);
				categoryBean.catName = JsonUtils.getString("category", object);
				categoryBean.image = JsonUtils.getString("image", object);

				list.add(categoryBean);
			}
		}

		if (Utils.objectValidator(topFiltersJsonArray)) {
			for (int i = 0; i < topFiltersJsonArray.length(); i++) {
				final JSONObject object = JsonUtils.getJsonObject(i, topFiltersJsonArray);
				final ShopCategoryBean categoryBean = new ShopCategoryBean();

				// Filter entries fill optionId, filterLabel and filterkey instead of catId, so
				// callers can tell the two kinds apart by which fields are set.
				categoryBean.optionId = JsonUtils.getString("option_id", object);
				categoryBean.catName = JsonUtils.getString("option_name", object);
				categoryBean.filterLabel = JsonUtils.getString("filter_label", object);
				categoryBean.filterkey = JsonUtils.getString("filter_name", object);
				categoryBean.image = JsonUtils.getString("image", object);

				list.add(categoryBean);
			}

		}

		return list;
	}

	/**
	 * Builds a static or deal page response. Unlike getCategoryAPIBean, banners are read from the
	 * top level, and filters, labels and tracking data are copied as strings with getString
	 * instead of being parsed as objects.
	 */
	public GetPageResponse getGetPageAPIBean(JSONObject jsonObject) {
		final GetPageResponse apiResponse = new GetPageResponse();
		apiResponse.breadCrumb = JsonUtils.getString("breadcrumb", jsonObject);
		apiResponse.type = JsonUtils.getString("Type", jsonObject);
		apiResponse.objectId = JsonUtils.getString("object_id", jsonObject);
		apiResponse.bannerList = getBannerList(JsonUtils.getJsonArray(
				"banners", jsonObject));

		final JSONObject responseObj = JsonUtils.getJsonObject("response",
				jsonObject);

		apiResponse.productsCount = JsonUtils.getString("products_count",
				responseObj);
		apiResponse.itemsPerPage = JsonUtils.getString("items_per_page",
				responseObj);
		// Accepts either a filters or a filter key, falling back to the second when the validator
		// rejects the first string.
		apiResponse.filterJson = JsonUtils.getString("filters", responseObj);
		if (!Utils.objectValidator(apiResponse.filterJson)) {
			apiResponse.filterJson = JsonUtils.getString("filter", responseObj);
		}
		apiResponse.filterLabelsJson = JsonUtils.getString("filterLabels",
				responseObj);

		if (!Utils.objectValidator(apiResponse.filterLabelsJson)) {
			apiResponse.filterLabelsJson = JsonUtils.getString("filterLabels",
					responseObj);
		}
		parseTopFilter(apiResponse, responseObj);
		apiResponse.digitalTrackingData = JsonUtils.getString(
				"digital_tracking_data", responseObj);

		if (!Utils.objectValidator(apiResponse.digitalTrackingData)) {
			apiResponse.digitalTrackingData = JsonUtils.getString(
					"digital_tracking_data", responseObj);
		}

		JSONArray array = JsonUtils.getJsonArray("products", responseObj);
		apiResponse.showSimilar = setBooleanValue("show_similar", responseObj);
		apiResponse.productList = getProductList(array, apiResponse.showSimilar);
		apiResponse.hasHcategory = setBooleanValue("hcategory", responseObj);
		apiResponse.isDeliveryNeigh = setBooleanValue("is_delivery_neigh",
				responseObj);

		apiResponse.dealIconUrl = JsonUtils.getString("deals_icon_url",
				responseObj);

		// The parent category array is stored as its JSON text, or as a Java null when the key is
		// absent.
		final JSONArray jsonArray = JsonUtils.getJsonArray("parent_categories",
				responseObj);
		apiResponse.parentCategories = jsonArray == null ? null : jsonArray
				.toString();

		apiResponse.pageId = JsonUtils.getString("page_id", responseObj);
		apiResponse.pageStatus = JsonUtils.getString("page_status", responseObj);
		apiResponse.parentId = JsonUtils.getString("parent_id", responseObj);
		apiResponse.page = JsonUtils.getString("page", responseObj);
		apiResponse.description = JsonUtils.getString("description",
				responseObj);
		apiResponse.mobileDesc = JsonUtils
				.getString("mobile_desc", responseObj);
		apiResponse.metaKeyWords = JsonUtils.getString("meta_keywords",
				responseObj);
		apiResponse.metaDescription = JsonUtils.getString("meta_description",
				responseObj);
		apiResponse.categoryInfo = JsonUtils.getString("category_info",
				responseObj);
		apiResponse.pageTitle = JsonUtils.getString("page_title", responseObj);
		apiResponse.categoryId = JsonUtils.getString("category_id", responseObj);
		apiResponse.pageType = JsonUtils.getString("page_type", responseObj);
		apiResponse.webSiteLink = JsonUtils
				.getString("website_link", jsonObject);
		apiResponse.mobileLink = JsonUtils.getString("mobile_link", jsonObject);
		apiResponse.dealType = JsonUtils.getString("deal_type", jsonObject);
		apiResponse.isDeal = JsonUtils.getBoolean("is_deal", jsonObject);
		apiResponse.showBigImage = setBooleanValue("show_big_image", jsonObject);
		apiResponse.campaignUrl = JsonUtils.getString("campaign_url", jsonObject);

        try {
            // The has check avoids the exception that getJSONObject throws for a missing key.
            // isDealCategory stays unset when there is no metadata.
            if (jsonObject.has("metadata")) {
                JSONObject metadata = jsonObject.getJSONObject("metadata");
                apiResponse.isDealCategory = JsonUtils.getString("is_deal_category",
                        metadata, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		return apiResponse;

	}

	/**
	 * Returns a SimilarSearchAPIResponse through its PLPApiBean type. It holds the breadcrumb, the
	 * thumbnail, the similar flag, the product count and the products found under response.
	 */
	public PLPApiBean getSimilarSearchProduct(JSONObject jsonObject) {
		final SimilarSearchAPIResponse similarSearchAPIResponse = new SimilarSearchAPIResponse();
		similarSearchAPIResponse.breadCrumb = JsonUtils.getString("breadcrumb",
				jsonObject);

		final JSONObject response = JsonUtils.getJsonObject("response",
				jsonObject);
		similarSearchAPIResponse.thumbnail = JsonUtils.getString("thumbnail",
				response);
		similarSearchAPIResponse.showSimilar = setBooleanValue("show_similar",
				response);
		similarSearchAPIResponse.productsCount = JsonUtils.getString(
				"products_count", response);

		JSONArray array = JsonUtils.getJsonArray("products", response);

		// The products are built with hasSimilar false even though showSimilar was read from the
		// same response; only the response-level flag carries it.
		similarSearchAPIResponse.productList = getProductList(array, false);

		return similarSearchAPIResponse;

	}

	/**
	 * Parses a search response whose fields all sit at the top level, with no nested response
	 * object. Filters are kept as JSON text and also parsed into a FilterKeyBean list, and
	 * products, spell-correction data, inferred category and shop-by-category entries are copied
	 * in as well.
	 */
	public SearchAPIResponse getSearchAPIBean(JSONObject jsonObject) {
		final SearchAPIResponse searchAPIResponse = new SearchAPIResponse();
		searchAPIResponse.productsCount = JsonUtils.getString(
				"products_count", jsonObject);
		searchAPIResponse.itemsPerPage = JsonUtils.getString("items_per_page",
				jsonObject);

		// categoryTree holds the category object's JSON text, or an empty string when the object
		// has no keys. The filter list below depends on which of the two it is.
		final JSONObject categoryObj = JsonUtils.getJsonObject("category",
				jsonObject);
		if (categoryObj.length() > 0) {
			searchAPIResponse.categoryTree = categoryObj.toString();
		} else {
			searchAPIResponse.categoryTree = "";
		}

		Object filterObj = JsonUtils.getJsonObject("filters", jsonObject);
		if (!Utils.objectValidator(filterObj)) {
			filterObj = JsonUtils.getJsonObject("filter", jsonObject);
		}

		try {
			filterObj = (JSONObject) filterObj;
		} catch (Exception e) {
			filterObj = null;
			Logger.log(e);
		}

		searchAPIResponse.filterJson = "" + filterObj;

		Object filterLabelObj = JsonUtils.getJsonObject("filterLabels",
				jsonObject);

		if (!Utils.objectValidator(filterLabelObj)) {
			filterLabelObj = JsonUtils.getJsonObject("filterLabels", jsonObject);
		}

		parseTopFilter(searchAPIResponse, jsonObject);

		try {
			filterLabelObj = (JSONObject) filterLabelObj;
		} catch (Exception e) {
			filterLabelObj = null;
			Logger.log(e);
		}

		searchAPIResponse.filterLabelsJson = "" + filterLabelObj;
		Object digitalData = JsonUtils.getJsonObject("digital_tracking_data",
				jsonObject);

		if (!Utils.objectValidator(filterLabelObj)) {
			digitalData = JsonUtils.getJsonObject("digital_tracking_data",
					jsonObject);
		}

		try {
			digitalData = (JSONObject) digitalData;
		} catch (Exception e) {
			digitalData = null;
			Logger.log(e);
		}

		// Tracking data is assigned only when present, so a missing object leaves the bean's field
		// at its previous value instead of the text null.
		if (digitalData != null)
			searchAPIResponse.digitalTrackingData = "" + digitalData;

		// When a category tree is present, a synthetic Category entry is put at the head of the
		// filter list. For example, a non-empty category object gives the list Category, then one
		// entry per filters key.
		if (Utils.objectValidator(searchAPIResponse)
				&& Utils
				.objectValidator(searchAPIResponse.categoryTree)) {
			searchAPIResponse.filterList = getFilterList(
					(JSONObject) filterObj, true,
					(JSONObject) filterLabelObj, null);
		} else {
			searchAPIResponse.filterList = getFilterList(
					(JSONObject) filterObj, false,
					(JSONObject) filterLabelObj, null);
		}

		searchAPIResponse.productList = getProductList(JsonUtils
						.getJsonArray("products", jsonObject), false);
		searchAPIResponse.hasHcategory = setBooleanValue("hcategory", jsonObject);
		searchAPIResponse.searchVersion = JsonUtils.getString("searchVersion", jsonObject);
		searchAPIResponse.isSpellcorrected = setBooleanValue("is_spellcorrected", jsonObject);
		searchAPIResponse.spellCorrectedQuery = JsonUtils.getString("spellcorrected_query", jsonObject);
		searchAPIResponse.initialQuery = JsonUtils.getString("initial_query", jsonObject);
		searchAPIResponse.showBigImage = !setBooleanValue("show_big_image", jsonObject);
		searchAPIResponse.shopcategoryList = getShopCategoryList(jsonObject);
		// The inferred category id is read as an int and turned into text, so whatever getInt
		// yields for a missing key is stored in its string form.
		searchAPIResponse.infercatId = ""+JsonUtils.getInt("infercat_id", jsonObject);
		searchAPIResponse.leafInferId = JsonUtils.getString("leafinferid", jsonObject);
		Logger.d("Display", "searchAPI.infercatId " +searchAPIResponse.infercatId);

		// isShopByTopfilter is only ever set to true here. It stays at its default whenever
		// getShopCategoryList returns a list the validator rejects.
		if (Utils.objectValidator(searchAPIResponse.shopcategoryList)) {
			searchAPIResponse.isShopByTopfilter = true;
		}

		searchAPIResponse.inferCatName = JsonUtils.getString("infercatname", jsonObject);
		searchAPIResponse.showSearchinfer = setBooleanValue("searchinfer", jsonObject);
		searchAPIResponse.spellSource = JsonUtils.getString("spell_source", jsonObject);
		return searchAPIResponse;

	}

	/**
	 * Returns null when the validator rejects the array; otherwise it returns one ProductBean per
	 * element, in order, each with hasSimilar set to the given flag.
	 */
	public ArrayList<ProductBean> getProductList(JSONArray array,
			boolean showSimilar) {
		if (!Utils.objectValidator(array)) {
			return null;
		}
		ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
		for (int i = 0; i < array.length(); i++) {
			ProductBean productBean = getProduct(JsonUtils.getJsonObject(i,
					array));
			productBean.hasSimilar = showSimilar;
			productList.add(productBean);
		}
		return productList;
	}

	/**
	 * A null or key-less object yields a bean with every field at its default. Otherwise each
	 * field is copied from its key, booleans go through setBooleanValue, and some fields take a
	 * fallback value when their own key is absent.
	 */
	public ProductBean getProduct(JSONObject jsonObject) {
		ProductBean productBean = new ProductBean();
		if (jsonObject != null && jsonObject.length() > 0) {
			productBean.productId = JsonUtils.getString("product_id", jsonObject);
			productBean.isCod = setBooleanValue("is_cod", jsonObject);
			productBean.categoryId = JsonUtils.getString("category_id", jsonObject);
			productBean.seoName = JsonUtils.getString("seo_name", jsonObject);
			productBean.listPrice = JsonUtils.getString("list_price", jsonObject);
			productBean.priceSeeInside = JsonUtils.getString("price_see_inside", jsonObject);
			productBean.dealInsideBadge = setBooleanValue("deal_inside_badge", jsonObject);
			productBean.specialOfferBadge = setBooleanValue("special_offer_badge", jsonObject);
			productBean.freebeeInside = setBooleanValue("freebee_inside", jsonObject);
			productBean.freeShipping = setBooleanValue("free_shipping", jsonObject);
			productBean.productName = JsonUtils.getString("product", jsonObject);
			productBean.price = JsonUtils.getString("price", jsonObject);
			productBean.thirdPrice = JsonUtils.getString("third_price", jsonObject);
			productBean.imageUrl = JsonUtils.getString("image_url", jsonObject);
			// The third argument is the earlier imageUrl, so the 320 and 200 sizes are given the
			// main image URL as their default; the 280 size has no such default.
			productBean.imageUrl320 = JsonUtils.getString("image_url320", jsonObject, productBean.imageUrl);
			productBean.imageUrl280 = JsonUtils.getString("image_url280", jsonObject);
			productBean.imageUrl200 = JsonUtils.getString("image_url200", jsonObject, productBean.imageUrl);
			productBean.averageRating = JsonUtils.getString("average_rating", jsonObject);
			// product_rating is read second, with average_rating passed as its default, so a
			// product carrying both keys ends up with product_rating.
			productBean.averageRating = JsonUtils.getString("product_rating", jsonObject, productBean.averageRating);
			productBean.isNew = setBooleanValue("is_new", jsonObject);
			productBean.mobileBoostIndex = JsonUtils.getInt("mobile_boost_index", jsonObject);
			productBean.isWholesaleProduct = setBooleanValue("is_wholesale_product", jsonObject);
			productBean.wholesaleType = setBooleanValue("wholesale_type", jsonObject);
			productBean.minQty = JsonUtils.getInt("min_qty", jsonObject);
			productBean.retailPrice = JsonUtils.getString("retail_price", jsonObject);
			productBean.masterSeoName = JsonUtils.getString("master_seo_name", jsonObject);
			productBean.minimumChildPrice = JsonUtils.getString("minimum_child_price", jsonObject);
			productBean.masterProductId = JsonUtils.getString("master_product_id", jsonObject);
			productBean.hasVariant = setBooleanValue("variant", jsonObject);
			productBean.productOnBulkDiscount = setBooleanValue("product_on_bulk_discount", jsonObject);
			productBean.minPriceLabel = JsonUtils.getString("min_price_label", jsonObject);
			productBean.productBadge = JsonUtils.getInt("product_badge", jsonObject, 0);

			// The badge array is looked up under badge_info, with the array under badges_info
			// passed as the default.
			productBean.badgesInfo = getBadgeInfo(JsonUtils.getJsonArray("badge_info", jsonObject, JsonUtils.getJsonArray("badges_info", jsonObject)));
            // -1 is the value stored when product_amount_available is absent, which keeps it apart
            // from a real count of zero.
            productBean.availableProductQty    = JsonUtils.getInt("product_amount_available", jsonObject, -1);
        }

		return productBean;

	}

	public ArrayList<BadgesInfo> getBadgeInfo(JSONArray array) {
		return new ArrayList<BadgesInfo>();
	}

	/**
	 * Returns null for a null array; otherwise it parses each element with parseFiltersItem and no
	 * tracking object, so only the item's own fields are filled.
	 */
	private ArrayList<MetacategoriesBean> getMetaCategoryList(JSONArray responseArray) {
		if (responseArray == null)
			return null;
		final ArrayList<MetacategoriesBean> list = new ArrayList<MetacategoriesBean>();

		for (int i = 0; i < responseArray.length(); i++) {
			JSONObject productJson = JsonUtils.getJsonObject(i, responseArray);
			MetacategoriesBean metacategoriesBean = parseFiltersItem(productJson, null);
			list.add(metacategoriesBean);
		}
		return list;
	}

	// List banners
	private ArrayList<BannersBean> getBannerList(JSONArray bannerArray) {
		// Returns null when the validator rejects the array. Otherwise every element yields one
		// BannersBean, and an element with its own nested banners array also gets a list of
		// DealsBean built from that array.
		if (!Utils.objectValidator(bannerArray))
			return null;
		final ArrayList<BannersBean> list = new ArrayList<BannersBean>();

		for (int i = 0; i < bannerArray.length(); i++) {
			BannersBean bannersBean = new BannersBean();
			JSONObject bannerJsonObject = JsonUtils.getJsonObject(i, bannerArray);
			bannersBean.id = JsonUtils.getString("id", bannerJsonObject);
			bannersBean.title = JsonUtils.getString("title", bannerJsonObject);
			bannersBean.objectType = JsonUtils.getString("object_type", bannerJsonObject);
			bannersBean.objectId = JsonUtils.getString("object_id", bannerJsonObject);
			bannersBean.source = JsonUtils.getString("source", bannerJsonObject);

			final JSONArray dealsList = JsonUtils.getJsonArray("banners",
					bannerJsonObject);
			// bannersList stays null for a banner without a nested banners array, and is an empty
			// list when that array has no elements.
			if (dealsList != null) {
				bannersBean.bannersList = new ArrayList<DealsBean>();
				for (int j = 0; j < dealsList.length(); j++) {
					// Each deal has its own try, so one deal that fails to parse is logged and
					// skipped while the other deals and the banner are still kept.
					try {
						JSONObject bannerInfo = JsonUtils.getJsonObject(j,
								dealsList);
						DealsBean dealsBean = new DealsBean();
						dealsBean.setBanner_url(JsonUtils.getString(
								"banner_url", bannerInfo));
						dealsBean.setTitle(JsonUtils.getString("banner_title",
								bannerInfo));
						dealsBean.setTitle(JsonUtils.getString("banner_title",
								bannerInfo));
						dealsBean.setObject_type(JsonUtils.getString(
								"target_type", bannerInfo));
						String objectId = JsonUtils.getString("target_id",
								bannerInfo);
						// target_id arrives as text and is turned into the deal's numeric id with
						// Utils.parseInt.
						dealsBean.setId(Utils.parseInt(objectId));
						dealsBean.setSeo_name(JsonUtils.getString("seo_name",
								bannerInfo));
						bannersBean.bannersList.add(dealsBean);
					} catch (Exception e) {
						Logger.log(e);
					}
				}
			}
			list.add(bannersBean);
		}
		return list;
	}

	/* Returns true if the value for the key is "Y", "1" or "true", else false */
	private boolean setBooleanValue(String key, JSONObject jsonObject) {
		// Returns false when the object fails the validator, lacks the key, or getString throws; a
		// failure is logged first. Because org.json's getString turns JSON booleans and numbers
		// into text, a value of true or 1 also passes the string comparison.
		if (Utils.objectValidator(jsonObject) && jsonObject.has(key))
			try {
				return (jsonObject.getString(key).equalsIgnoreCase("Y")
						|| jsonObject.getString(key).equalsIgnoreCase("1") || jsonObject
						.getString(key).equalsIgnoreCase("true"));
			} catch (Exception e) {
				Logger.log(e);
			}
		return false;
	}

	// List Filters
	public ArrayList<FilterKeyBean> getFilterList(JSONObject filterJson,
			boolean isAddPreFilter, JSONObject filterLabelJson,
			JSONObject filtersJson) {
		// Returns null when the validator rejects filterJson; otherwise it returns one
		// FilterKeyBean per key, in the order the object's keys are iterated. An exception inside
		// the loop is logged and returns the beans built so far.
		if (!Utils.objectValidator(filterJson))
			return null;
		ArrayList<FilterKeyBean> filterKeyBeansList = new ArrayList<FilterKeyBean>();

		// The pre-filter entry has a null item list, so code reading filterItemList must allow for
		// null on the Category entry.
		if (isAddPreFilter) {
			FilterKeyBean fkBean = new FilterKeyBean();
			fkBean.filterKey = "category";
			fkBean.filterName = "Category";
			fkBean.fsrcKey = "category";
			fkBean.filterItemList = null;
			filterKeyBeansList.add(fkBean);
		}

		try {
			Iterator<?> iterator = filterJson.keys();
			while (iterator.hasNext()) {
				final String key = (String) iterator.next();

				final Object filterItemObj = filterJson.get(key);
				// filtersJson holds the currently selected values per key. get throws for a key
				// that filtersJson lacks, and that throw ends the loop through the outer catch.
				final Object selectedFilterItemObj = filtersJson != null ? filtersJson
						.get(key) : null;

				final FilterKeyBean filterBean = new FilterKeyBean();
				// The count is copied right after getFilterItemList runs, because the next key's
				// call resets the shared counter to zero.
				filterBean.filterItemList = getFilterItemList(filterItemObj,
						selectedFilterItemObj);
				filterBean.filterCount = selectedFilterItemCount;
				filterBean.fsrcKey = key;
				filterBean.filterKey = getFilterKey(key);
				// Without labels, a display name is built from the raw key. For example, o_is_cod
				// loses its o_ prefix to become is_cod, turns into is cod, and then maps to COD
				// Available. A key such as by_brand loses by, becomes the text brand after
				// underscores turn to spaces and the text is trimmed, and is then passed to
				// WordUtils.capitalize.
				if (!Utils.objectValidator(filterLabelJson)) {
					String filterKey = key;
					if (key.equalsIgnoreCase("0")) {
						filterKey = key;

						if (filterKey.startsWith("by"))
							filterKey = filterKey.replaceFirst("by", "");

						if (filterKey.startsWith("o_"))
							filterKey = filterKey.replaceFirst("o_", "");

						filterKey = filterKey.replaceAll("_", " ");
						filterKey = filterKey.trim();
					} else {
						filterKey = key;
						if (filterKey.startsWith("by"))
							filterKey = filterKey.replaceFirst("by", "");

						if (filterKey.startsWith("o_"))
							filterKey = filterKey.replaceFirst("o_", "");

						filterKey = filterKey.replaceAll("_", " ");
						filterKey = filterKey.trim();
					}
					try {
						// Three keys have fixed names. Any other key has its hyphens turned into
						// spaces before capitalization, so sub-category becomes sub category
						// before that call.
						if (filterKey.trim().equalsIgnoreCase("is cod")) {
							filterKey = "COD Available";
						} else if (filterKey.trim().equalsIgnoreCase("is trm")) {
							filterKey = "Top Rated Merchant";
						} else if (filterKey.trim().equalsIgnoreCase("show merchant")) {
							filterKey = "Merchant";
						} else {
							filterKey = filterKey.replace("-", " ");
							filterKey = WordUtils.capitalize(filterKey);
						}
					} catch (Exception e) {
						Logger.log(e);
					}

					filterBean.filterName = filterKey;
				} else {
					// With labels present, the display name is the label for this key. A key
					// missing from the labels makes getString throw, which ends the loop with the
					// beans built so far.
					final String value = filterLabelJson.getString(key);
					filterBean.filterName = value;
				}
				filterKeyBeansList.add(filterBean);
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		return filterKeyBeansList;
	}

	/**
	 * Parses one filter's options, given either as an array of option objects or as an object
	 * keyed by option, and returns null for any other value. It counts the selected options into
	 * the shared counter, and passes each option's matching selection object to parseFiltersItem
	 * as its tracking data.
	 */
	private ArrayList<MetacategoriesBean> getFilterItemList(Object filterItemObj,
			Object selectedFilterItemObj) {
		selectedFilterItemCount = 0;
		ArrayList<MetacategoriesBean> categoryBeanList = null;
		if (filterItemObj instanceof JSONArray) {
			final JSONArray array = (JSONArray) filterItemObj;
			categoryBeanList = new ArrayList<MetacategoriesBean>();
			for (int i = 0; i < array.length(); i++) {
				final JSONObject jsonObject = JsonUtils.getJsonObject(i, array);
				// In the array form, every option is paired with the first element of the
				// selection array. In the object form below, each option is paired with the
				// selection entry under the same key.
				MetacategoriesBean bean = parseFiltersItem(
						jsonObject,
						selectedFilterItemObj != null ? JsonUtils.getJsonObject(
								0, (JSONArray) selectedFilterItemObj) : null);
				if (Utils.objectValidator(bean) && bean.isSelected)
					selectedFilterItemCount++;
				categoryBeanList.add(bean);
			}

		} else if (filterItemObj instanceof JSONObject) {
			final JSONObject jsonObject = (JSONObject) filterItemObj;
			final Iterator<?> iterator = jsonObject.keys();
			categoryBeanList = new ArrayList<MetacategoriesBean>();
			while (iterator.hasNext()) {
				final String key = (String) iterator.next();
				MetacategoriesBean bean = parseFiltersItem(
						JsonUtils.getJsonObject(key, jsonObject),
						selectedFilterItemObj != null ? JsonUtils
								.getJsonObject(key,
										(JSONObject) selectedFilterItemObj)
								: null);
				if (Utils.objectValidator(bean) && bean.isSelected)
					selectedFilterItemCount++;
				categoryBeanList.add(bean);
			}
		}
		return categoryBeanList;
	}

	/**
	 * Maps a filter name to its request parameter, ignoring case. The names category, brand, price
	 * and discount_percentage have fixed keys, for example brand gives br[], while any other name
	 * gets [] appended, so color gives color[].
	 */
	private String getFilterKey(String filter) {

		if (filter.equalsIgnoreCase("category"))
			return "cid";
		else if (filter.equalsIgnoreCase("brand"))
			return "br[]";
		else if (filter.equalsIgnoreCase("price"))
			return "fq[]";
		else if (filter.equalsIgnoreCase("discount_percentage"))
			return "df[]";
		else if (filter.equalsIgnoreCase("product_amount_available"))
			return "product_amount_available[]";
		return filter + "[]";
	}

	// List Categories
	public ArrayList<FilterKeyBean> getCategoryList(JSONObject categoryJson) {
		// Returns null when the validator rejects the input. Otherwise each top-level key becomes
		// one FilterKeyBean with filterKey cid, a capitalized name and its parsed items. An
		// exception stops the loop and returns the beans built so far.
		if (!Utils.objectValidator(categoryJson))
			return null;
		ArrayList<FilterKeyBean> list = null;
		try {
			Iterator<?> iterator = categoryJson.keys();
			list = new ArrayList<FilterKeyBean>();

			while (iterator.hasNext()) {
				final String key = (String) iterator.next();
				ArrayList<MetacategoriesBean> categoriesList = new ArrayList<MetacategoriesBean>();
				final Object object = categoryJson.get(key);

				// A value that is neither an array nor an object still produces a bean, but with
				// an empty item list.
				if (object instanceof JSONArray) {
					final JSONArray jsonArray = (JSONArray) object;
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject jsonObject = jsonArray
								.getJSONObject(i);
						MetacategoriesBean mBean = parseFiltersItem(jsonObject,
								null);
						categoriesList.add(mBean);
					}
				} else if (object instanceof JSONObject) {
					final JSONObject jsonObject = (JSONObject) object;
					final Iterator<?> keys = jsonObject.keys();
					while (keys.hasNext()) {
						MetacategoriesBean mBean = parseFiltersItem(jsonObject
								.getJSONObject((String) keys.next()), null);
						categoriesList.add(mBean);
					}
				}
				String categoryName = key;

				try {
					categoryName = WordUtils.capitalize(categoryName);
				} catch (Exception e) {
					Logger.log(e);
				}
				FilterKeyBean fkBean = new FilterKeyBean();
				fkBean.filterKey = "cid";
				fkBean.filterName = categoryName;
				fkBean.filterItemList = categoriesList;
				list.add(fkBean);
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		return list;
	}

	/**
	 * Builds one option from an item object. Several alternative keys feed each field, and the
	 * second argument, when given, supplies tracking id and type. Any exception is logged and the
	 * partly filled bean is still returned.
	 */
	public MetacategoriesBean parseFiltersItem(JSONObject categoryJson,
			JSONObject digitalTracking) {
		final MetacategoriesBean mListBean = new MetacategoriesBean();
		try {
			mListBean.isSelected = JsonUtils.getBoolean("is_selected",
					categoryJson);
			// Each call passes the previous result as its third argument, chaining cat_id,
			// brand_id and id in that order, so the key read last takes precedence wherever the
			// chain yields a value.
			mListBean.id = JsonUtils.getString("cat_id", categoryJson);
			mListBean.id = JsonUtils.getString("brand_id", categoryJson,
					mListBean.id);
			mListBean.id = JsonUtils.getString("id", categoryJson, mListBean.id);
			mListBean.categoryId = JsonUtils.getString("category_id",
					categoryJson);
			// The same chaining applies to the name: cat_name, key, brand_name, name, then
			// category.
			mListBean.categoryName = JsonUtils.getString("cat_name",
					categoryJson);
			mListBean.categoryName = JsonUtils.getString("key", categoryJson,
					mListBean.categoryName);
			mListBean.categoryName = JsonUtils.getString("brand_name",
					categoryJson, mListBean.categoryName);
			mListBean.categoryName = JsonUtils.getString("name", categoryJson,
					mListBean.categoryName);
			mListBean.categoryName = JsonUtils.getString("category",
					categoryJson, mListBean.categoryName);
			// count is read first, and its value, turned back into text, is the default for val,
			// so an item carrying val uses it in place of count.
			mListBean.count = Utils.parseInt(JsonUtils.getString("count",
					categoryJson));
			mListBean.count = Utils.parseInt(JsonUtils.getString("val",
					categoryJson, "" + mListBean.count));
			// Selection is kept only for options with a positive count. An option with count 0 and
			// is_selected true ends up not selected, and so it does not raise the shared selection
			// counter.
			if (mListBean.count > 0) {
				mListBean.isSelected = JsonUtils.getBoolean("is_selected",
						categoryJson);
			} else {
				mListBean.isSelected = false;
			}
			mListBean.topBrand = Utils.parseInt(JsonUtils.getString(
					"top_brand", categoryJson));
			mListBean.position = JsonUtils.getString("position", categoryJson);
			mListBean.imageUrl = JsonUtils.getString("image_path", categoryJson);
			mListBean.hexColorCode = JsonUtils.getString("hex_code", categoryJson);

			// digital tracking information
			if (digitalTracking != null) {
				// The id and type come from whatever object the caller passed. getFilterItemList
				// passes the matching selected-filter entry, while the other callers pass null and
				// these fields stay unset.
				mListBean.digital_tracking_id = JsonUtils.getString("id",
						digitalTracking);
				mListBean.digital_tracking_type = JsonUtils.getString("type",
						digitalTracking);
			}

		} catch (Exception e) {
			Logger.log(e);
		}
		return mListBean;
	}

	/**
	 * Copies code and message from the top level and the remaining fields from the first element
	 * of the data array. Any further elements are not read.
	 */
	public PropertyBean getProperty(JSONObject propertyJson) {
		final PropertyBean bean = new PropertyBean();
		bean.code = JsonUtils.getString("code", propertyJson);
		bean.message = JsonUtils.getString("message", propertyJson);
		final JSONArray jsonArray = JsonUtils.getJsonArray("data", propertyJson);
		final JSONObject object = JsonUtils.getJsonObject(0, jsonArray);
		bean.name = JsonUtils.getString("name", object);
		bean.objectId = JsonUtils.getString("object_id", object);
		bean.type = JsonUtils.getString("type", object);
		bean.dispatch = JsonUtils.getString("dispatch", object);
		bean.url = JsonUtils.getString("url", object);
		bean.bigSaleType = JsonUtils.getString("cross_bs", object,"");

		return bean;
	}

	/**
	 * Parses the text of a sponsored-products response and returns null when its native array is
	 * missing or empty. The source has a single image URL, which is copied into every image size.
	 * Products from a banner are only marked as sponsored; the others each send their impression
	 * tracker through NetworkHelper as they are parsed.
	 */
	public ArrayList<ProductBean> parseSponsoredProductData(Activity activity,
			String string, boolean isFromSponserBanner) {
		final JSONObject jsonObject = JsonUtils.getJsonObject(string);
		final JSONArray array = JsonUtils.getJsonArray("native", jsonObject);

		if (array == null || array.length() == 0) {
			return null;
		}

		ArrayList<ProductBean> productBeanList = new ArrayList<ProductBean>();

		for (int i = 0; i < array.length(); i++) {
			final JSONObject json = JsonUtils.getJsonObject(i, array);
			final ProductBean productBean = new ProductBean();
			productBean.productId = JsonUtils.getString("ext_id", json);
			productBean.productName = JsonUtils.getString("name", json);
			productBean.imageUrl = JsonUtils.getString("image_url", json);
			productBean.imageUrl200 = JsonUtils.getString("image_url", json);
			productBean.imageUrl320 = JsonUtils.getString("image_url", json);
			productBean.imageUrl280 = JsonUtils.getString("image_url", json);
			// The source price key fills listPrice and sale_price fills price, matching how
			// getProduct reads list_price and price.
			productBean.listPrice = JsonUtils.getString("price", json);
			productBean.price = JsonUtils.getString("sale_price", json);
			productBean.setTargetUrl = JsonUtils.getString("target_url",
					json);
			productBean.impTracker = JsonUtils.getString("imp_tracker",
					json);

			// Product inventory

			productBean.availableProductQty = JsonUtils.getInt("product_amount_available", json, -1);

			if (isFromSponserBanner) {
				productBean.isSponsered = true;
			}
			productBeanList.add(productBean);
			// A failed tracking call is logged and does not stop the loop, so the product is
			// already in the list and parsing continues.
			if (!isFromSponserBanner) {
				try {
					NetworkHelper.getInstance(activity).trackSponsorProduct(
							JsonUtils.getString("imp_tracker", json), activity,
							true);
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}

		return productBeanList;

	}


	/**
	 * Returns null when the validator rejects the objects array. Otherwise it returns one
	 * NPFSearchBean per element, carrying its name, seo name and image URL.
	 */
	public ArrayList<NPFSearchBean> parseSearchTrending(JSONObject jsonObject){
		final JSONArray array = JsonUtils.getJsonArray("objects", jsonObject);
		if (!Utils.objectValidator(array)) {
			return null;
		}
		ArrayList<NPFSearchBean> npfSearchBeanArrayList = new ArrayList<NPFSearchBean>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject object = JsonUtils.getJsonObject(i, array);
			final NPFSearchBean searchBean = new NPFSearchBean();
			// The name is lowercased before WordUtils.capitalize runs, so mixed or upper case
			// input starts from lower case.
			searchBean.name = WordUtils.capitalize(JsonUtils.getString("name",
					object).toLowerCase());
			searchBean.seoName = JsonUtils.getString("seo_name", object);
			searchBean.imageUrl = JsonUtils.getString("image_url", object);

			npfSearchBeanArrayList.add(searchBean);
		}

		return npfSearchBeanArrayList;
	}

}

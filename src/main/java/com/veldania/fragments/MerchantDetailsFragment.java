/*
 * Shows a merchant profile built from a JSON string in the arguments under "data", plus rating
 * numbers and a company id passed as separate arguments. onCreate parses the JSON, and
 * onActivityCreated calls displayView. displayView fills rating bars, address, counts, the logo, a
 * top-rated block and an animated rating circle. It runs inside one try, so the first exception
 * stops it and leaves every later view unfilled. Tapping the store button opens a product listing
 * for the merchant and logs an analytics event.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CircleAngleAnimation;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.Utils;
import com.veldania.view.RatingCircle;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This Class is to show merchant details
 * 
 */
public class MerchantDetailsFragment extends Fragment implements View.OnClickListener {
	
	
	private Activity mActivity;
	/**
	 * Volley image loader from the shared singleton, used only to fetch the merchant logo.
	 */
	ImageLoader imageLoader;
	/**
	 * Parsed merchant JSON; stays null if parsing fails, and displayView then fails on its first
	 * use and catches the exception.
	 */
	JSONObject jsonObject;
	float merchant_rating_value = 0;
	/**
	 * Percentage shown with the top-rated block, and the count shown beside the overall rating.
	 */
	int positive_rating_value = 0, total_rating_value = 0;
	String company_id = "";
	
	@Override public void onAttach(Activity a) {
		super.onAttach(a);
		mActivity = a;
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader =VolleySingleton.getInstance(getActivity()).getImageLoader();
		Bundle this_bundle = this.getArguments();
		try {
			// If parsing throws, the rating values and company id below are not read and keep
			// their initial values.
			jsonObject=new JSONObject(this_bundle.getString("data"));
			merchant_rating_value=this_bundle.getFloat("merchant_rating_value");
			positive_rating_value=this_bundle.getInt("positive_rating_value");
			total_rating_value=this_bundle.getInt("total_rating_value");
			company_id=this_bundle.getString("company_id");
						
		} catch (JSONException e) {
			e.printStackTrace();					

		}

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.merchant_detail, container, false);
		return rootView;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		displayView();

	}

	@Override public void onStart() {
		super.onStart();
		GoogleTracker.trackScreen(mActivity, "MerchantDetails");	
	}
	public void displayView() {
		try {           
		    RatingBar rb = (RatingBar)getView().findViewById(R.id.ratings);
		    rb.setRating(merchant_rating_value);
		    TextView company_name = (TextView) getView().findViewById(R.id.company_name);
		    ImageView seller_image = (ImageView) getView().findViewById(R.id.seller_image);
		    TextView merchantsince = (TextView) getView().findViewById(R.id.merchantsince);
		    TextView total_product = (TextView) getView().findViewById(R.id.instock);
		    TextView merchantlocation = (TextView) getView().findViewById(R.id.location);
		    TextView products_sold = (TextView) getView().findViewById(R.id.products_sold);
		    TextView description_text = (TextView) getView().findViewById(R.id.description_text);	 
			// Pattern "#.0" keeps one decimal and drops a leading zero, so 3.47 shows as "3.5" and
			// 0.5 as ".5".
			DecimalFormat myformat = new DecimalFormat("#.0");
			// org.json getters throw JSONException when the key is missing, which ends displayView
			// here.
			JSONObject merchant_rating = jsonObject.getJSONArray("merchant_rating").getJSONObject(0);
			float shipping_time = Utils.parseFloat(merchant_rating.getString("shipping_time"));
			float shipping_cost = Utils.parseFloat(merchant_rating.getString("shipping_cost"));
			float product_quality = Utils.parseFloat(merchant_rating.getString("product_quality"));
			float value_for_money = Utils.parseFloat(merchant_rating.getString("value_for_money"));
			RatingBar rb_shiping_time = (RatingBar)getView().findViewById(R.id.shiping_time_ratings);
			TextView tv_shipping_time = (TextView) getView().findViewById(R.id.shiping_time_text);
			RatingBar rb_shiping_cost = (RatingBar)getView().findViewById(R.id.shiping_cost_ratings);
			TextView tv_shipping_cost = (TextView) getView().findViewById(R.id.shiping_cost_text);
			RatingBar rb_shiping_quality = (RatingBar)getView().findViewById(R.id.shiping_quality_ratings);
			TextView tv_shipping_quality = (TextView) getView().findViewById(R.id.shiping_quality_text);
			RatingBar rb_shiping_value = (RatingBar)getView().findViewById(R.id.shiping_value_ratings);
			TextView tv_shipping_value = (TextView) getView().findViewById(R.id.shiping_value_text);
			rb_shiping_time.setRating(shipping_time);
			tv_shipping_time.setText(myformat.format(shipping_time));
			rb_shiping_cost.setRating(shipping_cost);
			tv_shipping_cost.setText(myformat.format(shipping_cost));
			rb_shiping_quality.setRating(product_quality);
			tv_shipping_quality.setText(myformat.format(product_quality));
			rb_shiping_value.setRating(value_for_money);
			tv_shipping_value.setText(myformat.format(value_for_money));
			String merchant_location = JsonUtils.getString("merchant_location", jsonObject);		
			String merchant_since = JsonUtils.getString("merchant_since", jsonObject);		
			String total_product_sold = JsonUtils.getString("total_product_sold", jsonObject);		
			JSONObject company_data = JsonUtils.getJsonObject("company_data", jsonObject);		
			String is_trm = JsonUtils.getString("is_trm",company_data);    
			String company_description = JsonUtils.getString("company_description",company_data);    
			String state = JsonUtils.getString("state",company_data);    
			JsonUtils.getString("seo_name",company_data);    
			String request_account_name = JsonUtils.getString("request_account_name",company_data);    
			JSONArray merchant_warehouse_address = JsonUtils.getJsonArray("merchant_warehouse_address", jsonObject);
			JSONObject warehouse_address = JsonUtils.getJsonObject(0, merchant_warehouse_address);
			String warehouse_address1 =JsonUtils.getString("warehouse_address1",warehouse_address);    
			String warehouse_address2 =JsonUtils.getString("warehouse_address2",warehouse_address);    
			String warehouse_city =JsonUtils.getString("warehouse_city",warehouse_address);
			// Each present part is appended with a trailing ", "; address1 "12 Main Rd", city
			// "Pune" and pin "411001" give "12 Main Rd, Pune, 411001".
			String address = "";
			String warehouse_state =JsonUtils.getString("warehouse_state",warehouse_address);
			String warehouse_pin =JsonUtils.getString("warehouse_pin",warehouse_address);
			if(Utils.objectValidator(warehouse_address1)){
				address+=warehouse_address1+", ";
			}
			if(Utils.objectValidator(warehouse_address2)){
				address+=warehouse_address2+", ";
			}
			if(Utils.objectValidator(warehouse_city)){
				address+=warehouse_city+", ";
			}
			if(Utils.objectValidator(warehouse_state)){
				try{
				// The state code's position in STATES_CODE picks the name from STATES; if that
				// lookup throws, the raw code is used instead.
				address+=Constants.STATES.get(Constants.STATES_CODE.indexOf(warehouse_state))+", ";
				}catch(Exception e){
					address+=warehouse_state+", ";

				}
			}
			if(Utils.objectValidator(warehouse_pin)){
				address+=warehouse_pin;
			}
			// When no warehouse part is present, the general location is shown, followed by the
			// state name when one can be looked up.
			if(!Utils.objectValidator(address)){
				try{
					if(Utils.objectValidator(state)){
						address=merchant_location+", "+Constants.STATES.get(Constants.STATES_CODE.indexOf(state));
					}else{
						address=merchant_location;

					}
				}catch(Exception e){
					address=merchant_location;
				}
			}
			
			TextView tv_address = (TextView) getView().findViewById(R.id.tv_address);
			TextView tv_name = (TextView) getView().findViewById(R.id.tv_name);
			TextView tv_website = (TextView) getView().findViewById(R.id.tv_website);
			// Html.fromHtml renders the label in bold and the value in black.
			tv_address.setText(Html.fromHtml("<b>Address:</b> <font color='#000000'>" + address));
			tv_name.setText(Html.fromHtml("<b>Name:</b> <font color='#000000'>" + request_account_name));
			tv_website.setVisibility(View.GONE);
			if(Utils.objectValidator(company_description)){
				getView().findViewById(R.id.description).setVisibility(View.VISIBLE);
				description_text.setText(company_description.trim());
			}else{
				getView().findViewById(R.id.description).setVisibility(View.GONE);
			}
			// Both calls return the same company_data object, and they throw if it is missing, as
			// does getString for total_product.
			JSONObject company_object = jsonObject.getJSONObject("company_data");
			String total_product_count = jsonObject.getString("total_product");
			JSONObject company_obj = jsonObject.getJSONObject("company_data");
			String company = company_obj.getString("company");
			try {
				// Each count line is set only when its value is non-null; otherwise the layout's
				// text stays.
				if (merchant_since != null) {
					merchantsince.setText(Html.fromHtml("<b>Merchant since: </b><font color='#000000'>" + merchant_since));
				} 
				if (merchant_location != null) {
					merchantlocation.setText(Html.fromHtml("<b>Location: </b><font color='#000000'>" + merchant_location));
				}
				if (total_product_count != null) {
					total_product
					.setText(Html.fromHtml("<b>Total products in stock: </b><font color='#000000'>" + total_product_count));
				} 
				if (total_product_sold != null) {			
					products_sold.setText(Html.fromHtml("<b>Total products sold till date: </b><font color='#000000'>" + total_product_sold));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			company_name.setText(company);
			// The logo is shown only when logos_data has a Customer_logo entry; any failure
			// reading it hides the image.
			if(company_object.has("logos_data")){
				try{
					JSONObject logos_data = jsonObject.getJSONObject("company_data").getJSONObject("logos_data");
					if(logos_data.has("Customer_logo")){
						// The URL is the fixed image base plus the trimmed filename; loading_icon
						// is shown while the image loads and if loading fails.
						String logo_url ="http://cdn.example/images/"+logos_data.getJSONObject("Customer_logo").getString("filename").trim();
						seller_image.setVisibility(View.VISIBLE);
						imageLoader.get(logo_url, ImageLoader.getImageListener(seller_image, R.drawable.loading_icon, R.drawable.loading_icon));
					}else{
						seller_image.setVisibility(View.GONE);
					}
				}catch(Exception e){
					seller_image.setVisibility(View.GONE);
}
			}else{
				seller_image.setVisibility(View.GONE);

			}
			// Only the exact value "Y" shows the top-rated text and the positive percentage, e.g.
			// 87 gives "87%"; any other value hides the seller_istrm block.
			if (is_trm.equals("Y")) {	
				TextView tv = (TextView) getView().findViewById(R.id.seller_text);
				tv.setText(Html
						.fromHtml("<b><font color='#000000'>Top Rated Merchant</font></b><br>Merchant exhibits prompt delivery and the highest standards for customer service, return, pricing, brands/selection."));		
				tv = (TextView) getView().findViewById(R.id.tv_positive_reviews);
				tv.setText(positive_rating_value+"%");
			}
			else
				getView().findViewById(R.id.seller_istrm).setVisibility(View.GONE);	
			TextView tv_total_rating = (TextView) getView().findViewById(R.id.tv_total_rating);
			TextView tv_total_reviews = (TextView) getView().findViewById(R.id.tv_total_reviews);
			// isNull is true both for a missing key and for a JSON null, and in either case the
			// rating header and table are hidden.
			if(jsonObject.isNull("merchant_distribution_rating")){
				getView().findViewById(R.id.headerBlack).setVisibility(View.GONE);
				getView().findViewById(R.id.tableLayout).setVisibility(View.GONE);
			}else{
			JSONObject	merchant_distribution_rating=jsonObject.getJSONObject("merchant_distribution_rating");
			String total_ratings = JsonUtils.getString("total_ratings_count",merchant_distribution_rating);      
			 rb.setRating(merchant_rating_value);
			 tv_total_rating.setText(total_rating_value+"");
			 tv_total_reviews.setText(merchant_distribution_rating.getString("total_reviews"));

			    // 72 degrees of the circle per rating point
			    int anglex =   (int) ((Utils.parseFloat(total_ratings))*72);
			    RatingCircle circle_outerview = (RatingCircle)getView().findViewById(R.id.rc_outercircle);
			    TextView tv_circle_rating = (TextView)getView().findViewById(R.id.tv_circle_rating);
			    // The angle is truncated to an int, so a rating of 5 gives a full 360 and 4.3
			    // gives 309.
			    CircleAngleAnimation anim_outerView = new CircleAngleAnimation(circle_outerview, anglex);
			    // The circle fills to that angle over 1500 milliseconds.
			    anim_outerView.setDuration((long) 1500);
			    circle_outerview.startAnimation(anim_outerView);
			    tv_circle_rating.setText((Utils.getRating(Utils.parseFloat(total_ratings)))+"");
			}

			// The listener is attached last, so if any earlier step throws, the store button does
			// nothing.
			getView().findViewById(R.id.view_store).setOnClickListener(this);			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_store:
			// The id comes from the arguments, and the listing URL is MERCHANT_STORE followed by
			// that id.
			String companyId_=this.company_id;
			Logger.d("DS", "NEW PLP code companyId=" + companyId_);
			String urlPlp = Constants.MERCHANT_STORE+companyId_;
			// open new plp call
			GetProductHelperBean gbean = new GetProductHelperBean();
			// The bean marks a merchant-store listing to be opened as a new listing screen, with
			// the company id as its extra value.
			gbean.baseUrlType=	"MERCHANT_STORE";
			gbean.baseUrl = urlPlp;
			gbean.isOpenNewPLP = true;
			gbean.extraVal = ""+companyId_;
			PLPNetworkUtils.getInstance(mActivity).getProduct(mActivity, gbean, null);
			break;

		default:
			break;
		}
		// Outside the switch, so the "View Store" event is logged for any view that reaches this
		// handler.
		GoogleTracker.trackEvents("MerchantDetails", "Click", "View Store", mActivity);

	}

}

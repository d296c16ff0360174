/*
 * Shows a dialog for adding one product to the cart: it fills the image, name and three prices
 * from the ProductBean, then builds one tappable TextView per option in the given JSON, each
 * opening a list of that option's variant names. Choices live in maps keyed by option key:
 * map_variants holds variant ids in the same order as the names shown, and map_ky_pos holds the
 * picked index. The add button turns each picked index back into a variant id and passes the
 * listener a JSON object of option key to variant id. showPopUp must run before showAlertOption,
 * because it fills the maps and option views.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.MYListAdapter;
import com.veldania.bean.ProductBean;
import com.veldania.listener.AddToCartInterface;
import com.veldania.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ShowAddToCartPopUp {
	Activity activity;
	LinearLayout option_list_layout;
	AddToCartInterface obj;
	String test="";
	ProductBean prod_obj;
	ImageLoader imageLoader;
	/**
	 * Option key to the index of the chosen variant; a key is added only when the user picks a
	 * row, so a missing key means that option is still unchosen.
	 */
	private LinkedHashMap<String, Integer> map_ky_pos=null;
	private LinkedHashMap<String, String> map_ky_option=null;
	/**
	 * Option key to variant ids, index-aligned with the names stored under the same key in
	 * map_colors.
	 */
	private LinkedHashMap<String, ArrayList<String>> map_variants=null;
	private LinkedHashMap<String, ArrayList<String>> map_colors=null;
	 
	public ShowAddToCartPopUp(Activity activity, ProductBean product, AddToCartInterface addToCartListener) {
		super();
		this.activity = activity;
		this.obj = addToCartListener;
		this.prod_obj = product;
		map_ky_pos = new LinkedHashMap<String, Integer>();
		map_ky_option = new LinkedHashMap<String, String>();
		map_variants = new LinkedHashMap<String, ArrayList<String>>();
		map_colors = new LinkedHashMap<String, ArrayList<String>>();
		imageLoader = VolleySingleton.getInstance(this.activity).getImageLoader();
	}
	
	public void showPopUp(final JSONObject json_object) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.custom_add_cart_popup);
		
		LinearLayout lyt = (LinearLayout) dialog.findViewById(R.id.cross_popup);
		TextView text = (TextView) dialog.findViewById(R.id.header_text);
		ImageView im = (ImageView)dialog.findViewById(R.id.product_image);
        option_list_layout = (LinearLayout) dialog.findViewById(R.id.option_list_layout);
        TextView add_btn = (TextView) dialog.findViewById(R.id.add_to_cart);
        TextView view_btn = (TextView) dialog.findViewById(R.id.view_product);
        
        
        TextView tv_list_price = (TextView) dialog.findViewById(R.id.tv_list_price);
		TextView tv_price = (TextView) dialog.findViewById(R.id.tv_price);
		TextView tv_third_price = (TextView) dialog.findViewById(R.id.tv_third_price);
		
		
		// One try covers all filling; a JSON error in any option stops building further option
		// views, yet the close, add and view listeners below are still attached and the dialog
		// still shows.
		try {
			String imageurl=prod_obj.getImage_url().trim();
			imageLoader.get(imageurl, ImageLoader.getImageListener(im,
		            R.drawable.default_image, R.drawable.default_image));

			
			text.setText(prod_obj.getProduct());
			
			// Each price stays 0 when missing, empty or unparsable, and each parse has its own
			// catch, so one bad price does not affect the other two.
			int list_price=0;
			int price=0;
			int third_price=0;
			
			if(prod_obj!=null && prod_obj.getList_price() != null && !prod_obj.getList_price().equals("")){
				try{
					list_price = Utils.parseInt(prod_obj.getList_price());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if(prod_obj!=null && prod_obj.getPrice() != null && !prod_obj.getPrice().equals("")){
				try{
					price = Utils.parseInt(prod_obj.getPrice());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if(prod_obj!=null && prod_obj.getThird_price() != null && !prod_obj.getThird_price().equals("")){
				try{
					third_price = Utils.parseInt(prod_obj.getThird_price());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			Utils.setPrice(activity, list_price, price, third_price, tv_list_price, tv_price, tv_third_price);

			
			// Expects each key to map to an object with "option_name" and "variants", where
			// "variants" is an object of objects with "variant_name" and "variant_id".
			if(json_object != null && json_object.length() > 0){
				Iterator<String> kyitr = json_object.keys();	    	
				while(kyitr.hasNext()){
					final String key =  kyitr.next();
					
					final JSONObject obj = json_object.getJSONObject(key);
					
					ArrayList<String> var_id = new ArrayList<String>();
					final ArrayList<String> options = new ArrayList<String>();
					
					JSONObject objs = obj.getJSONObject("variants");		    
                    Iterator<String> itr = objs.keys();
                    // Name and id are appended in the same pass, so index i in options matches
                    // index i in var_id; the add button relies on this pairing.
                    while (itr.hasNext())
                    {
                    	String key1 = itr.next();
                    	JSONObject oob = objs.getJSONObject(key1);
                            options.add(oob.getString("variant_name"));
                            var_id.add(oob.getString("variant_id"));
                    }
					
					map_variants.put(key, var_id);
					map_colors.put(key, options);
					final String name = obj.getString("option_name");
					map_ky_option.put(key , name);
					
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item, options);
			    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    final TextView sp = new TextView(activity);
			    sp.setTypeface(null,Typeface.BOLD);
			    sp.setText(obj.getString("option_name"));
			    sp.setSingleLine(true);
			    sp.setEllipsize(TextUtils.TruncateAt.END);
			    // The tag carries the option key, which the add handler reads back to find the
			    // choice for this view.
			    sp.setTag(key);
			    sp.setBackgroundResource(R.drawable.drop_down);
			    sp.setPadding(Utils.getDipsFromPixel(activity, 10), Utils.getDipsFromPixel(activity, 10), Utils.getDipsFromPixel(activity, 20),
			    		Utils.getDipsFromPixel(activity, 5));
			    sp.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							showAlertOption(options,sp,name,key);
						}
						
					});
			   				        
			    // Zero width with weight 1 shares the row equally, so three options each take
			    // about a third of it, less the right margin.
			    android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			    lp.setMargins(0, 0, Utils.getDipsFromPixel(activity,7), 0);
			    sp.setLayoutParams(lp);
			    sp.setGravity(Gravity.CENTER);
			    sp.setMinHeight(Utils.getDipsFromPixel(activity, 35));
			    	
					this.option_list_layout.addView(sp);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		lyt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		add_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			
				JSONObject obj = new JSONObject();
				// Children are checked in order; the first one without a choice shows a toast and
				// returns without calling the listener or closing the dialog. With no options an
				// empty JSON object is sent. Example: key "k" with ids [x, y] and picked index 1
				// yields {"k": y}.
				if(option_list_layout.getChildCount() >0){
					
					for(int i = 0 ; i < option_list_layout.getChildCount() ; i++){
						
						
							// The cast assumes every child is one of the TextViews added in
							// showPopUp.
							TextView sp1 = (TextView)option_list_layout.getChildAt(i);
							try{
								if (map_ky_pos.containsKey(sp1.getTag().toString())) {
								    obj.put(sp1.getTag().toString(), map_variants.get(sp1.getTag().toString()).get(map_ky_pos.get(sp1.getTag().toString())));
								} else{
									Toast.makeText(activity, "Please select "+sp1.getText().toString(), Toast.LENGTH_LONG).show();
									return;
								}
								
								
							}catch(Exception ex){
								// An exception here only prints; that option is then left out of
								// the result and the loop moves on.
								ex.printStackTrace();
							}
							
							
						}
					}
				
				// The qualified this is needed because the local obj hides the listener field.
				ShowAddToCartPopUp.this.obj.addProduct(obj);
				dialog.dismiss();
			}
		});
		
		
		view_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the detail page for the same product, then closes the popup.
				Utils.openProductDetail(activity, prod_obj.getProduct_id(), prod_obj.getProduct(), prod_obj.getTarget_url(),"CartPopUp");
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	
	 /**
	  * Lists the variant names of one option; tapping row i writes that name onto the option view
	  * and stores i under key, replacing any earlier pick. Cancelling the dialog keeps the
	  * previous choice.
	  */
	 public void showAlertOption(final ArrayList<String> quentity, final TextView button, final String name, final String key){
	    	final Dialog dialog = new Dialog(activity);
	    	dialog.setContentView(R.layout.sort);
	    	ListView lv = (ListView)dialog.findViewById(R.id.lv);
	    	MYListAdapter adapter_size = new MYListAdapter(activity,quentity,8) ;
			lv.setAdapter(adapter_size);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, final View view,
			            final int position, final long id) {
			        	button.setText(quentity.get(position));
			        	
			        	// position indexes the same list order as map_variants.get(key), letting
			        	// the add button map it to a variant id.
			        	map_ky_pos.put(key, position);
			        	
			        	if ( dialog != null && dialog.isShowing() )
	    		        {
	    		        	dialog.dismiss();
	    		        }
			        }
			        
			        
			    });
	    	dialog.setCancelable(true);
	    	dialog.setTitle(name);
	    	dialog.show();
	    }
}

package com.veldania.fragments;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.veldania.R;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.Variant;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener,
		GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

	public static String PAGE_NAME = "pdp";
	private Activity activity;
	private ProductInfoBean productInfoBean;
	private boolean isBuyNow, showNextVariant, isWarrentyAdd, isAddedingToCart;
	private EditText qtyValue;
	private LinearLayout llVariantBlockRow;
	private List<ProductOptions> productOptions = new ArrayList<>();
	private LinkedHashMap<String, String> selecetedVariant = new LinkedHashMap<>();
	private String productId;
	private BottomSheet bottomVariantSheet;
	private CustomProgressDialog mProgress;
	private List<ProductInfoBean.ExtendedWarranty> extendedWarrantyList;
	private ExtendedWarrantyAdapter extendedWarrantyAdapter;
	private View viewRlBulkDiscountBlock;
	private TableLayout tlBulkDiscount, tlProductCondition;
	private View viewProductCondition;
	private TextView tvProductTitle;
	private int suggestedMargin;
	private List<PersonalizeProductBean> comboTotalList;



	/**
	 * Builds a bottom sheet of variants. Each row's id is its list index, so 'which' in the
	 * listener indexes variantList directly.
	 */
	public void showOption(final ArrayList<Variant> variantList, final View variantText, final String title, final String optionId, final ImageView ivColorPalette, final boolean isColorPalletRequired) {
		BottomSheet.Builder builder = new BottomSheet.Builder(activity);
		builder.title(title);
		for (int i = 0; i < variantList.size(); i++) {
			try {
				// A swatch is shown only when the code contains '#'; other non-blank codes get the
				// multicolour icon. A parse failure drops back to a text-only row.
				if (isColorPalletRequired && variantList.get(i).hexColorCode != null) {
					if (variantList.get(i).hexColorCode.trim().length() > 0 && variantList.get(i).hexColorCode.contains("#")) {
						// The drawable is a layer list whose layer2 is a GradientDrawable
						// recoloured with the variant's hex value.
						LayerDrawable ld = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
						GradientDrawable gradientDrawable = (GradientDrawable) ld.findDrawableByLayerId(R.id.layer2);
						gradientDrawable.setColor(Color.parseColor(variantList.get(i).hexColorCode));
						builder.sheet(i, ld, variantList.get(i).variantName);
					} else
						builder.sheet(i, activity.getResources().getDrawable(R.drawable.multicolor_icon), variantList.get(i).variantName);

				} else {
					builder.sheet(i, variantList.get(i).variantName);

				}
			} catch (Exception e) {
				Logger.log(e);
				builder.sheet(i, variantList.get(i).variantName);
			}
		}
		builder.listener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the lock set by actionAddToCart so that the follow-up call below is not
				// ignored.
				isAddedingToCart = false;
				// The sheet can outlive the fragment, so the UI is touched only while it is still
				// attached.
				if (isAdded()) {
					try {
						if (isColorPalletRequired && ivColorPalette != null && variantList.get(which).hexColorCode != null) {
							if (variantList.get(which).hexColorCode.trim().length() > 0 && variantList.get(which).hexColorCode.contains("#")) {
								LayerDrawable ld = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
								GradientDrawable gradientDrawable = (GradientDrawable) ld.findDrawableByLayerId(R.id.layer2);
								gradientDrawable.setColor(Color.parseColor(variantList.get(which).hexColorCode));
								ivColorPalette.setImageDrawable(gradientDrawable);
							} else {
								Drawable multicolor_icon = activity.getResources().getDrawable(R.drawable.multicolor_icon);
								ivColorPalette.setImageDrawable(multicolor_icon);
							}
							ivColorPalette.setVisibility(View.VISIBLE);
						} else if (ivColorPalette != null)
							ivColorPalette.setVisibility(View.GONE);
					} catch (Exception e) {
						Logger.log(e);
					}
					// For the Quantity option the variantId is the number itself, and it goes to
					// the quantity field instead of the option's label.
					if (optionId.equalsIgnoreCase("Quantity")){
						productInfoBean.selectedQty = Utils.parseInt(variantList.get(which).variantId);
						qtyValue.setText(productInfoBean.selectedQty + "");
					}
					else {
						TextView textValue = (TextView) variantText;
						textValue.setText(variantList.get(which).variantName);
					}
					// Records the choice under the option id; actionAddToCart treats an empty
					// value as not yet chosen.
					selecetedVariant.put(optionId, variantList.get(which).variantId);

					// With showNextVariant set, picking a value also retries the pending buy-now
					// or add-to-cart, so the next empty option is offered or the cart request is
					// sent. In both branches the image for the picked variant is fetched.
					if (showNextVariant) {
						if (isBuyNow) {
							actionBuyNow(productId);
						} else {
							actionAddToCart(productId);
						}
						getColorVariant(variantList.get(which).variantId, optionId);
					} else {
						getColorVariant(variantList.get(which).variantId, optionId);
					}
				}
			}
		});
		bottomVariantSheet = builder.show();
		bottomVariantSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isAddedingToCart = false;
			}
		});

	}

	private void actionBuyNow(String product_id) {
		actionAddToCart(product_id);
	}

	private void actionAddToCart(String product_id) {
		// Guard against double submission: a second tap while a request is in flight, or while the
		// option sheet is open, is ignored until the flag is cleared.
		if (isAddedingToCart)
			return;
		isAddedingToCart = true;
		if (Utils.checkInternetConnection(activity)) {
			CartProductBean cartProductBean;
			JSONObject selectedOptionObj;
			ImageView palette=null;
			try {
				int quantity = productInfoBean.selectedQty;
				selectedOptionObj = new JSONObject();
				if (Utils.objectValidator(selecetedVariant)) {
					int index = 0;
					Iterator iterator = selecetedVariant.entrySet().iterator();
					while (iterator.hasNext()) {
						try {
							// Views are looked up by position: the index-th row of
							// llVariantBlockRow must line up with the index-th entry of
							// selecetedVariant (insertion order, hence LinkedHashMap) and with
							// productOptions.get(index). Reordering either breaks the match and
							// may open the wrong option sheet.
							TextView value = (TextView) ((LinearLayout) ((LinearLayout) llVariantBlockRow.getChildAt(index)).getChildAt(1)).getChildAt(1);
							try {
								palette = (ImageView) ((LinearLayout) (((LinearLayout) llVariantBlockRow.getChildAt(index)).getChildAt(1))).findViewById(R.id.iv_color_palette);
							}catch (Exception ignored){}
							// The iterator only advances here, after the view lookups; if a lookup
							// throws first, the catch below returns and the entry is never
							// consumed.
							Map.Entry mapElement = (Map.Entry) iterator.next();
							String key = mapElement.getKey().toString();
							String val = mapElement.getValue().toString();
							// An option without a selected value: ask for it instead of adding to cart
							if (val.equalsIgnoreCase("")) {
								if (Utils.objectValidator(productOptions) && Utils.objectValidator(productOptions.get(index).optionId)) {
									if (Utils.objectValidator(value) && productOptions.get(index).optionId.equalsIgnoreCase(value.getTag().toString()))
										showOption(productOptions.get(index).variants, value,
												productOptions.get(index).optionName, productOptions.get(index).optionId,palette,true);
									else
										showOption(productOptions.get(index).variants, value,
												productOptions.get(index).optionName, productOptions.get(index).optionId,null,false);

								} else
									Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
								// Returning here leaves isAddedingToCart true; it is reset only
								// when the opened sheet is dismissed or an item in it is picked.
								return;
							}
							// Quantity is kept in selecetedVariant so that it gets a row and an
							// index, but it is sent as cartProductBean.quantity rather than as a
							// product option.
							if (!"Quantity".equalsIgnoreCase(key))
								selectedOptionObj.put(key,
										val);
						} catch (Exception e) {
							Toast.makeText(activity, "Please select Options", Toast.LENGTH_LONG).show();
							return;
						}
						index++;
					}
				}


				cartProductBean = new CartProductBean();
				cartProductBean.product_id = product_id;
				// A selectedQty of 0 means no quantity was chosen, so one unit is added. The combo
				// and warranty items below use the same rule so that all lines share the main
				// quantity.
				cartProductBean.quantity = quantity == 0 ? 1 : quantity;
				cartProductBean.selectedOptionsId = selectedOptionObj;
				mProgress = CustomProgressDialog.show(activity, "", "");
				CartBean cartBean = new CartBean();
				cartBean.cartProductList = new ArrayList<>();
				if (Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0) {
					// Starts at 1: entry 0 of comboTotalList is skipped, and only the later
					// entries go in as extra cart items.
					for (int i = 1; i < comboTotalList.size(); i++) {
						PersonalizeProductBean comboObj = comboTotalList.get(i);
						CartProductBean comboItem = new CartProductBean();
						comboItem.product_id = comboObj.productId;
						comboItem.quantity = quantity == 0 ? 1 : quantity;
						cartBean.cartProductList.add(comboItem);
					}
				}

				if (isWarrentyAdd) {
					extendedWarrantyList = productInfoBean.extendedWarrantyList;
					// Only the warranty at the adapter's selected position is added, and only if
					// it is checked; the list is cleared afterwards either way.
					ProductInfoBean.ExtendedWarranty extendedWarranty = extendedWarrantyList.get(extendedWarrantyAdapter.getSelectedPos());
					if (extendedWarranty.checked) {
						CartProductBean warrantyBean = new CartProductBean();
						warrantyBean.product_id = extendedWarranty.pid;
						warrantyBean.quantity = quantity == 0 ? 1 : quantity;
						cartBean.cartProductList.add(warrantyBean);
					}
					extendedWarrantyList = new ArrayList<>();
				}

				// Buy Now passes false for the fifth argument only for a plain product; wholesale
				// products, combos and normal add-to-cart all pass true.
				if (isBuyNow && (productInfoBean.isWholesaleProduct || (Utils.objectValidator(comboTotalList) && comboTotalList.size() > 0)))
					CartUtils.addToCart(activity, this, cartProductBean, cartBean, true, -1, false, 0, PAGE_NAME, "Product View",suggestedMargin);
				else if (isBuyNow) {
					CartUtils.addToCart(activity, this, cartProductBean, cartBean, false, -1, false, 0, PAGE_NAME, "Product View",suggestedMargin);
				} else
					CartUtils.addToCart(activity, this, cartProductBean, cartBean, true, -1, false, 0, PAGE_NAME, "Product View",suggestedMargin);

			} catch (Exception e) {
				Logger.log(e);
				Crashlytics.log("Exception in AddtoCart PDP");
			}

		} else {
			// Reset so the user can retry once the connection is back; the online path leaves the
			// flag set.
			isAddedingToCart = false;
			Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
		}


	}

	private void getColorVariant(String variantId,String optionId) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String response) throws JSONException {
				try {
					JSONObject object=new JSONObject(response);
					if(JsonUtils.getInt("status",object) == 1){
						JSONObject innerObject=JsonUtils.getJsonObject("data",object);
						JSONArray images=JsonUtils.getJsonArray("images",innerObject);
						JSONObject imageObj=JsonUtils.getJsonObject(0,images);
						if(imageObj!=null && imageObj.has("main_image_640")){
							return JsonUtils.getString("main_image_640",imageObj);
						}
						return JsonUtils.getString("main_image",imageObj);

					}
				} catch (Exception e) {
					Logger.log(e);
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				if(Utils.objectValidator(response)){
					// Only the first image is replaced, and the pager is rebuilt to show it.
					productInfoBean.imageUrls[0]=response;
					circularViewPagerData();
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		};
		NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
		// Method 0 is GET in Volley's numbering.
		request.setRequestMethod(0);
		// The query uses the productId field, not a parameter, so it always refers to the product
		// on this page.
		request.execute(Constants.ApiUrl.COLOR_VARIANT+"&product_id="+productId+"&option_id="+optionId+"&variant_id="+variantId);
	}

	private void setUpBulkDiscountBlock() {

		if (Utils.objectValidator(productInfoBean.bulkDiscountList)) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Clears old rows so that repeated calls do not stack duplicate tables; the header row
			// is added again first.
			tlBulkDiscount.removeAllViews();
			View view = inflater.inflate(R.layout.layout_bulkdiscount_table_header, null);
			tlBulkDiscount.addView(view);

			int index = 0;
			List<ProductInfoBean.BulkDiscount> discountList = productInfoBean.bulkDiscountList;
			TableRow tr = null;
			while (index < discountList.size()) {
				ProductInfoBean.BulkDiscount discount_item = productInfoBean.bulkDiscountList.get(index);
				tr = (TableRow) inflater.inflate(R.layout.layout_row_bulkdiscount_table, null);
				tr.setBackgroundColor(activity.getResources().getColor(R.color.white));
				// If a row fails to fill it is logged and skipped, and the rest of the table is
				// still built.
				try {
					((TextView) tr.findViewById(R.id.tv_qty_range)).setText(discount_item.qtyRange);
					((TextView) tr.findViewById(R.id.tv_price)).setText("₹ "+discount_item.price);
					((TextView) tr.findViewById(R.id.tv_shipping_charge)).setText(discount_item.shippingCharge);
					tlBulkDiscount.addView(tr);
				} catch (Exception e) {
					Logger.log(e);
				}
				index++;
			}
			viewRlBulkDiscountBlock.setVisibility(View.VISIBLE);
		} else
			viewRlBulkDiscountBlock.setVisibility(View.GONE);

	}

	/**
	 * Builds the condition table. The row marked with highlight "1" sets the page title and gets
	 * the red style. Otherwise the first row gets the teal header style and the rest are grey.
	 */
	private void setUpProductConditionblock() {
		try {
			if (Utils.objectValidator(productInfoBean.productConditionsList)) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tlProductCondition.removeAllViews();
				int index = 0;
				List<ProductInfoBean.ProductCondition> conditionList = productInfoBean.productConditionsList;
				TableRow tr = null;
				while (index < conditionList.size()) {
					ProductInfoBean.ProductCondition conditionItem = conditionList.get(index);
					tr = (TableRow) inflater.inflate(R.layout.layout_row_product_condition_table, null);
					TextView tvType1 = (TextView) tr.findViewById(R.id.tv_type1);
					TextView tvType2 = (TextView) tr.findViewById(R.id.tv_type2);
					TextView tvType3 = (TextView) tr.findViewById(R.id.tv_type3);
					TextView tvType4 = (TextView) tr.findViewById(R.id.tv_type4);
					// The highlight check comes before the index check, so a highlighted first row
					// shows in red, not teal.
					if ("1".equalsIgnoreCase(conditionItem.highlight)) {
						tvProductTitle.setText("Product Condition : "+conditionItem.type1);
						tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_redbg));
						tvType1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType1.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType2.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType3.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType4.setTextColor(activity.getResources().getColor(R.color.black_primary));
					} else if (index == 0) {
						tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_teal));
						tvType1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType2.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType3.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
						tvType1.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType2.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType3.setTextColor(activity.getResources().getColor(R.color.black_primary));
						tvType4.setTextColor(activity.getResources().getColor(R.color.black_primary));
					} else {
						tr.setBackground(activity.getResources().getDrawable(R.drawable.border_table_row_view));
						tvType1.setTextColor(activity.getResources().getColor(R.color.text_grey));
						tvType2.setTextColor(activity.getResources().getColor(R.color.text_grey));
						tvType3.setTextColor(activity.getResources().getColor(R.color.text_grey));
						tvType4.setTextColor(activity.getResources().getColor(R.color.text_grey));
					}
					try {
						tvType1.setText(conditionItem.type1);
						tvType2.setText(conditionItem.type2);
						tvType3.setText(conditionItem.type3);
						tvType4.setText(conditionItem.type4);
						tlProductCondition.addView(tr);
					} catch (Exception e) {
						Logger.log(e);
					}
					index++;
				}

				viewProductCondition.setVisibility(View.VISIBLE);

			} else
				viewProductCondition.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.log(e);
		}

	}

}

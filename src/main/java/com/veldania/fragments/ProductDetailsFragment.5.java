package com.veldania.fragments;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.veldania.R;
import com.veldania.activities.SizeChartActivity;
import com.veldania.adapter.ExtendedWarrantyAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.Variant;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.Utils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener,
		GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

	private Activity activity;
	private ScrollView nestedScrollView;

	private TextView tvCustomerAlsoViewing;
	private RelativeLayout viewRlProductImageBlock;
	private View viewRlCustomerAlsoViewing, viewRlVarientBlock,
			viewRlOfferBlock;

	private LinearLayout llVariantBlockRow, llFirstRowOffer;
	private ProductInfoBean productInfoBean;
	private SizeChartBean sizeChartBean;

	private TextView tvSelectVariantHeader, tvMinQuantity;
	private EditText qtyValue;
	private boolean showNextVariant;
	private ImageView ivOfferArrow;

	private List<ProductOptions> productOptions = new ArrayList<>();
	private LinkedHashMap<String, String> selecetedVariant = new LinkedHashMap<>();

	private TextView tvBuyNow, tvThirdPrice, tvNoOfWarranties;
	private View llExtendedWarranty;
	private RecyclerView rvExtendedWarraty;
	private RelativeLayout rlSelectMoreExtendedWarranty;
	private ExtendedWarrantyAdapter extendedWarrantyAdapter;

	private String productId, productName;
	private List<ProductInfoBean.ExtendedWarranty> extendedWarrantyList;
	private boolean isWarrentyAdd;

	/**
	 * Shows the "customers also viewing" count, using the server's popularity score when positive.
	 * Otherwise it derives a score by summing Character.getNumericValue over the product id, so
	 * "123" gives 6. Letters add 10 to 35 and other symbols add -1. The row stays hidden unless
	 * the final score is above zero.
	 */
	private void showCustomerAlsoViewing(String pId, String additionalField) {
		int popularityScore = 0;
		if (productInfoBean.popularityScore > 0) {
			popularityScore = productInfoBean.popularityScore;
		} else {
			for (int i = 0; i < pId.length(); i++) {
				try {
					popularityScore += Character.getNumericValue(pId.charAt(i));
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		if (popularityScore > 0) {
			tvCustomerAlsoViewing.setText(String.valueOf(popularityScore) + " " + additionalField);
			viewRlCustomerAlsoViewing.setVisibility(View.VISIBLE);
			CommonUtils.slideAnimation(viewRlCustomerAlsoViewing, 1, 1500);
		}
	}

	private void scrollAllBlock() {
		if (viewRlProductImageBlock != null && nestedScrollView != null) {
			try {
				// The image block's bottom, in pixels, is reused as the timer length in
				// milliseconds. Each 20 ms tick scrolls to bottom minus the remaining time, so the
				// view glides down to the block's bottom. For a bottom of 600 that is about 30
				// ticks.
				new CountDownTimer(viewRlProductImageBlock.getBottom(), 20) {

					@Override
					public void onTick(long arg0) {
						Logger.d("Test7654321", "Scrolll done");
						nestedScrollView.scrollTo(nestedScrollView.getScrollX(), (int) (viewRlProductImageBlock.getBottom() - arg0));
					}

					@Override
					public void onFinish() {
					}
				}.start();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}



	/**
	 * The arrow's tag holds the current drawable id as a string and acts as the collapsed or
	 * expanded state. It must be set here before the click listener below reads it.
	 */
	private void setUpOfferBlock() {
		if (productInfoBean != null && productInfoBean.promotionList != null && !productInfoBean.promotionList.isEmpty()) {
			viewRlOfferBlock.setVisibility(View.VISIBLE);
			ivOfferArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));
			setOfferBlockData(1);
		} else {
			viewRlOfferBlock.setVisibility(View.GONE);
		}
		viewRlOfferBlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Down arrow means collapsed, so a click expands to state 2 and flips the tag. Up
				// arrow collapses back to state 1.
				if(ivOfferArrow.getTag().equals(String.valueOf(R.drawable.ic_down_arrow))) {
					ivOfferArrow.setTag(String.valueOf(R.drawable.ic_up_arrow));
					setOfferBlockData(2);
				} else if (ivOfferArrow.getTag().equals(String.valueOf(R.drawable.ic_up_arrow))) {
					ivOfferArrow.setTag(String.valueOf(R.drawable.ic_down_arrow));
					setOfferBlockData(1);
				}
			}
		});

	}

	/**
	 * State 1 shows only the first promotion on one line with its T&C link hidden. State 2 lists
	 * every promotion in full. The container is cleared first so toggling never stacks duplicate
	 * rows.
	 */
	private void setOfferBlockData(int currentState) {
		llFirstRowOffer.removeAllViews();
			if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.promotionList)) {

				for (int count = 0; count < productInfoBean.promotionList.size(); count++) {
					final ProductInfoBean.PromotionBean promotions = productInfoBean.promotionList.get(count);
					final RelativeLayout v = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.product_detail_promotion_box, null);

					TextView offerText = (TextView) v.findViewById(R.id.offer_text);
					TextView offerTc = (TextView) v.findViewById(R.id.offer_tc);

					offerText.setText(promotions.shortDescription);

					if(Utils.objectValidator(promotions.tcText)) {
						offerTc.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								Utils.showTandCDialog(activity, promotions.tcText);
							}
						});
					} else {
						offerTc.setVisibility(View.GONE);
					}

					if(currentState == 1) {
						offerText.setMaxLines(1);
						offerTc.setVisibility(View.GONE);
						llFirstRowOffer.addView(v);
						// Stops after the first promotion so the collapsed view holds a single
						// row.
						break;
					} else if (currentState == 2) {
						offerText.setMaxLines(999);
						if(Utils.objectValidator(promotions.tcText)) {
							offerTc.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE rather than GONE keeps rows without T&C the same height as
							// rows that have it.
							offerTc.setVisibility(View.INVISIBLE);
						}
						llFirstRowOffer.addView(v);
					}
				}
			}
	}

	/**
	 * The warranty list is shown only when it is non-empty and Buy Now is enabled. The "more" row
	 * below reads the list size either way, so extendedWarrantyList is expected to be non-null
	 * here.
	 */
	private void setUpExtendedWarrantyBlock() {
		if (Utils.objectValidator(productInfoBean.extendedWarrantyList)
				&& productInfoBean.extendedWarrantyList.size() > 0
				&& productInfoBean.enableBuyNow) {
			extendedWarrantyAdapter = new ExtendedWarrantyAdapter(activity, this,
					productInfoBean);
			CommonUtils.setRecyclerViewLayoutManager(activity, rvExtendedWarraty, 2);
			rvExtendedWarraty.setAdapter(extendedWarrantyAdapter);
			llExtendedWarranty.setVisibility(View.VISIBLE);
		} else {
			llExtendedWarranty.setVisibility(View.GONE);
		}
		if (productInfoBean.extendedWarrantyList.size() <= 1) {
			rlSelectMoreExtendedWarranty.setVisibility(View.GONE);
		} else {
			rlSelectMoreExtendedWarranty.setVisibility(View.VISIBLE);
			// One warranty is counted as already on display, so three warranties read "Select from
			// 2 other Warranty".
			tvNoOfWarranties.setText("Select from " + String.valueOf(productInfoBean.extendedWarrantyList.size() - 1) + " other Warranty");
		}
		tvBuyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWarrentyAdd = true;
				// A selected position of -1 means no warranty was picked, so Buy Now proceeds
				// without one.
				if (extendedWarrantyAdapter.getSelectedPos() == -1) {
					isWarrentyAdd = false;
				}
				Hashtable<String, Object> map = new Hashtable<>();
				map.put("buy_now_type", "Extended buy now");
				OmnitureTrackingHelper.trackAction(activity, "Extended buy now", map, true);
				actionBuyNow(productInfoBean.productId);
			}
		});

		rlSelectMoreExtendedWarranty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expands the adapter to show every warranty, after which the "select more" row is
				// no longer needed.
				extendedWarrantyAdapter.setExpand(false);
				rlSelectMoreExtendedWarranty.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * -1 or any position past the list falls back to the product's own price text. Otherwise the
	 * label shows the chosen warranty's final price in rupees.
	 */
	public void updateBuyNowPrice(int clickedPosition) {
		if (clickedPosition == -1 || clickedPosition >= productInfoBean.extendedWarrantyList.size()) {
			tvBuyNow.setText("BUY NOW for " + tvThirdPrice.getText());
		} else {
			tvBuyNow.setText("BUY NOW for \u20B9" + productInfoBean.extendedWarrantyList.get(clickedPosition).finalPrice);
		}
	}

	/**
	 * Builds one row per product option. Each option with variants is entered in selecetedVariant
	 * with an empty value, meaning not yet chosen. The LinkedHashMap keeps entries in option
	 * order.
	 */
	private void setUpVariantBlock() {
		productOptions = productInfoBean.productOptions;
		if (Utils.objectValidator(productOptions)) {
			for (int count = 0, length = productOptions.size(); count < length; count++) {
				boolean isSizeChartViewVisible = productOptions.get(count).showSizeChart == 1;
				boolean isColorPaletteViewVisible = productOptions.get(count).showColorPallet == 1;

				final View view = activity.getLayoutInflater().inflate(R.layout.layout_product_variant, null);
				final ProductOptions options = productOptions.get(count);

				TextView tvVariantName = (TextView) view.findViewById(R.id.tv_variant_name);
				tvVariantName.setText(options.optionName);
				final TextView viewSizeChart = (TextView) view.findViewById(R.id.tv_size_chart);

				if (Utils.objectValidator(options.variants)) {
					TextView tvVariantValue = (TextView) view.findViewById(R.id.tv_variant_value);

					final ImageView ivColorPallet = (ImageView) view.findViewById(R.id.iv_color_palette);
					tvVariantValue.setText("Select");
					// The option id is stored on the value view so the click handler can find its
					// option again.
					tvVariantValue.setTag(options.optionId);
					selecetedVariant.put(options.optionId, "");

					//show size chart
					if(isSizeChartViewVisible) {
						// The size chart link is shown only after the fetch returns a
						// non-"failure" result. Otherwise the link is made invisible, which keeps
						// its space in the row.
						ProductDetailUtils.getInstance(activity).getSizeChart(getActivity(), productId, new NetworkRequestListener<SizeChartBean>(){

							@Override
							public void onResponse(SizeChartBean response, int requestCode) {
								if(Utils.objectValidator(response) && !"failure".equalsIgnoreCase(response.result)) {
									sizeChartBean = response;
									manageSizeChartVisibility(true, viewSizeChart);
								} else {
									manageSizeChartVisibility(false, viewSizeChart);
								}
							}
						});
					}

					tvVariantValue.setOnClickListener(onClickVariantValue(productOptions, tvVariantValue, ivColorPallet, isColorPaletteViewVisible));

				}
				llVariantBlockRow.addView(view);

			}
			llVariantBlockRow.setVisibility(View.VISIBLE);
			viewRlVarientBlock.setVisibility(View.VISIBLE);
		} else {
			viewRlVarientBlock.setVisibility(View.GONE);
			llVariantBlockRow.setVisibility(View.GONE);
		}

		// Wholesale and bulk-discount products also get an editable quantity row.
		if (productInfoBean.isWholesaleProduct || productInfoBean.isProductOnBulkDiscount) {
			handleQtyForBulkDiscount();
		}
	}

	private View.OnClickListener onClickVariantValue(List<ProductOptions> productOptions, final TextView tvVariantValue,
	                                                 final ImageView ivColorPallet, boolean isColorPalletViewVisible) {

		final List<ProductOptions> tempProductOptions = productOptions;
		final boolean isColorViewVisible = isColorPalletViewVisible;

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextVariant = false;
				for (int i = 0; i < tempProductOptions.size(); i++) {
					// Matches ignoring case on the option id kept in the view tag. The
					// showNextVariant flag is cleared first, so this is treated as a
					// user-initiated pick.
					if (tempProductOptions.get(i).optionId.equalsIgnoreCase(tvVariantValue.getTag().toString())) {
						showOption(tempProductOptions.get(i).variants, tvVariantValue,
								tempProductOptions.get(i).optionName, tempProductOptions.get(i).optionId, ivColorPallet, isColorViewVisible);

					}
				}



			}
		};
	}

	private void manageSizeChartVisibility(final boolean isSizeChartToBeVisible, final View view) {
		if(isSizeChartToBeVisible){
			//show Size Chart
			view.setVisibility(View.VISIBLE);
			if(!productInfoBean.isWholesaleProduct && !productInfoBean.isProductOnBulkDiscount) {//normal product
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sizeChartIntent = new Intent(activity, SizeChartActivity.class);

							Bundle b1 = new Bundle();
							b1.putString("product_id", productInfoBean.productId);
							b1.putString("product_name", productInfoBean.productName);
							b1.putParcelable("sizechart_data", sizeChartBean);

							sizeChartIntent.putExtra("sizechart_info", b1);

						startActivity(sizeChartIntent);
					}
				});

				llVariantBlockRow.setVisibility(View.VISIBLE);
				viewRlVarientBlock.setVisibility(View.VISIBLE);

			} else { //wholesale or bulk discount product

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sizeChartIntent = new Intent(activity, SizeChartActivity.class);
						Bundle b1 = new Bundle();
						if(Utils.objectValidator(productInfoBean.productId)) {
							b1.putString("product_id", productInfoBean.productId);
						}
						b1.putString("product_name", productInfoBean.productName);
						b1.putParcelable("sizechart_data", sizeChartBean);
						sizeChartIntent.putExtra("sizechart_info", b1);

						startActivity(sizeChartIntent);
					}
				});

			}

		} else {
			view.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Adds the quantity stepper. Editing by hand, minus or plus removes the "Quantity" entry from
	 * selecetedVariant, so a typed or stepped value replaces any picked preset.
	 */
	private void handleQtyForBulkDiscount() {
		tvSelectVariantHeader.setVisibility(View.GONE);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_product_quantity, null);
		tvMinQuantity = (TextView) view.findViewById(R.id.tv_min_qty);
		tvMinQuantity.setText("Min. Qty: " + productInfoBean.minQty);
		tvMinQuantity.setVisibility(View.VISIBLE);
		TextView variantName = (TextView) view.findViewById(R.id.tv_variant_name);
		variantName.setText("Quantity");
		qtyValue = (EditText) view.findViewById(R.id.et_variant_value);
		qtyValue.setText("" + productInfoBean.selectedQty);

		qtyValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					qtyValue.clearFocus();
					Utils.hideSoftKeyboard(activity);
					return true;
				}
				return false;
			}
		});
		
		qtyValue.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try{
					// On focus loss the typed value is clamped. Empty, zero or unparseable input
					// keeps the previous quantity. Below minQty becomes minQty, so with a minimum
					// of 5 an entry of 2 becomes 5. Above the stock becomes availableQty, with a
					// toast. The field then shows selectedQty.
					if(!hasFocus){
						selecetedVariant.remove("Quantity");
						String stockQty=((EditText) v).getText().toString();
						if(Utils.objectValidator(stockQty) && Utils.parseInt(stockQty)!=0) {
							int enteredQty=Integer.valueOf(stockQty);
							if(enteredQty<productInfoBean.minQty)
								enteredQty=productInfoBean.minQty;
							if(productInfoBean.selectedQty!=enteredQty)
							{
								if(enteredQty > productInfoBean.availableQty)
								{
									enteredQty=productInfoBean.availableQty;
									Toast.makeText(activity, "Only "+productInfoBean.availableQty+" quantity left in stock.", Toast.LENGTH_LONG).show();
								}
								else if(enteredQty >= 999)
								{
									((EditText) v).setText("999");
									Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
									enteredQty=999;
								}
								else if(enteredQty<productInfoBean.minQty){
									enteredQty=productInfoBean.minQty;
								}
							}
							((EditText) v).setText(""+productInfoBean.selectedQty);
							productInfoBean.selectedQty = enteredQty;
						}
						((EditText) v).setText(""+productInfoBean.selectedQty);
					}
					else
					{
						((EditText) v).setText(""+productInfoBean.selectedQty);
						if(v.getId()==R.id.et_variant_value && Utils.objectValidator(((EditText) v).getText().toString().trim()))
						{
							((EditText) v).setSelection(((EditText) v).getText().toString().trim().length());
						}	
					}
				}catch(Exception e){
					Logger.log(e);
				}
			}
		});
		

		ImageView imgMinus = (ImageView) view.findViewById(R.id.img_minus);
		ImageView imgPlus = (ImageView) view.findViewById(R.id.img_plus);

		imgMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productInfoBean != null) {
					selecetedVariant.remove("Quantity");
					int quantity = productInfoBean.selectedQty;

					// Steps down by qtyStep, so 10 with a step of 5 becomes 5. A result that is
					// not a multiple of the step is pushed back up one step. The result is never
					// allowed below minQty.
					quantity = quantity - Integer.valueOf(productInfoBean.qtyStep);

					if (quantity % Integer.valueOf(productInfoBean.qtyStep) != 0)
						quantity = quantity + Integer.valueOf(productInfoBean.qtyStep);

					if (quantity < productInfoBean.minQty)
						quantity = productInfoBean.minQty;

					productInfoBean.selectedQty = quantity;
					qtyValue.setText("" + quantity);
				}
			}
		});

		imgPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productInfoBean != null) {
					selecetedVariant.remove("Quantity");
					int quantity = productInfoBean.selectedQty;

					int avQuantity = productInfoBean.availableQty;

					// Steps up by qtyStep, so 10 with a step of 5 becomes 15. The result is capped
					// at 999 first and then at the available stock, with a toast in either case.
					quantity = quantity + Integer.valueOf(productInfoBean.qtyStep);

					if (quantity % Integer.valueOf(productInfoBean.qtyStep) != 0)
						quantity = quantity - Integer.valueOf(productInfoBean.qtyStep);

					if (quantity > 999) {
						quantity = 999;
						productInfoBean.selectedQty = quantity;
						qtyValue.setText("" + productInfoBean.selectedQty);
						Toast.makeText(activity, "Maximum 999 quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
					} else {
						if (avQuantity < quantity) {
							productInfoBean.selectedQty = avQuantity;
							qtyValue.setText("" + productInfoBean.selectedQty);
							Toast.makeText(activity, "Only "+productInfoBean.availableQty+" quantity left in stock.", Toast.LENGTH_LONG).show();
						} else {
							productInfoBean.selectedQty = quantity;
							qtyValue.setText("" + productInfoBean.selectedQty);
						}
					}
				}
			}
		});
		
		// Bulk-discount products also get a synthetic "Quantity" option with five preset amounts,
		// starting at minQty and rising by qtyStep. A minimum of 10 with a step of 5 gives 10, 15,
		// 20, 25 and 30.
		if(productInfoBean.isProductOnBulkDiscount){
			ProductOptions options = new ProductOptions();
			options.optionId = "Quantity";
			options.optionName ="Quantity";
			options.optionText = "Quantity";
			ArrayList<Variant> variants = new ArrayList<>();
			int initialQty =  productInfoBean.minQty;
			// The loop always adds exactly five variants, even when the step parses to zero.
			while(variants.size()<5){
				Variant variant = new Variant();
				variant.variantId = "Quantity";
				variant.variantName = ""+initialQty;
				variant.variantId = ""+initialQty;
				variants.add(variant);
				initialQty+= Utils.parseInt(productInfoBean.qtyStep);
			}
			options.variants = variants;
			selecetedVariant.put("Quantity", "");
			productOptions.add(options);
		}

		llVariantBlockRow.addView(view);

		llVariantBlockRow.setVisibility(View.VISIBLE);
		viewRlVarientBlock.setVisibility(View.VISIBLE);

	}

}

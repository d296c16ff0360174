package com.veldania.fragments;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.adapter.ComboViewAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.adapter.PersonalizeUpSellingAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.helpers.SimpleDividerItemDecoration;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.listener.ZoneLisner;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private ProductInfoBean productInfoBean;
    private Activity activity;
    private String productName;
    private String productId;
    private LinearLayout llPersonalisedBlock;
    private LinearLayout llComboBlock;
    private LinearLayout llUpsellingBlock;
    private LinearLayout llBadgesInfoBlock;
    private TextView tvTotalPrice;
    View viewRlEasyReturnInfoPopUp;
    private boolean isWarrentyAdd;
    private List<PersonalizeProductBean> comboTotalList;
    private String metaCat="";
    private ComboViewAdapter comboViewAdapter;

    /**
     * Returns false and opens login when the user is not logged in. Callers must stop their action
     * on false.
     */
    private boolean loginCheck(String requestName) {
        if (!SharedPrefUtils.getBoolean(activity, "login_status_new", false)) {
            takeMeToLogin(requestName);
            return false;
        }
        return true;
    }

    /**
     * Each known request name opens login with its own result code, from 110 to 112, which lets
     * the activity tell them apart in onActivityResult. Any other name starts nothing.
     */
    private void takeMeToLogin(String requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (requestCode.equalsIgnoreCase("is_from_get_friends_like_invite")) {
            intent.putExtra("is_from_get_friends_like_invite", true);
            activity.startActivityForResult(intent, 110);
            return;
        }
        if (requestCode.equalsIgnoreCase("is_from_get_friends_liker_list")) {
            intent.putExtra("is_from_get_friends_liker_list", true);
            activity.startActivityForResult(intent, 111);
            return;
        }
        if (requestCode.equalsIgnoreCase("is_from_get_friends_like_now")) {
            intent.putExtra("is_from_get_friends_like_now", true);
            activity.startActivityForResult(intent, 112);
        }
    }
    private EditText etCheckDelivery;
    private Button btnCheckDelivery;
    private ProgressBar pbCheckDelivery;
    private RelativeLayout rlCod;
    private RelativeLayout rlShippingCharge;
    private TextView tvPincode;
    private TextView tvThirdPrice;
    private void checkDeliveryClick(){
        try {
            viewRlEasyReturnInfoPopUp.setVisibility(View.GONE);
            String pincode = etCheckDelivery.getText().toString();
            pincode = pincode == null ? "" : pincode.trim();
            if (pincode.equals("")) {
               Toast.makeText(activity, "Please enter the pincode" , Toast.LENGTH_SHORT).show();
            } else {
                // Only the length is checked here. A six-character input with non-digits passes
                // this check.
                if (pincode.length() != 6) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pin_code_must_be_6_digit), Toast.LENGTH_SHORT).show();

                } else {
                    // The pincode is stored under Constants.pincodeForZone, the key the zone
                    // lookup path shares.
                    SharedPreferences.Editor editor = SharedPrefUtils.getPref(activity).edit();
                    editor.putString(Constants.pincodeForZone, pincode);
                    btnCheckDelivery.setVisibility(View.GONE);
                    pbCheckDelivery.setVisibility(View.VISIBLE);
                    final String finalZipCode = pincode;
                    // The delivery and COD checks run only after the zone lookup calls
                    // onZoneReceived, so both use the zone that matches this pincode. On
                    // onZoneError nothing runs, and the progress bar set just above stays shown.
                    Utils.getUserZoneFromPincode(activity, pincode, false, new ZoneLisner() {
                        @Override
                        public void onZoneReceived() {
                            checkDeliveryForPincode(finalZipCode);
                            checkCodstatus(finalZipCode);
                        }
                        @Override
                        public void onZoneError() {

                        }
                    });
                    // The pincode is saved whatever the zone lookup returns, because apply() runs
                    // right after the request starts and does not wait for the callback.
                    editor.apply();
                    tvPincode.setText(pincode);
                    // The COD and shipping rows are hidden until the new checks fill them in
                    // again.
                    rlCod.setVisibility(View.GONE);
                    rlShippingCharge.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            btnCheckDelivery.setVisibility(View.VISIBLE);
            pbCheckDelivery.setVisibility(View.GONE);
        }
    }

    public void shake(View v) {
        Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake);
        v.startAnimation(anim);
    }

    private void shareProduct() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");

// Add data to the intent, the receiving app will decide
// what to do with it.
        String msg = null;
        try {
            msg = productInfoBean.socialShareMsg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        i.putExtra(Intent.EXTRA_SUBJECT, msg);
        try {
            // For example, a product named "Shoe" with a price view showing "499" gives "Shoe For
            // ₹499", then a newline and the website link.
            i.putExtra(Intent.EXTRA_TEXT, productInfoBean.productName + " For" + " " + "\u20B9"+getProductPrice(tvThirdPrice) + "\n" + productInfoBean.websiteLink);
        } catch (Exception e) {
            Logger.log(e);
        }
        String link = "";
        try {
            link = productInfoBean.imageUrls[0];
        }catch (Exception e){
            Logger.log(e);
        }
        try {
            // The image loader answers asynchronously. Changes made to the intent in onResponse
            // reach the chooser only if the callback runs before startActivity below, as happens
            // when the image is already cached. Otherwise the plain text share goes out.
            VolleySingleton.getInstance(activity).getImageLoader().get(link, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    try {
                        // The same file name in the external cache is used every time, so each
                        // share overwrites the image from the previous one.
                        File f = new File(activity.getExternalCacheDir() + "/" + "product.jpg");
                        Utils.copy(response.getBitmap(), f);
                        // The authority string must match the FileProvider authority the app
                        // declares, or getUriForFile throws. That exception is only logged, and
                        // the share stays text-only.
                        Uri fileUri = FileProvider.getUriForFile(
                                activity,
                                "com.veldania.fileprovider",
                                new File(activity.getExternalCacheDir() + "/" + "product.jpg"));
                        if (fileUri != null) {
                            imageUriArray = new ArrayList<Uri>();
                            imageUriArray.add(fileUri);
                            // The URI goes in both as a list and as a single stream, so receivers
                            // reading either form get the image.
                            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                    imageUriArray);
                            i.putExtra(Intent.EXTRA_STREAM, fileUri);
                        }
                        // The type changes to an image only after the file was written. If any
                        // step above throws, the text/plain type set earlier stays.
                        i.setType("image/jpg");
                        // Receiving apps cannot open the content URI without this read grant.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String shareBody ;
                        try {
                            // The rating text goes in front of the existing share text. If the
                            // rating can't be parsed, the text is kept as it was.
                            shareBody = Utils.getRatingInUnicode(Utils
                                    .parseFloat(productInfoBean.averageRating))
                                    + i.getExtras()
                                    .getString(Intent.EXTRA_TEXT);
                        } catch (Exception e) {
                            shareBody = i.getExtras()
                                    .getString(Intent.EXTRA_TEXT);
                        }
                        i.putExtra(Intent.EXTRA_TEXT,shareBody);

                    }catch (Exception e){
                        Logger.log(e);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
        startActivity(Intent.createChooser(i,"Share via"));

    }
    private ArrayList<Uri> imageUriArray;
    private void showPromoStripBlock(){
        // An empty metaCat skips the strip completely. The stored value is a comma-separated list,
        // and each entry must equal metaCat exactly after trimming, with case counted.
        if (Utils.objectValidator(metaCat)) {
            String metaCatsJsonArray = SharedPrefUtils.getString(activity, "meta_cat_pdp_strip", "");
            if (Utils.objectValidator(metaCatsJsonArray)) {
                // For example, "12, 34,56" gives the entries "12", "34" and "56", so a metaCat of
                // "34" matches.
                String [] listOfMatCats = metaCatsJsonArray.split(",");
                boolean verifyMetaCat  = false;
                for (int i=0;i< listOfMatCats.length;i++){
                    if (listOfMatCats[i].trim().equals(metaCat)){
                        verifyMetaCat = true;
                        break;
                    }
                }
                if (verifyMetaCat){
                    setStripBlock();
                }
            }
        }

    }private void showUpSellingBlock() {
        // The up-selling request is sent only when "pers_enable_PDP_android" is true. It defaults
        // to false, so the block stays hidden until that flag is set.
        if (SharedPrefUtils.getBoolean(activity, "pers_enable_PDP_android", false)) {
            String[] productId = {this.productId};
            PersonalizeProductsUtils.getInstance().personalizeUpSellingRequest(activity, productId, new PersonalizeListener<PersonalizeUpSellParentBean>() {
                @Override
                public void loadPersonalizeBlock(PersonalizeUpSellParentBean personalizeParentBean) {
                    if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.upSellingResBeanList)) {
                        displayUpSellingBlock(personalizeParentBean);
                    }
                }
            });

        }
    }

    private void showPersonalisedBlock() {
        PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(activity, productId, "PDP", new PersonalizeListener<PersonalizeParentBean>() {
            @Override
            public void loadPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
                // The "is_combo_enable" preference picks one layout: either the combo block or the
                // plain "also bought" block, never both.
                if (SharedPrefUtils.getBoolean(activity, "is_combo_enable", false)) {
                    displayComboPersonalizeBlock(personalizeParentBean);
                } else {
                    displayPersonalisedBlock(personalizeParentBean);
                }
                try {
                    Hashtable<String, Object> map = new Hashtable<String, Object>();
                    // The AB tracking uses the first recommended product's flag. An empty or null
                    // result only logs and does not affect the block already shown.
                    map.put("myapp.newserverAB", personalizeParentBean.getPersonalizeProductBeanArrayList().get(0).abFlag);
                    OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", map, true);
                } catch (Exception e) {
                    com.veldania.utils.Logger.d(e.toString());
                }


            }
        });
    }

    private void displayPersonalisedBlock(PersonalizeParentBean personalizeParentBean) {
        if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
            RecyclerView rvAlsoBought = (RecyclerView) view.findViewById(R.id.recyclerview);
            TextView title = (TextView) view.findViewById(R.id.tv_header);
            title.setText(personalizeParentBean.getBlockTitle());
            llPersonalisedBlock.addView(view);
            llPersonalisedBlock.setVisibility(View.VISIBLE);
            PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
            PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(getActivity(), personalizeParentBean, personalizeTrackerBean);
            CommonUtils.setRecyclerViewLayoutManager(activity, rvAlsoBought, 1);
            rvAlsoBought.setAdapter(adapter);
        }
    }

    private void displayComboPersonalizeBlock(PersonalizeParentBean personalizeParentBean) {
        if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            try {
                if (Utils.objectValidator(personalizeParentBean) && Utils.objectValidator(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_combo_block, null);
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
                    TextView title = (TextView) view.findViewById(R.id.tv_header);
                    TextView tvProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
                    // The price is copied from tvThirdPrice, so that view must already hold the
                    // shown price before this block is built.
                    tvProductPrice.setText(tvThirdPrice.getText());
                    TextView tvProductName = (TextView)view.findViewById(R.id.tv_product_name);
                    tvTotalPrice = (TextView)view.findViewById(R.id.tv_totalprice);
                    LinearLayout btnCombo = (LinearLayout)view.findViewById(R.id.btn_combo);
                    final ImageView imageView = (ImageView)view.findViewById(R.id.img_product_image);
                    title.setText(activity.getResources().getString(R.string.frequently_bought_together));
                    tvProductName.setText(productInfoBean.productName);
                    String link = "";
                    try {
                        link = productInfoBean.imageUrls[0];
                    }catch (Exception e){
                    }
                    VolleySingleton.getInstance(activity).getImageLoader().get(link, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                           imageView.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(error);
                        }
                    });
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                    llComboBlock.addView(view);
                    llComboBlock.setVisibility(View.VISIBLE);
                    PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
                    PersonalizeComboAdapter adapter = new PersonalizeComboAdapter(activity, personalizeParentBean, personalizeTrackerBean);
                    CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, 1);
                    adapter.registerLisner(this);
                    recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));
                    recyclerView.setAdapter(adapter);
                    RecyclerView rvCombo = (RecyclerView)view.findViewById(R.id.recycler_view_combo);
                    CommonUtils.setRecyclerViewLayoutManager(activity, rvCombo, 1);
                    // The combo list always starts with the current product, followed by the first
                    // recommendation, so a combo begins with two items.
                    ArrayList<PersonalizeProductBean> parentProduct = getParentProduct();
                    PersonalizeProductBean personalizeProductBean = personalizeParentBean.getPersonalizeProductBeanArrayList().get(0);
                    parentProduct.add(personalizeProductBean);
                    comboViewAdapter = new ComboViewAdapter(activity,parentProduct);
                    rvCombo.setAdapter(comboViewAdapter);
                    // The combo adapter gets the same list instance as comboViewAdapter, so
                    // checkbox changes in one show up in the other.
                    adapter.addParentProduct(parentProduct);
                    btnCombo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A combo purchase always goes through without the warranty add-on.
                            isWarrentyAdd = false;
                            comboTotalList = comboViewAdapter.getComboList();
                            actionBuyNow(productInfoBean.productId);
                            Hashtable<String, Object> map = new Hashtable<String, Object>();
                            map.put("buy_now_type", comboViewAdapter.getTrackingString());
                            OmnitureTrackingHelper.trackAction(activity, "Combo Block", map, true);

                        }
                    });
                }
                // The total comes from comboViewAdapter. If the inner check failed,
                // comboViewAdapter may still be null, and the resulting exception is caught and
                // logged below.
                tvTotalPrice.setText("Total Price"+" "+ "\u20B9" +" "+comboViewAdapter.getTotalPrice());
            }catch (Exception e){
                Logger.log(e);
            }

        }
    }

    private void displayUpSellingBlock(PersonalizeUpSellParentBean personalizeUpSellParentBean) {
        // get(0) runs before the list itself is checked. An empty or null list therefore throws
        // here, outside the try block.
        if (Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList.get(0)) && Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList.get(0).personalizeProductBeanList)) {
            try {
                if (Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList) && Utils.objectValidator(personalizeUpSellParentBean.upSellingResBeanList.get(0))) {
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_pdp_recommendation_oos, null);
                    RecyclerView rvAlsoBought = (RecyclerView) view.findViewById(R.id.recyclerview);
                    TextView title = (TextView) view.findViewById(R.id.tv_header);
                    title.setText(activity.getResources().getString(R.string.also_viewed_block_title));
                    llUpsellingBlock.addView(view);
                    llUpsellingBlock.setVisibility(View.VISIBLE);
                    PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_VIEWED", "PDP");
                    PersonalizeUpSellResBean personalizeUpSellResBean = personalizeUpSellParentBean.upSellingResBeanList.get(0);
                    PersonalizeUpSellingAdapter adapter = new PersonalizeUpSellingAdapter(activity, personalizeUpSellResBean, personalizeTrackerBean);
                    CommonUtils.setRecyclerViewLayoutManager(activity, rvAlsoBought, 1);
                    rvAlsoBought.setAdapter(adapter);
                    try {
                        Hashtable<String, Object> map = new Hashtable<String, Object>();
                        // The AB flag is taken from the first product of the first response. If it
                        // is missing, only a debug log is written.
                        map.put("myapp.newestserverAB", personalizeUpSellParentBean.upSellingResBeanList.get(0).personalizeProductBeanList.get(0).abFlag);
                        OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", map, true);
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }


                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Only sets the three tracking fields. The same product id and page name are used for every
     * block on this page.
     */
    private PersonalizeTrackerBean getTrakerBean(String blockProdId, String blockRequest, String pageType) {
        PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        try {
            personalizeTrackerBean.blockProductId = blockProdId;
            personalizeTrackerBean.pageName = pageType;
            personalizeTrackerBean.blockName = blockRequest;
        } catch (Exception e) {
            Logger.log(e);
        }
        return personalizeTrackerBean;
    }
    private void setUpBageInfoBlock(){
        // The badges are shown only when "show_international_info" is on and the product has
        // badges. Otherwise the whole block is hidden.
        if(SharedPrefUtils.getBoolean(activity,"show_international_info",false)&& Utils.objectValidator(productInfoBean.badgesInfoList)){
            // Old badge rows are cleared first, so calling this again does not add the same badges
            // twice.
            llBadgesInfoBlock.removeAllViews();
            boolean isFirstPartVisible = false;
            for (int i=0;i<productInfoBean.badgesInfoList.size();i++){
                // A badge without text1 gets no row and does not count toward making the block
                // visible.
                if(Utils.objectValidator(productInfoBean.badgesInfoList.get(i).text1)) {
                    View view = null;
                    try {
                        final BadgesInfo badgesInfo = productInfoBean.badgesInfoList.get(i);
                        view = activity.getLayoutInflater().inflate(R.layout.layout_badges_info_block, null);
                        View rlBadgeBlock = view.findViewById(R.id.rl_badge_block);
                        ImageView imageView = (ImageView)view.findViewById(R.id.iv_badge_icon);
                        final ImageView imgArrowBadge = (ImageView)  view.findViewById(R.id.img_badge_arrow);
                        final TextView tvBadgeinfo = (TextView)view.findViewById(R.id.tv_badge_text);
                        if(Utils.objectValidator(badgesInfo)) {
                            imageView.setImageResource(getImageResourceId(badgesInfo.imageIdentifier));
                        }
                        tvBadgeinfo.setText(productInfoBean.badgesInfoList.get(i).text1);
                        tvBadgeinfo.setMaxLines(1);
                        rlBadgeBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A max of one line means collapsed. Tapping expands to 999 lines,
                                // which in practice means the full text, and tapping again
                                // collapses it.
                                if(tvBadgeinfo.getMaxLines()==1){
                                    imgArrowBadge.setImageResource(R.drawable.ic_up_arrow);
                                    tvBadgeinfo.setMaxLines(999);

                                } else {
                                    imgArrowBadge.setImageResource(R.drawable.ic_down_arrow);
                                    tvBadgeinfo.setMaxLines(1);
                                }

                            }
                        });
                        llBadgesInfoBlock.addView(view);
                    }  catch (Exception e) {
                        Logger.log(e);
                    }
                    // This is set even when inflating the row threw, so the block can become
                    // visible with fewer rows than expected.
                    isFirstPartVisible = true;
                }
            }
            if(isFirstPartVisible) {
                llBadgesInfoBlock.setVisibility(View.VISIBLE);
            }

        }else {
            llBadgesInfoBlock.setVisibility(View.GONE);
        }
    }
    /**
     * Any identifier other than "I_MOB" gets the refurbished icon, including null, since
     * equalsIgnoreCase on the literal handles null safely.
     */
    private int getImageResourceId(String imageIdentifier){
        if("I_MOB".equalsIgnoreCase(imageIdentifier)){
            return R.drawable.ic_pdp_imported;
        }else if ("RFB".equalsIgnoreCase(imageIdentifier)){
            return R.drawable.ic_pdp_refurbished;
        }
        return R.drawable.ic_pdp_refurbished;

    }

    /**
     * Builds a one-item list that holds the current product in the same shape as the recommended
     * items. This lets the combo adapters treat the product like a recommendation.
     */
    private ArrayList<PersonalizeProductBean> getParentProduct() {
        ArrayList<PersonalizeProductBean> personalizeProductBeen = new ArrayList<>();
        PersonalizeProductBean personalizeProductBean = new PersonalizeProductBean();
        personalizeProductBean.productId = productInfoBean.productId;
        personalizeProductBean.productName = productInfoBean.productName;
        personalizeProductBean.sellingPrice = String.valueOf(productInfoBean.listPrice);
        personalizeProductBean.price = String.valueOf(productInfoBean.price);
        personalizeProductBean.secondPrice = String.valueOf(productInfoBean.thirdPrice);
        // finalPrice comes from all three prices, while the other fields keep each raw price as
        // text.
        personalizeProductBean.finalPrice = Utils.getFinalPrice(productInfoBean.listPrice,productInfoBean.price,productInfoBean.thirdPrice);
        String link = "";
        try {
            // A missing image array or an empty one leaves the link as an empty string instead of
            // failing.
            link = productInfoBean.imageUrls[0];
        }catch (Exception e){
        }
        personalizeProductBean.fullImageUrl = String.valueOf(link);
        personalizeProductBeen.add(personalizeProductBean);
        return personalizeProductBeen;
    }

    /**
     * Returns an empty string when there is no combo adapter yet.
     */
    private String getTotalPrice(){
        String total = "";
        if(    comboViewAdapter!=null) {
            List<PersonalizeProductBean> personalizeProductBean =   comboViewAdapter.getComboList();
            int totalPrice = 0;
            for (int i=0;i<personalizeProductBean.size();i++){
                // Each price must be a whole number string. For example, "499" and "250" give
                // "Total Price 749", while a value like "499.0" makes parseInt throw.
                totalPrice = totalPrice + Integer.parseInt(personalizeProductBean.get(i).price);
            }
            total = "Total Price "+String.valueOf(totalPrice);
        }
        return total;
    }
}

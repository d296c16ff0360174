/*
 * A bottom sheet where the user sets a margin on top of a product's price, reading price, shipping
 * and the starting margin from its arguments in onCreate. onViewCreated shows the price and either
 * the shipping charge or "FREE", puts the margin in an edit field and keeps a total of margin plus
 * price plus shipping updated as the text changes. The set-margin control parses the field and
 * passes the value to the target fragment's onActivityResult as "suggested_margin" with RESULT_OK,
 * then dismisses. The caller must set a target fragment for that step. Private helpers copy the
 * title to the clipboard and share images or a description text to a fixed messaging-app package.
 */
package com.veldania;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.bean.PDP.PDPFriendsLikerListBean;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;
import com.veldania.view.CustomEditText;

import java.util.ArrayList;

public class MarginBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener{

    private CustomEditText etBottomsheetMargin;
    private String productTitle;
    private ImageView ivCross;
    private ArrayList<PDPFriendsLikerListBean> list;
    private Context context;
    private ArrayList<Uri> imageUriArray = new ArrayList<>();
    private String productDesc;
    private String productPrice;
    private String shippingPrice = "";
    /**
     * Starts from the "suggested_margin" argument and is overwritten whenever the field is parsed
     * on Done or on setting the margin.
     */
    private int suggestedMargin;
    private TextView tvFinalAmount;

    public MarginBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Kept for resource, clipboard and toast calls; it is only valid while the fragment is
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: margin 0, shipping "", title,
        // description and price null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            imageUriArray = bundle.getParcelableArrayList("uri_array");
            productDesc = bundle.getString("product_desc");
            productTitle = bundle.getString("product_name");
            productPrice = bundle.getString("product_price");
            shippingPrice = bundle.getString("shipping_price");
            suggestedMargin = bundle.getInt("suggested_margin");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_margin_bootomsheet, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_margin_current_price)).setText(context.getResources().getString(R.string.rupee_symbol) +productPrice);
        // Shows the rupee-prefixed shipping charge when Utils.objectValidator accepts
        // shippingPrice, otherwise the text "FREE".
        if (Utils.objectValidator(shippingPrice))
            ((TextView) view.findViewById(R.id.tv_margin_shipping)).setText(context.getResources().getString(R.string.rupee_symbol) + shippingPrice);
        else ((TextView) view.findViewById(R.id.tv_margin_shipping)).setText("FREE");
        tvFinalAmount = (TextView) view.findViewById(R.id.tv_final_amount);
        etBottomsheetMargin = (CustomEditText) view.findViewById(R.id.et_bottomsheet_margin);
        etBottomsheetMargin.setOnClickListener(this);
        ((EditText) view.findViewById(R.id.et_bottomsheet_margin)).setSelection(((EditText) view.findViewById(R.id.et_bottomsheet_margin)).getText().toString().trim().length());
        etBottomsheetMargin.setText(String.format(getString(R.string.text_place_holder), suggestedMargin));
        etBottomsheetMargin.setSelection(etBottomsheetMargin.getText().length());
        try {
            // Total is margin + price + shipping, e.g. "50", "999" and "40" parsed by
            // Utils.parseInt as 50, 999 and 40 give ₹1089. Errors are printed so the sheet still
            // opens.
            int final_amount = Utils.parseInt(etBottomsheetMargin.getText().toString()) + Utils.parseInt(productPrice) + Utils.parseInt(shippingPrice);
            tvFinalAmount.setText(getString(R.string.rupee_symbol) + final_amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        etBottomsheetMargin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done stores the typed margin; returning true marks the action as handled, and
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {                    
                    suggestedMargin = Utils.parseInt(etBottomsheetMargin.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // Recomputes the total on every edit with the same formula as the initial display, reading
        // the field rather than s, which hold the same text.
        etBottomsheetMargin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int final_amount = Utils.parseInt(etBottomsheetMargin.getText().toString()) + Utils.parseInt(productPrice) + Utils.parseInt(shippingPrice);
                tvFinalAmount.setText(getString(R.string.rupee_symbol) + final_amount);
            }
        });
        // The result goes straight to the target fragment's onActivityResult, so getTargetFragment
        // must return a fragment or this click fails.
        view.findViewById(R.id.ll_bottomsheet_setmargin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing again here uses the typed value even if Done was never pressed.
                suggestedMargin = Utils.parseInt(etBottomsheetMargin.getText().toString().trim());
                Intent intent = new Intent().putExtra("suggested_margin", suggestedMargin);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Puts the product title on the clipboard as a plain-text clip labelled "Source Text", then
     * confirms with a long toast.
     */
    private void copyTitle() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Source Text", productTitle);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Product title has been copied to system clipboard.", Toast.LENGTH_LONG).show();
    }

    /**
     * The second setType replaces the first, so the share goes out as image/jpeg with the image
     * URIs as a stream list. If the target package is not installed, startActivity throws and a
     * toast is shown instead.
     */
    private void shareImages() {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND_MULTIPLE);
            i.setType("text/plain");
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
            i.setType("image/jpeg");
            i.setPackage("com.whatsapp");
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts productDesc in EXTRA_TEXT, then prefixes Utils.getRatingInUnicode for a rating of 4; if
     * that throws, the description alone is used. Fixed bullet lines for display, strap and dial
     * are appended and the text is shared as plain text. A failed start shows the not-found toast.
     */
    private void shareDesc() {
        try {
            Intent intent = new Intent();
            try {
                intent.putExtra(Intent.EXTRA_TEXT, productDesc);

            } catch (Exception e) {
                Logger.log(e);
            }

            String shortDesc;
            try {

                shortDesc = Utils.getRatingInUnicode(Utils.parseFloat("4"))
                        + intent.getExtras().getString(Intent.EXTRA_TEXT);
            } catch (Exception e) {
                shortDesc = intent.getExtras().getString(Intent.EXTRA_TEXT);
            }
            intent.putExtra(Intent.EXTRA_TEXT,
                    shortDesc + "\n" + "\u2022" + " Display : Analog" + "\n" + "\u2022"
                            + " Strap Material : Metal" + "\n" + "\u2022" + " Strap Color : Gold" + "\n"
                            + "\u2022" + " Dial Color : Gold");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.whatsapp_not_found_msg, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Explains where the return QR code is found, then on Continue runs a permission check and, if it
 * is granted, opens the scanner with autofocus on, flash off and the same order item. The
 * scanner's result is forwarded to whoever started this screen, and this screen finishes after
 * either answer, so a denial just closes it.
 */
package com.veldania.barcodereader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.listener.PermissionCheckListener;

public class QRCodeHelperActivity extends VeldaniaBaseActivity {
    public OrderItemBean orderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_helper);

        TextView tvSecondLine = (TextView) findViewById(R.id.tv_second_line);
        // Can be null if the starter sent no ORDER_ITEM, and it is passed on to the scanner
        // without a check.
        orderItem = getIntent().getParcelableExtra("ORDER_ITEM");
        String textQRCode= "Please scan or enter the QR Code on your shipping label to initiate return";
        Spannable wordtoSpan = new SpannableString(textQRCode);
        // Characters 25 to 32 (the end index 33 is exclusive) are "QR Code" plus the following
        // space, so these indices must change if the message text changes.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB01619")), 25, 33,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvSecondLine.setText(wordtoSpan);

        TextView tvContinue = (TextView) findViewById(R.id.tv_continue);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions(new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted(boolean allow) {
                        if (allow) {
                            Intent intent = new Intent(QRCodeHelperActivity.this, QRCodeScanActivity.class);
                            intent.putExtra(QRCodeScanActivity.AutoFocus, true);
                            intent.putExtra(QRCodeScanActivity.UseFlash, false);
                            intent.putExtra("ORDER_ITEM", orderItem);
                            // The scanner's result goes on to whoever started this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(intent);
                        }
                        // Runs whether or not permission was granted; because FORWARD_RESULT hands
                        // the scanner's answer to this screen's caller, finishing here loses no
                        // result.
                        finish();
                    }
                }, false, 107);
            }
        });
    }
}

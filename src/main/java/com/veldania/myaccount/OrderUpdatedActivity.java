package com.veldania.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.eventbus.EventManager;
import com.veldania.utils.CommonUtils;

/**
 * Confirms a modified order, reading the delivery date, order id and the from_order_list /
 * from_order_details origin flags from the intent. The message embeds the date in a coloured font
 * tag that Html.fromHtml renders. Both buttons finish this activity. Before that, the order
 * details button opens OrderDetailsActivity only when the user did not come from the details
 * screen, and the my orders button fires the refresh_this_page and show_order_listing events only
 * when the user did not come from the order list, so going back to the screen of origin just
 * closes this one.
 */
public class OrderUpdatedActivity extends VeldaniaBaseActivity {
     private String orderId;
     private boolean isFromMyOrders,isFromOrderDetails;
     @Override
     public void onCreate(Bundle savedInstanceState) {
          CommonUtils.changeStatusBarColor(OrderUpdatedActivity.this);
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_order_edited);
          setToolBar("Order Modified Successfully");
          final TextView tv_order_date=(TextView)findViewById(R.id.submit);
          final TextView tvOrderDetails=(TextView)findViewById(R.id.btn_orderDetails);
          final TextView tvMyOrders=(TextView)findViewById(R.id.btn_myorders);
        
          String date=getIntent().getStringExtra("date");
          orderId=getIntent().getStringExtra("order_id");
           isFromMyOrders=getIntent().getBooleanExtra("from_order_list",false);
           isFromOrderDetails=getIntent().getBooleanExtra("from_order_details",false);
          tv_order_date.setText(Html.fromHtml("Your order has been successfully updated. Your product is being processed & will be delivere" +
                  "d by <font color='#353535'>"+date+"</font>."));

          tvOrderDetails.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if(!isFromOrderDetails){
                        Intent intent = new Intent(OrderUpdatedActivity.this, OrderDetailsActivity.class);
            intent.putExtra("orderId", orderId);
                        startActivity(intent);
                    }

                         finish();
               }
          });
          tvMyOrders.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if(!isFromMyOrders) {
                         // Both events go out through the EventManager singleton with no payload;
                         // refresh comes before the request to show the listing.
                         EventManager.getInstance().fireEvent("refresh_this_page", null);
                         EventManager.getInstance().fireEvent("show_order_listing", null);
                    }
                    finish();
               }
          });
     }

}

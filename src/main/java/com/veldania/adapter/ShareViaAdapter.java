/*
 * Lays share targets out in rows of three and starts the chosen app with a plain-text share of the
 * string given at construction. Each RecyclerView row position maps to list indexes position*3 to
 * position*3+2, so the row count is the list size divided by three, rounded up. The context is
 * captured in onCreateViewHolder, which RecyclerView runs before binding, and both the click
 * handler and icon resizing depend on it.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.ShareDataViaBean;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.List;

public class ShareViaAdapter extends RecyclerView.Adapter<ShareViaAdapter.ItemViewHolder> {


    private List<ShareDataViaBean> shareDataViaBeanList;
    /**
     * Sent as the share body text for every target.
     */
    private String playStoreurl;
    /**
     * Null until the first onCreateViewHolder call; used to start activities and, cast to
     * Activity, to size icons.
     */
    private Context context;

    public ShareViaAdapter(List<ShareDataViaBean> shareDataViaBeanList, String playStoreurl) {
        this.shareDataViaBeanList = shareDataViaBeanList;
        this.playStoreurl = playStoreurl;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sharevia, parent, false);
        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Row 2, for example, covers list indexes 6, 7 and 8; any index at or beyond the list size
        // leaves the matching bean null.
        int pos1 = position * 3;
        int pos2 = position * 3 + 1;
        int pos3 = position * 3 + 2;
        ShareDataViaBean shareDataViaBean0 = null, shareDataViaBean1 = null, shareDataViaBean2 = null;

        if (pos1 < shareDataViaBeanList.size()) {
            shareDataViaBean0 = shareDataViaBeanList.get(pos1);
        }
        if (pos2 < shareDataViaBeanList.size()) {
            shareDataViaBean1 = shareDataViaBeanList.get(pos2);
        }
        if (pos3 < shareDataViaBeanList.size()) {
            shareDataViaBean2 = shareDataViaBeanList.get(pos3);
        }
        // A missing trailing entry has its cell cleared, so a recycled holder does not keep the
        // previous row's text and listener.
        if (shareDataViaBean0 != null) {
            holder.tvItem1.setText(shareDataViaBean0.appName);
            holder.tvItem1.setCompoundDrawablesWithIntrinsicBounds(null, resizeDrawable(shareDataViaBean0.drawableIcon), null, null);

            // The listener keeps the list index, not the bean, so the target package is looked up
            // again at click time.
            holder.tvItem1.setOnClickListener(onClick(pos1, playStoreurl));
        }
        if (shareDataViaBean1 != null) {
            holder.tvItem2.setText(shareDataViaBean1.appName);
            holder.tvItem2.setCompoundDrawablesWithIntrinsicBounds(null, resizeDrawable(shareDataViaBean1.drawableIcon), null, null);
            holder.tvItem2.setOnClickListener(onClick(pos2, playStoreurl));
        } else {
            holder.tvItem2.setText("");
            holder.tvItem2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tvItem2.setOnClickListener(null);
        }
        if (shareDataViaBean2 != null) {
            holder.tvItem3.setText(shareDataViaBean2.appName);
            holder.tvItem3.setCompoundDrawablesWithIntrinsicBounds(null, resizeDrawable(shareDataViaBean2.drawableIcon), null, null);
            holder.tvItem3.setOnClickListener(onClick(pos3, playStoreurl));
        } else {
            holder.tvItem3.setText("");
            holder.tvItem3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tvItem3.setOnClickListener(null);
        }
    }


    // one row per three share targets
    @Override
    public int getItemCount() {
        // Ceiling division: 7 targets give 7 / 3 = 2 full rows plus 1 for the remaining target, so
        // 3 rows; an empty list gives 0.
        return shareDataViaBeanList == null ? 0 : (shareDataViaBeanList.size() / 3) + (shareDataViaBeanList.size() % 3 == 0 ? 0 : 1);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem1, tvItem2, tvItem3;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tvItem1 = (TextView) itemView.findViewById(R.id.tv_item1);
            tvItem2 = (TextView) itemView.findViewById(R.id.tv_item2);
            tvItem3 = (TextView) itemView.findViewById(R.id.tv_item3);
        }
    }

    /**
     * Builds a listener that sends an ACTION_SEND text/plain intent with a fixed subject and the
     * given message, restricted with setPackage to the target at pos. Any failure, such as that
     * app not being installed, is logged instead of thrown.
     */
    private View.OnClickListener onClick(final int pos, final String message) {
         return new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.setType("text/plain");
                    sendIntent.setPackage(shareDataViaBeanList.get(pos).packageName);
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }

    /**
     * Scales the icon to a square whose side comes from Utils.getDipsFromPixel with 50, so all
     * targets show the same icon size. If the drawable is not a BitmapDrawable, the context is not
     * an Activity, or scaling fails, the original drawable is returned unchanged.
     */
    private Drawable resizeDrawable(Drawable image) {
        try {
            Bitmap b = ((BitmapDrawable) image).getBitmap();
            Bitmap bitmapResized = Bitmap.createScaledBitmap(b, Utils.getDipsFromPixel((Activity) context, 50),
                    Utils.getDipsFromPixel((Activity) context, 50), true);
            return new BitmapDrawable(context.getResources(), bitmapResized);
        } catch (Exception e) {
            return image;
        }
    }
}

/*
 * Shows CB transactions in a RecyclerView, one row per CluesBucksBean, with a collapsed mode that
 * limits how many rows appear. The constructor and setAllItemVisible set showAllItems by comparing
 * the list size with itemToShow. getItemCount then reports either the whole list or at most
 * itemToShow rows. onBindViewHolder styles negative amounts (deductions) and non-negative amounts
 * (credits with expiry text) differently, and partial entries get a superscript plus.
 * setItemToShow only changes the limit, so showAllItems keeps the value from the last size check
 * until setAllItemVisible runs again.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.CluesBucksBean;
import com.veldania.myaccount.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CluesBucksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<CluesBucksBean> cluesBucksList = new ArrayList<>();
	/**
	 * Row limit used while collapsed; the default of 5 matches the setAllItemVisible doc.
	 */
	private int itemToShow = 5;
	private boolean showAllItems= false;


	public CluesBucksAdapter(Context context, List<CluesBucksBean> cluesBucksList) {
		this.cluesBucksList = cluesBucksList;
		this.context = context;
		// A list shorter than the limit starts expanded. A list of exactly 5 stays collapsed, but
		// getItemCount still returns 5, so every row shows.
		if (cluesBucksList.size()< itemToShow){
			this.showAllItems = true;
		}

	}

	public int getItemToShow() {
		return itemToShow;
	}

	/**
	 * Replaces the list and redraws without recomputing showAllItems, so a longer new list stays
	 * expanded if the earlier one was short.
	 */
	public void setCluesBucksList(List<CluesBucksBean> cluesBucksList) {
		this.cluesBucksList = cluesBucksList;
		notifyDataSetChanged();
	}

	public void setItemToShow(int itemToShow) {
		this.itemToShow = itemToShow;
	}

    /**
     * <p>Set whether to show all items at once or not.</p>
     * @param showAllItems If set to true will show all items, else will limit it to itemToShow (set by method setItemToShow(), default value is 5)
     */
	public void setAllItemVisible(boolean showAllItems) {
        //Limit the items if only there are more than itemToShow items, otherwise show all items at once
        if (cluesBucksList!=null && cluesBucksList.size()>itemToShow) {
            // The caller's choice only counts when there are more rows than the limit. With 3 rows
            // and a limit of 5, the else branch forces true.
            this.showAllItems = showAllItems;
        } else {
            this.showAllItems = true;
        }
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new CluesBucksHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clues_book, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		CluesBucksHolder cluesBucksholder = (CluesBucksHolder) holder;

		CluesBucksBean cluesBucksBean = cluesBucksList.get(position);

		// timeStamp is multiplied by 1000 because Date takes milliseconds, so the bean holds
		// seconds.
		Date date = new Date(cluesBucksBean.timeStamp * 1000L);
		// Formats as two-digit day, English short month name and four-digit year. Locale.US keeps
		// month names in English whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US); // the format of your date
		if (cluesBucksBean.isPartial) {
			// No sign is added here: a negative amount already prints its minus, so -50 shows "-50
			// CB". The credit branch below rewrites this text with a "+".
			cluesBucksholder.tvAmtDeducted.setText(Html.fromHtml((cluesBucksBean.amount) + " CB<sup>+</sup>"));
		} else {
			cluesBucksholder.tvAmtDeducted.setText((cluesBucksBean.amount) + " CB");
		}

		// Negative amounts are deductions. They hide the limit label and use the subtract border
		// and a fixed reddish text colour.
		if (cluesBucksBean.amount < 0) {
            cluesBucksholder.tvLimit.setVisibility(View.GONE);

			if (cluesBucksBean.isPartial) {
				cluesBucksholder.tvExpireDate.setText(Html.fromHtml("<font color='#16a6b1'>Non-refundable</font>"));
                cluesBucksholder.tvExpireDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);

                        intent.putExtra("to_open_url", true);
                        intent.putExtra("value", "https://cdn.store.example/images/banners/tnc_rewards.html");
                        context.startActivity(intent);
                    }
                });
			} else {
				cluesBucksholder.tvExpireDate.setText("");
			}

			Drawable drawable = context.getResources().getDrawable(R.drawable.bg_btn_border_clues_sub);
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				cluesBucksholder.llItemCluesBucks.setBackground(drawable);
			} else {
				cluesBucksholder.llItemCluesBucks.setBackgroundDrawable(drawable);
			}

			cluesBucksholder.tvAmtDeducted.setTextColor(Color.parseColor("#FF978E"));
		} else {
            if (cluesBucksBean.expireOn != null) {
                // An expiry time earlier than the current clock reads "Expired on"; an equal or
                // later one reads "Expires on".
                if (cluesBucksBean.expireOn.getTime() < System.currentTimeMillis()) {
                    cluesBucksholder.tvExpireDate.setText( "Expired on: " + sdf.format(cluesBucksBean.expireOn));
                } else {
                    cluesBucksholder.tvExpireDate.setText( "Expires on: " +sdf.format(cluesBucksBean.expireOn));
                }
            } else {
                cluesBucksholder.tvExpireDate.setText("No Expiry Date");
            }

            if (cluesBucksBean.isPartial) {
                cluesBucksholder.tvLimit.setVisibility(View.VISIBLE);
                // Credits get an explicit "+", so 50 shows "+50 CB", with a superscript plus when
                // the entry is partial.
                cluesBucksholder.tvAmtDeducted.setText(Html.fromHtml("+" + (cluesBucksBean.amount) + " CB<sup>+</sup>"));
            } else {
                cluesBucksholder.tvLimit.setVisibility(View.GONE);
                cluesBucksholder.tvAmtDeducted.setText("+" + (cluesBucksBean.amount) + " CB");
            }

			cluesBucksholder.tvAmtDeducted.setTextColor(context.getResources().getColor(R.color.clues_bucks_positive_amount));

			Drawable drawable = context.getResources().getDrawable(R.drawable.bg_btn_border_clues_add);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				cluesBucksholder.llItemCluesBucks.setBackground(drawable);
			} else {
				cluesBucksholder.llItemCluesBucks.setBackgroundDrawable(drawable);
			}

		}

		cluesBucksholder.tvTransactionDate.setText(sdf.format(date));
		cluesBucksholder.tvReason.setText(Html.fromHtml(cluesBucksBean.reason));
	}

	@Override
	public int getItemCount() {
		// Expanded mode shows every row; a null list counts as zero.
		if (showAllItems) {
			return cluesBucksList != null ? cluesBucksList.size() : 0;
		} else {
			// While collapsed the count is itemToShow, capped at the current list size.
			return cluesBucksList != null ? Math.min(itemToShow, cluesBucksList.size()) : 0;
		}
	}

	public static class CluesBucksHolder extends RecyclerView.ViewHolder {
		TextView tvTransactionDate, tvReason, tvExpireDate, tvAmtDeducted, tvLimit;
		LinearLayout llItemCluesBucks;

		public CluesBucksHolder(View itemView) {
			super(itemView);
			llItemCluesBucks = (LinearLayout) itemView.findViewById(R.id.ll_item_clues_book);
			tvTransactionDate = (TextView) itemView.findViewById(R.id.tv_transactionDate);
			tvExpireDate = (TextView) itemView.findViewById(R.id.tv_orderId);
			tvReason = (TextView) itemView.findViewById(R.id.tv_reason);
			tvAmtDeducted = (TextView) itemView.findViewById(R.id.tv_amount_deduct);
            tvLimit = (TextView) itemView.findViewById(R.id.tv_redemption_limit);

		}
	}
}

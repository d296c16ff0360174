package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.utils.Utils;

import java.util.ArrayList;

/**
 * A recycler view adapter used to display the user's bank accounts, with an optional footer
 * for adding a new account.
 */
public class BankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type returned for the slot just past the last account; every other position uses type
	 * 0.
	 */
	private static final int FOOTER = 1;
	/**
	 * Only ever assigned its initial value in this class.
	 */
	private int prevSelectedPostion = -1;
	/**
	 * Defaults to the first account, so getSelectedNeftId and getSelectedBank index into the list
	 * even if the user never taps a radio button; on an empty list both then throw
	 * IndexOutOfBoundsException.
	 */
	private int selectedPosition = 0;
	private CustomOnClickListener customOnClickListener;
	private boolean isFromReturn = false;
	/**
	 * Decides whether getItemCount adds one extra slot for the add-account footer.
	 */
	private boolean isShowFooter = true;      //show footer
	private Context context;
	private ArrayList<BankAccountBean> userBankDetails;
	private boolean toShowOptions;

	public BankListAdapter(Context context, ArrayList<BankAccountBean> userBankDetails) {
		this.userBankDetails = userBankDetails;
		this.context = context;
	}

	/**
	 * <p>Set up the currently selected banking details Position</p>
	 *
	 * @param selectedPosition currently selected position in userBankDetails array
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * <p>Set a boolean value to whether to show a Footer or not</p>
	 *
	 * @param isShowFooter If set to TRUE footer will be shown else it will hidden
	 */
	public void setIsShowFooter(boolean isShowFooter) {
		this.isShowFooter = isShowFooter;
	}

	/**
	 * <p>Set whether the list is shown from the return flow or not</p>
	 *
	 * @param isFromReturn If set to TRUE the return item layout is used.
	 */
	public void setIsFromReturn(boolean isFromReturn) {
		this.isFromReturn = isFromReturn;
	}

	public void setOnItemClickListener(CustomOnClickListener customOnClickListener) {
		this.customOnClickListener = customOnClickListener;
	}

	public void setToShowOptions(boolean toShowOptions) {
		this.toShowOptions = toShowOptions;
	}

	/**
	 * @return returns the user bank list
	 */
	public ArrayList<BankAccountBean> getUserBankDetails() {
		return userBankDetails;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == FOOTER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_bank_details, parent, false);
			return new FooterHolder(view);
		} else {
			View view;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (isFromReturn) {
				view = inflater.inflate(R.layout.item_banking_details_return, parent, false);
			} else {
				view = inflater.inflate(R.layout.item_banking_details, parent, false);
			}

			return new BankDetailsViewHolder(view);
		}
	}

	/**
	 * The position right after the last bank account is the footer.
	 *
	 * @param position current position
	 * @return FOOTER for the footer position, 0 otherwise
	 */
	@Override
	public int getItemViewType(int position) {
		// With n accounts the footer sits at position n, e.g. 3 accounts give positions 0 to 2 as
		// accounts and 3 as footer. This only holds while getItemCount adds exactly one slot for
		// it.
		return (position == userBankDetails.size()) ? FOOTER : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		int type = getItemViewType(position);
		// The footer has no data to bind; its click handler is attached once in FooterHolder.
		if (type == FOOTER) return;

		// Any failure while binding, such as a null isBankAccActive, is printed and swallowed,
		// leaving the row with whatever values were bound before the failure.
		try {
			BankDetailsViewHolder bankDetailsViewHolder = (BankDetailsViewHolder) holder;

			bankDetailsViewHolder.tvUserName.setText(userBankDetails.get(position).userName);
			bankDetailsViewHolder.tvBankName.setText(userBankDetails.get(position).userBankName);
			bankDetailsViewHolder.tvAccountType.setText(userBankDetails.get(position).userBankAccType);

			String userBankAccNo = userBankDetails.get(position).userBankAccNo;
			// Only numbers longer than four characters are masked; shorter or invalid ones are
			// shown as they are, which also keeps encrptAccountNumber from getting a negative
			// substring index.
			String accNo = (Utils.objectValidator(userBankAccNo) && userBankAccNo.length() > 4) ? encrptAccountNumber(userBankAccNo) :
					userBankAccNo;
			bankDetailsViewHolder.tvAccountNumber.setText(accNo);
			bankDetailsViewHolder.tvIfscCode.setText(userBankDetails.get(position).userBankIfsc);
			bankDetailsViewHolder.tvBankBranchName.setText(userBankDetails.get(position).userBankBranch);

			// Options are hidden only when both flags are off; the return flow always shows them.
			if ((!toShowOptions) && (!isFromReturn)) {
				bankDetailsViewHolder.llOptions.setVisibility(View.GONE);
			} else {
				bankDetailsViewHolder.llOptions.setVisibility(View.VISIBLE);
			}
			/**
			 * For checking whether item is selected or not
			 */
			if (selectedPosition == position) {
				bankDetailsViewHolder.rbSelectButton.setChecked(true);
			} else {
				bankDetailsViewHolder.rbSelectButton.setChecked(false);
			}
			// A new listener is bound on every bind, so the click reports the position this row
			// was bound at, not its current adapter position.
			bankDetailsViewHolder.rbSelectButton.setOnClickListener(onClickListener(position));
			/**
			 * Bank acc is either active or inactive
			 */
			if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("Y")) {

				// From Lollipop the card background is replaced outright; older versions tint the
				// existing drawable instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					bankDetailsViewHolder.cardViewBankingDetails.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					bankDetailsViewHolder.cardViewBankingDetails.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				}

				bankDetailsViewHolder.tvEditAccount.setTextColor(context.getResources().getColor(R.color.teal_pressed));
				bankDetailsViewHolder.tvDeactivateAccount.setText("Deactivate Account");
				// The deactivate option is never visible for an active account, although its text
				// is still set.
				bankDetailsViewHolder.tvDeactivateAccount.setVisibility(View.GONE);

				// The radio button appears only when options are off or in the return flow.
				if ((!toShowOptions) || isFromReturn) {
					bankDetailsViewHolder.rbSelectButton.setVisibility(View.VISIBLE);
				} else {
					bankDetailsViewHolder.rbSelectButton.setVisibility(View.GONE);
				}
			} else if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("N")) {
				bankDetailsViewHolder.rbSelectButton.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					bankDetailsViewHolder.cardViewBankingDetails.setBackgroundColor(context.getResources().getColor(R.color.color_grey_deactiveacc));
				} else {
					bankDetailsViewHolder.cardViewBankingDetails.getBackground().setColorFilter(context.getResources().getColor(R.color.color_grey_deactiveacc), PorterDuff.Mode.MULTIPLY);
				}
				bankDetailsViewHolder.tvDeactivateAccount.setText("Activate Account");
				bankDetailsViewHolder.tvEditAccount.setTextColor(context.getResources().getColor(R.color.color_text_names_bankcard));

				//if activity is return order hide the activate account option
				if (isFromReturn) {
					// Outside the return flow the activate option is shown.
					bankDetailsViewHolder.tvDeactivateAccount.setVisibility(View.GONE);
				} else {
					bankDetailsViewHolder.tvDeactivateAccount.setVisibility(View.VISIBLE);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this interface is worked for the callback of click events on recycler view
	 */
	public interface CustomOnClickListener {
		void setOnClickListener(View v, int position);
	}

	private View.OnClickListener onClickListener(final int position) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redrawing every row is what unchecks the radio button of the previously selected
				// account.
				selectedPosition = position;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * this method returning the list count
	 *
	 * @return total list size or total list size + 1 for addition of footer
	 */
	@Override
	public int getItemCount() {
		if (isShowFooter)
			return userBankDetails.size() + 1;
		else
			return userBankDetails.size();
	}

	/**
	 * this method returning Neft id is selected
	 */
	public String getSelectedNeftId() {
		// The check never fails unless setSelectedPosition is given a negative value, since the
		// selection starts at 0 and clicks only set bound positions.
		if (selectedPosition > -1) {
			return userBankDetails.get(selectedPosition).userNeftId;
		} else {
			return "";
		}

	}

	/**
	 * this method returning selected position
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public BankAccountBean getSelectedBank() {
		if (selectedPosition > -1) {
			return userBankDetails.get(selectedPosition);
		} else {
			return null;
		}
	}

	/**
	 * <p>Mask the account number with letter 'X' from beginning, keeping the last 4 characters.</p>
	 */
	public static String encrptAccountNumber(String accountNumber) {
		// Example: "1234567890" gives six X characters followed by "7890". The caller must pass at
		// least four characters or substring throws.
		int digitsToShow = 4;
		String lastFourDigits = "";  //substring containing last 4 characters
		String emptySmallBox = "";     //masked part of the number

		for (int i = 0; i < (accountNumber.length() - digitsToShow); i++) {
			emptySmallBox += "X";
		}

		//keep last 4 characters unmasked
		lastFourDigits = accountNumber.substring(accountNumber.length() - digitsToShow, accountNumber.length());

		return (emptySmallBox + lastFourDigits);
	}

	/**
	 * its handling the footer of the layout for adding the new bank account
	 */
	public class FooterHolder extends RecyclerView.ViewHolder {
		ImageView ivAddIcon;
		CardView cardViewNewAccount;

		public FooterHolder(View itemView) {
			super(itemView);
			ivAddIcon = (ImageView) itemView.findViewById(R.id.iv_bankingdetails_add_account);
			cardViewNewAccount = (CardView) itemView.findViewById(R.id.cardview_bankingdetails_add_new_account);

			cardViewNewAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The listener is used without a null check, so tapping the footer before
					// setOnItemClickListener throws NullPointerException.
					customOnClickListener.setOnClickListener(view, getLayoutPosition());
				}
			});
		}
	}


	public class BankDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		View cardViewBankingDetails;
		TextView tvUserName, tvBankName, tvBankBranchName, tvAccountNumber, tvAccountType,
				tvIfscCode, tvEditAccount, tvDeactivateAccount;
		RadioButton rbSelectButton;
		LinearLayout llOptions;

		public BankDetailsViewHolder(View itemView) {
			super(itemView);
			cardViewBankingDetails = itemView.findViewById(R.id.cardview_bankingdetails_main);
			tvUserName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_accholdername);
			tvBankName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_name);
			tvBankBranchName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_branch);
			tvAccountNumber = (TextView) itemView.findViewById(R.id.tv_bankingdetails_account_number);
			tvAccountType = (TextView) itemView.findViewById(R.id.tv_bankingdetails_account_type);
			tvIfscCode = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_ifsccode);
			tvEditAccount = (TextView) itemView.findViewById(R.id.tv_bankingdetails_editaccount);
			tvDeactivateAccount = (TextView) itemView.findViewById(R.id.tv_bankingdetails_deactivateacc);
			rbSelectButton = (RadioButton) itemView.findViewById(R.id.rb_select_seller);
			llOptions = (LinearLayout) itemView.findViewById(R.id.ll_options);

			/**
			 * call on click listener on two textviews
			 */

			tvEditAccount.setOnClickListener(this);
			tvDeactivateAccount.setOnClickListener(this);

		}

		@Override
		public void onClick(View view) {
			if (customOnClickListener != null) {
				// The position is read at click time, so it follows moves that happened after
				// binding.
				customOnClickListener.setOnClickListener(view, getLayoutPosition());
			}
		}
	}

}

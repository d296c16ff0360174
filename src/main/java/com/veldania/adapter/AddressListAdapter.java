/*
 * Lists a user's saved addresses in a ListView and drops, at construction, any address the hosting
 * AddressBookActivity rejects. Each row shows name, phone and a formatted address. Edit passes the
 * address back to the activity. Delete asks for confirmation in a dialog, then sends a DELETE
 * request and removes the row. In checkout or returns mode, each row also shows a radio button
 * that follows selectedIndex, which can be seeded from an address id. Returns mode adds an
 * eligibility label driven by isSelectedIndexEligible.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.bean.profile.Address;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Address> array;
	private LayoutInflater inflater;
	/**
	 * Position of the checked row, or -1 for none; getView can set it from selectedAddressId.
	 */
	private int selectedIndex = -1;
	private boolean isFromCheckout;
	private String selectedAddressId;
	private boolean isFromReturns = false;
	/**
	 * Eligibility of the selected row in returns mode: 1 shows the eligible label, 0 the
	 * not-eligible label, and any other value neither.
	 */
	private int isSelectedIndexEligible = -1;

    /**
     * Gray for the disabled state and red for enabled; the negated attribute matches when
     * state_enabled is absent.
     */
    ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            },
            new int[]{Color.GRAY, Color.RED}
    );
	
	public AddressListAdapter(Activity activity, List<Address> list, boolean isFromCheckout, String selectedId) {
		inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.array = list;
		this.isFromCheckout = isFromCheckout;
		selectedAddressId = selectedId;
        // Works on the same list object that was passed in, so the caller's list also loses the
        // rejected addresses.
        validateAddressList();
	}

	public int isSelectedIndexEligible() {
		return isSelectedIndexEligible;
	}

	public void setSelectedIndexEligible(int isSelectedIndexEligible) {
		this.isSelectedIndexEligible = isSelectedIndexEligible;
	}

	public void setFromReturns(boolean isFromReturns) {
		this.isFromReturns = isFromReturns;
	}

	private void validateAddressList() {
		try {
			if(array != null) {
				for(int index = 0; index < array.size(); index++) {
					// The activity is cast to AddressBookActivity. Any exception, including a
					// failed cast, ends the pass with the list checked only up to that point.
					if(!((AddressBookActivity)activity).validateAddress(array.get(index))){
						array.remove(index);
						// Stepping back after a removal keeps the shifted next address from being
						// skipped. For example, removing index 1 of [A, B, C] moves C to index 1;
						// index-- and then ++ checks it.
						index--;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Swaps in the new list without running validation or sending a data-set notification.
	 */
	public void setArray(List<Address> jsonarray) {
		array = jsonarray;
	}

	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

	@Override
	public Address getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored as the view's tag, which skips the findViewById
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address_book, parent,false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_address_type);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.rbSelect = (RadioButton) convertView.findViewById(R.id.rb_select);
				
			holder.llEligibility = (LinearLayout) convertView.findViewById(R.id.ll_eligible);
			holder.tvEligible = (TextView) convertView.findViewById(R.id.tv_addressEligible);
			holder.tvNotEligible = (TextView) convertView.findViewById(R.id.tv_addressNotEligible);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Address address = array.get(position);
		if (address != null) {
			holder.tvName.setText(address.firstName + " " + address.lastName);
			holder.tvPhone.setText(address.phone);
			holder.tvAddress.setText(getAddress(address));
			
			// Addresses with profileType "p", and every address in checkout mode, hide delete.
			// Both branches set visibility, so a recycled row never keeps its old state.
			if(address.profileType.equalsIgnoreCase("p") || isFromCheckout) {
				holder.tvDelete.setVisibility(View.GONE);
			}
			else {
				holder.tvDelete.setVisibility(View.VISIBLE);
			}
			
			holder.tvEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((AddressBookActivity)activity).openAddAddressScreen(address, true);
				}
			});
			
			holder.tvDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the row bound when this listener was made; the dialog removes
					// that index.
					deleteAddress(position);
				}
			});

			if (address.addressType != null) {
				holder.tvType.setText(WordUtils.capitalize(address.addressType));
			} else {
				holder.tvType.setText("");
			}

			// In returns mode, both labels are reset first; the next block then reveals at most
			// one of them, and only for the selected row.
			if(isFromReturns){
				holder.llEligibility.setVisibility(View.VISIBLE);
				holder.tvNotEligible.setVisibility(View.GONE);
				holder.tvEligible.setVisibility(View.GONE);
			}
			if(isFromReturns && selectedIndex!=-1 && selectedIndex==position){
				if(isSelectedIndexEligible==1){
					holder.tvEligible.setVisibility(View.VISIBLE);
				}else if(isSelectedIndexEligible==0){
					holder.tvNotEligible.setVisibility(View.VISIBLE);
				}else{
					holder.tvEligible.setVisibility(View.GONE);
					holder.tvNotEligible.setVisibility(View.GONE);
				}
			}
			
			// Once a row matches by id, selectedIndex becomes its position. Later binds then match
			// by index, and the id is no longer compared.
			if(selectedIndex == position || (selectedIndex == -1 && Utils.objectValidator(selectedAddressId) && address.id.equalsIgnoreCase(selectedAddressId))) {
				selectedIndex = position;
				holder.rbSelect.setChecked(true);
			} else {
				holder.rbSelect.setChecked(false);
			}
			
			if(isFromCheckout || isFromReturns) {
				holder.tvType.setVisibility(View.VISIBLE);
				holder.rbSelect.setVisibility(View.VISIBLE);
			}
			else {
				holder.tvType.setVisibility(View.GONE);
				holder.rbSelect.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Builds "address1, [address2, ]city,\n" followed by state and zipcode. A state found in
	 * Constants.STATES_CODE is replaced by the entry at the same index of Constants.STATES;
	 * otherwise the raw value is kept. For example, "12 Park Rd" with no address2 and city "Pune"
	 * starts as "12 Park Rd, Pune,\n".
	 */
	private String getAddress(Address address) {
		String strAddress = "";
		if(Utils.objectValidator(address.address2)){
			strAddress = address.address1 + ", " + address.address2 + ", " + address.city + ",\n";
		}
		else {
			strAddress = address.address1 + ", " + address.city + ",\n";
		}
		
		if (Constants.STATES_CODE.indexOf(address.state) >= 0) {
			strAddress = strAddress + Constants.STATES.get(Constants.STATES_CODE.indexOf(address.state)) + " " + address.zipcode;
		}
		else{
			strAddress = strAddress + address.state + " " + address.zipcode;
		}
		return strAddress;
	}
	
	private class ViewHolder {
		TextView tvName;
		TextView tvAddress;
		TextView tvType;
		TextView tvPhone;
		TextView tvEdit;
		TextView tvDelete;
		RadioButton rbSelect;
		LinearLayout llEligibility;
		TextView tvEligible,tvNotEligible;

	}
	
	private void deleteAddress(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.msg_delete_address));
		builder.setTitle(activity.getString(R.string.title_delete_address));

		builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							if(Utils.checkInternetConnection(activity)) {
								String userId = SharedPrefUtils.getString(activity, "user_id", "");
		    					StringBuilder url = new StringBuilder();
		    					url.append(Constants.address_book);
		    					url.append("&user_id=").append(userId);
		    					// The URL extends Constants.address_book with user_id from shared
		    					// preferences and the id of the address at position.
		    					url.append("&profile_id=").append(array.get(position).id);
		    		    		NetworkRequest<String> request = new NetworkRequest<String>(activity, String.class, null);
		    		    		request.setSecureRequest(true);
		    		    		request.setRequestMethod(Request.Method.DELETE);
		    		    		request.execute(url.toString());
		    		    		// The row is removed and the list refreshed as soon as execute
		    		    		// returns; this code checks no reply from the server.
		    		    		array.remove(position);
		    		    		notifyDataSetChanged();
							}
							else {
								Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
							}
	    		    		
						} catch (Exception e) {
							Logger.log(e);
						}
					}
				});

		builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
}

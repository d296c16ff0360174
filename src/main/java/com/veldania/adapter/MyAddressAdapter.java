/*
 * Lists saved addresses; each row shows a name, a phone number and a formatted address, with edit
 * and delete actions. The Context is captured from the parent in onCreateViewHolder and must be an
 * AddressesActivity, because edit clicks cast it to open the address form. Delete asks for
 * confirmation in an AlertDialog. It then sends a secure DELETE request for the profile and
 * removes the item from the list at once, without waiting for the response, and refreshes every
 * row so click handlers get the new positions.
 */
package com.veldania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.veldania.R;
import com.veldania.activities.AddressesActivity;
import com.veldania.adapter.viewholders.MyAddressViewHolder;
import com.veldania.bean.profile.Address;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;

import java.util.List;

import static com.veldania.utils.Constants.STATES;
import static com.veldania.utils.Constants.STATES_CODE;
import static com.veldania.utils.Constants.address_book;
import static com.veldania.utils.Utils.checkInternetConnection;
import static com.veldania.utils.Utils.objectValidator;

public class MyAddressAdapter extends RecyclerView.Adapter<MyAddressViewHolder> {

    /**
     * Backing list from the caller; a delete removes entries from it in place.
     */
    private List<Address> list;
    /**
     * Null until the first view holder is created; every click handler and the dialog depend on
     * it.
     */
    private Context context;

    public MyAddressAdapter(final List<Address> addressList) {
        this.list = addressList;
    }

    @NonNull
    @Override
    public MyAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();

        // Inflate the custom layout
        View cartView = LayoutInflater.from(context).inflate(R.layout.layout_item_my_address, parent, false);

        // Return a new holder instance
        return new MyAddressViewHolder(cartView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyAddressViewHolder holder, final int position) {
        final Address address = list.get(position);
        if (objectValidator(address)) {

            if (objectValidator(address.firstName)) {
                // The lastName is appended only when it is present.
                holder.tvName.setText(objectValidator(address.lastName) ? address.firstName.concat(" ").concat(address.lastName) : address.firstName);
            }

            if (objectValidator(address.phone)) {
                holder.tvPhone.setText(address.phone);
            }

            // getAddress builds the two-line text; see the example there.
            String delAdd = getAddress(address);
            if (objectValidator(delAdd)) {
                holder.tvAddress.setText(delAdd);
            }

            // profileType must not be null here. Profiles of type "p", in either case, cannot be
            // deleted, so the delete action is hidden for them and shown for all others.
            if (address.profileType.equalsIgnoreCase("p")) {
                holder.tvDelete.setVisibility(View.GONE);
            } else {
                holder.tvDelete.setVisibility(View.VISIBLE);
            }

            holder.tvEdit.setOnClickListener(editClick(address));
            // The listener holds the bind-time position, which the dialog reads again to find the
            // id and the item to remove.
            holder.tvDelete.setOnClickListener(deleteClick(position));
            holder.tvEdit.setOnClickListener(editClick(address));
        }
    }

    /**
     * The cast needs the captured context to be an AddressesActivity; any other host throws
     * ClassCastException on click.
     */
    private View.OnClickListener editClick(final Address address) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddressesActivity) context).openAddAddressScreen(address, true);
            }
        };
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private View.OnClickListener deleteClick(final int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAddress(pos);
            }
        };
    }

    /**
     * Builds address1, an optional address2 and the city, then a newline, then the state and zip
     * code. Example: address1 X, no address2, city Y, a state code found at index 3 of STATES_CODE
     * and zip Z give "X, Y," and a newline, then entry 3 of STATES, a space and Z.
     */
    private String getAddress(Address address) {
        String addrees;
        if (objectValidator(address.address2)) {
            addrees = address.address1 + ", " + address.address2 + ", " + address.city + ",\n";
        } else {
            addrees = address.address1 + ", " + address.city + ",\n";
        }
        // A state stored as a code is replaced by the name at the same index in STATES; an
        // unmatched value is printed as stored. The two lists must stay aligned by index.
        if (STATES_CODE.indexOf(address.state) >= 0) {
            addrees = addrees + STATES.get(STATES_CODE.indexOf(address.state)) + " " + address.zipcode;
        } else {
            addrees = addrees + address.state + " " + address.zipcode;
        }
        return addrees;
    }

    /**
     * Shows a confirm dialog; only the positive button sends the delete and changes the list, and
     * cancel just closes it.
     */
    private void deleteAddress(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.msg_delete_address));
        builder.setTitle(context.getString(R.string.title_delete_address));

        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    // Without a connection nothing is sent or removed; only a toast is shown.
                    if (checkInternetConnection(context)) {
                        // The user id falls back to an empty string when none is saved.
                        String user_id = SharedPrefUtils.getString(context, "user_id", "");
                        // The id is read before the item is removed below; the order matters
                        // because removal shifts the later entries.
                        String profileUrl = address_book + "&user_id=" + user_id + "&profile_id=" + list.get(position).id;
                        NetworkRequest<String> request = new NetworkRequest<>(context, String.class, null);
                        request.setSecureRequest(true);
                        request.setRequestMethod(Request.Method.DELETE);
                        // The request is started and the item removed locally at once; no result
                        // of the call is checked here.
                        request.execute(profileUrl);
                        list.remove(position);
                        // A full refresh binds the visible rows again, giving their delete
                        // listeners the shifted positions. Without it, a later delete could target
                        // the wrong item or run past the end.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Any failure, such as a position that is no longer valid, is logged; the
                    // dialog is already dismissed.
                    Logger.log(e);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}

/*
 * Screen for adding or editing a bank account, with holder name, bank, account type, account
 * number, IFSC and branch fields plus a terms checkbox. The bank list and its ids come from a JSON
 * string in shared preferences and are loaded in onCreate, before any view exists. onCreateView
 * binds the adapters and listeners and, in edit mode, fills the form from the JSON passed in the
 * arguments. When the button is tapped, the form is validated and sent as one JSON POST. A success
 * response shows a toast, fires refresh events on EventManager and closes the flow through the
 * host activity.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.eventbus.EventManager;
import com.veldania.myaccount.BankingDetailsActivity;
import com.veldania.myaccount.ProfileDetailActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewBankAccountFragment extends Fragment implements View.OnClickListener {

  /**
   * Wrappers that show the per-field error text; validation and the spinner listeners set or clear
   * these, never the inner views.
   */
  private TextInputLayout tilBankName, tilAccNumber, tilBankBranchName, tilUserName, tilIfscCode, tilAccountType, tilCheckBoxTnc;

  private Spinner spinnerAccType, spinnerBankName;
  private ArrayAdapter<String> spinnerArrayAdapterBankName, spinnerArrayAdapterAccountType;
  private EditText etUserName, etAccNumber, etBankBranchName, etIfscCode;
  private List<String> arrayListBankNames = new ArrayList<>();
  private List<String> arrayListAccType = new ArrayList<>();
  private CheckBox checkBoxTnc;
  private TextView btnAddUpdate, tvTnc;
  /**
   * Comes from the "isedit_bankingdetails" argument; it picks the success toast and whether the
   * form is filled from userDataToEdit.
   */
  private Boolean isEditBankingDetails = false;
  /**
   * userNeftId is only set in edit mode, from the edited record; for a new account it stays null.
   */
  private String userDataToEdit, userNeftId, userBankId, refundId;
  /**
   * Maps each bank name shown in the spinner to its bank_id; filled by setBankNames and read when
   * the request is built.
   */
  private HashMap<String, String> hashMapBankNameId;
  private boolean isOpenedFirstTimeBank = false, isOpenedFirstTimeAcc = false, isCbsToNeft = false;

  @Override
  public void onResume() {
    super.onResume();
      Utils.trackMyAccountPages(getContext(), "Home: My Account: Bank Detail: Add new bank");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The first selection callback of each spinner comes from setup, not from the user
    isOpenedFirstTimeBank = true;
    isOpenedFirstTimeAcc = true;
  }

  /**
   * Spinner adapters are built here, before the arguments are read and before onCreateView, so the
   * bank list is ready when the layout is inflated.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setUpSpinners();
    Bundle bundle = getArguments();
    if (Utils.objectValidator(bundle)) {
      userDataToEdit = bundle.getString("edit_bank_json");
      isEditBankingDetails = bundle.getBoolean("isedit_bankingdetails");
      userBankId = bundle.getString("user_bank_id");
      refundId = bundle.getString("refund_id");
      isCbsToNeft = bundle.getBoolean("is_for_refund");
    }
    Utils.trackMyAccountPages(getActivity(), "Home: My Account: bank Detail: Add new bank");
  }

  /**
   * Index 0 of both lists is a placeholder label, and validation looks for that exact text
   * (ignoring case), so renaming it here means changing the checks too.
   */
  private void setUpSpinners() {
    // setBankNames also fills hashMapBankNameId, so it must run before any request is built.
    spinnerArrayAdapterBankName = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, setBankNames());
    arrayListAccType = new ArrayList<>();
    arrayListAccType.add("Select Account Type");
    arrayListAccType.add("Current");
    arrayListAccType.add("Savings");
    spinnerArrayAdapterAccountType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayListAccType);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.banking_details_add_new_account, container, false);

    btnAddUpdate = (TextView) view.findViewById(R.id.btn_bankingdetails_addaccount);

    etUserName = (EditText) view.findViewById(R.id.et_bankingdetails_add_username);
    etAccNumber = (EditText) view.findViewById(R.id.et_bankingdetails_add_accountno);
    etBankBranchName = (EditText) view.findViewById(R.id.et_bankingdetails_add_bankbranch);
    etIfscCode = (EditText) view.findViewById(R.id.et_bankingdetails_add_ifsc);

    spinnerAccType = (Spinner) view.findViewById(R.id.spinner_bankingdetails_select_acctype);
    spinnerBankName = (Spinner) view.findViewById(R.id.spinner_bankingdetails_select_bank);
    // Adapters are attached before updateBankingDetails runs further down, since it finds
    // positions with getPosition on these adapters.
    spinnerArrayAdapterBankName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerBankName.setAdapter(spinnerArrayAdapterBankName);
    spinnerArrayAdapterAccountType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerAccType.setAdapter(spinnerArrayAdapterAccountType);

    tilUserName = (TextInputLayout) view.findViewById(R.id.til_bankingdetails_add_username);
    tilAccNumber = (TextInputLayout) view.findViewById(R.id.til_bankingdetails_add_accountno);
    tilAccountType = (TextInputLayout) view.findViewById(R.id.til_spinner_bankingdetails_select_acctype);
    tilBankBranchName = (TextInputLayout) view.findViewById(R.id.til_bankingdetails_add_bankbranch);
    tilIfscCode = (TextInputLayout) view.findViewById(R.id.til_bankingdetails_add_ifsc);
    tilBankName = (TextInputLayout) view.findViewById(R.id.til_spinner_bankingdetails_select_bank);
    tilCheckBoxTnc = (TextInputLayout) view.findViewById(R.id.til_checkbox_bankingdetails_tnc);

    checkBoxTnc = (CheckBox) view.findViewById(R.id.checkbox_bankingdetails_tnc);
    tvTnc = (TextView) view.findViewById(R.id.tv_bankingdetails_tnc);

    btnAddUpdate.setText("Add");
    btnAddUpdate.setOnClickListener(this);

    spinnerBankName.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        Utils.hideSoftKeyboard(getActivity());
        return false;
      }
    });

    spinnerAccType.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        Utils.hideSoftKeyboard(getActivity());
        return false;
      }
    });

    // After the first callback, picking the "Select Bank Name" placeholder shows the bank error at
    // once and moves focus to the spinner; picking a real bank clears it.
    spinnerBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!isOpenedFirstTimeBank) {
          if (adapterView.getItemAtPosition(i).toString()
            .equalsIgnoreCase("Select Bank Name")) {
            tilBankName.setError(getString(R.string.invalid_banking_bankname));
            requestFocus(spinnerBankName);
          } else {
            tilBankName.setError(null);
          }
        } else {
          tilBankName.setError(null);
        }
        // Cleared on every callback, so only the first one after onAttach is skipped.
        isOpenedFirstTimeBank = false;
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        tilBankName.setError(null);
      }
    });

    spinnerAccType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!isOpenedFirstTimeAcc) {
          if (spinnerAccType.getSelectedItem().toString()
            .equalsIgnoreCase("Select Account Type")) {
            tilAccountType.setError(getString(R.string.invalid_banking_acctype));
            requestFocus(spinnerAccType);
          } else {
            tilAccountType.setError(null);
          }
        } else {
          tilAccountType.setError(null);
        }
        isOpenedFirstTimeAcc = false;
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        tilAccountType.setError(null);
      }
    });

    // This runs after the adapters and the item listeners are set, so the setSelection calls it
    // makes also trigger the listeners.
    if (isEditBankingDetails)
      updateBankingDetails();

    tvTnc.setOnClickListener(this);

    // Each watcher is given the wrapper layout, not the EditText, because it only clears the error
    // shown on the wrapper.
    etAccNumber.addTextChangedListener(new MyTextWatcher(tilAccNumber));
    etBankBranchName.addTextChangedListener(new MyTextWatcher(tilBankBranchName));
    etIfscCode.addTextChangedListener(new MyTextWatcher(tilIfscCode));
    etUserName.addTextChangedListener(new MyTextWatcher(tilUserName));

    return view;
  }

  @Override
  public void onClick(View view) {
    // The outer if has no braces, so the whole nested if/else is its body. Tapping the terms text
    // toggles the checkbox: unchecking shows the error and moves focus, checking clears it.
    if (view.getId() == R.id.tv_bankingdetails_tnc)
      if (checkBoxTnc.isChecked()) {
        checkBoxTnc.setChecked(false);
        tilCheckBoxTnc.setError("Please accept Terms and Conditions");
        requestFocus(checkBoxTnc);
      }
      else {
        checkBoxTnc.setChecked(true);
        tilCheckBoxTnc.setError(null);
      }
    // Nothing is sent unless isFormValidated passes; it shows every failing field's error, not
    // just the first.
    if (view.getId() == R.id.btn_bankingdetails_addaccount) {
      if (isFormValidated()) {
        JSONObject request = new JSONObject();
        try {
          request.put("user_id", SharedPrefUtils.getString(getActivity(), "user_id", ""));
          request.put("source", "A");
          // This is the same stored value as user_id, sent as a number. If parsing fails, the
          // exception is logged and no request is sent.
          request.put("login_user_id", Long.parseLong(SharedPrefUtils.getString(getActivity(), "user_id", "")));
          request.put("account_name", etUserName.getText().toString().trim());
          // Looks up the id by the shown name. If the name has no entry, get returns null, and
          // org.json's put with a null value removes the key, so bank_id is left out.
          request.put("bank_id", hashMapBankNameId.get(spinnerBankName.getSelectedItem().toString()));
          // The type is sent as its display text, "Current" or "Savings".
          request.put("bank_account_type", spinnerAccType.getSelectedItem().toString());
          request.put("account_no", etAccNumber.getText().toString().trim());
          request.put("ifsc_code", etIfscCode.getText().toString().trim());
          request.put("bank_branch", etBankBranchName.getText().toString().trim());
          request.put("platform", "A");
          // For a new account userNeftId is null, so this key is left out of the body; in edit
          // mode it carries the edited record's id.
          request.put("user_neft_id", userNeftId);
        } catch (Exception ex) {
          Logger.log(ex);
          return;
        }
        Utils.hideSoftKeyboard(getActivity());
        // The same endpoint is used for add and edit; the flag only changes which toast shows on
        // success.
        addBankAccountRequest(isEditBankingDetails, request);
      }
    }
  }

  /**
   * Expects a JSON object whose "response" object holds a "company_bank_details" array. Each entry
   * overwrites every field, so with several entries the last one wins. A missing key throws
   * JSONException, which is printed and stops the fill at that point.
   */
  private void updateBankingDetails() {
    if (Utils.objectValidator(userDataToEdit)) {
      try {
        JSONObject responseObject = new JSONObject(userDataToEdit);
        JSONArray jsonArray = JsonUtils.getJsonArray("company_bank_details", JsonUtils.getJsonObject("response", responseObject));
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject bankDetailsObj = jsonArray.getJSONObject(i);
          etUserName.setText(bankDetailsObj.getString("account_holder_name"));
          etAccNumber.setText(bankDetailsObj.getString("account_no"));
          etIfscCode.setText(bankDetailsObj.getString("ifsc_code"));
          etBankBranchName.setText(bankDetailsObj.getString("bank_branch"));
          // ArrayAdapter.getPosition matches with equals, so the stored name must match the list
          // text exactly, case included.
          int spinnerBankNameSelection = spinnerArrayAdapterBankName.getPosition(bankDetailsObj.getString("bank_name"));
          spinnerBankName.setSelection(spinnerBankNameSelection);
          int spinnerAccountTypeSelection = spinnerArrayAdapterAccountType.getPosition(bankDetailsObj.getString("bank_account_type"));
          spinnerAccType.setSelection(spinnerAccountTypeSelection);
          userNeftId = bankDetailsObj.getString("user_neft_id");
          // userBankId is only filled here when no "user_bank_id" argument was passed, and then it
          // takes the record's user_neft_id.
          if(!Utils.objectValidator(userBankId))
            userBankId = bankDetailsObj.getString("user_neft_id");
          btnAddUpdate.setText("Update");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads the cached JSON from "bank_names_list", whose "response" array holds bank_name/bank_id
   * pairs, and returns the placeholder followed by the names in array order. If two entries share
   * a name, both appear in the list but the map keeps only the later id. If parsing fails, the
   * exception is printed and the current arrayListBankNames is returned, which at first is the
   * field's empty list with no placeholder.
   */
  private List<String> setBankNames() {
    hashMapBankNameId = new HashMap<>();
    JSONObject jsonObjectBankNames;
    try {
      jsonObjectBankNames = new JSONObject(SharedPrefUtils.getString(getActivity(), "bank_names_list", ""));
      if (Utils.objectValidator(jsonObjectBankNames)) {
        JSONArray jsonArrayBankNames = jsonObjectBankNames.getJSONArray("response");
        arrayListBankNames = new ArrayList<>();
        arrayListBankNames.add("Select Bank Name");
        for (int i = 0; i < jsonArrayBankNames.length(); i++) {
          arrayListBankNames.add(jsonArrayBankNames.getJSONObject(i).getString("bank_name"));
          hashMapBankNameId.put(jsonArrayBankNames.getJSONObject(i).getString("bank_name"), jsonArrayBankNames.getJSONObject(i).getString("bank_id"));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return arrayListBankNames;
  }

  /**
   * Shows a progress dialog, POSTs the JSON body to ADD_BANK_DETAILS and handles the reply on the
   * listener below. The dialog is dismissed on both success and error.
   */
  private void addBankAccountRequest(final boolean isEditBankingDetails, JSONObject request) {
    final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "", "Adding details");
    NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
      @Override
      public void onResponse(String response) {
        CustomProgressDialog.dismiss(progressDialog);
        if (response != null) {
          try {
            JSONObject jsonObj = new JSONObject(response);

            String status = JsonUtils.getString("status", jsonObj);
            // Success is the string "200" in the body's status field, not the HTTP code; any other
            // status shows the server's message with WordUtils.capitalize applied.
            if (status != null && status.equalsIgnoreCase("200")) {
              if (!isEditBankingDetails){
                Toast.makeText(getActivity(), "Banking account added successfully", Toast.LENGTH_SHORT).show();
                // The refund step runs only for a new account and only when hosted by
                // BankingDetailsActivity.
                if (getActivity() instanceof BankingDetailsActivity)
                  startRefundToBankProcess();
              }
              else
                Toast.makeText(getActivity(), "Banking details edited successfully", Toast.LENGTH_SHORT).show();
              // Static flag set for ProfileDetailActivity on both add and edit.
              ProfileDetailActivity.isBankDetailAdded = true;
              // Each event is fired in its own try, so a failure in one listener does not stop the
              // next step.
              try {
                EventManager.getInstance().fireEvent("refresh_this_page", null);
              }catch (Exception ex){
                ex.printStackTrace();
              }
              try {
                EventManager.getInstance().fireEvent("refresh_bank_list", null);
                // When the "extra_is_from_return" argument is true, the host activity is finished
                // right after the bank list refresh.
                if (getArguments() != null && getArguments().getBoolean("extra_is_from_return")) {
                  getActivity().finish();
                }
              }catch (Exception ex){
                ex.printStackTrace();
              }
              // If the host is not a BankingDetailsActivity, the cast throws ClassCastException,
              // which is logged, and no fragments are popped.
              try {
                ((BankingDetailsActivity) getActivity()).popAllFragment();
              } catch (Exception e) {
                Logger.log(e);
              }
            } else {
              String message = JsonUtils.getString("message", jsonObj);
              Toast.makeText(getActivity(), WordUtils.capitalize(message), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            Logger.log(e);
          }
        }
      }

      @Override
      public void onError(VolleyError error) {
        // On a network error the dialog is closed and nothing else happens: no toast, and the form
        // keeps its input.
        CustomProgressDialog.dismiss(progressDialog);
      }

      @Override
      public String parseData(String response) {
        return response;
      }
    };
    NetworkRequest<String> networkRequest = new NetworkRequest<>(getActivity(), String.class, responseListener);
    networkRequest.setRequestMethod(Request.Method.POST);
    networkRequest.setBody(request.toString());
    networkRequest.setSecureRequest(true);
    networkRequest.execute(Constants.ApiUrl.ADD_BANK_DETAILS);
  }

  /**
   * Caller checks that the host is a BankingDetailsActivity before this cast; the "return_filed"
   * event goes out only when that activity says it is for a refund.
   */
  private void startRefundToBankProcess() {
    if (((BankingDetailsActivity) getActivity()).isForRefund()) {
      EventManager.getInstance().fireEvent("return_filed", "");
    }
  }

  /**
   * Checks every field in order with no early return, setting or clearing each error. Each failure
   * calls requestFocus, so the last failing field keeps focus: an empty name plus a bad IFSC
   * leaves focus on the IFSC field.
   */
  private boolean isFormValidated() {
    boolean validFlag = true;
    if (etUserName.getText().toString().trim().isEmpty()) {
      tilUserName.setError(getResources().getString(R.string.invalid_banking_username));
      requestFocus(etUserName);
      validFlag = false;
    } else {
      tilUserName.setError(null);
    }

    // The null check means an empty bank list, with nothing selected, passes this check.
    if (spinnerBankName.getSelectedItem() != null
        && spinnerBankName.getSelectedItem().toString().equalsIgnoreCase("Select Bank Name")) {
      tilBankName.setError(getString(R.string.invalid_banking_bankname));
      validFlag = false;
      requestFocus(spinnerBankName);
    } else
      tilBankName.setError(null);

    // No null check here; the type list always holds its three fixed entries.
    if (spinnerAccType.getSelectedItem().toString().equalsIgnoreCase("Select Account Type")) {
      tilAccountType.setError(getString(R.string.invalid_banking_acctype));
      validFlag = false;
      requestFocus(spinnerAccType);
    } else
      tilAccountType.setError(null);

    // The trimmed length must be 6 to 28: "12345" fails, "123456" passes, and an empty field fails
    // as well.
    if ((etAccNumber.getText().toString().trim().isEmpty() || etAccNumber.getText().toString().trim().length() < 6 || etAccNumber.getText().toString().trim().length() > 28)) {
      tilAccNumber.setError(getActivity().getResources().getString(R.string.invalid_banking_bankaccnumber));
      validFlag = false;
      requestFocus(etAccNumber);
    } else
      tilAccNumber.setError(null);

    // IFSC: four letters, a zero, then six alphanumerics
    if ((etIfscCode.getText().toString().trim().isEmpty() || !etIfscCode.getText().toString().trim().matches("[A-Za-z*]{4}[0][0-9A-Za-z*]{6}"))) {
      tilIfscCode.setError(getResources().getString(R.string.invalid_banking_bankifsccode));
      validFlag = false;
      requestFocus(etIfscCode);
    } else
      tilIfscCode.setError(null);

    if (etBankBranchName.getText().toString().trim().isEmpty()) {
      tilBankBranchName.setError(getResources().getString(R.string.invalid_banking_bankbranchname));
      validFlag = false;
      requestFocus(etBankBranchName);
    } else
      tilBankBranchName.setError(null);

    if (!checkBoxTnc.isChecked()) {
      tilCheckBoxTnc.setError("Please accept Terms and conditions");
      validFlag = false;
      requestFocus(checkBoxTnc);
    } else
      tilCheckBoxTnc.setError(null);

    return validFlag;
  }

  /**
   * The soft keyboard is forced visible only when the view really took focus.
   */
  private void requestFocus(View view) {
    if (view.requestFocus()) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  /**
   * Clears the error on its wrapper as soon as the field has any text. It does not re-run the
   * length or format checks; those run only on submit.
   */
  private class MyTextWatcher implements TextWatcher {

    private View view;

    private MyTextWatcher(View view) {
      this.view = view;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    public void afterTextChanged(Editable editable) {

      // Deleting all text does not bring the error back; only isFormValidated sets it again.
      if (editable.length() > 0) {
        ((TextInputLayout) view).setError(null);
      }
    }
  }
}

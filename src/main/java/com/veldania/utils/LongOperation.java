/*
 * Loads search suggestions for an AutoCompleteTextView and turns a picked suggestion into a
 * product search. doInBackground runs an HTTP GET on the URL given as the first parameter and
 * keeps either the response body in Content or the exception message in Error. onPostExecute then
 * runs on the UI thread and reads Content as a JSON array of objects with value, label and an
 * optional id, filling itemsList. It then attaches a MyPerformanceArrayAdapter and a click
 * listener to the view. A click builds a search URL from the chosen item, asks PLPNetworkUtils for
 * products, hides the keyboard and saves the clicked position.
 */
package com.veldania.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.MyPerformanceArrayAdapter;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.SearchSuggestionItemDetail;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class LongOperation extends AsyncTask<String, Void, Void> {

	private final HttpClient Client = new DefaultHttpClient();

	private String Content;
	private String Error = null;
	private View mView;
	private Activity fragmentActivity;
	private ArrayList<SearchSuggestionItemDetail> itemsList;

	/**
	 * The view must be an AutoCompleteTextView, because onPostExecute casts mView to that type and
	 * also passes it to the adapter as an EditText.
	 */
	public LongOperation(View view, Activity act, Fragment fragment, String mActivityType) {
        mView = view;
        fragmentActivity = act;
	}

	@Override
	protected Void doInBackground(String... params) {
		try{
            // Only ClientProtocolException and IOException are caught below, so calling execute
            // with no parameter fails with an ArrayIndexOutOfBoundsException on the worker thread.
            HttpGet httpget = new HttpGet(params[0]);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws HttpResponseException,
            // a ClientProtocolException, for any status of 300 or above, so that case reaches the
            // first catch.
            Content = Client.execute(httpget, responseHandler);

        } catch (ClientProtocolException e) {
			Error = e.getMessage();
			cancel(true);
		} catch (IOException e) {
			Error = e.getMessage();
			cancel(true);
		}
		return null;
	}

	@SuppressLint("NewApi")
    @Override
	protected void onPostExecute(Void unused) {

        final AutoCompleteTextView autoCompleteTextViewlistView = (AutoCompleteTextView) mView;
        itemsList = new ArrayList<SearchSuggestionItemDetail>();

		if (Error != null) {

			/*No Suggestion is available for the given string.*/
			ArrayAdapter<SearchSuggestionItemDetail> proposal = new ArrayAdapter<SearchSuggestionItemDetail>(fragmentActivity,android.R.layout.simple_list_item_1, itemsList);
			autoCompleteTextViewlistView.setAdapter(proposal);
			Toast.makeText(fragmentActivity,Error,Toast.LENGTH_LONG).show();

		} else {
			try {

				// If Content is null or is not a JSON array, the outer catch swallows the error
				// and an empty list is still given to the adapter.
				JSONArray jSonArray=new JSONArray(Content);

				for(int i=0;i<jSonArray.length();i++){
					try {

						// An id that is missing or cannot be read falls back to the empty string,
						// which later selects the no-category branches.
						String id = "";
						try {
							if (jSonArray.getJSONObject(i).has("id")) {
								id = jSonArray.getJSONObject(i).getString("id");
							}
						} catch (Exception e) {
							id = "";
							e.printStackTrace();
						}
						SearchSuggestionItemDetail o = new SearchSuggestionItemDetail();
						o.id=id;
						// getString throws when value or label is missing, and the inner catch
						// then skips only that entry. replaceFirst removes just the first
						// occurrence of the two-character sequence.
						o.value=jSonArray.getJSONObject(i).getString("value").replaceFirst("\u200B\u200B","");
						// Labels without an id get the same sequence removed, while labels with an
						// id are only trimmed.
						if(id.equalsIgnoreCase("")){
							o.name=jSonArray.getJSONObject(i).getString("label").replaceFirst("\u200B\u200B","");
						}else{
							o.name=jSonArray.getJSONObject(i).getString("label").trim();
						}
						itemsList.add(o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				MyPerformanceArrayAdapter autoSuggestAdapter=new MyPerformanceArrayAdapter(fragmentActivity,itemsList,(EditText) mView);

				autoCompleteTextViewlistView.setAdapter(autoSuggestAdapter);
				autoSuggestAdapter.notifyDataSetChanged();

				autoCompleteTextViewlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int autoSuggestPosition, long id) {

						try {
							// Positions past the end of itemsList are ignored.
							if(autoSuggestPosition < itemsList.size()) {
								String extraVal = autoSuggestAdapter.getItem(autoSuggestPosition).value;
								autoCompleteTextViewlistView.setText("");
								// The field is cleared before the connectivity check, so the text
								// is gone even when the search is not sent.
								if (!Utils.checkInternetConnection(fragmentActivity)) {
									Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
									return;
								}
								String query = autoSuggestAdapter.getItem(autoSuggestPosition).value;
								String productUrl = null;
								if (query.length() > 0) {
									String urlDesc = null;
									try {
										// URLEncoder turns spaces into plus signs. For example,
										// value "red shoes" with id "12" gives "red+shoes&cid=12",
										// and an empty id gives just "red+shoes".
										if(autoSuggestAdapter.getItem(autoSuggestPosition).id.equalsIgnoreCase("")) {
											urlDesc = URLEncoder.encode(extraVal, "UTF-8");
										}else{
											urlDesc = URLEncoder.encode(extraVal, "UTF-8")+"&cid="+autoSuggestAdapter.getItem(autoSuggestPosition).id;

										}

									} catch (Exception ex) {
										ex.printStackTrace();
									}
									try {
										productUrl = Constants.SEARCH_URL + urlDesc + "&z=" + Utils.getZettataValue(fragmentActivity);
									} catch (Exception e) {
										e.printStackTrace();
									}
									final GetProductHelperBean getProductHelperBean = new GetProductHelperBean();

									getProductHelperBean.baseUrlType = "search";
									getProductHelperBean.baseUrl = productUrl;
									getProductHelperBean.isOpenNewPLP = true;
									getProductHelperBean.extraVal = query;
									getProductHelperBean.autoSuggestPosition = autoSuggestPosition;
									PLPNetworkUtils.getInstance(fragmentActivity).getProduct(fragmentActivity, getProductHelperBean, null);

									if (autoCompleteTextViewlistView != null) {
										InputMethodManager imm = (InputMethodManager)fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(autoCompleteTextViewlistView.getWindowToken(), 0);
									}
								}
								// The clicked position is stored under the key "-1" even when the
								// query is empty and no search was started.
								SharedPrefUtils.setInt(fragmentActivity, "-1", autoSuggestPosition);
							}
						} catch (Exception e) {
							Logger.log(e);
						}

					}
				});
			}catch (Exception e){
				Logger.log(e);
			}
		}
	}
}

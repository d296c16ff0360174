/*
 * Runs a search-entry screen that hands the chosen query back to the activity that started it, as
 * a result Intent, and then closes. On start it loads recent searches from shared preferences and
 * requests trending searches from the network, and it shows both as tappable rows. Each edit of
 * the search box requests autocomplete suggestions, and these replace the recent and trending
 * sections while the box has text. Every exit path with a query goes through the private
 * setResult, which first stores the query in the recent list (kept to at most five entries) and
 * then finishes the activity.
 */
package com.veldania.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.MyPerformanceArrayAdapter;
import com.veldania.bean.RecentSearch;
import com.veldania.bean.SearchSuggestionItemDetail;
import com.veldania.bean.TrendingSearch;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends VeldaniaBaseActivity implements View.OnClickListener{

	/**
	 * Built from preferences in getRecentSearch and changed by saveRecentSearch and the clear
	 * action; showRecentSearch bases its visibility only on this list's size.
	 */
	private List<RecentSearch> recentSearchList = new ArrayList<RecentSearch>();
	/**
	 * Stays null until the trending response arrives, so showTrendingSearch keeps that section
	 * hidden until then.
	 */
	private List<TrendingSearch> trendingSearchList;
	private LinearLayout llRecent,llTrending;
	private ListView listView;
	private EditText etSearch;
	private View ivClearSearch,rlRecent,rlTrending;
	/**
	 * Holds the last suggestion response; the item click handler indexes into it, so it is reset
	 * to null whenever the list view is emptied.
	 */
	private List<SearchSuggestionItemDetail> itemsList;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	// The status bar colour is changed before super.onCreate runs.
    	CommonUtils.changeStatusBarColor(this);
       	super.onCreate(savedInstanceState);
       	setContentView(R.layout.fragment_search);
       	
       	// Elevation is cosmetic, so any failure is logged and does not stop the screen from being
       	// built.
       	try {
       		CommonUtils.setElevationOnView(findViewById(R.id.rl_toolbar), findViewById(R.id.view_layout_seperator_downward), 14);
		} catch (Exception e) {
			Logger.log(e);
		}
       	
       	llRecent=(LinearLayout) findViewById(R.id.ll_recent);
       	llTrending =(LinearLayout) findViewById(R.id.ll_trending);
       	listView = (ListView) findViewById(R.id.listView);
       	etSearch =(EditText) findViewById(R.id.et_search);
       	ivClearSearch =findViewById(R.id.iv_clear_search);
       	rlRecent =findViewById(R.id.rl_recent);
       	rlTrending = findViewById(R.id.rl_trending);
       	
       	if(getIntent() != null)
       	{
       		String text = getIntent().getStringExtra("title");
       		// A caller title equal to the "no product found" text is not copied in;
       		// doAfterGetRecentSearch handles that case by filling in a recent keyword instead.
       		if(Utils.objectValidator(text) && !text.equalsIgnoreCase(getString(R.string.no_product_found)))
       		{
       			etSearch.setText(text.toLowerCase());
       			// Moves the cursor to the end of the pre-filled text, so "Shoes" becomes "shoes"
       			// with the caret after the final s.
       			int pos = etSearch.getText().length();
       			etSearch.setSelection(pos);
       			
       			ivClearSearch.setVisibility(View.VISIBLE);
       		}
       	}
       	
       	etSearch.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) 
		    {
		    	doAfterTextChanged();
		    }
		    public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
       	
       	etSearch.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) 
		    {
		        // Reacts only to ACTION_DOWN, so one press of Enter submits once rather than once
		        // for the down event and again for the up event.
		        if (event.getAction() == KeyEvent.ACTION_DOWN &&(keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
		        		|| keyCode == KeyEvent.KEYCODE_ENTER)) 
		        {
		        	getSearchResult();
		            return true;
		        }
		        return false;
		    }
		});
       	
       	findViewById(R.id.iv_clear_search).setOnClickListener(this);
       	findViewById(R.id.iv_back).setOnClickListener(this);
       	findViewById(R.id.tv_clear).setOnClickListener(this);
       	
       	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position,long id) 
			{
				try 
				{
					// Guards against a tap on a row that is no longer in itemsList after a newer
					// response replaced it.
					if (position < itemsList.size()) 
					{
						if(!Utils.checkInternetConnection(SearchFragment.this))
	                	{
	                		Toast.makeText(SearchFragment.this,
	                				getString(R.string.error_network_issue),
	                				Toast.LENGTH_LONG).show();
	                		return;
	                	}
						
						String searchText = itemsList.get(position).value;
	                    if (searchText.length() > 0) 
	                    {
	                    	// The suggestion value is URL-encoded before it is returned, for
	                    	// example "red shoes" becomes "red+shoes"; saveRecentSearch turns the
	                    	// plus signs back into spaces.
	                    	String urlSearchText = URLEncoder.encode(searchText,"UTF-8");
							setResult(urlSearchText, false, position, itemsList.get(position).id,false);
	                    }
	                    Utils.hideSoftKeyboard(SearchFragment.this);
	                    // Stores the tapped suggestion's position in preferences under the key
	                    // "-1".
	                    SharedPrefUtils.setInt(SearchFragment.this, 
	                    		"-1", position);
	                }
				} catch (Exception e) {
					Logger.log(e);
				}
				
			}
		});
    	
    	// Recent searches are read synchronously and drawn first; trending rows are added later,
    	// when their network response arrives.
    	getRecentSearch();
    	getTrendingSearch();
    }
    
    private void doAfterGetRecentSearch()
    {
    	if(recentSearchList.size() > 0)
    	{
    		// The title extra is read again here because, unlike onCreate, this path handles a
    		// title equal to the "no product found" text.
    		String text = getIntent().getStringExtra("title");
       		//if no search result available then set last recent keyword into search box
       		if(Utils.objectValidator(text) && text.equalsIgnoreCase(getString(R.string.no_product_found)))
       		{
       			etSearch.setText(recentSearchList.get(0).searchKeyword);
       			int pos = etSearch.getText().length();
       			etSearch.setSelection(pos);
       			
       			ivClearSearch.setVisibility(View.VISIBLE);
       		}
       		
    		LayoutInflater inflater = LayoutInflater.from(this);
    		
    	    for (final RecentSearch recentSearch : recentSearchList) 
    	    {
    	    	// Rows are inflated with no parent and then added to llRecent; a row click returns
    	    	// the stored keyword flagged as a recent result, with position -1 and category
    	    	// "-1".
    	    	final View row = inflater.inflate(R.layout.search_suggestion_row1, null);
    			((TextView) row.findViewById(R.id.text1)).setText(recentSearch.searchKeyword);
    			
    			row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						setResult(recentSearch.searchKeyword, false, -1, "-1",true);
					}
				});
    			
    			llRecent.addView(row);
    		}
    		
    	    rlRecent.setVisibility(View.VISIBLE);
    	    
    	}else
    	{
    		rlRecent.setVisibility(View.GONE);
    	}
    }
    
    private void doAfterTextChanged()
    {
    	try
    	{
    		String keyword=etSearch.getText().toString().trim();

    		// A blank or whitespace-only box hides the clear icon and restores the recent and
    		// trending sections in place of the suggestion list.
    		if(Utils.objectValidator(keyword))
    		{
    			ivClearSearch.setVisibility(View.VISIBLE);
    		}else
    		{
    			ivClearSearch.setVisibility(View.INVISIBLE);
    			itemsList = null;
    			listView.setAdapter(null);
    			listView.setVisibility(View.GONE);
    			
    			showRecentSearch();
            	showTrendingSearch();
    		}
        	
        	// Suggestions are requested only when there is a connection, the keyword is not empty,
        	// and Constants.isAdapterHasNotified is true; otherwise the edit fires no request.
        	if(Utils.checkInternetConnection(SearchFragment.this) && !keyword.equalsIgnoreCase("")
        			&& Constants.isAdapterHasNotified)
        	{
        		// The term is URL-encoded and appended together with the z parameter from
        		// Utils.getZettataValue.
        		String url =Constants.autosuggest + 
        				"&term=" + URLEncoder.encode(keyword, "UTF-8").replaceAll(" ", "%20");
        		url += "&z=" + Utils.getZettataValue(SearchFragment.this);
                getSearchSuggestion(url);
        	}
        	
    	}catch(Exception e)
    	{
    		Logger.log(e);
    	}
    }
    
    private void getSearchSuggestion(String url)
    {
    	// Network errors are ignored, so the previous suggestion list stays on screen; parseData
    	// turns the raw string into items and onResponse hands them to doAfterSearchSuggestion.
    	new NetworkRequest<List<SearchSuggestionItemDetail>>(SearchFragment.this, String.class, new NetworkRequest.ResponseListener
    			<List<SearchSuggestionItemDetail>>()
        		{
        			@Override
        			public void onError(VolleyError volleyError) {}
        			
        			@Override
        			public List<SearchSuggestionItemDetail> parseData(String response)
        			{
        				return parseSearchSuggestion(response);
        			}
        			
        			@Override
        			public void onResponse(List<SearchSuggestionItemDetail> result) {
        				doAfterSearchSuggestion(result);
        			}
        		}
        ).execute(url);
    }
    
    private void getTrendingSearch()
    {
    	// Requested once, from onCreate; on error nothing is shown and trendingSearchList stays
    	// null.
    	new NetworkRequest<List<TrendingSearch>>(SearchFragment.this, String.class, new NetworkRequest.ResponseListener
    			<List<TrendingSearch>>()
        		{
        			@Override
        			public void onError(VolleyError volleyError) {}
        			
        			@Override
        			public List<TrendingSearch> parseData(String response)
        			{
        				return parseTrendingSearch(response);
        			}
        			
        			@Override
        			public void onResponse(List<TrendingSearch> result) {
        				doAfterTrendingSearch(result);
        			}
        		}
        ).execute(Constants.ApiUrl.TRENDING_SEARCH);
    }
    
    private List<SearchSuggestionItemDetail> parseSearchSuggestion(String response)
    {
    	List<SearchSuggestionItemDetail> list=new ArrayList<SearchSuggestionItemDetail>();

    	try 
    	{
    		// The response is expected to be a top-level JSON array of objects with id, value and
    		// label fields; if parsing fails partway, the items parsed so far are returned.
    		JSONArray jsonArray = new JSONArray(response);

    		for (int i = 0; i < jsonArray.length(); i++) 
    		{
    			JSONObject jsonObject = JsonUtils.getJsonObject(i, jsonArray);
    			SearchSuggestionItemDetail obj = new SearchSuggestionItemDetail();
    			obj.id = JsonUtils.getString("id", jsonObject);
    			// Removes only the first pair of zero-width spaces (U+200B U+200B) from the value.
    			obj.value =	JsonUtils.getString("value", jsonObject).
    					replaceFirst("\u200b\u200b", "");
    			
    			// A label whose item has an id gets the zero-width pair removed; a label without
    			// an id is trimmed of surrounding whitespace instead.
    			if(Utils.objectValidator(obj.id))
    			{
    				obj.name = JsonUtils.getString("label", jsonObject).
        					replaceFirst("\u200b\u200b", "");
    			}else
    			{
    				obj.name = JsonUtils.getString("label", jsonObject).trim();
    			}
    			
    			list.add(obj);
    		}
    	} catch (Exception e) {
    		Logger.log(e);
    	}
    	return list;
    }
    
    private List<TrendingSearch> parseTrendingSearch(String response)
    {
    	List<TrendingSearch> list=new ArrayList<TrendingSearch>();

    	try 
    	{
    		// Expects the shape {"response":{"objects":[{"name","seo_name","image_url"}]}}; any
    		// parse error is logged and yields the items read so far.
    		JSONObject jsonObject = new JSONObject(response);
    		jsonObject = JsonUtils.getJsonObject("response", jsonObject);
    		
    		JSONArray jsonArray = JsonUtils.getJsonArray("objects", jsonObject);

    		for (int i = 0; i < jsonArray.length(); i++) 
    		{
    			jsonObject = JsonUtils.getJsonObject(i, jsonArray);
    			TrendingSearch obj = new TrendingSearch();
    			obj.name = JsonUtils.getString("name", jsonObject);
    			obj.seoName = JsonUtils.getString("seo_name", jsonObject);
    			obj.imageUrl =	JsonUtils.getString("image_url", jsonObject);
    			
    			list.add(obj);
    		}
    	} catch (Exception e) {
    		Logger.log(e);
    	}
    	return list;
    }
    
    private void doAfterSearchSuggestion(List<SearchSuggestionItemDetail> list)
    {
    	this.itemsList =list;
    	// The box is checked again because the user may have cleared it while the request was in
    	// flight, and a late response must not bring the list back over an empty query.
    	if(list!=null && list.size()>0 && Utils.objectValidator(etSearch.getText().toString()))
    	{
    		MyPerformanceArrayAdapter adapter = new MyPerformanceArrayAdapter(SearchFragment.this,list,etSearch);
        	listView.setAdapter(adapter);
        	listView.setVisibility(View.VISIBLE);
        	rlRecent.setVisibility(View.GONE);
        	rlTrending.setVisibility(View.GONE);
    	}
    	else
    	{
    		listView.setAdapter(null);
        	listView.setVisibility(View.GONE);
    		showRecentSearch();
        	showTrendingSearch();
    	}
    	
    }
    
    private void doAfterTrendingSearch(List<TrendingSearch> list)
    {
    	// This list is assigned before the rows are built so that showTrendingSearch, called at
    	// the end, sees the new contents.
    	this.trendingSearchList =list;
    	if(trendingSearchList!=null && trendingSearchList.size()>0)
    	{
    		LayoutInflater inflater = LayoutInflater.from(this);
    	    for (final TrendingSearch trendingSearch : list) 
    	    {
    	    	final View row = inflater.inflate(R.layout.search_suggestion_row1, null);
    			((TextView) row.findViewById(R.id.text1)).setText(trendingSearch.name);
    			
    			row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// A trending row returns its seoName rather than its display name, flagged
						// as a trending result.
						setResult(trendingSearch.seoName, true, -1, "-1",false);
					}
				});
    			
    			llTrending.addView(row);
    		}
    	}
    	
    	showTrendingSearch();
    	
    }
    
    /**
     * Overloads Activity.setResult; the call with RESULT_OK further down goes to the framework
     * method, not back into this one.
     */
    private void setResult(String urlSearchText,boolean is_trending,int autoSuggestPos,String categoryId,boolean is_recent)
    {	
    	// The query is saved before finishing, so the next visit lists it among recent searches.
    	saveRecentSearch(urlSearchText);
    	
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("search_string", urlSearchText);
    	returnIntent.putExtra("is_trending_result", is_trending);
    	returnIntent.putExtra("is_recent_result", is_recent);
    	returnIntent.putExtra("auto_suggest_pos", autoSuggestPos);
    	returnIntent.putExtra("category_id", categoryId);
        setResult(RESULT_OK, returnIntent);
        Utils.hideSoftKeyboard(SearchFragment.this);
        finish();
    }
    
    private void showTrendingSearch()
    {
    	if(trendingSearchList!=null && trendingSearchList.size()>0)
    	{
    		rlTrending.setVisibility(View.VISIBLE);
    	}else
    	{
    		rlTrending.setVisibility(View.GONE);
    	}
    }
    
    private void showRecentSearch()
    {
    	if(recentSearchList.size() > 0)
    	{
    		rlRecent.setVisibility(View.VISIBLE);
    	}else
    	{
    		rlRecent.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Runs on Enter; an empty box closes the screen without returning a result, and with no
     * connection the screen stays open and shows a toast.
     */
    private void getSearchResult() 
    {
 		try 
 		{
 			if (!Utils.checkInternetConnection(this)) 
 			{
 				Toast.makeText(this, getString(R.string.error_network_issue),
 						Toast.LENGTH_LONG).show();
 				return;
 			}

 			String searchText =etSearch.getText().toString().trim();
 			if (searchText.length() > 0) 
 			{
 				// The typed text is returned without URL-encoding, unlike a tapped suggestion.
 				setResult(searchText, false, -1, "-1",false);
 			}
 			
 			Utils.hideSoftKeyboard(SearchFragment.this);
 			finish();

 		} catch (Exception e) {
 			Logger.log(e);
 		}
 	}

    @Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.iv_clear_search:
				// Clearing the text also fires doAfterTextChanged, which resets the list for the
				// empty keyword; the same reset is repeated directly here.
				etSearch.getText().clear();
				itemsList = null;
    			listView.setAdapter(null);
    			listView.setVisibility(View.GONE);
    			
    			showRecentSearch();
            	showTrendingSearch();
				break;

			case R.id.iv_back:
				Utils.hideSoftKeyboard(SearchFragment.this);
  				finish();
				break;
				
			case R.id.tv_clear:
				etSearch.getText().clear();
				// Deletes the saved JSON and empties the in-memory list; showRecentSearch then
				// hides the section while the existing rows remain inside llRecent.
				SharedPrefUtils.removePreferenceByKey(SearchFragment.this, "recent_search_json");
				recentSearchList.clear();
				showRecentSearch();
				break;
		}
	}
    
    private void getRecentSearch()
    {
    	try 
		{
			// Reads the JSON array written by saveRecentSearch; each entry supplies searchKeyword,
			// with searchTime falling back to 0 when it is absent.
			String response = SharedPrefUtils.getString(SearchFragment.this, "recent_search_json", null);
			if (Utils.objectValidator(response)) 
			{
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject jsonObject = JsonUtils.getJsonObject(i, jsonArray);

					RecentSearch obj = new RecentSearch();
					obj.searchKeyword = JsonUtils.getString("searchKeyword", jsonObject);
					obj.searchTime = JsonUtils.getLong("searchTime", jsonObject, 0);
					
					recentSearchList.add(obj);
					
				}
		        // Ordering follows RecentSearch's own compareTo.
		        Collections.sort(recentSearchList);
			}

		} catch (Exception e) {
			Logger.log(e);
		}
    	
    	// Runs even when nothing was stored or parsing failed, so the recent section is still
    	// shown or hidden correctly.
    	doAfterGetRecentSearch();
    }
    
    private void saveRecentSearch(String searchText)
    {
    	long time =System.currentTimeMillis();

    	//if same keyword search again then it will place to last in list
    	RecentSearch recentSearchObj =new RecentSearch();
    	// Undoes the plus signs produced by URL-encoding, for example "red+shoes" is stored as
    	// "red shoes"; other percent-escapes are kept as they are.
    	recentSearchObj.searchKeyword = searchText.replaceAll("\\+", " ");
    	recentSearchObj.searchTime = time;

    	//if same keyword find on list then delete old saved keyword so it is saved again with the latest time
    	for (final RecentSearch recentSearch : recentSearchList) 
    	{
    		// Matching ignores case, so "Shoes" replaces an earlier "shoes"; the break ends the
    		// loop right after the removal, and at most one old entry goes.
    		if(recentSearch.searchKeyword.equalsIgnoreCase(recentSearchObj.searchKeyword))
    		{
    			recentSearchList.remove(recentSearch);
    			break;
    		}
    	}

    	//its makes sure only 5 value save on recent search
    	if(recentSearchList.size() == 5)
    	{
    		recentSearchList.remove(4);
    	}
    	
    	recentSearchList.add(recentSearchObj);
    	// The whole list is rewritten with Gson each time a search is made.
    	SharedPrefUtils.setString(SearchFragment.this, "recent_search_json", 
    			new Gson().toJson(recentSearchList));
    	
    }
    
    @Override
	public void onBackPressed() 
	{
		// The keyboard is hidden after the default back handling; a failure there is only logged.
		super.onBackPressed();
		
		try {
			Utils.hideSoftKeyboard(SearchFragment.this);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
    
    @Override
	protected void onDestroy() 
	{
    	// The keyboard is hidden before super.onDestroy, while the activity is still usable for
    	// this call.
    	Utils.hideSoftKeyboard(SearchFragment.this);
		super.onDestroy();
	}
}

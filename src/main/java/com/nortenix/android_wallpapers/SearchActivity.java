/*
 * Runs the search screen. The toolbar's auto-complete field offers suggestions fetched once when
 * the activity is created, and choosing a suggestion or pressing the keyboard's search action both
 * call search. The holder starts out with SearchHotTagFragment, whose tag taps also call search,
 * and each search swaps in a FEATURED-type ThumbnailFragment keyed by the keyword. The activity
 * listens to the suggestions request, filling the dropdown's adapter on success and logging on
 * failure.
 */
package com.nortenix.android_wallpapers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nortenix.android_wallpapers.network.NetworkRequest;
import com.nortenix.android_wallpapers.network.SearchSuggestionsBean;

/**
 * Keyword entry with suggestions in the toolbar; the hot tags below until a search, then the
 * results grid.
 */
public class SearchActivity extends AppCompatActivity
        implements NetworkRequest.NetworkRequestListener<SearchSuggestionsBean> {
    private static final String TAG = "SearchActivity";
    private AutoCompleteTextView mKeywordView;
    private ArrayAdapter<String> mSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSuggestions = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        mKeywordView = (AutoCompleteTextView) findViewById(R.id.search_keyword);
        mKeywordView.setAdapter(mSuggestions);
        mKeywordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(mSuggestions.getItem(position));
            }
        });
        mKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text starts a search; returning false for
                // anything else leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        NetworkRequest.searchSuggestionsRequest(this);

        // On recreation the FragmentManager restores whatever the holder last showed, so the hot
        // tags are added only on a fresh start and a shown result grid survives rotation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_fragment_holder, new SearchHotTagFragment()).commit();
        }
    }

    /**
     * Shows the results grid for the keyword in place of what the holder shows.
     */
    public void search(String keyword) {
        // Passing false sets the text without filtering, so the chosen keyword does not reopen the
        // suggestion list.
        mKeywordView.setText(keyword, false);
        mKeywordView.dismissDropDown();
        Fragment fragment = new ThumbnailFragment();
        Bundle args = new Bundle();
        args.putString(ThumbnailFragment.FRAGMENT_TYPE, NetworkRequest.RequestType.FEATURED.name());
        args.putString(ThumbnailFragment.KEY_FEATURED_NAME, keyword);
        fragment.setArguments(args);
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // returning to the hot tags or to an earlier search.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_fragment_holder, fragment).commit();
    }

    @Override
    public void onResponse(SearchSuggestionsBean response) {
        // A response without data keeps the previous suggestions.
        if (response.getData() != null) {
            mSuggestions.clear();
            mSuggestions.addAll(response.getData());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != error) {
            error.printStackTrace();
            Log.e(TAG, "Search suggestions request error!");
        }
    }
}

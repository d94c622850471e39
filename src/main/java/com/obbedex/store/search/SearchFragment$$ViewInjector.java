package com.obbedex.store.search;

import android.support.v7.appcompat.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbedex.store.widget.searchbar.SearchBar;

/**
 * Binds the fragment's view fields from the inflated layout; reset clears them all. The quoted
 * field names appear only in lookup messages and differ from the Java fields.
 */
public class SearchFragment$$ViewInjector<T extends SearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.a(source, R.id.search_bar, "field 'mSearchBar'");
    target.searchBar = (SearchBar) finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
    view = (View) finder.a(source, 2131427485, "field 'mResultGridView'");
    target.resultGrid = (GridView) finder.castView(view, 2131427485, "field 'mResultGridView'");
    view = (View) finder.a(source, 2131427482, "field 'mSuggestContainer'");
    target.suggestContainer = (ViewGroup) finder.castView(view, 2131427482, "field 'mSuggestContainer'");
    // These four are plain Views, so no castView step is needed.
    target.resultContainer = (View) finder.a(source, 2131427483, "field 'mResultContainer'");
    target.resultEmptyBlock = (View) finder.a(source, 2131427486, "field 'mResultEmptyBlock'");
    target.loadingBlock = (View) finder.a(source, 2131427447, "field 'mLoadingBlock'");
    target.resultBlock = (View) finder.a(source, 2131427484, "field 'mResultBlock'");
    view = (View) finder.a(source, 2131427517, "field 'mResultEmptyTitle'");
    target.resultEmptyTitle = (TextView) finder.castView(view, 2131427517, "field 'mResultEmptyTitle'");
  }

  @Override public void reset(T target) {
    target.searchBar = null;
    target.resultGrid = null;
    target.suggestContainer = null;
    target.resultContainer = null;
    target.resultEmptyBlock = null;
    target.loadingBlock = null;
    target.resultBlock = null;
    target.resultEmptyTitle = null;
  }
}

/*
 * Fills SearchFragment's package-private view fields from the inflated search layout and clears
 * them again, in the injector form that ButterKnife looks up for a target class.
 * ButterKnife.inject(this, view) in onCreateView triggers it.
 */
package com.obbedex.store.search;

import com.obbedex.store.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife6.ButterKnife;

import com.obbedex.store.widget.searchbar.SearchBar;

public class SearchFragment$$ViewInjector<T extends SearchFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails when an id is absent from source, so after inject returns every listed
   * field is set. castView then converts the view to the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.searchBar = (SearchBar) finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
    view = (View) finder.findRequiredView(source, R.id.search_result_grid, "field 'mResultGridView'");
    target.resultGrid = (GridView) finder.castView(view, R.id.search_result_grid, "field 'mResultGridView'");
    view = (View) finder.findRequiredView(source, R.id.search_suggest_container, "field 'mSuggestContainer'");
    target.suggestContainer = (ViewGroup) finder.castView(view, R.id.search_suggest_container, "field 'mSuggestContainer'");
    // Fields declared as plain View need no cast, so the found view is assigned directly.
    target.resultContainer = (View) finder.findRequiredView(source, R.id.search_result_container, "field 'mResultContainer'");
    target.resultEmptyBlock = (View) finder.findRequiredView(source, R.id.search_result_empty, "field 'mResultEmptyBlock'");
    target.loadingBlock = (View) finder.findRequiredView(source, R.id.search_loading, "field 'mLoadingBlock'");
    target.resultBlock = (View) finder.findRequiredView(source, R.id.search_result_block, "field 'mResultBlock'");
    view = (View) finder.findRequiredView(source, R.id.search_result_empty_title, "field 'mResultEmptyTitle'");
    target.resultEmptyTitle = (TextView) finder.castView(view, R.id.search_result_empty_title, "field 'mResultEmptyTitle'");
  }

  /**
   * Nulls every field that inject set, so the fragment stops referring to the inflated views.
   */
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

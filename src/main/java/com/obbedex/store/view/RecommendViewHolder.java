/*
 * Footer row for a RecyclerView list that shows either a loading indicator or an end-of-list view.
 * Each bind picks one of the two, and when more data may exist and none is loading it calls the
 * onLoadMore hook, which subclasses override to fetch the next page.
 */
package com.obbedex.store.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.obbedex.store.R;

public class RecommendViewHolder extends RecyclerView.ViewHolder {
   private boolean ready;
   private View loadingView;
   private View noMoreView;

   public RecommendViewHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.list_footer, parent, false));
      this.ready = false;
      this.loadingView = this.itemView.findViewById(R.id.footer_loading);
      this.noMoreView = this.itemView.findViewById(R.id.footer_no_more);
   }

   /**
    * When noPadding is true, the padding from the inflated footer layout is removed.
    */
   public RecommendViewHolder(LayoutInflater inflater, ViewGroup parent, boolean noPadding) {
      this(inflater, parent);
      if (noPadding) {
         this.resetPadding();
      }

   }

   /**
    * Returns 1 for a non-null list with at least one element and 0 otherwise. For example, null or
    * an empty list gives 0, and a list of 3 gives 1.
    */
   public static int hasItems(List list) {
      int result;
      if (list != null && list.size() >= 1) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * noMore wins over loading. (true, any value) shows the end view, (false, true) shows the
    * spinner only, and (false, false) shows the spinner and calls onLoadMore. So every bind that
    * is not loading asks for another page.
    */
   public void bindFooter(boolean loading, boolean noMore) {
      Log.d("RecommendAdapter2", "bind: loading = " + loading + " nomore = " + noMore);
      if (noMore) {
         this.loadingView.setVisibility(8);
         this.noMoreView.setVisibility(0);
      } else {
         this.loadingView.setVisibility(0);
         this.noMoreView.setVisibility(8);
         if (!loading) {
            this.onLoadMore();
         }
      }

   }

   public void onLoadMore() {
   }

   /**
    * Any exception from setting the padding is printed rather than thrown.
    */
   public void resetPadding() {
      try {
         this.itemView.setPadding(0, 0, 0, 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}

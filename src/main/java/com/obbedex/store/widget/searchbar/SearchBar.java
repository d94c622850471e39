/*
 * Search field with a button beside it, inflated from one layout and styled from XML attributes.
 * The view's own padding is moved onto the inner text and button and then cleared, so it is not
 * applied twice. Callers register one listener with setOnSearchClickedListener. It fires on a
 * button tap or on the keyboard's search or enter action, and editor actions less than half a
 * second apart are dropped.
 */
package com.obbedex.store.widget.searchbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索栏控件
 */
public class SearchBar  extends FrameLayout{

    /**
     * Pixel width of the button, 200 when the attribute is absent; it is kept as a float but cut
     * to an int when used.
     */
    private float buttonWidth;        //按钮的宽度
    private Drawable buttonSrc;       //按钮的图标图片
    private CharSequence hint;        //搜索文字的hint

    private float textSize;           //搜索文字的大小
    private int textColor;            //搜索文字的颜色
    private int hintColor;            //hint的文字颜色

    private ImageView searchButton;
    private EditText searchText;
    private View container;
    /**
     * Starts at 0, so the first editor action always passes the 500 ms check.
     */
    private long lastSearchTime;      //上一次点击搜索的时间，用于解决可能快速点击产生多次重复搜索的问题

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SearchBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Attributes must be read before initViews, which applies the width, colours, size and
        // hint they set.
        readAttributes(context, attributeSet);
        initViews();
        if (null != buttonSrc) {
            searchButton.setImageDrawable(buttonSrc);
        }
    }

    private void initViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.mm_searchbar__container, this, false);
        container = view;
        searchButton = (ImageView) view.findViewById(R.id.search_button);
        searchText = (EditText) view.findViewById(R.id.search_text);
        searchButton.setLayoutParams(new LinearLayout.LayoutParams((int) buttonWidth, LayoutParams.MATCH_PARENT));
        // The outer padding is read here before setPadding(0,0,0,0) below clears it; swapping
        // those steps would lose it.
        searchText.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        searchButton.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        container.requestLayout();
        setPadding(0,0,0,0);
        searchText.setTextColor(textColor);
        searchText.setHintTextColor(hintColor);
        // textSize already holds pixels, so the pixel unit stops it from being scaled again; the
        // 16 default therefore means 16 pixels, not sp.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (null != hint) {
            searchText.setHint(hint);
        }
        this.addView(view);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SearchBar);
        buttonWidth = typedArray.getDimensionPixelSize(R.styleable.SearchBar_mms_button_width, 200);
        buttonSrc = typedArray.getDrawable(R.styleable.SearchBar_mms_button_src);
        textSize = typedArray.getDimensionPixelSize(R.styleable.SearchBar_mms_search_text_size, 16);
        textColor = typedArray.getColor(R.styleable.SearchBar_mms_search_text_color, 0xFF000000);
        hintColor = typedArray.getColor(R.styleable.SearchBar_mms_search_text_color_hint, 0x33000000);
        hint = typedArray.getString(R.styleable.SearchBar_mms_search_text_hint);
        typedArray.recycle();
    }

    public void setText(String text) {
        // A null text leaves the current text unchanged instead of clearing it.
        if (text == null)
            return;
        searchText.setText(text);
    }

    public String getText() {
        return searchText.getText().toString();
    }

    public EditText getEditText() {
        return searchText;
    }

    public void setOnSearchClickedListener(final OnClickListener listener) {
        searchButton.setOnClickListener(listener);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                long now = System.currentTimeMillis();
                // For example, with actions at 1000 ms and 1300 ms, the second falls within 500 ms
                // and returns false, leaving lastSearchTime at 1000. The time is recorded for any
                // action that passes this check, even one that is not a search.
                if(now - lastSearchTime < 500) return false;
                lastSearchTime = now;
                // IME_NULL covers the hardware enter key, which reports no action id.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL)) {
                    listener.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }
}

/*
 * Static helpers for the views of login screens: finding the visible ViewPager2 page, hiding the
 * soft keyboard, building rectangular GradientDrawables from color and dimension resources,
 * rounding and clipping views through outline providers with elevation and shadow color, and
 * sizing grid items to an equal share of their parent's width. The width helpers work as a chain:
 * when no width is given, they post a task that reads the parent's padded width after layout,
 * divides it among the spans less the gaps, and writes the result into the item's layout params.
 * Methods return early on null views or resources, and those with a try block print exceptions
 * instead of throwing them.
 */
package com.obbedex.store.user.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obbedex.store.R;

public abstract class ViewHelper {

    public static View findCurrentPageView(ViewPager2 viewPager2) {
        // Returns null rather than guessing when the pager has no child yet.
        if (viewPager2 == null || viewPager2.getChildCount() < 1) return null;
        try {
            View child = viewPager2.getChildAt(0);
            // ViewPager2 keeps its pages in an internal RecyclerView, which is expected to be its
            // first child.
            if (!(child instanceof RecyclerView)) return null;
            final RecyclerView.LayoutManager layoutManager = ((RecyclerView) child).getLayoutManager();
            if (layoutManager == null) return null;
            // findViewByPosition returns null when the current item is not laid out, so callers
            // must handle null even after the checks above.
            return layoutManager.findViewByPosition(viewPager2.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void hideKeyboard(TextView textView) {
        if (textView == null) return;
        try {
            final Context context = textView.getContext();
            if (context == null) return;
            // Hides the keyboard for the window this view belongs to; a failure, including a null
            // service, is printed inside the try instead of propagated.
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearFocusAndHideKeyboard(TextView textView) {
        if (textView == null) return;
        try {
            // Focus is cleared before hiding so the field does not keep focus with the keyboard
            // gone.
            textView.clearFocus();
            hideKeyboard(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from a posted task, after layout, so that the parent's width is known; a zero result
     * leaves the width unchanged because setViewWidth ignores non-positive widths.
     */
    private static void applyParentWidth(View view, int itemMargin, int spanCount, int marginCount) {
        try {
            final int itemWidth = calcParentItemWidth(view, itemMargin, spanCount, marginCount);
            setViewWidth(view, itemWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as applyParentWidth; setWidthDeferred posts this one, while
     * setHolderWidthDeferred posts applyParentWidth.
     */
    private static void applyParentWidthRetry(View view, int itemMargin, int spanCount, int marginCount) {
        try {
            final int itemWidth = calcParentItemWidth(view, itemMargin, spanCount, marginCount);
            setViewWidth(view, itemWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GradientDrawable createRoundedDrawable(Resources resources, @ColorRes int colorRes, @DimenRes int cornerRes, @ColorRes int strokeColorRes) {
        // Passing a null orientation and -1 as the end color forces the solid-fill branch with
        // colorRes as the only color.
        return createGradientDrawable(resources, null, colorRes, -1, cornerRes, strokeColorRes);
    }

    public static GradientDrawable createGradientDrawable(Resources resources,
                                                          GradientDrawable.Orientation orientation,
                                                          @ColorRes int gradStartRes, @ColorRes int gradEndRes, @DimenRes int cornerRes, @ColorRes int strokeColorRes) {
        // -1 marks each resource argument as unused; null is returned when there is no usable
        // start color, when resources is null, or when any lookup throws.
        if (resources == null) return null;
        final GradientDrawable gradientDrawable;
        try {
            // A gradient needs both colors and an orientation; with two colors but no orientation,
            // only the start color is used as a solid fill.
            if (gradStartRes != -1 && gradEndRes != -1 && orientation != null) {
                final int colorStart = ResourcesCompat.getColor(resources, gradStartRes, null);
                final int colorEnd = ResourcesCompat.getColor(resources, gradEndRes, null);
                gradientDrawable = new GradientDrawable(orientation, new int[]{colorStart, colorEnd});
            } else if (gradStartRes != -1) {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(ResourcesCompat.getColor(resources, gradStartRes, null));
            } else {
                return null;
            }
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            if (cornerRes != -1) {
                final int cornerPx = resources.getDimensionPixelSize(cornerRes);
                // The corner radius is in pixels, read from the dimension resource.
                gradientDrawable.setCornerRadius(cornerPx);
            }
            if (strokeColorRes != -1) {
                // The stroke is a fixed 1 px wide.
                gradientDrawable.setStroke(1, ResourcesCompat.getColor(resources, strokeColorRes, null));
            }
            return gradientDrawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Default elevation 8.
     */
    public static void setDefaultCorner(View view, Resources resources) {
        // Uses 8 as the elevation; the shadow color comes from login_card_background through
        // setCornerWithElevation.
        setCornerWithElevation(view, resources, 8.0F);
    }

    public static void setCornerWithElevation(View view, Resources resources, float dp) {
        if (view == null || resources == null) return;
        // The card background color doubles as the shadow color.
        final int color = ResourcesCompat.getColor(resources, R.color.login_card_background, null);
        setCornerWithColorAndElevation(view, resources, color, dp);
    }

    /**
     * Default elevation 8.
     */
    public static void setCornerWithColor(View view, Resources resources, int spotColor) {
        if (view == null || resources == null) return;
        // The spot color is passed through as given, so -1 leaves the shadow colors unchanged.
        setCornerWithColorAndElevation(view, resources, spotColor, 8.0F);
    }

    public static void setCornerWithColorAndElevation(View view, Resources resources, int spotColor, float dp) {
        if (view == null || resources == null) return;
        // The corner comes from the shared login_round_corner dimension, truncated to whole
        // pixels.
        final int corner = resources.getDimensionPixelOffset(R.dimen.login_round_corner);

        applyOutline(view, resources, spotColor, dp, corner);
    }


    public static void applyOutline(View view, Resources resources, int spotColor, float elevationDp, int cornerRadius) {
        if (view == null || resources == null) return;

        // Below API 28 the method does nothing at all: no clipping, no elevation and no shadow
        // color, since the shadow color setters need API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Width and height are read whenever the outline is rebuilt, so the
                        // rounded rectangle follows the view's current size.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    }
                });
                view.setClipToOutline(true);
                if (elevationDp != view.getElevation()) {
                    // setElevation takes pixels, so the value is applied as pixels without dp
                    // conversion; 8 means 8 px.
                    view.setElevation(elevationDp);
                }

                // -1 means leave the shadow colors alone; because -1 is also opaque white as an
                // ARGB int, white cannot be requested here.
                if (spotColor != -1) {
                    view.setOutlineSpotShadowColor(spotColor);
                    view.setOutlineAmbientShadowColor(spotColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setElevationIfSupported(View view, float elevationDp) {
        if (view == null) return;
        // Like applyOutline, this is skipped entirely below API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                if (elevationDp != view.getElevation()) {
                    view.setElevation(elevationDp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setRoundOutline(View view, int cornerRadius) {
        if (view == null) return;
        final Resources resources = view.getResources();
        // Here cornerRadius is a dimension resource id, not pixels; -1 skips the call.
        if (resources == null || cornerRadius == -1) return;
        try {
            // The lookup runs before the version check, so a bad id is printed on every API level.
            final int radius = resources.getDimensionPixelSize(cornerRadius);
            if (Build.VERSION.SDK_INT >= 28) {
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The rectangle is widened by the radius, pushing the right-hand corners
                        // past the edge: width 100 and radius 10 give 0..110, so only the left
                        // corners appear rounded after clipping.
                        outline.setRoundRect(0, 0, view.getWidth() + radius, view.getHeight(), radius);
                    }
                });
                view.setClipToOutline(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setDefaultRoundOutline(View view) {
        if (view == null) return;
        // Passes 0 as the elevation to applyOutline, so on API 28+ any existing elevation is reset
        // to 0.
        setRoundOutlineRes(view, R.dimen.login_round_corner);
    }

    public static void setRoundOutlineRes(View view, int cornerRes) {
        if (view == null) return;
        final Resources resources = view.getResources();
        if (resources == null || cornerRes == -1) return;

        try {
            final int cornerPx = resources.getDimensionPixelSize(cornerRes);
            // Elevation 0 resets any existing elevation, and -1 keeps the default shadow colors.
            applyOutline(view, resources, -1, 0.0F, cornerPx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRoundOutlinePx(View view, int cornerPx) {
        if (view == null) return;
        final Resources resources = view.getResources();
        if (resources == null) return;

        // Takes pixels directly, with no -1 check; the elevation is reset to 0 as in
        // setRoundOutlineRes.
        applyOutline(view, resources, -1, 0.0F, cornerPx);
    }

    public static void setBottomRoundOutline(View view, int cornerRadius) {
        if (view == null) return;
        final Resources resources = view.getResources();
        // resources is only checked for null; cornerRadius is already in pixels.
        if (resources == null) return;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The rectangle is taller by the radius, so the bottom corners fall
                        // outside: height 50 and radius 8 give 0..58, and only the top two corners
                        // show rounding.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + cornerRadius, cornerRadius);
                    }
                });
                view.setClipToOutline(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWidthDeferred(View view, int itemWidth, int itemMargin, int spanCount, int marginCount) {
        if (view == null) return;

        // A width of zero or less means it is unknown, so the calculation is posted to run after
        // layout, when the parent's width can be read.
        if (itemWidth <= 0) {
            view.post(() -> applyParentWidthRetry(view, itemMargin, spanCount, marginCount));
        } else {
            setViewWidth(view, itemWidth);
        }
    }

    public static void setHolderWidth(RecyclerView.ViewHolder holder, int itemWidth, int itemMargin, int spanCount) {
        if (holder == null) return;
        // N spans have N - 1 gaps between them, so 3 columns get 2 margins.
        setHolderWidthDeferred(holder, itemWidth, itemMargin, spanCount, spanCount - 1);
    }

    public static void setHolderWidthDeferred(RecyclerView.ViewHolder holder, int itemWidth, int itemMargin, int spanCount, int marginCount) {
        if (holder == null) return;
        // holder.itemView's parent is the RecyclerView, so a deferred width is an equal share of
        // that list's content width.
        final View itemView = holder.itemView;

        if (itemWidth <= 0) {
            itemView.post(() -> applyParentWidth(itemView, itemMargin, spanCount, marginCount));
        } else {
            setViewWidth(itemView, itemWidth);
        }
    }

    public static void setViewWidth(final View view, int itemWidth) {
        // Skips work when the width is unusable or already measured at that size.
        if (view == null || itemWidth <= 0 || itemWidth == view.getWidth()) return;

        try {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Returning early when the params already match avoids a needless setLayoutParams,
            // which requests a new layout.
            if (layoutParams == null || layoutParams.width == itemWidth) return;

            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setClickListenerSafe(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Gives the input focus with the cursor after its text.
     */
    public static void focusInput(EditText editText) {
        if (editText == null) return;
        editText.requestFocus();
        // With null text the cursor is placed at 0.
        editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
    }

    /**
     * Scrolls the view back to the given vertical offset, keeping its horizontal one.
     */
    public static void resetScroll(View view, int scrollY) {
        if (view == null) return;
        view.scrollTo(view.getScrollX(), scrollY);
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if (view == null) return;
        // Calls setVisibility only when the value changes.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static int calcItemWidth(View parent, int itemMargin, int spanCount) {
        if (parent == null || spanCount <= 0) return 0;
        // N spans have N - 1 gaps, so 4 columns subtract 3 margins.
        final int marginCount = spanCount - 1;
        return calcItemWidthWithMargin(parent, itemMargin, spanCount, marginCount);
    }



    public static int calcItemWidthWithMargin(View parent, int itemMargin, int spanCount, int marginCount) {
        if (parent == null || spanCount <= 0) return 0;
        try {
            // Content width excludes horizontal padding and is 0 before the first layout, in which
            // case 0 is returned.
            final int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            // With margin subtract the total margin space
            if (parentWidth > 0) {
                // Integer division drops the leftover: width 1000, padding 20 + 20, margin 16 and
                // 3 spans give (960 - 32) / 3 = 309.
                return (parentWidth - (itemMargin * marginCount)) / spanCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int calcParentItemWidth(View parent, int itemMargin, int spanCount, int marginCount) {
        if (parent == null || spanCount <= 0) return 0;

        try {
            final ViewParent viewParent = parent.getParent();
            // The width is taken from the view's parent; a parent that is not a View, or no
            // parent, yields 0.
            if (viewParent instanceof View) {
                return calcItemWidthWithMargin((View) viewParent, itemMargin, spanCount, marginCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // ===== 剩余空间 =====
    public static int calcRemainderWidth(View parent, int itemMargin, int spanCount) {
        // No span check here; the delegate returns 0 for a non-positive spanCount.
        final int marginCount = spanCount - 1;
        return calcRemainderWidthWithMargin(parent, itemMargin, spanCount, marginCount);
    }

    public static int calcRemainderWidthWithMargin(View parent, int itemMargin, int spanCount, int marginCount) {
        if (parent == null || spanCount <= 0) return 0;
        try {
            // Recomputed the same way as in calcItemWidthWithMargin so the leftover can be
            // measured against it.
            final int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (parentWidth > 0) {
                int itemWidth = calcItemWidthWithMargin(parent, itemMargin, spanCount, marginCount);
                if (itemWidth > 0) {
                    // This is the pixels lost to integer division, less one: content 961, margin
                    // 16 and 3 spans give item 309, and 961 - (927 + 32) - 1 = 1, while content
                    // 960 gives 0.
                    final int remainder = parentWidth - (itemWidth * spanCount + itemMargin * marginCount) - 1;
                    if (remainder > 0) {
                        return remainder;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

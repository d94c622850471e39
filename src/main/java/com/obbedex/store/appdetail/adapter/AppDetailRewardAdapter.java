/*
 * Shows a row of reservation reward milestones, each with a count, icon, title and connecting line
 * segments whose style reflects whether that milestone and the next one are reached. The adapter
 * holds the reward list and one cached item width, and hands each holder the reward plus its
 * neighbour's state. RewardReachBgView draws one segment as a solid stroke when reached and dashed
 * otherwise. GreyIconTransformation desaturates icons of rewards not yet reached through Glide.
 */
package com.obbedex.store.appdetail.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.obbedex.store.data.ReservationReward;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.util.ImageLoadUtil;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.bumptech.glide.Glide;

public class AppDetailRewardAdapter extends RecyclerView.Adapter {
    /**
     * Raw list expected to hold ReservationReward items; while null, getItemCount reports zero
     * items.
     */
    private List rewards;
    /**
     * Width from ViewHelper.calcItemWidthWithMargin for the current item count. Zero means it is not
     * measured yet.
     */
    private int cachedValue;

    /**
     * Clearing cachedValue makes the next onCreateViewHolder measure the width again for the new
     * item count.
     */
    public void setData(List data) {
        this.rewards = data;
        this.cachedValue = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List list = this.rewards;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Decides the style of this item's right segment, which leads toward the next milestone.
        boolean nextReached;
        if ((holder instanceof RewardViewHolder) && position < this.rewards.size()) {
            ReservationReward reward = (ReservationReward) this.rewards.get(position);
            // Example: with reached states [true, true, false], item 1 gets nextReached false, so
            // its right segment is dashed; the last item falls back to its own state.
            if (position < this.rewards.size() - 1) {
                nextReached = ((ReservationReward) this.rewards.get(position + 1)).isReached();
            } else {
                nextReached = reward.isReached();
            }
            ((RewardViewHolder) holder).bindReward(reward, position == 0, position == this.rewards.size() - 1, nextReached);
        }
        // The cached width is applied to every holder, including ones that are not
        // RewardViewHolder.
        ViewHelper.setHolderWidthDeferred(holder, this.cachedValue, 0, this.rewards.size(), this.rewards.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Width is computed only while not yet positive, so holders created after the first share
        // one value until setData resets it.
        if (this.cachedValue <= 0) {
            this.cachedValue = ViewHelper.calcItemWidthWithMargin(parent, 0, this.rewards.size(), this.rewards.size());
        }
        return new RewardViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    private static class RewardViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private View markerView;
        private ImageView iconView;
        private TextView titleView;
        private RewardReachBgView leftLine;
        private View leftMarker;
        private RewardReachBgView rightLine;
        private View rightMarker;

        public RewardViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(2131558667, parent, false));
            initView(this.itemView);
        }

        /**
         * Below 10000 the count is grouped by locale, e.g. 9999 gives "9,999" in an English
         * locale. From 10000 up it is divided by 10000 with integer truncation and a suffix
         * character is appended, so 25999 gives "2" plus the suffix.
         */
        public static String formatCount(int count) {
            try {
                if (count < 10000) {
                    return String.format(Locale.getDefault(), "%,d", Integer.valueOf(count));
                }
                int i = count / 10000;
                return String.format(Locale.getDefault(), "%,d\u4e07", Integer.valueOf(i));
            } catch (Exception e) {
                e.printStackTrace();
                // If formatting throws, the plain decimal count is shown instead.
                return count + "";
            }
        }

        private void initView(View view) {
            if (view == null) {
                return;
            }
            this.countView = (TextView) view.findViewById(2131361961);
            this.markerView = view.findViewById(2131361958);
            this.iconView = (ImageView) view.findViewById(2131361959);
            this.titleView = (TextView) view.findViewById(2131361960);
            this.leftLine = (RewardReachBgView) view.findViewById(2131361967);
            this.leftMarker = view.findViewById(2131361966);
            this.rightLine = (RewardReachBgView) view.findViewById(2131361968);
            this.rightMarker = view.findViewById(2131361965);
            TextStrokeUtils.setMediumStroke(this.titleView);
        }

        /**
         * Returns early on a null reward, leaving the views with whatever a previous bind set.
         * Each view is null-checked because initView may not have found it.
         */
        public void bindReward(ReservationReward reward, boolean isFirst, boolean isLast, boolean nextReached) {
            int rightInset;
            int leftInset;
            if (reward == null) {
                return;
            }
            Context context = this.itemView.getContext();
            Resources resources = this.itemView.getResources();
            boolean reached = reward.isReached();
            if (this.countView != null) {
                this.countView.setText(formatCount(reward.getCount()));
            }
            if (this.leftLine != null) {
                // Only the first item's left segment gets a start inset, and only the last item's
                // right segment gets an end inset, so the line does not run to the outer edges of
                // the row.
                if (isFirst && resources != null) {
                    leftInset = resources.getDimensionPixelSize(2131165401);
                } else {
                    leftInset = 0;
                }
                this.leftLine.setPadding(leftInset, 0, 0, 0);
                // The left segment reflects this reward's own state, while the right segment below
                // uses nextReached.
                this.leftLine.setReached(reached);
            }
            if (this.leftMarker != null) {
                this.leftMarker.setBackgroundResource(reached ? 2131231051 : 2131231052);
            }
            if (this.rightLine != null) {
                if (isLast && resources != null) {
                    rightInset = resources.getDimensionPixelSize(2131165227);
                } else {
                    rightInset = 0;
                }
                this.rightLine.setPadding(0, 0, rightInset, 0);
                this.rightLine.setReached(nextReached);
            }
            if (this.rightMarker != null) {
                // The end marker appears only after the last milestone.
                ViewHelper.setVisibilitySafe(this.rightMarker, isLast ? View.VISIBLE : View.GONE);
            }
            if (this.markerView != null) {
                this.markerView.setBackgroundResource(reached ? 2131230919 : 2131230920);
            }
            if (this.iconView != null && context != null) {
                try {
                    // Reached rewards load normally; others load greyed, with the same drawable as
                    // placeholder and error image.
                    if (reached) {
                        ImageLoadUtil.loadImageForView(reward.getIcon(), this.iconView);
                    } else {
                        Glide.with(context).load(reward.getIcon()).apply(RequestOptions.bitmapTransform(new GreyIconTransformation())).placeholder(2131231171).error(2131231171).into(this.iconView);
                    }
                } catch (Exception e) {
                    // Image loading failures are logged and leave the icon as it was.
                    e.printStackTrace();
                }
            }
            if (this.titleView != null) {
                this.titleView.setText(reward.getText());
            }
        }
    }

    /**
     * Draws one straight line from the top-left padding corner to the bottom-right padding corner,
     * so the padding set in bindReward shortens the segment.
     */
    public static class RewardReachBgView extends View {
        private Paint paint;
        private Path path;
        private DashPathEffect dashEffect;
        private boolean reached;

        public RewardReachBgView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RewardReachBgView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                Resources resources = getResources();
                if (this.paint == null) {
                    // Flag 1 is Paint.ANTI_ALIAS_FLAG. Colour and stroke width are read once, on
                    // the first draw, and reused afterwards.
                    this.paint = new Paint(1);
                    this.paint.setColor(resources.getColor(2131099891));
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(getResources().getDimensionPixelSize(2131165386));
                }
                // Reached segments are solid; the dash effect is cleared because the same Paint is
                // reused between states.
                if (this.reached) {
                    this.paint.setPathEffect(null);
                } else {
                    if (this.dashEffect == null) {
                        // Dash and gap share one dimension, so on and off runs are equal length.
                        float[] intervals = {resources.getDimensionPixelSize(2131165357), resources.getDimensionPixelSize(2131165357)};
                        this.dashEffect = new DashPathEffect(intervals, 0.0f);
                    }
                    this.paint.setPathEffect(this.dashEffect);
                }
                if (this.path == null) {
                    this.path = new Path();
                }
                // Reset is needed because the Path object is reused across draws.
                this.path.reset();
                this.path.moveTo(getPaddingLeft(), getPaddingTop());
                this.path.lineTo(getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                canvas.drawPath(this.path, this.paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only stores the flag and requests layout; the new style shows on the next draw.
         */
        public void setReached(boolean reached) {
            this.reached = reached;
            requestLayout();
        }
    }

    /**
     * Glide transformation that redraws a bitmap in greyscale.
     */
    private static class GreyIconTransformation extends BitmapTransformation {
        /**
         * Fixed bytes written into Glide's disk cache key so greyed results are cached apart from
         * plain ones.
         */
        private static final byte[] keyBytes = "MuMuGreyIconTransformation".getBytes(StandardCharsets.UTF_8);

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(keyBytes);
        }

        @Override
        protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
            try {
                int width = toTransform.getWidth();
                int height = toTransform.getHeight();
                // Output keeps the source size and ignores outWidth and outHeight; a bitmap with
                // no config falls back to ARGB_8888.
                Bitmap bitmapD = bitmapPool.get(width, height, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapD);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                BitmapShader bitmapShader = new BitmapShader(toTransform, tileMode, tileMode);
                ColorMatrix colorMatrix = new ColorMatrix();
                // Saturation 0 turns every pixel grey while keeping alpha.
                colorMatrix.setSaturation(0.0f);
                paint.setShader(bitmapShader);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                // A round rect with zero radii fills the whole bitmap through the shader and
                // filter.
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), 0.0f, 0.0f, paint);
                return bitmapD;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the original coloured bitmap is returned.
                return toTransform;
            }
        }

        /**
         * Every instance equals every other, so Glide treats all greyscale requests as using the
         * same transformation.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Constant hash, consistent with the class-only equals.
            return Objects.hash(new Object[]{"MuMuGreyIconTransformation"});
        }
    }
}

/*
 * Shows three PkgData lists (downloading, update and installed) as sections of one RecyclerView.
 * Each non-empty section is a header row followed by one ChannelDataHolder per item. getItemCount,
 * getItemViewType and onBindViewHolder each derive positions from the current list sizes, so they
 * must stay in step, and the lists must be set before a change is notified. DividerDecoration
 * draws a line above each item row. Row clicks open app details, show a QR dialog, or ask the
 * presenter to remove an item.
 */
package com.obbedex.store.user.management;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.TabViewHolder;
import com.obbedex.store.widget.QrCodeDialog;

import java.util.List;

public class AppManageAdapter extends RecyclerView.Adapter {
    /**
     * Only TYPE_HEADER is tested in onCreateViewHolder; any other view type builds an item row.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;

    /**
     * Any of the three lists may be null; a null or empty list adds neither a header nor rows.
     */
    private List<PkgData> downloadingList;
    private List<PkgData> updateList;
    private List<PkgData> installedList;

    private final int downloadingTitleRes = R.string.downloading;
    private final int updateTitleRes = R.string.update;
    private final int installedTitleRes = R.string.installed;

    /**
     * Receives remove requests from item rows.
     */
    AppManageContract.Presenter presenter;
    /**
     * Passed to the icon loaders when rows are bound.
     */
    Fragment fragment;

    public AppManageAdapter(Fragment fragment, AppManageContract.Presenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Headers are always built with the downloading title; onBindViewHolder sets the real
        // title for each position.
        if ( viewType != TYPE_HEADER) {
            return new ChannelDataHolder(inflater, parent);
        } else {
            return new TabViewHolder(inflater, parent, downloadingTitleRes);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int downloadingSize = downloadingList == null ? 0 : downloadingList.size();
        int updateSize = updateList == null ? 0 : updateList.size();

        // updateOffset is the update header's position, and installedOffset is the length of the
        // update section including its header. Example: 2 downloading, 3 update and 4 installed
        // gives header 0, rows 1-2, header 3, rows 4-6, header 7 and rows 8-11, so updateOffset =
        // 3 and installedOffset = 4.
        int updateOffset = downloadingSize == 0 ? 0 : downloadingSize + 1;
        int installedOffset = updateSize == 0 ? 0 : updateSize + 1;

        if (holder instanceof TabViewHolder) {
            int titleRes = 0;
            // Any header that is not the downloading one at 0 or the update one at updateOffset is
            // taken as the installed header.
            if (downloadingSize > 0 && position == 0) {
                titleRes = downloadingTitleRes;
            } else if (updateSize > 0 && position == updateOffset) {
                titleRes = updateTitleRes;
            } else {
                titleRes = installedTitleRes;
            }
            ((TabViewHolder) holder).setTitle(titleRes);
        } else if (holder instanceof ChannelDataHolder) {
            // With the example above, rows 1-2 read downloadingList[position-1], rows 4-6 read
            // updateList[position-4] and rows 8-11 read installedList[position-8]. An empty
            // downloading section makes updateOffset 0, so the first branch never matches.
            if (position < updateOffset) {
                ((ChannelDataHolder) holder).bind(
                        downloadingList.get(position - 1),
                        downloadingList
                );
            } else if (position < updateOffset + installedOffset) {
                ((ChannelDataHolder) holder).bind(
                        updateList.get(position - updateOffset - 1),
                        updateList
                );
            } else {
                ((ChannelDataHolder) holder).bind(
                        installedList.get(position - updateOffset - installedOffset - 1),
                        installedList
                );
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int downloadingSize = downloadingList == null ? 0 : downloadingList.size();
        int updateSize = updateList == null ? 0 : updateList.size();
        int installedSize = installedList == null ? 0 : installedList.size();

        int updateOffset = downloadingSize == 0 ? 0 : downloadingSize + 1;
        int installedOffset = updateSize == 0 ? 0 : updateSize + 1;

        // Headers sit at 0, updateOffset and updateOffset + installedOffset, each only when its
        // section has items.
        if (downloadingSize > 0 && position == 0) {
            return TYPE_HEADER;
        } else if (updateSize > 0 && position == updateOffset) {
            return TYPE_HEADER;
        } else if (installedSize > 0 && position == updateOffset + installedOffset) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public int getItemCount() {
        int downloadingSize = (downloadingList == null ? 0:downloadingList.size());
        int updateSize = (updateList == null ? 0:updateList.size());
        int installedSize = (installedList == null ? 0:installedList.size());
        // The total is all items plus one header for each non-empty section; the example gives 9 +
        // 3 = 12.
        int count = downloadingSize + updateSize + installedSize;
        if(downloadingSize > 0)
            count+=1;
        if(updateSize > 0) count+=1;
        if(installedSize > 0) count+=1;
        return count;
    }

    /**
     * The setters only store the reference; the caller must notify the adapter afterwards, as
     * AppManageFragment does.
     */
    public void setDownloadingList(List<PkgData> downloadingList) {
        this.downloadingList = downloadingList;
    }

    public void setUpdateList(List<PkgData> updateList) {
        this.updateList = updateList;
    }

    public void setInstalledList(List<PkgData> installedList) {
        this.installedList = installedList;
    }

    /**
     * Reserves dividerHeight pixels above each item row and paints a full-width line into that
     * gap; header rows get neither.
     */
    static class DividerDecoration extends RecyclerView.ItemDecoration {
        Paint dividerPaint;
        int dividerHeight;

        public DividerDecoration() {
            // Reads its resources from the application object, so it needs no Context argument.
            Resources res = StoreManager.getApplication().getResources();
            dividerHeight = res.getDimensionPixelSize(R.dimen.width_line);
            dividerPaint = new Paint();
            dividerPaint.setColor(res.getColor(R.color.line_light));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawDividers(c, parent);
        }

        public void drawDividers(Canvas c, RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (parent.getChildViewHolder(child) instanceof ChannelDataHolder) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The line ends at the row's top edge, less its top margin, and follows
                    // translationY so it moves with animated rows. Example: top 100, margin 0, no
                    // translation and height 1 gives a line from 99 to 100.
                    final int top = child.getTop()
                            - params.topMargin
                            + Math.round(child.getTranslationY())
                            - dividerHeight;
                    final int bottom = dividerHeight + top;
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // This inset is the space drawDividers paints into; without it the line would overlap
            // the row above.
            if (parent.getChildViewHolder(view) instanceof ChannelDataHolder) {
                outRect.top = dividerHeight;
            }
        }
    }

    /**
     * Row for one PkgData, together with the section list it came from.
     */
    class ChannelDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.iv_icon)
        ImageView mIconIv;

        @BindView(R.id.tv_name)
        TextView mNameTv;

        @BindView(R.id.iv_qr)
        ImageView mQrIv;

        @BindView(R.id.tv_channel)
        TextView mChannelTv;

        @BindView(R.id.app_btn)
        AppButton mAppBtn;

        @BindView(R.id.iv_garbage_can)
        ImageView mGarbageIv;


        /**
         * The item shown by this row, replaced on each bind.
         */
        PkgData channelData;

        /**
         * The list the item came from. updateGarbageVisibility compares it by reference, so it
         * must be the adapter's own list object.
         */
        List<PkgData> sectionList;

        ChannelDataHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_app_manage, parent, false));
            ButterKnife.bind(this, itemView);
            mQrIv.setOnClickListener(this);
            // The app button has its own click handler; the icon, name, QR and garbage views route
            // to onClick.
            mAppBtn.setOnClickListener(new AppActionHandler() {});
            mGarbageIv.setOnClickListener(this);
        }

        void bind(PkgData channelData, List<PkgData> list) {
            this.channelData = channelData;
            this.sectionList = list;

            AppData appData = this.channelData.getAppData();
            // Pending and preinstalled items only get an icon, and pending ones use their local
            // icon. Their icon and name are not clickable, and the QR and channel views are
            // hidden.
            if(channelData.isPending() || channelData.isPreinstall()){
                if(channelData.isPending())
                    ImageLoader.loadDrawable(fragment, channelData.getLocalIcon(), mIconIv);
                else
                    AppViewUtils.loadAppIconDefault(fragment, appData, mIconIv);
                // Listeners and visibility are set in both branches because a recycled holder may
                // have shown another kind of item.
                mIconIv.setOnClickListener(null);
                mNameTv.setOnClickListener(null);
                mQrIv.setVisibility(View.GONE);
                mChannelTv.setVisibility(View.GONE);
            }else{
                AppViewUtils.loadAppIconDefault(AppManageAdapter.this.fragment, appData, mIconIv);
                mIconIv.setOnClickListener(this);
                mNameTv.setOnClickListener(this);
                mQrIv.setVisibility(View.VISIBLE);
                mChannelTv.setVisibility(View.VISIBLE);
            }

            mNameTv.setText(appData.getName());
            mAppBtn.setAppData(appData);
            AppViewUtils.setPkgChannelText(this.channelData, mChannelTv);
            mAppBtn.setChannel(channelData);
            // This must run after channelData and sectionList are assigned, since it reads both.
            updateGarbageVisibility();
        }

        void updateGarbageVisibility() {
            // only items of the downloading section may be removed, and not in these states
            boolean showGarbage = sectionList == AppManageAdapter.this.downloadingList;
            if(showGarbage){
                // The listed state values hide the remove button even in the downloading section.
                int state = channelData.getStateValue();
                if(state == 5 || state == 11
                        || state == 9
                        || state == 13)
                    showGarbage = false;
                else
                    showGarbage = true;
            }
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            mGarbageIv.setVisibility(showGarbage ? View.VISIBLE : View.INVISIBLE);
        }

        private void removeItem() {
            AppManageAdapter.this.presenter.removeItem(channelData);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_garbage_can:
                    removeItem();
                    break;
                case R.id.iv_qr:
                    QrCodeDialog.create(v.getContext(), channelData);
                    break;
                default:
                    AppData appData = channelData.getAppData();
                    AppDetailNavigator.gotoAppDetailWithPos(v.getContext(), appData.getAppId(), appData.getName(), channelData.getId(), channelData.getPkgName(), "应用管理", -1);
                    break;
            }
        }
    }
}

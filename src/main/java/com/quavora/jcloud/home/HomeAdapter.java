/*
 * Builds the home screen list: two fixed header rows, a scrolling banner and a grid of menu
 * shortcuts with an info bar, followed by outside-process items held by the LoadMoreAdapter base.
 * The header view type equals the header position, so createHeaderViewHolder and
 * bindHeaderViewHolder both switch on 0 and 1, and getHeaderCount must stay at 2 for them to
 * agree. Banner and info lists are copied in by their setters, each of which triggers a full
 * rebind. The banner view is kept so that code outside the adapter can start and stop its
 * auto-scroll.
 */
package com.quavora.jcloud.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.BannerBean;
import com.quavora.jcloud.common.bean.InfoBean;
import com.quavora.jcloud.common.bean.OutsideProcessBean;
import com.quavora.jcloud.encyclopedia.EncyclopediaMainActivity;
import com.quavora.jcloud.inforesources.InfoResActivity;
import com.quavora.jcloud.inforesources.InfoResSearchActivity;
import com.quavora.jcloud.monitor.MonitorManager;
import com.quavora.jcloud.outsideprocess.OutsideProcessAddActivity;
import com.quavora.jcloud.outsideprocess.OutsideProcessItemView;
import com.quavora.jcloud.outsideprocess.OutsideProcessMarketActivity;
import com.quavora.jcloud.repair.RepairMainActivity;
import com.quavora.jcloud.repair.diagnose.DiagnoseActivity;
import com.quavora.jcloud.spareparts.SparePartsActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends LoadMoreAdapter<OutsideProcessBean> {

    /**
     * Set by createHeaderViewHolder and null until the first header row is created, which is why
     * both auto-scroll methods check it before use.
     */
    private Banner banner; //轮播图
    /**
     * Owned by the adapter: setters replace the contents of these lists rather than the
     * references, so binding always reads these same instances.
     */
    private List<BannerBean> banners = new ArrayList<>();
    private List<InfoBean> infos = new ArrayList<>();

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the header position, because getHeaderViewType returns the position
        // unchanged.
        switch (viewType) {
            case 0:
                banner = new Banner(parent.getContext());
                return new BannerViewHolder(banner);
            case 1:
                return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_new_menu, parent, false));
        }
        // A header type other than 0 or 1 returns null, so raising getHeaderCount needs a matching
        // case here and in bindHeaderViewHolder.
        return null;
    }

    @Override
    protected int getHeaderViewType(int position) {
        // Giving each header its own type keeps RecyclerView from recycling the banner row as the
        // menu row, since it only reuses holders of the same type.
        return position;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast to Banner works because BannerViewHolder wraps the Banner view itself as its
        // itemView.
        if (position == 0) {
            ((Banner) holder.itemView).setData(this.banners);
        }
        if (position == 1) {
            ((MenuViewHolder) holder).infoBar.setData(infos);
        }
    }

    /**
     * A null list is ignored and keeps the current banners, while an empty list clears them;
     * either change rebinds the whole list, headers included.
     */
    public void setBanners(List<BannerBean> banners) {
        if (banners != null) {
            this.banners.clear();
            this.banners.addAll(banners);
            notifyDataSetChanged();
        }
    }
    public void setInfos(List<InfoBean> infos) {
        if (infos != null) {
            this.infos.clear();
            this.infos.addAll(infos);
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getHeaderCount() {
        return 2;
    }

    /**
     * Only wraps the banner view; it wires no click handling.
     */
    private class BannerViewHolder extends LoadMoreAdapter<OutsideProcessBean>.ClickableViewHolder {
        public BannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Registers itself as the click listener for all twenty menu buttons, and onItemClick then
     * routes each click by view id.
     */
    private class MenuViewHolder extends LoadMoreAdapter<OutsideProcessBean>.ClickableViewHolder {

        InfoBar infoBar;

        public MenuViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.button10).setOnClickListener(this);
            itemView.findViewById(R.id.button11).setOnClickListener(this);
            itemView.findViewById(R.id.button12).setOnClickListener(this);
            itemView.findViewById(R.id.button13).setOnClickListener(this);
            itemView.findViewById(R.id.button14).setOnClickListener(this);
            itemView.findViewById(R.id.button20).setOnClickListener(this);
            itemView.findViewById(R.id.button21).setOnClickListener(this);
            itemView.findViewById(R.id.button22).setOnClickListener(this);
            itemView.findViewById(R.id.button23).setOnClickListener(this);
            itemView.findViewById(R.id.button24).setOnClickListener(this);
            itemView.findViewById(R.id.button30).setOnClickListener(this);
            itemView.findViewById(R.id.button31).setOnClickListener(this);
            itemView.findViewById(R.id.button32).setOnClickListener(this);
            itemView.findViewById(R.id.button33).setOnClickListener(this);
            itemView.findViewById(R.id.button34).setOnClickListener(this);
            itemView.findViewById(R.id.button40).setOnClickListener(this);
            itemView.findViewById(R.id.button41).setOnClickListener(this);
            itemView.findViewById(R.id.button42).setOnClickListener(this);
            itemView.findViewById(R.id.button43).setOnClickListener(this);
            itemView.findViewById(R.id.button44).setOnClickListener(this);
            TextView tv = (TextView) itemView.findViewById(R.id.button31_text);
            // The text on button31 depends on the user's role, and onItemClick uses the same role
            // check to pick where that button leads.
            tv.setText(AppConst.isProcessor() ? R.string.home_menu_to_report_repair : R.string.home_menu_to_repair);
            infoBar = (InfoBar) itemView.findViewById(R.id.info_bar);
        }

        /**
         * The target is chosen only by the clicked view's id; the position argument is not used.
         * Buttons 1x open monitor pages, 2x open outside-process screens with a boolean flag, 3x
         * open RepairMainActivity with a mode and a string code, and 4x open information-resource
         * screens.
         */
        @Override
        protected void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.button10:
                    MonitorManager.openMonitorPage(view.getContext());
                    break;
                case R.id.button11:
                    MonitorManager.openGroupMonitor(view.getContext(), "TYPE_REAL_TIME");
                    break;
                case R.id.button13:
                    MonitorManager.openGroupMonitor(view.getContext(), "TYPE_ANALYSIS");
                    break;
                case R.id.button12:
                    MonitorManager.openGroupMonitor(view.getContext(), "TYPE_COUNT");
                    break;
                case R.id.button14:
                    view.getContext().startActivity(new Intent(view.getContext(), DiagnoseActivity.class));
                    break;

                case R.id.button20:
                    OutsideProcessMarketActivity.start(view.getContext(), false);
                    break;
                case R.id.button21:
                    OutsideProcessAddActivity.start(view.getContext(), false);
                    break;
                case R.id.button23:
                    OutsideProcessMarketActivity.start(view.getContext(), false);
                    break;
                case R.id.button22:
                    OutsideProcessMarketActivity.start(view.getContext(), true);
                    break;
                case R.id.button24:
                    OutsideProcessMarketActivity.start(view.getContext(), true);
                    break;

                case R.id.button30:
                    RepairMainActivity.start(view.getContext(), 0, null);
                    break;
                case R.id.button31:
                    // Processors get the same call as button32 (mode 1, code "0"); other users get
                    // the same call as button30 (mode 0, null).
                    if (AppConst.isProcessor()) {
                        RepairMainActivity.start(view.getContext(), 1, "0");
                    } else {
                        RepairMainActivity.start(view.getContext(), 0, null);
                    }
                    break;
                case R.id.button33:
                    RepairMainActivity.start(view.getContext(), 1, "1");
                    break;
                case R.id.button32:
                    RepairMainActivity.start(view.getContext(), 1, "0");
                    break;
                case R.id.button34:
                    RepairMainActivity.start(view.getContext(), 1, "2");
                    break;

                case R.id.button40:
                    view.getContext().startActivity(new Intent(view.getContext(), InfoResActivity.class));
                    break;
                case R.id.button41:
                    // Casts the row's context to Activity, so the adapter must be inflated from an
                    // Activity context for these two buttons to work.
                    InfoResSearchActivity.start((Activity) itemView.getContext(), view.getContext().getString(R.string.home_menu_outside_factory));
                    break;
                case R.id.button42:
                    InfoResSearchActivity.start((Activity) itemView.getContext(), view.getContext().getString(R.string.home_menu_used_recycle));
                    break;
                case R.id.button43:
                    view.getContext().startActivity(new Intent(view.getContext(), SparePartsActivity.class));
                    break;
                case R.id.button44:
                    view.getContext().startActivity(new Intent(view.getContext(), EncyclopediaMainActivity.class));
                    break;
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // All content rows share one holder type; viewType is not consulted.
        return new OutsideProcessViewHolder(new OutsideProcessItemView(parent.getContext()));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        OutsideProcessItemView view = ((OutsideProcessViewHolder)holder).processView;
        // getItem comes from the base adapter, and position is passed to it as received here.
        view.setData(getItem(position), false);
    }

    private class OutsideProcessViewHolder extends LoadMoreAdapter<OutsideProcessBean>.ClickableViewHolder {
        OutsideProcessItemView processView;
        public OutsideProcessViewHolder(View itemView) {
            super(itemView);
            processView = (OutsideProcessItemView) itemView;
        }
    }

    /**
     * A null list is ignored; otherwise the base adapter's items are replaced through setItems and
     * the whole list is redrawn.
     */
    public void setOutsideProcesses(List<OutsideProcessBean> outsideProcesses) {
        if (outsideProcesses != null) {
            setItems(outsideProcesses);
            notifyDataSetChanged();
        }
    }

    /**
     * Starts the banner's auto-scroll when the banner exists; notifyItemsChanged below stops it.
     */
    public void loadMoreIfNeeded() {
        if (banner != null) {
            banner.startAutoScroll();
        }
    }
    public void notifyItemsChanged() {
        if (banner != null) {
            banner.stopAutoScroll();
        }
    }


}

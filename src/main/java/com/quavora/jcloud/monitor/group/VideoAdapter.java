/*
 * Lists video entries in a RecyclerView through LoadMoreAdapter, showing each entry's name and
 * cover, and opens YSPlayActivity when a row's play button is tapped. Playback also needs the
 * device serial, which callers set through setDeviceSerial, and the READ_PHONE_STATE permission,
 * which is requested through the hosting fragment.
 */
package com.quavora.jcloud.monitor.group;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.util.Permissions;
import com.quavora.jcloud.common.bean.VideoBean;
import com.quavora.jcloud.common.ys7.YSPlayActivity;

public class VideoAdapter extends LoadMoreAdapter<VideoBean> {
    private Fragment fragment;
    /**
     * One serial shared by every row. It stays null until setDeviceSerial is called, and is passed
     * on as it is.
     */
    private String deviceSerial;

    public VideoAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_video_item,
                parent, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoHolder h = (VideoHolder) holder;
        VideoBean bean = getItem(position);
        h.nameView.setText(bean.name);
        Glide.with(h.coverView.getContext()).load(bean.cover).centerCrop().crossFade().into(h.coverView);
    }

    private class VideoHolder extends ClickableViewHolder {
        TextView nameView;
        ImageView coverView;

        public VideoHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            coverView = (ImageView) itemView.findViewById(R.id.image);

            // Only the play button gets the holder as its click listener; the name and cover are
            // not wired for clicks.
            itemView.findViewById(R.id.play).setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View view, int position) {
            VideoBean bean = getItem(position);
            // Request code 100. Playback starts only when the call returns true; when it returns
            // false, this method does nothing further.
            if (Permissions.requestPermission(fragment, Manifest.permission.READ_PHONE_STATE, 100)) {
                YSPlayActivity.start(view.getContext(), bean.videoUrl, deviceSerial, bean.cnc);
            }
        }
    }
}

/*
 * Binds AssignBean entries to rows showing a role icon, name and phone. A tap on the phone dials
 * it. A tap on the delete button or anywhere else on the row goes to the item listener, which must
 * check the view id to tell a delete from a row tap. A footer holder forwards taps on its add
 * control to a separate footer listener, but getFooterCount reports zero footer rows.
 */
package com.quavora.jcloud.me;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter.OnItemClickListener;
import com.quavora.jcloud.common.bean.AssignBean;
import com.quavora.jcloud.common.util.CommonUtils;

public class PersonAdapter extends LoadMoreAdapter<AssignBean> {
    private OnItemClickListener listener;
    /**
     * Kept apart from listener so the footer's add action and row taps can go to different
     * handlers.
     */
    private OnItemClickListener footerListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFooterClickListener(OnItemClickListener listener) {
        this.footerListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_person_list_footer, parent, false);
        PersonFooterHolder holder = new PersonFooterHolder(view);
        return holder;
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected int getFooterCount() {
        // Zero, unlike the single footer row of the contact list.
        return 0;
    }

    private class PersonFooterHolder extends ClickableViewHolder {
        public PersonFooterHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.add_person).setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            // Taps are ignored while no footer listener is set.
            if (footerListener != null) {
                footerListener.onItemClick(v, position);
            }
        }
    }

    private class PersonViewHolder extends ClickableViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView phoneText;

        public PersonViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.icon);
            nameText = (TextView) itemView.findViewById(R.id.name);
            phoneText = (TextView) itemView.findViewById(R.id.phone);
            phoneText.setOnClickListener(this);
            // Delete has no case of its own in onItemClick, so it reaches listener through the
            // default branch with this button as the view.
            itemView.findViewById(R.id.delete).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()) {
                case R.id.phone:
                    CommonUtils.dial(v.getContext(), getItem(position).mobile);
                    break;
                // Row taps and delete taps both land here; listener receives the tapped view, e.g.
                // one with id R.id.delete for a delete.
                default:
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_person_list_item, parent, false);
        PersonViewHolder holder = new PersonViewHolder(view);
        return holder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssignBean bean = getItem(position);
        PersonViewHolder h = (PersonViewHolder) holder;
        // isAdmin picks the manager icon, otherwise the normal icon is shown.
        h.iconImage.setImageResource(bean.isAdmin ? R.drawable.person_manager_icon : R.drawable.person_normal_icon);
        h.nameText.setText(bean.nameString);
        h.phoneText.setText(bean.mobile);
    }
}

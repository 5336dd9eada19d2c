/*
 * Binds contact beans to list rows and adds one footer row holding an add control. Each content
 * row shows name, phone and address. A tap on the phone dials the number, and a tap on the edit
 * button opens EditContactActivity with that row's contact. Any other tap on the row goes to the
 * listener set through setItemClickListener. The footer's add control opens EditContactActivity
 * with null instead of a contact.
 */
package com.quavora.jcloud.me;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter.OnItemClickListener;
import com.quavora.jcloud.common.bean.ContactBean;
import com.quavora.jcloud.common.util.CommonUtils;

public class ContactAdapter extends LoadMoreAdapter<ContactBean> {
    /**
     * Optional; taps on the row itself are dropped while it is null.
     */
    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_contact_list_footer, parent, false);
        ContactFooterHolder holder = new ContactFooterHolder(view);
        return holder;
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected int getFooterCount() {
        // Tells the base adapter there is exactly one footer row, whatever the item count.
        return 1;
    }

    private class ContactFooterHolder extends ClickableViewHolder {
        public ContactFooterHolder(View itemView) {
            super(itemView);
            // Only the add control is wired, so taps elsewhere in the footer do nothing.
            itemView.findViewById(R.id.add_contact_layout).setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            // Passes null where the edit branch passes the row's contact.
            EditContactActivity.launch(v.getContext(), null);
        }
    }

    private class ContactViewHolder extends ClickableViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView addressText;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            phoneText = (TextView) itemView.findViewById(R.id.phone);
            addressText = (TextView) itemView.findViewById(R.id.address);
            // The phone text, the edit button and the whole row share this holder as listener;
            // onItemClick tells them apart by view id.
            phoneText.setOnClickListener(this);
            itemView.findViewById(R.id.edit).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(View v, int position) {
            switch (v.getId()) {
                case R.id.phone:
                    CommonUtils.dial(v.getContext(), getItem(position).mobile);
                    break;
                case R.id.edit:
                    EditContactActivity.launch(v.getContext(), getItem(position));
                    break;
                // Reached by taps on the row itself, since only phone and edit have their own
                // cases.
                default:
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_contact_list_item, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactBean bean = getItem(position);
        ContactViewHolder h = (ContactViewHolder) holder;
        h.nameText.setText(bean.name);
        h.phoneText.setText(bean.mobile);
        // address is dereferenced here, so every bean bound by this adapter needs a non-null
        // address.
        h.addressText.setText(bean.address.toString());
    }
}

/*
 * Binds a list of task records into cards in a RecyclerView and opens a task's detail screen when
 * a card is tapped. LoadMoreAdapter supplies the items through getItem and calls
 * createContentViewHolder and bindContentViewHolder. Each card's views are looked up once in
 * TaskViewHolder and refilled on every bind.
 */
package com.quavora.jcloud.repair.mart;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.R;
import com.quavora.jcloud.base.recyclerview.LoadMoreAdapter;
import com.quavora.jcloud.common.bean.TaskBean;
import com.quavora.jcloud.repair.ImageContainer;
import com.quavora.jcloud.repair.company.CompanyTaskDescActivity;

import java.util.List;

public class MartAdapter extends LoadMoreAdapter<TaskBean> {

	@Override
	protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mart_item, parent, false);
		return new TaskViewHolder(root);
	}

	@Override
	protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Every optional part sets its visibility in both branches, because a recycled holder
		// still carries whatever the previous task showed.
		TaskBean task = getItem(position);
		TaskViewHolder vh = (TaskViewHolder) viewHolder;
		vh.timeView.setText(task.time);
		vh.titleView.setText(task.title);
		String description = task.detail;
		if (TextUtils.isEmpty(description)) {
			vh.descriptionView.setVisibility(View.GONE);
		} else {
			vh.descriptionView.setVisibility(View.VISIBLE);
			vh.descriptionView.setText(description);
		}
		List<String> imageUrls = task.pic;
		// Runs after the description step, so images win: a task with both detail text and one
		// picture shows the picture and hides the text.
		if (imageUrls != null && !imageUrls.isEmpty()) {
			vh.imageContainer.setVisibility(View.VISIBLE);
			vh.descriptionView.setVisibility(View.GONE);

			vh.imageContainer.setData(imageUrls);
		} else {
			vh.imageContainer.setVisibility(View.GONE);
		}

		// Starts empty so that a missing owner or address clears the old text. The pin icon is
		// hidden whenever the text is empty.
		String address = "";
		if (task.owner != null && task.owner.address != null) {
			address = task.owner.address.toString(false);
		}
		vh.locationView.setText(address);
		vh.locationIcon.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

		vh.hotView.setHot(task.hot);
	}

	private class TaskViewHolder extends ClickableViewHolder {
		TextView timeView;
		TextView titleView;
		TextView descriptionView;
		ImageContainer imageContainer;
		TextView locationView;
		View locationIcon;
		HotView hotView;

		public TaskViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.time);
			titleView = (TextView) itemView.findViewById(R.id.title);
			descriptionView = (TextView) itemView.findViewById(R.id.description);
			imageContainer = (ImageContainer) itemView.findViewById(R.id.image_container);
			locationView = (TextView) itemView.findViewById(R.id.location_info);
			locationIcon = itemView.findViewById(R.id.location_icon);
			hotView = (HotView) itemView.findViewById(R.id.hot);

			itemView.setOnClickListener(this);
		}

		/**
		 * The holder is registered as the item view's click listener. This receives the tapped
		 * card's position and passes only the task id to the detail screen.
		 */
		@Override
		protected void onItemClick(View v, int position) {
			TaskBean data = getItem(position);
			CompanyTaskDescActivity.start(v.getContext(), data.id);
		}
	}
}

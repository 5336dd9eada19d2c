/*
 * Lets the user choose and order the count panels in a draggable list of toggle rows, then saves
 * the choice. The constructor leaves the list empty; loadItems fills it from
 * MonitorManager.getCountItemList(). getSelectedKeys reads the checked rows back in their current
 * on-screen order. On OK, a non-empty choice is sent through ApiClient, written into the cached
 * user and saved, and then reported through CountFilterListener before the dialog closes.
 */
package com.quavora.jcloud.monitor.count;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.dialog.BaseDialog;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.util.JsonUtil;
import com.quavora.jcloud.base.util.ToastUtil;
import com.quavora.jcloud.common.bean.UserBean;
import com.quavora.jcloud.common.view.ToggleButton;
import com.quavora.jcloud.me.UserManager;
import com.quavora.jcloud.monitor.MonitorManager;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CountFilterDialog extends BaseDialog implements View.OnClickListener, DragLinearLayout.OnViewSwapListener{
	private DragLinearLayout itemContainer;
	/**
	 * Supplies isSpecialMode while loading and receives onItemsChanged after a save. loadItems
	 * calls it without a null check.
	 */
	private CountFilterListener callback;

	public CountFilterDialog(Context context, CountFilterListener callback) {
		super(context);
		this.callback = callback;
		setContentView(R.layout.count_items_dialog);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		itemContainer = (DragLinearLayout) findViewById(R.id.drag_container);
		itemContainer.setOnViewSwapListener(this);
	}

	/**
	 * 添加单元视图
	 *
	 * @param key     键值
	 * @param checked 是否被选择
	 */
	private void addItemView(String key, boolean checked) {
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.count_edit_item, itemContainer, false);
		// The key is kept as the row's tag, and getSelectedKeys returns it for checked rows.
		itemView.setTag(key);
		((ToggleButton) itemView.findViewById(R.id.toggle)).setChecked(checked);
		// An unknown key still gets a row, with the layout's default name text.
		switch (key) {
			case "a":
				((TextView) itemView.findViewById(R.id.name)).setText(R.string.monitor_count_a);
				break;
			case "b":
				((TextView) itemView.findViewById(R.id.name)).setText(R.string.monitor_count_b);
				break;
			case "c":
				((TextView) itemView.findViewById(R.id.name)).setText(R.string.monitor_count_c);
				break;
			case "d":
				((TextView) itemView.findViewById(R.id.name)).setText(R.string.monitor_count_d);
				break;
			case "e":
				((TextView) itemView.findViewById(R.id.name)).setText(R.string.monitor_count_e);
				break;
		}
		itemContainer.a(itemView, itemView);
	}

	/**
	 * selection是否为空
	 */
	private boolean isSelectionEmpty() {
		return getSelectedKeys().isEmpty();
	}

	/**
	 * 加载数据
	 */
	public void loadItems() {
		// Clearing first means loadItems can run again without duplicating rows.
		itemContainer.removeAllViews();
		// 选择的对象
		List<String> keys = MonitorManager.getCountItemList();
		// Selected keys come first, checked, in their saved order; unknown keys in the list are
		// skipped.
		for (String key : keys) {
			switch (key) {
				case "a":
					addItemView("a", true);
					break;
				case "b":
					// Special mode leaves out b entirely, so it can be neither shown nor selected.
					if (!callback.isSpecialMode()) {
						addItemView("b", true);
					}
					break;
				case "c":
					addItemView("c", true);
					break;
				case "d":
					addItemView("d", true);
					break;
				case "e":
					addItemView("e", true);
					break;
			}
		}
		// 未选择的对象
		if (!keys.contains("a")) {
			addItemView("a", false);
		}
		if (!keys.contains("b") && !callback.isSpecialMode()) {
			addItemView("b", false);
		}
		if (!keys.contains("c")) {
			addItemView("c", false);
		}
		if (!keys.contains("d")) {
			addItemView("d", false);
		}
		if (!keys.contains("e")) {
			addItemView("e", false);
		}
	}

	@Override
	public void onSwap(View draggedView, int draggedPos, View switchView, int switchPos) {

	}

	/**
	 * 获取所选择的key
	 *
	 * @return List
	 */
	public List<String> getSelectedKeys() {
		List<String> selectedKeys = new ArrayList<>();
		for (int index = 0; index < itemContainer.getChildCount(); index++) {
			ViewGroup itemView = (ViewGroup) itemContainer.getChildAt(index);
			// Expects the toggle to be the second child of each count_edit_item row. Rows are read
			// in child order, so the dragged order is the saved order.
			ToggleButton toggleButton = (ToggleButton) itemView.getChildAt(1);
			if (toggleButton.isChecked()) {
				selectedKeys.add((String) itemView.getTag());
			}
		}
		return selectedKeys;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.ok:
				// 是否为空白
				if (isSelectionEmpty()) {  // 不能全部为空白
					ToastUtil.showToast(R.string.monitor_analysis_items_is_null);
				} else {  // 进行个人设置修改的操作
					List<String> selectedKeys = getSelectedKeys();
					// The server call's result is not awaited, and the local copy is updated right
					// away.
					ApiClient.addBehavior(AppConst.Behavior.CountItems.getKey(), JsonUtil.toJson2(selectedKeys), new BaseRequest.ResponseCallback());
					// 修改本地数据
					UserBean userBean = UserManager.getInstance().getUser();
					// Without a cached user that has info and behavior, only the server copy
					// changes.
					if (userBean != null && userBean.info != null && userBean.info.behavior != null) {
						userBean.info.behavior.countItems = JsonUtil.toJson2(selectedKeys);
						UserManager.getInstance().saveUser(userBean);
					}
					// The listener is told of the change after the local save and before the
					// dialog is dismissed.
					if (callback != null) {
						callback.onItemsChanged();
					}
					dismiss();
				}
				break;
		}
	}

	public interface CountFilterListener {

		/**
		 * 被点击ok
		 */
		void onItemsChanged();

		/**
		 * 是否特定的显示模式
		 *
		 * @return boolean
		 */
		boolean isSpecialMode();
	}
}

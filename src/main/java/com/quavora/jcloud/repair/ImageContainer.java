/*
 * Shows up to six image thumbnails from a list of paths. When needAdd is on, it adds an add tile
 * after the last image and allows long-press deletion. setData, addData, setNeedAdd and deletion
 * change imagePaths and call refresh, which hides every slot and rebinds from the list through a
 * BaseContainer: SingleLineContainer for one row, TwoLineContainer for two rows of three. Each
 * icon carries a tag, either a path or add_photo, that onClick and onLongClick read to choose
 * between preview, add and delete. The whole view stays gone until a slot is bound.
 */
package com.quavora.jcloud.repair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.util.Permissions;
import com.quavora.jcloud.common.view.TextStarView;

import java.util.ArrayList;
import java.util.List;

public class ImageContainer extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    private BaseContainer adapterView;
    /**
     * The list the thumbnails come from; after each refresh the six slots mirror its first six
     * entries.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Entry i of itemLayouts and entry i of iconViews belong to the same slot, for i from 0 to 5.
     */
    private List<View> itemLayouts = new ArrayList<>();
    private List<ImageView> iconViews = new ArrayList<>();
    private OnAddPhotoClickListener addPhotoListener;
    private boolean single;
    private boolean needAdd;
    private TextStarView titleView;


    public ImageContainer(Context context) {
        super(context);
        initViews(null);
    }

    public ImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public ImageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        if (attrs != null) {
            // Read from the app namespace attribute single; views built in code get the two-row
            // form.
            single = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "single", false);
        }
        adapterView = single ? new SingleLineContainer(getContext()) : new TwoLineContainer(getContext());
        if (single) {
            int verticalMargin = getResources().getDimensionPixelOffset(R.dimen.public_margin_top);
            adapterView.setPadding(0, verticalMargin, 0, 0);
            addView(adapterView);
        } else {
            // The two-row form sits in a layout with a title whose star follows needAdd; needAdd
            // is still false here, so the star starts off.
            inflate(getContext(), R.layout.repair_image_container_layout, this);
            ((ViewGroup) findViewById(R.id.container)).addView(adapterView);
            titleView = (TextStarView) findViewById(R.id.image_container_title);
            titleView.setStar(needAdd);
        }
        // Slots are looked up only after the row container is attached, since findViewById
        // searches the children added above.
        itemLayouts.add(findViewById(R.id.one_layout));
        itemLayouts.add(findViewById(R.id.two_layout));
        itemLayouts.add(findViewById(R.id.three_layout));
        itemLayouts.add(findViewById(R.id.four_layout));
        itemLayouts.add(findViewById(R.id.five_layout));
        itemLayouts.add(findViewById(R.id.six_layout));
        iconViews.add((ImageView) findViewById(R.id.one_icon));
        iconViews.add((ImageView) findViewById(R.id.two_icon));
        iconViews.add((ImageView) findViewById(R.id.three_icon));
        iconViews.add((ImageView) findViewById(R.id.four_icon));
        iconViews.add((ImageView) findViewById(R.id.five_icon));
        iconViews.add((ImageView) findViewById(R.id.six_icon));
        // The icons, not their slot layouts, take taps, and the tag on each icon decides the
        // action.
        for (View view : iconViews) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        // Starts gone; bindItem or bindAddButton makes it visible.
        setVisibility(GONE);
    }

    /**
     * Example: four paths with needAdd give images in slots 0 to 3 and the add tile in slot 4. Six
     * or more paths show the first six and no add tile. No paths and no needAdd leave the view
     * gone.
     */
    private void refresh() {
        adapterView.clear();
        if (titleView != null) {
            titleView.setStar(needAdd);
        }
        if (imagePaths.isEmpty()) {
            if (needAdd) {
                adapterView.bindAddButton(0);
            }
        } else {
            int index;
            for (index = 0; index < imagePaths.size() && index < 6; index++) {
                adapterView.bindItem(index);
            }
            if (needAdd && imagePaths.size() < 6) {
                adapterView.bindAddButton(index);
            }
        }
    }

    public void addData(String imagePath) {
        // Null and duplicate paths are ignored, so this method never adds a path twice.
        if (imagePath != null && !imagePaths.contains(imagePath)) {
            imagePaths.add(imagePath);
            refresh();
        }
    }

    public boolean isEmpty() {
        return imagePaths.isEmpty();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getDatas() {
        return imagePaths;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag(R.id.image_container_tag);
        if ("add_photo".equals(tag)) {
            // Assumes the context is an Activity. The listener is called only when
            // requestPermission returns true, fewer than six images exist and a listener is set.
            if (Permissions.requestPermission((Activity) getContext(), "android.permission.WRITE_EXTERNAL_STORAGE", 10001)) {
                if (imagePaths.size() < 6 && addPhotoListener != null) {
                    addPhotoListener.onAddPhotoClick(v);
                }
            }
        } else {
            // Finds the tapped path to open the preview at it; an unknown tag falls back to the
            // first image.
            int position = imagePaths.indexOf(tag);
            if (position < 0) {
                position = 0;
            }
            ImagePreviewActivity.start(getContext(), position, imagePaths);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Deletion is offered only when needAdd is on and never for the add tile; returning false
        // leaves the long press unhandled.
        if (!needAdd) {
            return false;
        }
        final String path = (String) v.getTag(R.id.image_container_tag);
        if ("add_photo".equals(path)) {
            return false;
        }
        new AlertDialog.Builder(getContext())
            .setItems(new String[]{getResources().getString(R.string.public_delete)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes by value, since path is a String, then rebuilds the slots.
                    imagePaths.remove(path);
                    refresh();
                    dialog.dismiss();
                }
            })
            .create().show();
        // True consumes the long press.
        return true;
    }

    public void setData(List<String> pic) {
        // Skips null and lists equal to the current one, so images are not reloaded. Otherwise the
        // contents are copied in, so later changes to pic do not reach this view.
        if (pic == null || imagePaths.equals(pic)) {
            return;
        }
        imagePaths.clear();
        imagePaths.addAll(pic);
        refresh();
    }

    public void setNeedAdd(boolean needAdd) {
        // Rebuilds at once, so the add tile and the title star follow the new value.
        this.needAdd = needAdd;
        refresh();
    }

    private class SingleLineContainer extends BaseContainer {
        public SingleLineContainer(Context context) {
            super(context);
            inflate(context, R.layout.repair_image_single_line_container, this);
            setVisibility(GONE);
        }

        @Override
        protected void reset() {
            setVisibility(GONE);
        }

        @Override
        protected void showItem(int position) {
            // One row, so any bound slot shows it.
            setVisibility(VISIBLE);
        }
    }

    private class TwoLineContainer extends BaseContainer {
        View firstContainer;
        View secondContainer;

        public TwoLineContainer(Context context) {
            super(context);
            inflate(context, R.layout.repair_image_two_line_container, this);
            firstContainer = findViewById(R.id.first_container);
            firstContainer.setVisibility(GONE);
            secondContainer = findViewById(R.id.second_container);
            secondContainer.setVisibility(GONE);
        }

        @Override
        protected void reset() {
            firstContainer.setVisibility(GONE);
            secondContainer.setVisibility(GONE);
        }

        @Override
        protected void showItem(int position) {
            // Positions 0 to 2 are in the first row and 3 to 5 in the second; two images plus the
            // add tile at position 2 show only the first row.
            if (position < 3) {
                firstContainer.setVisibility(VISIBLE);
            } else {
                secondContainer.setVisibility(VISIBLE);
            }
        }
    }

    private abstract class BaseContainer extends FrameLayout {
        public BaseContainer(Context context) {
            super(context);
        }

        /**
         * 清空所有条目
         */
        public void clear() {
            // INVISIBLE keeps each unbound slot's space in its row.
            for (View view : itemLayouts) {
                view.setVisibility(INVISIBLE);
            }
            ImageContainer.this.setVisibility(GONE);
            reset();
        }

        public void bindItem(int position) {
            itemLayouts.get(position).setVisibility(VISIBLE);
            // The tag is the path that onClick and onLongClick read back.
            iconViews.get(position).setTag(R.id.image_container_tag, imagePaths.get(position));
            // Glide shows the placeholder while loading and centre-crops the image into the icon.
            Glide.with(getContext()).load(imagePaths.get(position)).centerCrop().placeholder(R.drawable.machine_default_icon).into(iconViews.get(position));
            ImageContainer.this.setVisibility(VISIBLE);
            showItem(position);
        }

        protected abstract void reset();

        public void bindAddButton(int position) {
            itemLayouts.get(position).setVisibility(VISIBLE);
            // The add_photo tag sends taps to the add listener and keeps the tile from being
            // deleted.
            iconViews.get(position).setTag(R.id.image_container_tag, "add_photo");
            iconViews.get(position).setImageResource(R.drawable.content_icon_add_to);
            ImageContainer.this.setVisibility(VISIBLE);
            showItem(position);
        }

        protected abstract void showItem(int position);
    }

    public void setOnAddPhotoClickListener(OnAddPhotoClickListener addPhotoListener) {
        this.addPhotoListener = addPhotoListener;
    }

    public interface OnAddPhotoClickListener {
        void onAddPhotoClick(View view);
    }
}

package com.quavora.jcloud.monitor.group;

/**
 * Implemented by the host activity of the group monitor fragments, which reach it by casting
 * their context.
 */
public interface GroupInfoProvider {

    /**
     * Fragments reach this by casting their context, so any host activity of theirs must implement
     * it.
     */
    String getGroupId();

    String getGroupName();

    /**
     * True for an outsourced group, shown on its own without the tab bar.
     */
    boolean isShowAll();

    /**
     * True when the user may manage the group (manufacturer role, not outsourced).
     */
    boolean isEditable();
}

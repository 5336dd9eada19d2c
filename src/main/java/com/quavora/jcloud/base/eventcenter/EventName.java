package com.quavora.jcloud.base.eventcenter;

/**
 * Names of the events sent through EventCenter.
 */
public enum EventName {
    // The repair task lists should reload
    repair_refresh_task_list,
    // The diagnosis list should reload
    repair_refresh_diagnose_list,
    // The messages (and the unread icon) should refresh
    refresh_messages
}

package com.quavora.jcloud.base.expandable.model;

import java.util.List;

/**
 * One group of an expandable list: the group item, its children, and whether it can be and is
 * expanded. A group starts collapsed.
 *
 * @param <G> type of the group item
 * @param <C> type of the children
 */
public class ExpandableGroup<G, C> {

    private G group;
    /**
     * Stored as given and read live by the adapter. It must not be null once expanded, as the
     * adapter takes its size.
     */
    private List<C> children;
    private boolean expandable;
    private State state = new State();

    public ExpandableGroup(G group, List<C> children, boolean expandable) {
        this.group = group;
        this.children = children;
        this.expandable = expandable;
    }

    public G getGroup() {
        return group;
    }

    public List<C> getChildren() {
        return children;
    }

    /**
     * Only toggling checks this; setExpanded on the state can still expand a group marked as not
     * expandable.
     */
    public boolean isExpandable() {
        return expandable;
    }

    public State getState() {
        return state;
    }

    /**
     * Expansion state of a group.
     */
    public static class State {

        private boolean expanded;

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}

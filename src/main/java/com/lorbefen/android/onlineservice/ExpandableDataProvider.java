/*
 * Defines the contract for the data source behind a two-level expandable list. Groups are
 * addressed by position, and each group has positioned children. Implementations provide lookups,
 * moves, removals and a bulk replace through updateData. Both row types extend BaseItem, which
 * adds a pinned flag. GroupItem adds a group id and a service type, while ChildItem adds a child
 * id, a view model and a checked state.
 */
package com.lorbefen.android.onlineservice;

import com.lorbefen.android.model.EmployeeMenuBoard;
import com.lorbefen.android.model.ServiceType;
import com.lorbefen.android.model.ServiceViewModel;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Pair;

public abstract class ExpandableDataProvider {

    /**
     * Base of both row kinds. The pinned flag lives here so group rows and child rows share it,
     * and it starts as false.
     */
    public abstract static class BaseItem {

        // Reflection metadata for the delegated groupId property.
        static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(BaseItem.class, "groupId", "getGroupId()J", 0))};

        // Not-null delegate that backs groupId.
        private final kotlin.properties.ReadWriteProperty groupIdDelegate = kotlin.properties.Delegates.INSTANCE.notNull();

        public abstract String getText();

        public abstract boolean isExpanded();

        public abstract void setExpanded(boolean expanded);

        // A pinned row is unpinned by a tap instead of opening its popup.
        private boolean pinned;

        public boolean isPinned() {
            return pinned;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }
    }

    /**
     * Each pair holds a group row first and its child rows second, in display order.
     */
    public abstract List<Pair<GroupItem, List<ChildItem>>> getGroups();

    public abstract HashMap<String, ServiceViewModel> getViewModels();

    public abstract void updateData(List<Pair<GroupItem, List<ChildItem>>> serviceData, HashMap<String, ServiceViewModel> viewModels, EmployeeMenuBoard board);

    public abstract static class GroupItem extends BaseItem {

        public abstract long getGroupId2();

        public abstract ServiceType getServiceType();
    }

    public abstract static class ChildItem extends BaseItem {

        public abstract long getChildId();

        public abstract ServiceViewModel getViewModel();

        public abstract boolean isChecked();

        public abstract void setChecked(boolean checked);
    }

    /**
     * Both positions are zero-based: the first indexes the group list and the second indexes that
     * group's child list.
     */
    public abstract ChildItem getChild(int groupPosition, int childPosition);

    public abstract GroupItem getGroup(int groupPosition);

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract void moveGroup(int fromGroupPosition, int toGroupPosition);

    public abstract void moveChild(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    public abstract void removeChild(int groupPosition, int childPosition);

    public abstract void removeGroup(int groupPosition);

}

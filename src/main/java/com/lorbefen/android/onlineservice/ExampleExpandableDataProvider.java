/*
 * Holds the rows of a two-level expandable list as an ordered list of pairs, each pairing a group
 * row with its list of child rows, plus a map of service view models keyed by string. Callers read
 * rows by position through getGroup and getChild, reorder them with moveGroup and moveChild, and
 * delete them with removeChild and removeGroup. All of these act on the list that updateData last
 * installed. Positions are indexes at the moment of the call, so each move or removal shifts the
 * positions of the rows after it.
 */
package com.lorbefen.android.onlineservice;

import com.lorbefen.android.model.EmployeeMenuBoard;
import com.lorbefen.android.model.ServiceType;
import com.lorbefen.android.model.ServiceViewModel;
import com.lorbefen.android.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

public final class ExampleExpandableDataProvider extends ExpandableDataProvider {

    /**
     * Each pair is one group: the first element is the group row and the second is its children in
     * display order. The list starts empty, so the counts read zero before updateData runs.
     */
    private List<Pair<GroupItem, List<ChildItem>>> groups = new LinkedList<>();
    /**
     * This map is replaced only when updateData receives a non-null map. Until then it is the
     * empty map created here.
     */
    private HashMap<String, ServiceViewModel> viewModelMap = new HashMap<>();

    public ExampleExpandableDataProvider() {
    }

    /**
     * Checks both indexes itself and throws IndexOutOfBoundsException naming the bad one. A null
     * pair or null child list makes checkNotNull throw a NullPointerException.
     */
    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < this.getGroupCount()) {
            Pair<GroupItem, List<ChildItem>> group = this.getGroups().get(groupPosition);
            Intrinsics.checkNotNull(group);
            List<ChildItem> children = group.getSecond();
            Intrinsics.checkNotNull(children);
            if (childPosition >= 0 && childPosition < children.size()) {
                return children.get(childPosition);
            } else {
                throw new IndexOutOfBoundsException("childPosition = " + childPosition);
            }

        } else {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
    }

    @Override
    public List<Pair<GroupItem, List<ChildItem>>> getGroups() {
        return this.groups;
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < this.getGroupCount()) {
            Pair<GroupItem, List<ChildItem>> group = this.getGroups().get(groupPosition);
            Intrinsics.checkNotNull(group);
            return group.getFirst();
        } else {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

    }

    /**
     * Unlike getGroup and getChild, this does no range check of its own, so a bad position fails
     * inside the list's get.
     */
    @Override
    public int getChildCount(int groupPosition) {
        Pair<GroupItem, List<ChildItem>> group = this.groups.get(groupPosition);
        Intrinsics.checkNotNull(group);
        List<ChildItem> children = group.getSecond();
        Intrinsics.checkNotNull(children);
        return children.size();
    }

    /**
     * Removes first and then inserts, so toGroupPosition is read against the shortened list. For
     * groups A B C D, moving 0 to 2 removes A to leave B C D, then inserts it at index 2, giving B
     * C A D.
     */
    @Override
    public void moveGroup(int fromGroupPosition, int toGroupPosition) {
        if (fromGroupPosition != toGroupPosition) {
            List<Pair<GroupItem, List<ChildItem>>> groupList = this.getGroups();
            groupList.add(toGroupPosition, groupList.remove(fromGroupPosition));
        }

    }

    /**
     * The child is taken out of its old list before it is inserted, so toChildPosition counts
     * positions after the removal, as in moveGroup. A move within one group keeps the child's id.
     * A move to another group renumbers the child from the target group's counter. Because of the
     * casts, only rows of this class's own item types can be moved.
     */
    @Override
    public void moveChild(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        if (fromGroupPosition != toGroupPosition || fromChildPosition != toChildPosition) {
            Pair<GroupItem, List<ChildItem>> fromGroup = this.groups.get(fromGroupPosition);
            Pair<GroupItem, List<ChildItem>> toGroup = this.groups.get(toGroupPosition);
            Intrinsics.checkNotNull(fromGroup);
            List<ChildItem> fromChildren = fromGroup.getSecond();
            ExampleChildItem item = (ExampleChildItem) (fromChildren != null ? fromChildren.remove(fromChildPosition) : null);
            if (toGroupPosition != fromGroupPosition) {
                Intrinsics.checkNotNull(toGroup);
                ExampleGroupItem targetGroup = (ExampleGroupItem) toGroup.getFirst();
                Intrinsics.checkNotNull(targetGroup);
                // nextChildId returns the counter before incrementing it. If a group's counter is
                // 0, this child gets id 0 and the next child moved in gets 1.
                long newGroupId = targetGroup.nextChildId();
                Intrinsics.checkNotNull(item);
                item.setChildId(newGroupId);
            }

            Intrinsics.checkNotNull(toGroup);
            List<ChildItem> toChildren = toGroup.getSecond();

            if(toChildren != null) {
                toChildren.add(toChildPosition, item);
            }
        }

    }

    /**
     * Deletes by index from the group's child list. The group row itself stays, even when its last
     * child is removed.
     */
    @Override
    public void removeChild(int groupPosition, int childPosition) {
        Pair<GroupItem, List<ChildItem>> group = this.getGroups().get(groupPosition);
        Intrinsics.checkNotNull(group);
        List<ChildItem> children = group.getSecond();
        if (children != null) {
            children.remove(childPosition);
        }

        Pair<GroupItem, List<ChildItem>> sameGroup = this.getGroups().get(groupPosition);
        Intrinsics.checkNotNull(sameGroup);
        GroupItem groupItem = sameGroup.getFirst();
        Intrinsics.checkNotNull(groupItem);
        groupItem.getGroupId2();
    }

    @Override
    public void removeGroup(int groupPosition) {
        this.getGroups().remove(groupPosition);
    }

    @Override
    public HashMap<String, ServiceViewModel> getViewModels() {
        return viewModelMap;
    }

    /**
     * Stores the caller's list object itself rather than a copy, so later moves and removals
     * change that same list for the caller too. A null viewModels keeps the current map.
     */
    @Override
    public void updateData(List<Pair<GroupItem, List<ChildItem>>> serviceData, HashMap<String, ServiceViewModel> viewModels, EmployeeMenuBoard board) {
        Intrinsics.checkNotNullParameter(serviceData, "serviceData");
        LogUtils.INSTANCE.log("ExampleExpandableDataProvider : updateData : " + serviceData.size());
        this.groups = serviceData;
        if(viewModels != null) {
            this.viewModelMap = viewModels;
        }

    }

    /**
     * Group row with a fixed label and service type. It also owns the counter that numbers
     * children moved into it.
     */
    public static final class ExampleGroupItem extends GroupItem {
        private long groupId;
        private final String text;
        private boolean expanded;
        private final ServiceType serviceType;
        /**
         * Starts at 0 as the Java default for a long and only grows, by one on each nextChildId
         * call.
         */
        private long childIdCounter;

        @Override
        public String getText() {
            return this.text;
        }

        @Override
        public boolean isExpanded() {
            return this.expanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
        }

        @Override
        public ServiceType getServiceType() {
            return this.serviceType;
        }

        public long nextChildId() {
            return this.childIdCounter++;
        }

        @Override
        public long getGroupId2() {
            return this.groupId;
        }

        public ExampleGroupItem(long groupId, String text, ServiceType serviceType) {
            Intrinsics.checkNotNullParameter(text, "text");
            Intrinsics.checkNotNullParameter(serviceType, "serviceType");
            this.groupId = groupId;
            this.text = text;
            this.serviceType = serviceType;
        }
    }

    /**
     * Child row that wraps one service view model, with a mutable checked flag and a child id that
     * moveChild may rewrite.
     */
    public static final class ExampleChildItem extends ChildItem {
        private long childId;
        private final String text;
        private boolean expanded;
        private final ServiceViewModel item;
        private boolean checked;

        @Override
        public String getText() {
            return this.text;
        }

        @Override
        public boolean isExpanded() {
            return false;
        }

        @Override
        public void setExpanded(boolean expanded) {
        }

        @Override
        public long getChildId() {
            return this.childId;
        }

        public void setChildId(long id) {
            this.childId = id;
        }

        @Override
        public ServiceViewModel getViewModel() {
            return this.item;
        }

        @Override
        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * checkNotNullParameter throws if text or item is null, so getText and getViewModel never
         * return null.
         */
        public ExampleChildItem(long childId, String text, ServiceViewModel item, boolean checked) {
            Intrinsics.checkNotNullParameter(text, "text");
            Intrinsics.checkNotNullParameter(item, "item");
            this.childId = childId;
            this.text = text;
            this.item = item;
            this.checked = checked;
        }

    }
}

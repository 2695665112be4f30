/*
 * Feeds a two-level list held by ExpandableDataProvider into RecyclerView rows through the
 * advrecyclerview expandable, draggable and swipeable adapter contracts, with header rows for
 * groups and service rows for children. Binding reads the shared static mode from
 * ServiceListOnlineActivity.Companion.getMode() to decide which handles, buttons and counters show
 * and how rows may be swiped. It also reads the provider's selection map to mark children as
 * checked. Taps are forwarded to the OnItemActionListener that is current at click time, and are
 * dropped while none is set. Drags and swipes change the provider, then redraw through
 * expandableItemManager notifications or a full notifyDataSetChanged.
 */
package com.lorbefen.android.onlineservice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Service;
import com.lorbefen.android.model.ServiceViewModel;
import com.lorbefen.android.ui.SalonMainActivity;
import com.lorbefen.android.ui.activity.ServiceListOnlineActivity;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.ViewUtils;
import com.lorbefen.android.utils.DrawableStates;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.ServiceSelectMode;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewHitTester;
import com.lorbefen.android.widget.ExpandableItemIndicator;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Group rows use HeaderViewHolder and child rows use ChildViewHolder. The same instance answers
 * the library's drag, swipe and expand callbacks, so every data change goes through the single
 * provider it was built with.
 */
public final class OnlineServiceAdapter
        extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter<OnlineServiceAdapter.HeaderViewHolder, OnlineServiceAdapter.ChildViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter<OnlineServiceAdapter.HeaderViewHolder, OnlineServiceAdapter.ChildViewHolder>,
        com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter<OnlineServiceAdapter.HeaderViewHolder, OnlineServiceAdapter.ChildViewHolder> {

    /**
     * Supplies the context for the tablet check, the tint colour list and the resources used while
     * binding.
     */
    private final AppCompatActivity activity;
    /**
     * Only used once a group drag finishes, to ask the fragment to refresh everything.
     */
    private final OnlineServiceFragment fragment;
    /**
     * Collapses a group when its drag starts, and is the channel the swipe result actions use to
     * report per-item changes and removals.
     */
    private final RecyclerViewExpandableItemManager expandableItemManager;

    /**
     * Callback surface for row interactions. Group-level calls pass null for childPosition, and
     * child selection calls carry the bound view model with a flag for whether it was selected
     * when tapped.
     */
    public interface OnItemActionListener {
        void onGroupTitleClicked(View itemView, Object adapterData, Integer groupAdapterPosition, Integer childPosition);
        void onGroupContainerClicked(View itemView, Object adapterData, Integer groupAdapterPosition, Integer childPosition);
        void onChildSelectionChanged(View itemView, boolean add, ServiceViewModel adapterData, Boolean isselected, Integer groupPosition, Integer childPosition);
        void onChildCountClicked(View itemView, TextView countTextView, ServiceViewModel adapterData, int groupAdapterPosition, int childPosition);
        void onGroupCollapsed(int groupAdapterPosition);
        void onGroupExpanded(int groupAdapterPosition);
        void onChildCollapsed(int groupAdapterPosition, int childPosition);
        void onChildExpanded(int groupAdapterPosition, int childPosition);
    }

    /**
     * Single source of groups, children, ids, counts and the selection map. Moves and removals are
     * applied here before the library is notified.
     */
    private final ExpandableDataProvider provider;
    /**
     * Null until setListener is called. Every click lambda re-reads it through getListener()
     * instead of capturing it at bind time.
     */
    private OnItemActionListener listener;

    /**
     * The four collaborators are stored as given. Nothing is bound until the library asks for
     * counts and view holders.
     */
    public OnlineServiceAdapter(@NotNull OnlineServiceFragment fragment,
                                @NotNull AppCompatActivity activity,
                                @NotNull RecyclerViewExpandableItemManager mExpandableItemManager,
                                @NotNull ExpandableDataProvider mProvider) {
        this.fragment = fragment;
        this.activity = activity;
        this.expandableItemManager = mExpandableItemManager;
        this.provider = mProvider;

        // Stable ids make RecyclerView key rows on getGroupId/getChildId, so those ids must stay
        // unique and unchanged while items move between positions.
        setHasStableIds(true);
    }

    /**
     * Read at click time by every click lambda and swipe action, so swapping listeners takes
     * effect on the next tap without rebinding.
     */
    public final OnItemActionListener getListener() {
        return listener;
    }

    /**
     * Passing null silences every callback, because each caller checks for null before invoking.
     */
    public final void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }


    /**
     * Takes the id from getGroupId2 on the provider's group at this position, so a moved group
     * keeps its id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        ExpandableDataProvider.GroupItem item = provider.getGroup(groupPosition);
        return item.getGroupId2();
    }

    /**
     * Delegates to the provider's child, so the id follows the item rather than its position.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        ExpandableDataProvider.ChildItem item = provider.getChild(groupPosition, childPosition);
        return item.getChildId();
    }

    /**
     * A single group view type (0) is used, so onCreateGroupViewHolder can ignore viewType.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    /**
     * A single child view type, matching onCreateChildViewHolder, which also ignores viewType.
     */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }


    /**
     * Inflates item_service_header without attaching it to the parent, since RecyclerView attaches
     * rows itself.
     */
    @Override
    public OnlineServiceAdapter.HeaderViewHolder onCreateGroupViewHolder(@NotNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_header, parent, false);

        // Decided once per created holder, so the title style does not change when a recycled
        // holder is rebound.
        boolean isTablet = SalonMainActivity.Companion.isTablet(activity);
        if (isTablet) {
            // The TextStyler instance is not kept, so only its construction is relied on here.
            // Tablets pass FontWeight.TITLE and phones pass null.
            new TextStyler(null, FontWeight.TITLE, (TextView) v.findViewById(R.id.serviceType));
        } else {
            new TextStyler(null, null, (TextView) v.findViewById(R.id.serviceType));
        }

        return new OnlineServiceAdapter.HeaderViewHolder(v);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflates item_service_child unattached, for the same reason as the group row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_child, parent, false);

        // Tablets get a bold service name and phones a default one. The price text is styled the
        // same way on both.
        boolean isTablet = SalonMainActivity.Companion.isTablet(activity);
        if (isTablet) {
            new TextStyler(null, FontWeight.BOLD, (TextView) v.findViewById(R.id.serviceName));
            new TextStyler(null, null, (TextView) v.findViewById(R.id.priceTxt));
        } else {
            new TextStyler(null, null, (TextView) v.findViewById(R.id.serviceName));
            new TextStyler(null, null, (TextView) v.findViewById(R.id.priceTxt));
        }

        return new OnlineServiceAdapter.ChildViewHolder(v);
    }

    /**
     * Runs on every rebind. Click handlers and visibilities are set again each time, so a recycled
     * holder never keeps the previous group's callbacks or mode state.
     */
    @Override public void onBindGroupViewHolder(@NotNull final OnlineServiceAdapter.HeaderViewHolder holder, final int groupPosition, int viewType) {
        final ExpandableDataProvider.GroupItem item = provider.getGroup(groupPosition);

        // The header container's listener only logs, and the title and add-button areas get their
        // own handlers below.
        holder.getHeaderContainer().setOnClickListener(itemClickListener);
        // Shows the group's text, or null when the provider returns no group.
        holder.getServiceTypeView().setText(item != null ? item.getText() : null);

        // Kotlin-style one-argument function object for the safe click helper. It captures the
        // final holder, item and groupPosition from this bind, so a click reports the data bound
        // at that time.
        class GroupTitleClick extends Lambda<Unit> implements Function1<View, Unit> {
            GroupTitleClick() {
                super(1);
            }

            @Override
            public Unit invoke(View it) {
                // The log text names headerTitleContainer, although the listener is attached to
                // serviceTypeContainer.
                LogUtils.INSTANCE.debug("OnlineServiceAdapter : holder.headerTitleContainer.setSafeOnClickListener");
                final OnItemActionListener current = getListener();
                if (current != null) {
                    current.onGroupTitleClicked(holder.itemView, item, groupPosition, null);
                }
                return Unit.INSTANCE;
            }
        }

        // A fresh instance per bind replaces any handler left from an earlier bind of this holder.
        final GroupTitleClick click = new GroupTitleClick();
        SafeClickKt.setSafeOnClickListener(holder.getServiceTypeContainer(), click);

        // ------------------------------

        class GroupContainerClick extends Lambda<Unit> implements Function1<View, Unit> {
            GroupContainerClick() {
                super(1);
            }

            @Override
            public Unit invoke(View it) {
                final OnItemActionListener current = getListener();
                if (current != null) {
                    current.onGroupContainerClicked(holder.itemView, item, groupPosition, null);
                }
                return Unit.INSTANCE;
            }
        }
        // The add button reports onGroupContainerClicked with the same arguments the title click
        // uses. The listener tells the two apart only by which method is called.
        final GroupContainerClick containerClick = new GroupContainerClick();
        SafeClickKt.setSafeOnClickListener(holder.getAddButton(), containerClick);

        // ------------------------------
        // 모드 별 뷰 가시성 설정
        // ------------------------------

        if (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.EDIT_SERVICE) {
            // Visibility by mode: EDIT_SERVICE and SELECT_SERVICE_FOR_ONLINE show the add and edit
            // buttons and hide the drag handle. SELECT_SERVICE_FOR_ONLINE_REORDER shows only the
            // drag handle. Any other mode shows only the add button.
            holder.getHeaderDragHandle().setVisibility(View.GONE);
            holder.getAddButton().setVisibility(View.VISIBLE);
            holder.getEditButton().setVisibility(View.VISIBLE);

        } else if (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER) {
            holder.getHeaderDragHandle().setVisibility(View.VISIBLE);
            holder.getAddButton().setVisibility(View.GONE);
            holder.getEditButton().setVisibility(View.GONE);

        } else if (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) {
            holder.getHeaderDragHandle().setVisibility(View.GONE);
            holder.getAddButton().setVisibility(View.VISIBLE);
            holder.getEditButton().setVisibility(View.VISIBLE);

        } else {
            holder.getAddButton().setVisibility(View.VISIBLE);
            holder.getHeaderDragHandle().setVisibility(View.GONE);
            holder.getEditButton().setVisibility(View.GONE);
        }

        // ------------------------------
        // 드래그/스와이프 시각 상태 반영
        // ------------------------------

        final com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState dragState = holder.getDragState();
        // expandState is kept in BaseViewHolder and updated from the flags the library pushes
        // through setExpandStateFlags. The drag and swipe states come from the library's holder
        // base class.
        final com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState expandState = holder.getExpandState();
        final com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemState swipeState = holder.getSwipeState();

        // The background and indicator are only recomputed when the library marks some state flag
        // as updated. A plain rebind with unchanged flags keeps the current background and leaves
        // the indicator where it is.
        if (dragState.isUpdated() || expandState.isUpdated() || swipeState.isUpdated()) {
            // The indicator animates only when the expanded flag itself flipped. It jumps straight
            // to position when the update came from drag or swipe alone.
            final boolean animateIndicator = expandState.hasExpandedStateChanged();

            // Dumps the raw drag flags plus active, in-range and updated for this header.
            LogUtils.INSTANCE.debug(
                    "header : " + dragState.getFlags() + " : " + dragState.isActive() + " : " + dragState.isInRange() + " : " + dragState.isUpdated());

            // Assigned exactly once on each branch, which the final declaration enforces.
            final int bgResId;
            // The states are checked in a fixed priority order. dragState.isActive() wins over
            // everything, then dragState.isInRange(), then the two swipe checks, then expansion. The last
            // case is the normal background.
            if (dragState.isActive()) {
                // While the header itself is being dragged, its container foreground has its state
                // reset through DrawableStates before the background is swapped.
                bgResId = R.drawable.bg_group_item_dragging_active_state;
                DrawableStates.clearState(holder.z().getForeground());
            } else {
                // Example: not dragging, not in range, swipe inactive and not swiping, but
                // expanded, gives bg_group_item_expanded_state. The same row while another group
                // is dragged over its range gives bg_group_item_dragging_state instead.
                bgResId = dragState.isInRange()
                        ? R.drawable.bg_group_item_dragging_state
                        : (swipeState.isActive()
                        ? R.drawable.bg_group_item_swiping_active_state
                        : (swipeState.isSwiping()
                        ? R.drawable.bg_group_item_swiping_state
                        : (expandState.isExpanded()
                        ? R.drawable.bg_group_item_expanded_state
                        : R.drawable.bg_group_item_normal_state)));
            }

            // 배경 교체
            holder.z().setBackgroundResource(bgResId);
            // 확장 인디케이터(>,v)
            holder.getIndicator().setExpandedState(expandState.isExpanded(), animateIndicator);
        }

        // expanded items are slid fully out of the window to the left
        holder.setSwipeItemHorizontalSlideAmount(item.isExpanded() ? -65536.0F : 0.0F);
    }

    /**
     * Rebinds a service row. Text, visibility and click setup happen only when the view model's
     * item is a Service, while the drag and swipe background logic below runs for every child.
     */
    @Override
    public void onBindChildViewHolder(@NotNull final OnlineServiceAdapter.ChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        // Each step tolerates null, so a missing child or view model leaves data null and skips
        // the Service block.
        final ExpandableDataProvider.ChildItem item = provider.getChild(groupPosition, childPosition);
        final ServiceViewModel viewModel = item != null ? item.getViewModel() : null;
        final Object data = viewModel != null ? viewModel.getItem() : null;

        // Logs the checked flag, key, category names and service type for this position.
        LogUtils.INSTANCE.debug("SalonServiceAdapter : group:#" + groupPosition + "/child:#" + childPosition
                + " -> listHolderItem : " + (item != null ? Boolean.valueOf(item.isChecked()) : null)
                + " -> viewModelItem:" + (viewModel != null ? viewModel.getKey() : null)
                + " // categoryNames: " + (viewModel != null ? viewModel.getCategoryNames() : null)
                + " // serviceType : " + (viewModel != null ? viewModel.getServiceType() : null));

        // Rows whose item is not a Service get none of the text, visibility or click setup from
        // this block.
        if (data instanceof Service) {
            final Service service = (Service) data;
            // Both of these listeners only log, and the real selection handling is attached to the
            // container further down through the safe click helper.
            holder.itemView.setOnClickListener(itemClickListener);
            holder.z().setOnClickListener(containerClickListener);
            holder.getServiceNameView().setText(service.getName());

            // The price text is the formatted currency, then a comma and space, then the duration
            // text that Clock builds from the minutes.
            final String price = ViewUtils.formatCurrency(service.getPrice());
            final int duration = service.getDuration();
            final String durationText = new Clock().formatMinutesDuration(duration, holder.itemView);
            holder.getPriceView().setText(price + ", " + durationText);

            // ------------------------------
            // 모드 별 뷰 가시성 설정
            // ------------------------------

            if (ServiceListOnlineActivity.Companion.getMode() != ServiceSelectMode.EDIT_SERVICE) {
                // Visibility by mode: SELECT_SERVICE_FOR_ONLINE_REORDER shows the drag handle and
                // hides the counter. EDIT_SERVICE and SELECT_SERVICE_FOR_ONLINE hide both. Any
                // other mode hides the handle and shows the counter. The selection check below can
                // still turn the counter back on.
                if (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER) {
                    holder.getChildDragHandle().setVisibility(View.VISIBLE);
                    holder.getCountContainer().setVisibility(View.GONE);
                } else if (ServiceListOnlineActivity.Companion.getMode() != ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) {
                    holder.getChildDragHandle().setVisibility(View.GONE);
                    holder.getCountContainer().setVisibility(View.VISIBLE);
                } else {
                    holder.getChildDragHandle().setVisibility(View.GONE);
                    holder.getCountContainer().setVisibility(View.GONE);
                }
            } else {
                holder.getChildDragHandle().setVisibility(View.GONE);
                holder.getCountContainer().setVisibility(View.GONE);
            }

            // The delete button is given the check icon and tint on every bind, and then hidden.
            holder.getDeleteButton().setImageResource(R.drawable.ic_check);
            holder.getDeleteButton().setImageTintList(ContextCompat.getColorStateList(activity, R.color.bornPurple));
            holder.getDeleteButton().setVisibility(View.GONE);

            // Selection is held in this map, looked up by the service's key, rather than in the
            // row. The row's checked flag is rewritten from it on every bind so the two stay in
            // step. When the map is null, no selection click is set up.
            final Map selectedServices = provider.getViewModels();
            if (selectedServices != null) {
                final FrameLayout clickTarget;
                final Function1<View, Unit> selectionClick;
                // A selected service always shows its counter, whatever mode visibility was set
                // above.
                if (selectedServices.containsKey(service.getKey())) {
                    item.setChecked(true);
                    holder.getCountContainer().setVisibility(View.VISIBLE);
                    // Fetched again by key so the counter shows the selected entry's count_using,
                    // not the row's own view model.
                    final ServiceViewModel selectedModel = (ServiceViewModel) selectedServices.get(service.getKey());
                    holder.getCountText().setText(String.valueOf(selectedModel != null ? Integer.valueOf(selectedModel.getCount_using()) : null));

                    // Passes the count TextView along so the listener can change the shown count
                    // directly.
                    class ChildCountClick extends Lambda<Unit> implements Function1<View, Unit> {
                        ChildCountClick() {
                            super(1);
                        }

                        @Override
                        public Unit invoke(View it) {
                            final OnItemActionListener current = getListener();
                            if (current != null) {
                                current.onChildCountClicked(holder.itemView, holder.getCountText(), viewModel, groupPosition, childPosition);
                            }
                            return Unit.INSTANCE;
                        }
                    }
                    SafeClickKt.setSafeOnClickListener(holder.getCountContainer(), new ChildCountClick());

                    // Marks the inner container as selected so selector drawables on it show the
                    // chosen look.
                    holder.getChildItemContainer().setSelected(true);
                    clickTarget = holder.z();

                    // Tapping an already selected row passes the inner container view with
                    // isselected TRUE. The add argument is false in both branches.
                    class SelectedChildClick extends Lambda<Unit> implements Function1<View, Unit> {
                        SelectedChildClick() {
                            super(1);
                        }

                        @Override
                        public Unit invoke(View it) {
                            final OnItemActionListener current = getListener();
                            if (current != null) {
                                current.onChildSelectionChanged(holder.getChildItemContainer(), false, viewModel, Boolean.TRUE, groupPosition, childPosition);
                            }
                            return Unit.INSTANCE;
                        }
                    }
                    selectionClick = new SelectedChildClick();
                } else {
                    // Clears the checked flag, counter and selected state, because a recycled
                    // holder may still show them from a selected service.
                    item.setChecked(false);
                    holder.getCountContainer().setVisibility(View.GONE);
                    holder.getChildItemContainer().setSelected(false);
                    clickTarget = holder.z();

                    // Tapping an unselected row passes holder.itemView, not the inner container,
                    // with isselected FALSE.
                    class UnselectedChildClick extends Lambda<Unit> implements Function1<View, Unit> {
                        UnselectedChildClick() {
                            super(1);
                        }

                        @Override
                        public Unit invoke(View it) {
                            final OnItemActionListener current = getListener();
                            if (current != null) {
                                current.onChildSelectionChanged(holder.itemView, false, viewModel, Boolean.FALSE, groupPosition, childPosition);
                            }
                            return Unit.INSTANCE;
                        }
                    }
                    selectionClick = new UnselectedChildClick();
                }
                // Both branches attach to the same swipeable container, so a tap on the container
                // is the selection gesture in either state.
                SafeClickKt.setSafeOnClickListener(clickTarget, selectionClick);
            }
        }

        // ------------------------------
        // 드래그/스와이프 시각 상태 반영
        // ------------------------------

        final com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState dragState = holder.getDragState();
        // Children have no expand-state background, so only drag and swipe updates trigger a
        // change here.
        final com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemState swipeState = holder.getSwipeState();

        if (dragState.isUpdated() || swipeState.isUpdated()) {
            final int bgResId;
            // The child mirrors the header's handling, resetting the container foreground state
            // while this row is the one being dragged.
            if (dragState.isActive()) {
                bgResId = R.drawable.bg_item_dragging_active_state;
                DrawableStates.clearState(holder.z().getForeground());
            } else {
                // Example: a child that is not dragged and not in range, with swipe not active but
                // swiping true, gets bg_item_swiping_state. With all four false it gets
                // bg_item_normal_state.
                bgResId = dragState.isInRange()
                        ? R.drawable.bg_item_dragging_state
                        : (swipeState.isActive()
                        ? R.drawable.bg_item_swiping_active_state
                        : (swipeState.isSwiping()
                        ? R.drawable.bg_item_swiping_state
                        : R.drawable.bg_item_normal_state));
            }
            holder.z().setBackgroundResource(bgResId);
        }

        // expanded items are slid fully out of the window to the left
        holder.setSwipeItemHorizontalSlideAmount(item.isExpanded() ? -65536.0F : 0.0F);
    }

    /**
     * Sets the whole itemView's background for the swipe type the library reports. Types 0, 3 and
     * 1 have their own drawable, and any other type passes 0, which removes the background.
     */
    @Override
    public void onSetChildItemSwipeBackground(@NotNull OnlineServiceAdapter.ChildViewHolder holder, int groupPosition, int childPosition, int type) {
        // background shown behind the item while it is swiped
        final int bgRes;
        switch (type) {
            case 0:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 3:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
            case 1:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
            default:
                bgRes = 0;
                break;
        }
        holder.itemView.setBackgroundResource(bgRes);
    }

    /**
     * Uses the same type values as the child version, with group-specific drawables for types 3
     * and 1 and the shared neutral drawable for 0.
     */
    @Override
    public void onSetGroupItemSwipeBackground(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition, int type) {
        // background shown behind the group item while it is swiped
        final int bgRes;
        switch (type) {
            case 0:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case 3:
                bgRes = R.drawable.bg_swipe_group_item_right;
                break;
            case 1:
                bgRes = R.drawable.bg_swipe_group_item_left;
                break;
            default:
                bgRes = 0;
                break;
        }
        holder.itemView.setBackgroundResource(bgRes);
    }

    /**
     * Redraws every row as soon as a child swipe begins.
     */
    @Override
    public void onSwipeChildItemStarted(@NotNull OnlineServiceAdapter.ChildViewHolder holder, int groupPosition, int childPosition) {
        notifyDataSetChanged();
    }

    /**
     * Counts come straight from the provider, so they must change in step with the moves and
     * removals made on it.
     */
    @Override
    public int getGroupCount() {
        return provider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return provider.getChildCount(groupPosition);
    }

    /**
     * Any group may be dropped at any group position.
     */
    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return true;
    }

    /**
     * Any child may be dropped at any position, including a position inside a different group.
     */
    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return true;
    }

    /**
     * The dragged group is collapsed before the full redraw, so its children do not show during
     * the drag.
     */
    @Override
    public void onGroupDragStarted(int groupPosition) {
        expandableItemManager.collapseGroup(groupPosition);
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
        notifyDataSetChanged();
    }

    /**
     * Runs whether or not the drop succeeded. The fragment refreshes first, then the adapter
     * redraws every row.
     */
    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
        fragment.refreshAll();
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
        notifyDataSetChanged();
    }

    /**
     * No draggable range is supplied for groups, and the same holds for children below.
     */
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetGroupItemDraggableRange(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition) {
        return null;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetChildItemDraggableRange(@NotNull OnlineServiceAdapter.ChildViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }


    /**
     * Called by the library while a group is dragged across positions. The provider must reorder
     * to match, or ids and counts drift from what is on screen.
     */
    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        provider.moveGroup(fromGroupPosition, toGroupPosition);
    }

    /**
     * Applies a child move in the provider, possibly between two groups, which onCheckChildCanDrop
     * always allows.
     */
    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        provider.moveChild(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public void onSwipeGroupItemStarted(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition) {
        notifyDataSetChanged();
    }

    /**
     * Mode decides the swipe reaction: EDIT_SERVICE and SELECT_SERVICE_FOR_ONLINE return 4097,
     * EDIT_SERVICE_REORDER and SELECT_SERVICE_FOR_ONLINE_REORDER return 8192, and any other mode
     * returns 4097. The touch point is not used.
     */
    @Override
    public int onGetChildItemSwipeReactionType(@NotNull OnlineServiceAdapter.ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.EDIT_SERVICE) ? 4097
                : (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.EDIT_SERVICE_REORDER) ? 8192 : (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) ? 4097
                : (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER) ? 8192 : 4097;
    }

    /**
     * A child drag can start only when the touch lands inside the drag handle, so taps elsewhere
     * on the row stay clicks or swipes.
     */
    @Override
    public boolean onCheckChildCanStartDrag(@NotNull OnlineServiceAdapter.ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // x, y -- relative from the itemView's top-left
        final View containerView = holder.z();
        final View dragHandleView = holder.A();

        // Shifts the touch into the container's frame, rounding the translation. Example: left 10
        // and translationX 3.4 give an offset of 10 + (int) 3.9 = 13, so touch x 50 is tested as
        // 37 against the handle.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewHitTester.containsPoint(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * Same mode-to-reaction table as for children, so headers and rows swipe the same way in each
     * mode.
     */
    @Override
    public int onGetGroupItemSwipeReactionType(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition, int x, int y) {
        return (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.EDIT_SERVICE) ? 4097
                : (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.EDIT_SERVICE_REORDER) ? 8192 : (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) ? 4097
                : (ServiceListOnlineActivity.Companion.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER) ? 8192 : 4097;
    }

    /**
     * Uses the same handle hit test as children, measured from the header's container.
     */
    @Override
    public boolean onCheckGroupCanStartDrag(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition, int x, int y) {
        // x, y -- relative from the itemView's top-left
        final View containerView = holder.z();
        final View dragHandleView = holder.A();

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewHitTester.containsPoint(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * Returns false at once for any group whose item reports expanded. Otherwise a tap toggles
     * only if the row is enabled and clickable and the touch misses the drag handle, title and add
     * button.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        final ExpandableDataProvider.BaseItem item = provider.getGroup(groupPosition);
        if (item.isExpanded()) {
            return false;
        }

        boolean result = false;
        // A disabled or non-clickable header never toggles, and result stays false.
        if (holder.itemView.isEnabled()) {
            if (holder.itemView.isClickable()) {
                // x, y -- relative from the itemView's top-left
                final View containerView = holder.z();
                final View dragHandleView = holder.A();
                final LinearLayout titleContainer = holder.getServiceTypeContainer();
                final LinearLayout addButton = holder.getAddButton();

                // Maps the touch into container coordinates once, so all three hit tests share the
                // same local point.
                final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
                final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);
                final int localX = x - offsetX;
                final int localY = y - offsetY;

                final boolean onDragHandle = ViewHitTester.containsPoint(dragHandleView, localX, localY);
                final boolean onTitle = ViewHitTester.containsPoint(titleContainer, localX, localY);
                final boolean onAddButton = ViewHitTester.containsPoint(addButton, localX, localY);
                // Example: a touch at local (5, 40) that falls inside none of the three areas
                // returns true. A touch on the title returns false, leaving it to the title click
                // handler.
                if (!onDragHandle && !onTitle && !onAddButton) {
                    result = true;
                }
            }
        }
        return result;
    }


    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeGroupItem(@NotNull OnlineServiceAdapter.HeaderViewHolder holder, int groupPosition, int result) {
        String message = "onSwipeGroupItem(groupPosition = " + groupPosition + ", result = " + result + ")";

        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction action = null;

        // Result 4 picks an action by the group's expanded flag, result 2 always uses the toggle
        // action, and result 1 or any other value uses the collapse action. That last case returns
        // null when the position is NO_POSITION.
        switch (result) {
            case 4:
                ExpandableDataProvider.BaseItem item = provider.getGroup(groupPosition);

                // An expanded group gets the collapse action. A group that is not expanded gets
                // GroupSwipeExpandAction, which removes the group from the provider.
                action = item.isExpanded() ? new GroupSwipeCollapseAction(this, groupPosition) : new GroupSwipeExpandAction(this, groupPosition);
                break;
            case 2:
                action = new GroupSwipeToggleAction(this, groupPosition);
                break;
            case 1:
            default:
                if (groupPosition != RecyclerView.NO_POSITION) {
                    action = new GroupSwipeCollapseAction(this, groupPosition);
                }
                break;
        }

        return action;
    }

    /**
     * Marks the group as expanded and notifies the listener.
     */
    private static final class GroupSwipeToggleAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        /**
         * Kept only until onCleanUp. Holding the adapter past the action would keep the whole list
         * alive.
         */
        private OnlineServiceAdapter adapter;
        private final int groupPosition;
        /**
         * Set only when onPerformAction really flipped the flag, so a group that was already
         * expanded produces no onGroupExpanded callback.
         */
        private boolean expanded;

        public GroupSwipeToggleAction(OnlineServiceAdapter adapter, int groupPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // onPerformAction() and onSlideAnimationEnd() dereference adapter, so they must run before onCleanUp() clears it.
            this.adapter = null;
        }

        /**
         * Flips the provider's flag and redraws just this group through the item manager, not
         * through a full refresh.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            ExpandableDataProvider.BaseItem item = this.adapter.provider.getGroup(this.groupPosition);
            if (item != null && !item.isExpanded()) {
                item.setExpanded(true);
                this.adapter.expandableItemManager.notifyGroupItemChanged(this.groupPosition);
                this.expanded = true;
            }
        }

        /**
         * The listener is told only after the slide animation finishes, so it sees a settled row.
         */
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (this.expanded) {
                if (this.adapter.getListener() != null) {
                    this.adapter.getListener().onGroupExpanded(this.groupPosition);
                }
            }
        }
    }


    /**
     * Removes the group and notifies the listener.
     */
    private static final class GroupSwipeExpandAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem {
        /**
         * Cleared in onCleanUp, after onPerformAction and onSlideAnimationEnd have used it.
         */
        private OnlineServiceAdapter adapter;
        private final int groupPosition;

        public GroupSwipeExpandAction(OnlineServiceAdapter adapter, int groupPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            this.adapter = null;
        }

        /**
         * The provider removal comes first so the group count has already dropped when the manager
         * announces the removal. In the other order, the library would still see the old count.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            this.adapter.provider.removeGroup(this.groupPosition);
            this.adapter.expandableItemManager.notifyGroupItemRemoved(this.groupPosition);
        }

        /**
         * After the removal animation, the listener gets onGroupCollapsed with the position the
         * group had before removal.
         */
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            if (this.adapter.getListener() != null) {
                this.adapter.getListener().onGroupCollapsed(this.groupPosition);
            }
        }
    }

    /**
     * Clears the group's expanded flag.
     */
    private static final class GroupSwipeCollapseAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        /**
         * Released in onCleanUp like the other actions. This one keeps no flag, since it never
         * calls the listener.
         */
        private OnlineServiceAdapter adapter;
        private final int groupPosition;

        public GroupSwipeCollapseAction(OnlineServiceAdapter adapter, int groupPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            this.adapter = null;
        }

        /**
         * Clears the flag and redraws only when the group was expanded, so calling it on a
         * collapsed group does nothing.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            ExpandableDataProvider.BaseItem item = this.adapter.provider.getGroup(this.groupPosition);
            if (item != null && item.isExpanded()) {
                item.setExpanded(false);
                this.adapter.expandableItemManager.notifyGroupItemChanged(this.groupPosition);
            }
        }
    }

    /**
     * Same dispatch as for groups, except results 1 and the default have separate but identical
     * branches. Both guard only groupPosition against NO_POSITION, never childPosition.
     */
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeChildItem(@NotNull OnlineServiceAdapter.ChildViewHolder holder, int groupPosition, int childPosition, int result) {
        String message = "onSwipeChildItem(groupPosition = " + groupPosition + ", childPosition = " + childPosition + ", result = " + result + ")";

        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction action = null;

        switch (result) {
            case 4:
                // An expanded child gets the collapse action, otherwise ChildSwipeExpandAction,
                // which removes the child.
                final ExpandableDataProvider.BaseItem item = provider.getChild(groupPosition, childPosition);

                action = item.isExpanded() ? new ChildSwipeCollapseAction(this, groupPosition, childPosition) : new ChildSwipeExpandAction(this, groupPosition, childPosition);
                break;
            case 2:
                action = new ChildSwipeToggleAction(this, groupPosition, childPosition);
                break;
            case 1:
                if (groupPosition != RecyclerView.NO_POSITION) {
                    action = new ChildSwipeCollapseAction(this, groupPosition, childPosition);
                }
                break;
            default:
                if (groupPosition != RecyclerView.NO_POSITION) {
                    action = new ChildSwipeCollapseAction(this, groupPosition, childPosition);
                }
                break;
        }

        return action;
    }

    /**
     * Marks the child as expanded and notifies the listener.
     */
    private static final class ChildSwipeToggleAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        /**
         * Nulled in onCleanUp. Both onPerformAction and onSlideAnimationEnd dereference it, so
         * they must run first.
         */
        private OnlineServiceAdapter adapter;
        private final int groupPosition;
        private final int childPosition;
        private boolean expanded;

        public ChildSwipeToggleAction(OnlineServiceAdapter adapter, int groupPosition, int childPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            this.adapter = null;
        }

        /**
         * Expands the child in the provider and redraws only that child. The expanded field
         * records whether this actually happened.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            ExpandableDataProvider.BaseItem item = this.adapter.provider.getChild(this.groupPosition, this.childPosition);
            if (item != null && !item.isExpanded()) {
                item.setExpanded(true);
                this.adapter.expandableItemManager.notifyChildItemChanged(this.groupPosition, this.childPosition);
                this.expanded = true;
            }
        }

        /**
         * onChildExpanded fires only when this action changed the flag and a listener is set.
         */
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (this.expanded) {
                if (this.adapter.getListener() != null) {
                    this.adapter.getListener().onChildExpanded(this.groupPosition, this.childPosition);
                }
            }
        }
    }

    /**
     * Removes the child item and notifies the listener.
     */
    private static final class ChildSwipeExpandAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem {
        /**
         * Released in onCleanUp, after the removal and the slide callback have used it.
         */
        private OnlineServiceAdapter adapter;
        private final int groupPosition;
        private final int childPosition;


        public ChildSwipeExpandAction(OnlineServiceAdapter adapter, int groupPosition, int childPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            this.adapter = null;
        }

        /**
         * Removes from the provider before notifying, so the child count already reflects the
         * removal.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            this.adapter.provider.removeChild(this.groupPosition, this.childPosition);
            this.adapter.expandableItemManager.notifyChildItemRemoved(this.groupPosition, this.childPosition);
        }

        /**
         * After the slide, the listener receives onChildCollapsed with the removed child's old
         * positions.
         */
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (this.adapter.getListener() != null) {
                this.adapter.getListener().onChildCollapsed(this.groupPosition, this.childPosition);
            }
        }
    }

    /**
     * Clears the child's expanded flag.
     */
    private static final class ChildSwipeCollapseAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        /**
         * Holds the adapter only until cleanup. It only clears state, so it needs no result flag.
         */
        private OnlineServiceAdapter adapter;
        private final int groupPosition;
        private final int childPosition;

        public ChildSwipeCollapseAction(OnlineServiceAdapter adapter, int groupPosition, int childPosition) {
            this.adapter = adapter;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            this.adapter = null;
        }

        /**
         * Does nothing unless the child is expanded. Otherwise it clears the flag and redraws just
         * that child.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            ExpandableDataProvider.BaseItem item = this.adapter.provider.getChild(this.groupPosition, this.childPosition);
            if (item != null && item.isExpanded()) {
                item.setExpanded(false);
                this.adapter.expandableItemManager.notifyChildItemChanged(this.groupPosition, this.childPosition);
            }
        }
    }


    /**
     * A single shared instance is attached to many rows. It ignores which view was tapped and only
     * logs.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NotNull View v) {
            onItemViewClick(v);
        }
    };

    /**
     * Shared by every child container, and also only logs.
     */
    private final View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NotNull View v) {
            onSwipeableContainerClick(v);
        }
    };

    /**
     * Log-only target of containerClickListener.
     */
    private void onSwipeableContainerClick(View view) {
        LogUtils.INSTANCE.debug("OnlineServiceAdapter : onSwipeableViewContainerClick");
    }

    /**
     * Log-only target of itemClickListener.
     */
    private void onItemViewClick(View view) {
        LogUtils.INSTANCE.debug("OnlineServiceAdapter : onItemViewClick");
    }

    /**
     * Shared holder base: container is both the swipeable view and the origin for the drag and
     * expand hit tests, and expandState keeps the flags the expandable manager assigns.
     */
    public abstract static class BaseViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder implements
            com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder {
        private FrameLayout container;
        private View dragHandle;
        private final com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState expandState;

        public BaseViewHolder(@NotNull View v) {
            super(v);
            // Both row layouts must provide a FrameLayout with id container, or this cast fails
            // when the holder is built.
            this.container = (FrameLayout) v.findViewById(R.id.container);
            this.dragHandle = v.findViewById(R.id.drag_handle);
            this.expandState = new com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState();
        }

        /**
         * The swipeable container, used for backgrounds, selection clicks and the coordinate
         * offset in hit tests.
         */
        public final FrameLayout z() {
            return this.container;
        }

        /**
         * Returns the same container as z(), so the part that slides when swiped is the part the
         * hit tests measure from.
         */
        @Override
        public View getSwipeableContainerView() {
            return container;
        }

        /**
         * The drag handle, typed as a plain View here. The subclasses look up the same id as a
         * LinearLayout for visibility changes.
         */
        public final View A() {
            return this.dragHandle;
        }

        /**
         * The manager writes flags here, and onBindGroupViewHolder reads them back through
         * getExpandState() to pick backgrounds and animate the indicator.
         */
        @Override
        public void setExpandStateFlags(int flags) {
            this.expandState.setFlags(flags);
        }

        /**
         * Returns what setExpandStateFlags last stored, as the expandable contract requires.
         */
        @Override
        public int getExpandStateFlags() {
            return this.expandState.getFlags();
        }

        /**
         * Gives bind code the state object itself, so it can ask isUpdated, isExpanded and
         * hasExpandedStateChanged.
         */
        public com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState getExpandState() {
            return this.expandState;
        }
    }


    /**
     * Header row views, all looked up once when the holder is built, so binding only reads fields.
     */
    public static final class HeaderViewHolder extends BaseViewHolder {
        private final ConstraintLayout headerContainer;
        private final ImageView editButton;
        private final LinearLayout addButton;
        private final LinearLayout headerDragHandle;
        private final TextView serviceTypeView;
        private final LinearLayout serviceTypeContainer;
        /**
         * Arrow view the group bind updates through setExpandedState whenever the expand flags
         * change.
         */
        private ExpandableItemIndicator indicator;

        public final ConstraintLayout getHeaderContainer() { return this.headerContainer; }
        public final ExpandableItemIndicator getIndicator() { return this.indicator; }

        public final ImageView getEditButton() {
            return editButton;
        }

        public final LinearLayout getAddButton() {
            return addButton;
        }

        public final LinearLayout getHeaderDragHandle() {
            return headerDragHandle;
        }

        public final TextView getServiceTypeView() {
            return serviceTypeView;
        }

        public final LinearLayout getServiceTypeContainer() {
            return serviceTypeContainer;
        }

        /**
         * Every id looked up here must exist in item_service_header, with the cast types used, or
         * construction fails.
         */
        public HeaderViewHolder(@NotNull View itemView) {
            super(itemView);

            this.indicator = (ExpandableItemIndicator) itemView.findViewById(R.id.indicator);

            this.serviceTypeView = (TextView) itemView.findViewById(R.id.serviceType);

            this.serviceTypeContainer = (LinearLayout) itemView.findViewById(R.id.serviceTypeContainer);

            // The same view BaseViewHolder stores as dragHandle, kept here as a LinearLayout so
            // bind can set its visibility.
            this.headerDragHandle = (LinearLayout) itemView.findViewById(R.id.drag_handle);

            this.addButton = (LinearLayout) itemView.findViewById(R.id.btn_add);

            this.editButton = (ImageView) itemView.findViewById(R.id.serviceTypeEdit);

            this.headerContainer = (ConstraintLayout) itemView.findViewById(R.id.headerContainer);

            // The divider is looked up but the result is not kept.
            itemView.findViewById(R.id.headerDivider);

            // The add button's corner radius is animated from 0 to 30 when the holder is created,
            // not on each bind.
            ViewUtils.INSTANCE.animateCornerRadius(addButton, 0.0f, 30.0f);
        }
    }

    /**
     * Child row views, each looked up once per holder. The count container and the child container
     * carry the selection state.
     */
    public static final class ChildViewHolder extends BaseViewHolder {
        private LinearLayout childItemContainer;
        private final ConstraintLayout countContainer;
        private final TextView countText;
        private final LinearLayout childDragHandle;
        private final TextView priceView;
        private final TextView serviceNameView;
        private final ImageView deleteButton;

        public final LinearLayout getChildItemContainer() {
            return childItemContainer;
        }

        public final ConstraintLayout getCountContainer() {
            return countContainer;
        }

        public final TextView getCountText() {
            return countText;
        }

        public final LinearLayout getChildDragHandle() {
            return childDragHandle;
        }

        public final TextView getPriceView() { return this.priceView; }

        public final TextView getServiceNameView() { return this.serviceNameView; }

        public final ImageView getDeleteButton() {
            return deleteButton;
        }

        /**
         * Every id must exist in item_service_child with the cast types used. The drag_handle here
         * is the same view the base class exposes through A().
         */
        public ChildViewHolder(@NotNull View itemView) {
            super(itemView);

            this.serviceNameView = (TextView) itemView.findViewById(R.id.serviceName);

            this.priceView = (TextView) itemView.findViewById(R.id.priceTxt);

            this.deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);

            this.countContainer = (ConstraintLayout) itemView.findViewById(R.id.btn_count_container);

            this.countText = (TextView) itemView.findViewById(R.id.count_text);

            // Held as a LinearLayout so the mode logic can toggle visibility, while the drag hit
            // test uses the base class's reference to the same view.
            this.childDragHandle = (LinearLayout) itemView.findViewById(R.id.drag_handle);
            this.childItemContainer = (LinearLayout) itemView.findViewById(R.id.childItemContainer);
        }
    }
}

/*
 * Binds a two-level RecyclerView list of service groups and their service, ticket and ticket-menu
 * entries, using the advrecyclerview library for expand, drag and swipe. All row data is read from
 * mProvider by group and child position. Every structural change (move, remove, pin flag) goes to
 * the provider first, and then to mExpandableItemManager or notifyDataSetChanged so rows rebind.
 * Swipe results become small SwipeResultAction objects that flip an item's isExpanded flag, used
 * here as the pin marker, or remove the item, and then report to the optional
 * ServiceEventListener. Row visibility and selection follow the static mode from
 * ServiceListReorderActivity.getMode() and the selected view models from
 * mProvider.getViewModels().
 */
package com.lorbefen.android.onlineservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.ServiceListReorderActivity
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DrawableStates
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewHitTester
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.widget.ExpandableItemIndicator
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager

/**
 * Adapter over mProvider's groups and children. It is driven by mExpandableItemManager, which
 * calls the onCheck*, onMove*, onSwipe* and drag callbacks below. The fragment is only used to
 * refresh its tabs after a group drag. The activity supplies the context for strings, colours and
 * the layout-language check.
 */
class ServiceAdapter(
    private val fragment: ServiceListFragment,
    private val activity: AppCompatActivity,
    private val mExpandableItemManager: RecyclerViewExpandableItemManager,
    private val mProvider: ExpandableDataProvider
) : com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter<ServiceAdapter.HeaderViewHolder, ServiceAdapter.ChildViewHolder>(),
    com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter<ServiceAdapter.HeaderViewHolder, ServiceAdapter.ChildViewHolder>,
    com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter<ServiceAdapter.HeaderViewHolder, ServiceAdapter.ChildViewHolder> {

    /**
     * Built once and shared by every bound holder, so binding does not allocate a new listener per
     * row; item-view taps report isItemClick = true with no item data.
     */
    private val onItemClickListener = View.OnClickListener { onItemViewClick(it) }
    /**
     * Shared container listener. Child rows replace it with a per-row listener whenever their
     * selection branch runs, so only rows that skip that branch keep this one.
     */
    private val onContainerClickListener = View.OnClickListener { onSwipeContainerClick(it) }
    /**
     * Optional receiver for clicks, count taps and pin/unpin/reset results. Every call site uses
     * ?., so events are dropped while it is null.
     */
    private var eventListener: ServiceEventListener? = null

    init {
        // Stable ids make the RecyclerView identify rows through getGroupId and getChildId below;
        // both must return a distinct, unchanging id per item.
        setHasStableIds(true)
    }

    class ChildViewHolder(v: View) : BaseServiceViewHolder(v) {
        val serviceNameText: TextView = v.findViewById(R.id.serviceName)
        val priceText: TextView = v.findViewById(R.id.priceTxt)
        val deleteButton: ImageView = v.findViewById(R.id.delete_button)
        val btnCountContainer: ConstraintLayout = v.findViewById(R.id.btn_count_container)
        val countText: TextView = v.findViewById(R.id.count_text)
        val statusOval: ImageView = v.findViewById(R.id.status_oval)
        val dragHandleView: LinearLayout = v.findViewById(R.id.drag_handle)
        /**
         * Nullable because the lookup may not find the view, yet the selection branch of
         * onBindChildViewHolder dereferences it with !!. The child layout must therefore contain
         * it whenever that branch runs.
         */
        val childItemContainer: LinearLayout? = v.findViewById(R.id.childItemContainer)
    }

    /**
     * Swipe result that clears a group's pin. It sets isExpanded back to false and refreshes the
     * row only if the group is currently pinned; otherwise it does nothing.
     */
    private class GroupUnpinAction(private var adapter: ServiceAdapter?, private val groupPosition: Int) :
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault() {
        override fun onCleanUp() {
            super.onCleanUp()
            // Dropping the adapter reference ends the action's hold on the adapter.
            // onPerformAction dereferences it with !!, so it relies on being called before
            // cleanup.
            adapter = null
        }

        override fun onPerformAction() {
            super.onPerformAction()
            val groupData = adapter!!.mProvider.getGroup(groupPosition)
            if (groupData != null && groupData.isExpanded) {
                groupData.isExpanded = false
                adapter!!.mExpandableItemManager.notifyGroupItemChanged(groupPosition)
            }
        }
    }

    /**
     * Swipe result that pins a group. It keeps the row in the swiped direction and marks the
     * group's isExpanded flag, which the bind code turns into a fixed slide amount.
     */
    private class GroupPinAction(private var adapter: ServiceAdapter?, private val groupPosition: Int) :
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection() {
        /**
         * Records whether this action actually changed the flag, so the listener is told about a
         * pin only when one happened.
         */
        private var pinned: Boolean = false

        override fun onCleanUp() {
            super.onCleanUp()
            adapter = null
        }

        override fun onPerformAction() {
            super.onPerformAction()
            val groupData = adapter!!.mProvider.getGroup(groupPosition)
            // A group that is already pinned is left alone and pinned stays false, so a repeated
            // swipe produces no second onGroupPinned.
            if (groupData != null && !groupData.isExpanded) {
                groupData.isExpanded = true
                adapter!!.mExpandableItemManager.notifyGroupItemChanged(groupPosition)
                pinned = true
            }
        }

        override fun onSlideAnimationEnd() {
            super.onSlideAnimationEnd()
            if (pinned) {
                // Reported after the slide animation, not in onPerformAction, so the listener runs
                // once the row has settled in place.
                adapter!!.eventListener?.onGroupPinned(groupPosition)
            }
        }
    }

    /**
     * Swipe result that removes an unpinned group. The provider is changed before the manager is
     * notified, so the removal animation works on data that already lacks the group.
     */
    private class GroupResetAction(private var adapter: ServiceAdapter?, private val groupPosition: Int) :
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem() {
        override fun onCleanUp() {
            super.onCleanUp()
            adapter = null
        }

        override fun onPerformAction() {
            super.onPerformAction()
            adapter!!.mProvider.removeGroup(groupPosition)
            adapter!!.mExpandableItemManager.notifyGroupItemRemoved(groupPosition)
        }

        override fun onSlideAnimationEnd() {
            super.onSlideAnimationEnd()
            // Runs after the removal, so groupPosition now refers to where the group used to be
            // and may point at a different group in the provider.
            adapter!!.eventListener?.onGroupUnpinned(groupPosition)
        }
    }

    /**
     * Child counterpart of GroupUnpinAction. It clears isExpanded on the child at (groupPosition,
     * childPosition) and refreshes only that child row.
     */
    private class ChildUnpinAction(
        private var adapter: ServiceAdapter?,
        private val groupPosition: Int,
        private val childPosition: Int
    ) : com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault() {
        override fun onCleanUp() {
            super.onCleanUp()
            adapter = null
        }

        override fun onPerformAction() {
            super.onPerformAction()
            val childData = adapter!!.mProvider.getChild(groupPosition, childPosition)
            if (childData != null && childData.isExpanded) {
                childData.isExpanded = false
                adapter!!.mExpandableItemManager.notifyChildItemChanged(groupPosition, childPosition)
            }
        }
    }

    /**
     * Child counterpart of GroupPinAction. The pinned flag limits onChildPinned to swipes that
     * changed the child's state.
     */
    private class ChildPinAction(
        private var adapter: ServiceAdapter?,
        private val groupPosition: Int,
        private val childPosition: Int
    ) :
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection() {
        private var pinned: Boolean = false

        override fun onCleanUp() {
            super.onCleanUp()
            adapter = null
        }

        override fun onPerformAction() {
            super.onPerformAction()
            val childData = adapter!!.mProvider.getChild(groupPosition, childPosition)
            if (childData != null && !childData.isExpanded) {
                childData.isExpanded = true
                adapter!!.mExpandableItemManager.notifyChildItemChanged(groupPosition, childPosition)
                pinned = true
            }
        }

        override fun onSlideAnimationEnd() {
            super.onSlideAnimationEnd()
            if (pinned) {
                adapter!!.eventListener?.onChildPinned(groupPosition, childPosition)
            }
        }
    }

    /**
     * Removes the child from the provider, then tells the manager. The listener hears onChildReset
     * only after the slide animation has finished.
     */
    private class ChildResetAction(
        private var adapter: ServiceAdapter?,
        private val groupPosition: Int,
        private val childPosition: Int
    ) : com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem() {

        override fun onCleanUp() {
            super.onCleanUp()
            adapter = null
        }

        override fun onPerformAction() {
            super.onPerformAction()
            adapter!!.mProvider.removeChild(groupPosition, childPosition)
            adapter!!.mExpandableItemManager.notifyChildItemRemoved(groupPosition, childPosition)
        }

        override fun onSlideAnimationEnd() {
            super.onSlideAnimationEnd()
            adapter!!.eventListener?.onChildReset(groupPosition, childPosition)
        }
    }

    /**
     * setExpandStateFlags() and getExpandStateFlags() write and read the flags kept in expandableState. getExpandState() hands out
     * that same object, so i() sees what n() stored.
     */
    abstract class BaseServiceViewHolder(v: View) : com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder(v), com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder {
        /**
         * Swipeable part of every row. getSwipeableContainerView returns it, so swipes move this
         * view while itemView stays put and shows the swipe background.
         */
        val container: FrameLayout = v.findViewById(R.id.container)
        /**
         * Hit-test target for drag start and for blocking expand taps; onCheck*CanStartDrag and
         * onCheckCanExpandOrCollapseGroup measure touches against it.
         */
        val dragHandle: View = v.findViewById(R.id.drag_handle)
        private val expandableState: com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState = com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState()

        override fun getSwipeableContainerView(): View {
            return container
        }

        override fun setExpandStateFlags(i: Int) {
            this.expandableState.setFlags(i)
        }

        override fun getExpandStateFlags(): Int {
            return this.expandableState.getFlags()
        }

        override fun getExpandState(): com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState {
            return expandableState
        }
    }

    class HeaderViewHolder(v: View) : BaseServiceViewHolder(v) {
        val indicator: ExpandableItemIndicator = v.findViewById(R.id.indicator)
        val serviceTypeText: TextView = v.findViewById(R.id.serviceType)
        val dragHandleView: LinearLayout = v.findViewById(R.id.drag_handle)
        val serviceTypeEditIcon: ImageView = v.findViewById(R.id.serviceTypeEdit)

        init {
            v.findViewById<ConstraintLayout>(R.id.mContainer)
            v.findViewById<View>(R.id.groupItemContainer)
        }
    }

    /**
     * Tap on a whole row. It passes only the view and leaves item, selection and positions null
     * for the listener to resolve.
     */
    private fun onItemViewClick(view: View) {

        LogUtils.logger.log("ExpandableDraggableSwipeableExampleAdapter : onItemViewClick")
        eventListener?.onItemClicked(view, true, null, null, null, null)
    }

    private fun onSwipeContainerClick(view: View) {
        LogUtils.logger.log("ExpandableDraggableSwipeableExampleAdapter : onSwipeableViewContainerClick")
        // Maps the tapped child view back to its row's itemView. The !! throws if the view is not
        // inside a RecyclerView row.
        eventListener?.onItemClicked(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view)!!, false, null, null, null, null)
    }

    override fun onGetGroupItemDraggableRange(holder: HeaderViewHolder, groupPosition: Int): com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange? {
        // Returning null puts no range limit on group drags.
        return null
    }

    override fun onGetChildItemDraggableRange(
        holder: ChildViewHolder,
        groupPosition: Int,
        childPosition: Int
    ): com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange? {
        return null
    }

    override fun onGetGroupItemSwipeReactionType(holder: HeaderViewHolder, groupPosition: Int, x: Int, y: Int): Int {
        // Every group gets the same swipe reaction value, whatever its position or touch point.
        return 4097
    }

    /**
     * Decides whether a tap on a header toggles expansion. A pinned group (isExpanded true) never
     * toggles, and neither does a disabled or non-clickable header. Otherwise it returns true only
     * when the touch is off the drag handle, so touching the handle starts a drag instead.
     */
    override fun onCheckCanExpandOrCollapseGroup(holder: HeaderViewHolder, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
        val groupItem = mProvider.getGroup(groupPosition)
        // The !! throws if the provider has no group at this position.
        if (groupItem!!.isExpanded) {
            return false
        }
        // check the hit position
        if (holder.itemView.isEnabled && holder.itemView.isClickable) {
            val container = holder.container
            // Converts the touch point into container coordinates. Adding 0.5f before toInt rounds
            // the translation: with left 16 and translationX -40.3, -39.8 truncates to -39 and
            // offsetX becomes -23.
            val offsetX = container.left + (container.translationX + 0.5f).toInt()
            val offsetY = container.top + (container.translationY + 0.5f).toInt()
            return !ViewHitTester.containsPoint(holder.dragHandle, x - offsetX, y - offsetY)
        }
        return false
    }

    override fun onCreateGroupViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_service_header, parent, false)
        if (SalonMainActivity.isKoreanLayout(activity)) {
            TextStyler(null, null, view.findViewById(R.id.serviceType))
        } else {
            TextStyler(null, null, view.findViewById(R.id.serviceType))
        }


        return HeaderViewHolder(view)
    }


    /**
     * Rebinds all rows so each one picks up the new drag state and background.
     */
    override fun onChildDragStarted(groupPosition: Int, childPosition: Int) {
        notifyDataSetChanged()
    }

    /**
     * Full rebind so visible rows redraw with the swipe state now in progress.
     */
    override fun onSwipeChildItemStarted(holder: ChildViewHolder, groupPosition: Int, childPosition: Int) {
        notifyDataSetChanged()
    }

    /**
     * Chooses the swipe result for a header from the library's result code. Code 2 pins. Code 4
     * unpins a pinned group and removes an unpinned one; for example, code 4 on a group with
     * isExpanded false yields GroupResetAction. Every other code unpins, unless the position is
     * NO_POSITION, in which case nothing happens.
     */
    override fun onSwipeGroupItem(
        holder: HeaderViewHolder,
        groupPosition: Int,
        result: Int
    ): com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction? {
        val logMessage = "onSwipeGroupItem(groupPosition = $groupPosition, result = $result)"
        // handle group item swipe results
        return when (result) {
            2 -> {
                GroupPinAction(this, groupPosition)
            }
            4 -> {
                val groupItem = mProvider.getGroup(groupPosition)
                if (groupItem!!.isExpanded) {
                    GroupUnpinAction(this, groupPosition)
                } else {
                    GroupResetAction(this, groupPosition)
                }
            }
            1 -> {
                if (groupPosition != RecyclerView.NO_POSITION) {
                    GroupUnpinAction(this, groupPosition)
                } else {
                    null
                }
            }
            else -> {
                if (groupPosition != RecyclerView.NO_POSITION) {
                    GroupUnpinAction(this, groupPosition)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Fills a child row from the provider item and the current mode. Because holders are recycled,
     * every visibility and selected state is set on each bind, so a row never keeps state from the
     * item it showed before. Click listeners are set first and then replaced in the selection
     * branch with ones that carry the view model and positions.
     */
    override fun onBindChildViewHolder(
        holder: ChildViewHolder,
        groupPosition: Int,
        childPosition: Int,
        viewType: Int
    ) {

        // item, serviceViewModel and serviceItem may all be null. None of the type branches then
        // match, and the row keeps its previous texts.
        val item = mProvider.getChild(groupPosition, childPosition)
        val serviceViewModel = item?.viewModel
        val serviceItem = serviceViewModel?.item

        LogUtils.logger.log(
            "SalonServiceAdapter : group:#" + groupPosition + "/child:#" + childPosition + " -> " +
                    "listHolderItem : " + item?.isChecked + " -> viewModelItem:" + serviceViewModel?.key +
                    " // categoryNames: " + serviceViewModel?.categoryNames + " // serviceType : " + serviceViewModel?.serviceType
        )

        holder.itemView.setOnClickListener(onItemClickListener)
        holder.container.setOnClickListener(onContainerClickListener)
        ContextCompat.getColor(activity, R.color.bornAqua)

        // Set the item name and price/description based on item type
        if (serviceItem is Service) {
            holder.serviceNameText.text = serviceItem.name
            // A Service row shows its formatted price and duration joined by a comma; tickets and
            // menus show an availability count in place of the price.
            val durationString = DateFormatter2().formatMinutesDuration(serviceItem.duration, holder.itemView).toString()
            holder.priceText.text = ViewUtils.formatCurrency(serviceItem.price) + ", " + durationString
        } else if (serviceItem is Ticket) {
            holder.serviceNameText.text = serviceItem.name
            val durationString =
                DateFormatter2().formatMinutesDuration(serviceItem.service_duration.toInt(), holder.itemView).toString()
            // A Ticket shows how many uses remain, taken from CheckoutHelper. A TicketMenu below
            // shows its ticket_max_count instead.
            val numberOfTickets = CheckoutHelper().getRemainingTicketCount(serviceItem)
            val availableText = activity.getString(R.string.desc_d_times_available_book).format(numberOfTickets)
            val bornAqua = R.color.bornAqua
            holder.priceText.text = ("$availableText, $durationString")
            TextStyler(null, null, holder.priceText)
            // Sets the text first, then highlights the availableText part of the same string. The
            // colour is passed as the bornAqua resource id, not as a resolved colour.
            ViewUtils.highlightText(
                holder.priceText, "$availableText, $durationString",
                availableText, bornAqua
            )
        } else if (serviceItem is TicketMenu) {
            holder.serviceNameText.text = serviceItem.name
            val durationString =
                DateFormatter2().formatMinutesDuration(
                    serviceItem.ticket_service_duration.toInt(),
                    holder.itemView
                ).toString()
            val availableText = activity.getString(R.string.desc_d_times_available_book).format(serviceItem.ticket_max_count)
            val bornAqua = R.color.bornAqua
            holder.priceText.text = ("$availableText, $durationString")
            TextStyler(null, null, holder.priceText)
            ViewUtils.highlightText(
                holder.priceText, "$availableText, $durationString",
                availableText, bornAqua
            )
        }

        // Drag handle and count button visibility depend on the screen mode
        if (ServiceListReorderActivity.getMode() == ServiceSelectMode.EDIT_SERVICE || ServiceListReorderActivity.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) {
            // In these two modes the row shows neither the drag handle nor the count button. In
            // the reorder modes only the handle shows, and in any other mode only the count button
            // shows, until the selection block below may change it again.
            holder.dragHandleView.visibility = View.GONE
            holder.btnCountContainer.visibility = View.GONE
        } else if (ServiceListReorderActivity.getMode() == ServiceSelectMode.EDIT_SERVICE_REORDER || ServiceListReorderActivity.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER) {
            holder.dragHandleView.visibility = View.VISIBLE
            holder.btnCountContainer.visibility = View.GONE
        } else {
            holder.dragHandleView.visibility = View.GONE
            holder.btnCountContainer.visibility = View.VISIBLE
        }

        // Resets the check icon on every bind and hides it; only a selected row in
        // SELECT_SERVICE_FOR_ONLINE makes it visible again below.
        holder.deleteButton.setImageResource(R.drawable.ic_check)
        holder.deleteButton.imageTintList = ContextCompat.getColorStateList(activity, R.color.bornPurple)
        holder.deleteButton.visibility = View.GONE

        // Check if the item is selected and update UI accordingly
        val viewModels = mProvider.getViewModels()

        // The oval shows only for a Service whose on_employee_menu_board contains
        // App.currentEmployee.key. Tickets and menus never show it.
        if (serviceItem is Service) {
            if (serviceItem.on_employee_menu_board != null) {
                if (serviceItem.on_employee_menu_board!!.containsKey(App.currentEmployee.key)) {
                    holder.statusOval.visibility = View.VISIBLE
                } else {
                    holder.statusOval.visibility = View.GONE
                }
            } else {
                holder.statusOval.visibility = View.GONE
            }
        } else {
            holder.statusOval.visibility = View.GONE
        }
        // Selection is applied only when the row has an item, a selection map exists and the mode
        // is not one of the two EDIT modes. In those modes the container keeps the shared
        // listener.
        if (serviceItem != null && viewModels != null &&
            ServiceListReorderActivity.getMode() != ServiceSelectMode.EDIT_SERVICE &&
            ServiceListReorderActivity.getMode() != ServiceSelectMode.EDIT_SERVICE_REORDER
        ) {
            // A row counts as selected when its view model is one of the map's values. The result
            // is written back to the provider item through isChecked.
            if (viewModels.containsValue(serviceViewModel!!)) {
                // This item has been selected
                item!!.isChecked = true
                holder.itemView.isSelected = true
                if (ServiceListReorderActivity.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) {
                    holder.deleteButton.visibility = View.VISIBLE
                } else {
                    holder.btnCountContainer.visibility = View.VISIBLE
                    // The count text comes from the map entry stored under this view model's key.
                    holder.countText.text = viewModels[serviceViewModel.key]?.count_using.toString()
                }

                // Only tickets get a limit, their remaining count; for services and menus the
                // listener receives null.
                var maxCount: Int? = null
                if (serviceViewModel.item is Ticket) {
                    maxCount = CheckoutHelper().getRemainingTicketCount(serviceViewModel.item as Ticket)
                }

                // Captures holder, view model and positions at bind time. Each rebind replaces the
                // listener, so the captured positions match the row's latest bind.
                holder.btnCountContainer.setSafeOnClickListener {
                    // Handle click event for count button container
                    LogUtils.logger.log("ServiceAdapter Click : CountBtn : " + groupPosition + " -> " + childPosition + " : maxCount: " + maxCount)
                    eventListener?.onCountClicked(holder.btnCountContainer, holder.countText, serviceViewModel, maxCount, groupPosition, childPosition)
                }
                holder.childItemContainer!!.isSelected = true
                // Handle click event for container
                holder.container.setSafeOnClickListener {
                    LogUtils.logger.log("ServiceAdapter Click : mContainer : " + groupPosition + " -> " + childPosition)

                    // Selected rows report isSelected = true with the view model and positions.
                    // The branch below sends the same call with false.
                    eventListener?.onItemClicked(
                        holder.itemView,
                        isItemClick = false,
                        item = serviceViewModel,
                        isSelected = true,
                        groupPosition = groupPosition,
                        childPosition = childPosition
                    )
                }
            } else {
                item!!.isChecked = false
                holder.itemView.isSelected = false
                if (ServiceListReorderActivity.getMode() == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) {
                    holder.deleteButton.visibility = View.GONE
                } else {
                    // An unselected row hides the count button in every non-online mode, including
                    // the mode where the mode table above had shown it.
                    holder.btnCountContainer.visibility = View.GONE
                }
                holder.childItemContainer!!.isSelected = false

                // Handle click event for container
                holder.container.setSafeOnClickListener {
                    eventListener?.onItemClicked(
                        holder.itemView,
                        isItemClick = false,
                        item = serviceViewModel,
                        isSelected = false,
                        groupPosition = groupPosition,
                        childPosition = childPosition
                    )
                }
            }
        }


        // Set background resource
        val dragState = holder.getDragState()
        val swipeState = holder.getSwipeState()
        // Backgrounds are replaced only when the drag or swipe state has changed since the last
        // bind. Active drag comes first, then drag in range, active swipe, swiping and normal.
        if (dragState.isUpdated() || swipeState.isUpdated()) {
            var bgResId = 0
            if (dragState.isActive()) {
                bgResId = R.drawable.bg_item_dragging_active_state

                // While the row is being dragged, the container's foreground drawable state is
                // cleared through DrawableStates.
                DrawableStates.clearState(holder.container.foreground)
            } else if (dragState.isInRange()) {
                bgResId = R.drawable.bg_item_dragging_state
            } else if (swipeState.isActive()) {
                bgResId = R.drawable.bg_item_swiping_active_state
            } else if (swipeState.isSwiping()) {
                bgResId = R.drawable.bg_item_swiping_state
            } else {
                bgResId = R.drawable.bg_item_normal_state
            }
            holder.container.setBackgroundResource(bgResId)
        }
        val bgRed = -65536.0f
        val bgNone = 0
        // The slide amount is applied again from the item's isExpanded flag on every bind: pinned
        // items get bgRed and all others 0. A recycled holder thus shows its current item's pin
        // state. The !! throws if the provider returned no item.
        if (item!!.isExpanded) {
            holder.setSwipeItemHorizontalSlideAmount(bgRed)
        } else {
            holder.setSwipeItemHorizontalSlideAmount(bgNone.toFloat())
        }
    }

    override fun onCheckGroupCanDrop(groupPosition: Int, childPosition: Int): Boolean {
        // Any group position is accepted as a drop target.
        return true
    }

    override fun onMoveChildItem(
        fromGroupPosition: Int,
        fromChildPosition: Int,
        toGroupPosition: Int,
        toChildPosition: Int
    ) {
        // Only the provider's lists are reordered here; this method makes no notify call, and the
        // full rebind comes in onChildDragFinished.
        mProvider.moveChild(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition)
    }

    override fun onCheckChildCanDrop(
        groupPosition: Int,
        childPosition: Int,
        toGroupPosition: Int,
        toChildPosition: Int
    ): Boolean {
        // Children may be dropped at any position, including into another group.
        return true
    }

    /**
     * Same mapping as onSwipeGroupItem, applied to one child: code 2 pins, code 4 unpins a pinned
     * child or removes an unpinned one, and any other code unpins unless the group position is
     * NO_POSITION.
     */
    override fun onSwipeChildItem(
        holder: ChildViewHolder,
        groupPosition: Int,
        childPosition: Int,
        result: Int
    ): com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction? {
        val logMessage = "onSwipeChildItem(groupPosition = $groupPosition, childPosition = $childPosition, result = $result)"
        return when (result) {
            2 -> {
                ChildPinAction(this, groupPosition, childPosition)
            }
            4 -> {
                val childItem = mProvider.getChild(
                    groupPosition,
                    childPosition
                )
                // The !! throws if the provider has no child at these positions.
                if (childItem!!.isExpanded) {
                    ChildUnpinAction(this, groupPosition, childPosition)
                } else {
                    ChildResetAction(this, groupPosition, childPosition)
                }
            }
            1 -> {
                if (groupPosition != RecyclerView.NO_POSITION) {
                    ChildUnpinAction(this, groupPosition, childPosition)
                } else {
                    null
                }
            }
            else -> {
                if (groupPosition != RecyclerView.NO_POSITION) {
                    ChildUnpinAction(this, groupPosition, childPosition)
                } else {
                    null
                }
            }
        }

    }

    /**
     * Chooses the drawable shown behind a header while it is swiped. Any value not listed maps to
     * resource 0, which clears the item background.
     */
    override fun onSetGroupItemSwipeBackground(
        holder: HeaderViewHolder,
        groupPosition: Int,
        viewType: Int
    ) {
        // change background color
        val res = when (viewType) {
            0 -> R.drawable.bg_swipe_item_neutral
            1 -> R.drawable.bg_swipe_group_item_left
            3 -> R.drawable.bg_swipe_group_item_right
            else -> 0
        }
        holder.itemView.setBackgroundResource(res)
    }

    override fun onGroupDragFinished(groupPosition: Int, childPosition: Int, favoriteViewModel: Boolean) {
        // Tabs are refreshed before the rebind, so the fragment sees the group order that
        // onMoveGroupItem has already written to the provider.
        fragment.refreshTabs()
        this.notifyDataSetChanged()
    }

    override fun onChildDragFinished(fromGroupPosition: Int, fromChildPosition: Int, toGroupPosition: Int, toChildPosition: Int, flag: Boolean) {
        this.notifyDataSetChanged()
    }

    /**
     * A single group view type, so onCreateGroupViewHolder ignores viewType.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return 0
    }

    /**
     * Child version of the swipe background choice, with drawables for child rows. Unlisted values
     * likewise clear the background.
     */
    override fun onSetChildItemSwipeBackground(holder: ChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
        val res = when (viewType) {
            0 -> R.drawable.bg_swipe_item_neutral
            1 -> R.drawable.bg_swipe_item_left
            3 -> R.drawable.bg_swipe_item_right
            else -> 0
        }
        holder.itemView.setBackgroundResource(res)
    }

    override fun onGroupDragStarted(groupPosition: Int) {
        // Collapses the dragged group first, so only the header moves, and then rebinds every row
        // for the drag backgrounds.
        mExpandableItemManager.collapseGroup(groupPosition)
        notifyDataSetChanged()
    }

    /**
     * Fills a header with the group text, hides the edit icon and sets the drag handle's
     * visibility from the mode. The background and the indicator change only when the drag, expand
     * or swipe state has changed. The pin slide amount is reapplied from isExpanded on each bind,
     * as for children.
     */
    override fun onBindGroupViewHolder(holder: HeaderViewHolder, groupPosition: Int, viewType: Int) {
        val item = mProvider.getGroup(groupPosition)
        holder.itemView.setOnClickListener(onItemClickListener)
        holder.serviceTypeText.text = item?.text
        TextStyler(null, null, holder.serviceTypeText)
        holder.serviceTypeEditIcon.visibility = View.GONE
        if (ServiceListReorderActivity.getMode() == ServiceSelectMode.EDIT_SERVICE || ServiceListReorderActivity.getMode() != ServiceSelectMode.EDIT_SERVICE_REORDER) {
            holder.dragHandleView.visibility = View.GONE
        } else {
            holder.dragHandleView.visibility = View.VISIBLE
        }

        val dragState = holder.getDragState()
        val expandState = holder.getExpandState()
        val swipeState = holder.getSwipeState()

        if (dragState.isUpdated() || expandState.isUpdated() || swipeState.isUpdated()) {
            var bgResId = 0
            // Read before the indicator update, so the arrow animates only on a bind that follows
            // a real expand or collapse, not on a plain rebind.
            val animateIndicator = expandState.hasExpandedStateChanged()

            LogUtils.logger.log("header : ${dragState.getFlags()} : ${dragState.isActive()} : ${dragState.isInRange()} : ${dragState.isUpdated()}")

            if (dragState.isActive()) {
                bgResId = R.drawable.bg_group_item_dragging_active_state

                DrawableStates.clearState(holder.container.foreground)
            } else if (dragState.isInRange()) {
                bgResId = R.drawable.bg_group_item_dragging_state
            } else if (swipeState.isActive()) {
                bgResId = R.drawable.bg_group_item_swiping_active_state
            } else if (swipeState.isSwiping()) {
                bgResId = R.drawable.bg_group_item_swiping_state
            } else if (expandState.isExpanded()) {
                bgResId = R.drawable.bg_group_item_expanded_state
            } else {
                bgResId = R.drawable.bg_group_item_normal_state
            }

            holder.container.setBackgroundResource(bgResId)
            holder.indicator.setExpandedState(expandState.isExpanded(), animateIndicator)
        }

        val bgRed = -65536.0f
        val bgNone = 0
        if (item!!.isExpanded) {
            holder.setSwipeItemHorizontalSlideAmount(bgRed)
        } else {
            holder.setSwipeItemHorizontalSlideAmount(bgNone.toFloat())
        }
    }

    override fun onSwipeGroupItemStarted(holder: HeaderViewHolder, groupPosition: Int) {
        notifyDataSetChanged()
    }

    /**
     * A drag starts only from a touch inside the drag handle, using the same rounded container
     * offset as the expand check. This makes drag and tap-to-expand exclusive.
     */
    override fun onCheckGroupCanStartDrag(holder: HeaderViewHolder, groupPosition: Int, x: Int, y: Int): Boolean {
        val container = holder.container
        val offsetX = container.left + (container.translationX + 0.5f).toInt()
        val offsetY = container.top + (container.translationY + 0.5f).toInt()
        return ViewHitTester.containsPoint(holder.dragHandle, x - offsetX, y - offsetY)
    }

    override fun getChildCount(groupPosition: Int): Int {
        return mProvider.getChildCount(groupPosition)
    }

    override fun onGetChildItemSwipeReactionType(holder: ChildViewHolder, groupPosition: Int, childPosition: Int, x: Int, y: Int): Int {
        // Children get the same swipe reaction value as groups, for every position and touch
        // point.
        return 4097
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Stable id for the group. The !! throws when the provider has no group at this position.
        return mProvider.getGroup(groupPosition)!!.getGroupId2()
    }

    override fun onMoveGroupItem(fromGroupPosition: Int, toGroupPosition: Int) {
        // The provider is the only place group order is kept; the tabs and the rows pick up the
        // change in onGroupDragFinished.
        mProvider.moveGroup(fromGroupPosition, toGroupPosition)
    }

    /**
     * Same handle-only rule as onCheckGroupCanStartDrag, applied to child rows.
     */
    override fun onCheckChildCanStartDrag(holder: ChildViewHolder, groupPosition: Int, childPosition: Int, x: Int, y: Int): Boolean {
        val container = holder.container
        val offsetX = container.left + (container.translationX + 0.5f).toInt()
        val offsetY = container.top + (container.translationY + 0.5f).toInt()
        return ViewHitTester.containsPoint(holder.dragHandle, x - offsetX, y - offsetY)
    }

    override fun onCreateChildViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChildViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.item_service_child, parent, false)

        // Apply font stylings based on the layout
        if (SalonMainActivity.isKoreanLayout(activity)) {
            TextStyler(null, null, view.findViewById(R.id.serviceName))
            TextStyler(null, null, view.findViewById(R.id.priceTxt))
        } else {
            // Medium font weight for the service name
            TextStyler(null, FontWeight.MEDIUM, view.findViewById(R.id.serviceName))
            TextStyler(null, null, view.findViewById(R.id.priceTxt))
        }

        return ChildViewHolder(view)
    }

    override fun getGroupCount(): Int {
        return mProvider.getGroupCount()
    }

    /**
     * Children also use one view type, so onCreateChildViewHolder ignores viewType.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * Accepts null, which turns off all callbacks; the swipe actions read this field when they
     * fire, so the listener set at that moment receives the event.
     */
    fun setEventListener(eventListener: ServiceEventListener?) {
        this.eventListener = eventListener
    }

    fun getEventListener(): ServiceEventListener? {
        return eventListener
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Stable id for the child. The !! throws when the provider has no child at these
        // positions.
        return mProvider.getChild(groupPosition, childPosition)!!.getChildId()
    }

    /**
     * Callbacks to the screen that owns the list.
     */
    interface ServiceEventListener {

        /**
         * Sent from a selected row's count button, with the count view to update and the ticket
         * limit, which is null for anything other than a Ticket.
         */
        fun onCountClicked(view: View, countView: TextView, item: ServiceViewModel?, maxCount: Int?, groupPosition: Int, childPosition: Int)

        /**
         * Row taps. The shared listeners pass only the view and isItemClick, with every other
         * argument null. A child row with a selection listener passes isItemClick false together
         * with its view model, selection state and positions.
         */
        fun onItemClicked(
            view: View,
            isItemClick: Boolean,
            item: ServiceViewModel?,
            isSelected: Boolean?,
            groupPosition: Int?,
            childPosition: Int?
        )

        /**
         * Sent after a group's pin slide animation ends, only when the swipe actually pinned it.
         */
        fun onGroupPinned(groupPosition: Int)

        /**
         * Sent after an unpinned group was removed by a swipe, once its slide animation has ended.
         */
        fun onGroupUnpinned(groupPosition: Int)

        fun onChildPinned(groupPosition: Int, childPosition: Int)

        /**
         * Sent after a child was removed by a swipe, once its slide animation has ended.
         */
        fun onChildReset(groupPosition: Int, childPosition: Int)
    }
}

/*
 * Shows the online service list as an expandable, draggable and swipeable RecyclerView whose rows
 * come from the hosting ServiceListOnlineActivity's data provider. onViewCreated builds the
 * managers, wraps the OnlineServiceAdapter for expanding, dragging and swiping, and attaches them
 * to the list. onDestroyView releases them all and nulls the fields. Clicks reported by the
 * adapter are turned from flat row positions into group and child positions and forwarded to the
 * activity, and expanded-group state is saved and restored through the instance-state bundle. The
 * public notify, refresh and setViewMode methods use the fields set in onViewCreated, so they are
 * meant to be called only while the view exists.
 */
package com.lorbefen.android.onlineservice

import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lorbefen.android.R
import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.ui.activity.ServiceListOnlineActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.setSafeOnClickListener
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager

/**
 * Implements both expand and collapse listeners so onViewCreated can register the fragment itself
 * with the expandable item manager.
 */
class OnlineServiceFragment : Fragment(), RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {
    // *************************************************************************
    //                      Data Members
    // *************************************************************************
    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Holds the unwrapped OnlineServiceAdapter, which the notify helpers and setViewMode call
     * directly.
     */
    private var expandableAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Holds the outermost wrapper, the swipe layer around the drag layer around the expandable
     * layer; this is the adapter the RecyclerView actually uses.
     */
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    private var expandableItemManager: RecyclerViewExpandableItemManager? = null
    private var dragManager: com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager? = null
    private var swipeManager: com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager? = null
    private var touchGuardManager: com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager? = null

    // *************************************************************************
    // 					Util code
    // ********************************
    fun refreshAll() {
        // Rebinds every row and then expands all groups, so after a refresh every group shows its
        // children whatever was collapsed before.
        expandableAdapter!!.notifyDataSetChanged()
        expandableItemManager!!.expandAll()
    }

    fun notifyChildChanged(groupPosition: Int, childPosition: Int) {
        // Packs group and child into one long, then converts it to a flat row index. Example:
        // group 0 expanded with 3 children and group 1 expanded gives rows g0=0, its children 1 to
        // 3, g1=4, so child 0 of group 1 maps to flat 5.
        val packedPosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition)
        val flatPosition = expandableItemManager!!.getFlatPosition(packedPosition)
        expandableAdapter!!.notifyItemChanged(flatPosition)
    }

    fun notifyGroupChanged(groupPosition: Int) {
        // Same conversion for a header row: in the layout above, group 1 maps to flat 4.
        val packedPosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition)
        val flatPosition = expandableItemManager!!.getFlatPosition(packedPosition)
        expandableAdapter!!.notifyItemChanged(flatPosition)
    }

    private fun scrollToGroup(groupPosition: Int) {
        // Scrolls so the expanded group's header and children fit on screen. The 16dp margin is
        // converted to pixels, for example 32px at density 2.0, and is used for both the top and
        // bottom margins.
        val headerHeight = requireActivity().resources.getDimensionPixelSize(R.dimen.list_item_height)
        val topMarginInPixels = (requireActivity().resources.displayMetrics.density * 16).toInt()
        expandableItemManager!!.scrollToGroup(groupPosition, headerHeight, topMarginInPixels, topMarginInPixels)
    }

    /**
     * Scrolling happens only for user taps; expansions started from code, such as expandAll in
     * refreshAll, leave the scroll position alone.
     */
    override fun onGroupExpand(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        if (fromUser) {
            scrollToGroup(groupPosition)
        }
    }

    /**
     * Collapsing only logs and needs no scroll adjustment.
     */
    override fun onGroupCollapse(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        LogUtils.Companion.log("OnlineServiceFragment : onGroupCollapse : position:$groupPosition fromUser:$fromUser")
    }

    /**
     * Casts the host activity on every read; this throws if the fragment is detached or hosted by
     * another activity type.
     */
    private val activityCallbacks: ExpandableDataProvider?
        get() = (activity as ServiceListOnlineActivity?)!!.getDataProvider()

    private fun onItemViewClick(
        v: View?,
        pinned: Boolean,
        data: Any?,
        isSelected: Boolean?,
        groupPosition: Int?,
        childPosition: Int?
    ) {
        LogUtils.Companion.log("ExpandableDragableSwipeableExampleFragment : onItemViewClick : pinned : $pinned : isSelected: $isSelected")
        // Uses the view's current adapter row rather than the positions passed in. NO_POSITION
        // means the view is not bound to a row any more, so the click is dropped.
        val flatPosition = recyclerView!!.getChildAdapterPosition(v!!)
        if (flatPosition == RecyclerView.NO_POSITION) {
            return
        }

        // Maps the flat row back to group and child. In the earlier example, flat 5 gives group 1,
        // child 0, and flat 4 gives group 1 with child NO_POSITION.
        val packedPosition = expandableItemManager!!.getExpandablePosition(flatPosition)
        val groupPositionOfPackedPosition: Int = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition)
        val childPositionOfPackedPosition: Int = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition)

        // a group header row has no child position
        if (childPositionOfPackedPosition == RecyclerView.NO_POSITION) {
            LogUtils.Companion.log("OnlineServiceFragment : onItemViewClick")
            (activity as ServiceListOnlineActivity?)!!.onGroupHeaderClicked(v, data, groupPositionOfPackedPosition, childPositionOfPackedPosition)
        } else {
            (activity as ServiceListOnlineActivity?)!!.onChildItemClicked(v, groupPositionOfPackedPosition, childPositionOfPackedPosition, data, isSelected)
        }
    }

    // *************************************************************************
    // 					Lifecycle methods
    // ********************************
    init {
        val viewMode = ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container; onViewCreated then finds recycler_view
        // inside this layout.
        return inflater.inflate(R.layout.fragment_services_recyclerview, container, false)
    }

    /**
     * Tears down in order: the managers are released first, then the animator and adapter are
     * removed from the list, then the wrapper chain is released from the outermost layer. After
     * this, the !! in the notify helpers throws.
     */
    override fun onDestroyView() {
        if (dragManager != null) {
            dragManager!!.release()
            dragManager = null
        }
        if (swipeManager != null) {
            swipeManager!!.release()
            swipeManager = null
        }
        if (touchGuardManager != null) {
            touchGuardManager!!.release()
            touchGuardManager = null
        }
        if (expandableItemManager != null) {
            expandableItemManager!!.release()
            expandableItemManager = null
        }
        if (recyclerView != null) {
            recyclerView!!.setItemAnimator(null)
            recyclerView!!.setAdapter(null)
            recyclerView = null
        }
        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter)
            wrappedAdapter = null
        }
        expandableAdapter = null
        layoutManager = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the expanded-group state under the same key that onViewCreated reads. Nothing is
        // saved if the view was never created.
        if (expandableItemManager != null) {
            outState.putParcelable(
                "RecyclerViewExpandableItemManager",
                expandableItemManager!!.getSavedState()
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)

        // layout manager
        layoutManager = LinearLayoutManager(requireContext())

        // expandable item manager
        val savedState: Parcelable? =
            savedInstanceState?.getParcelable("RecyclerViewExpandableItemManager")
        // A null saved state, as on first creation, starts the manager with its default expansion
        // state.
        expandableItemManager = RecyclerViewExpandableItemManager(savedState)

        expandableItemManager!!.setOnGroupExpandListener(this)
        expandableItemManager!!.setOnGroupCollapseListener(this)

        // touch guard manager
        touchGuardManager = com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager()
        // Vertical scroll gestures are intercepted while an item animation runs.
        touchGuardManager!!.setInterceptVerticalScrollingWhileAnimationRunning(true)
        touchGuardManager!!.setEnabled(true)

        // drag & drop manager
        dragManager = com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager()

        // The cast throws ClassCastException unless material_shadow_z3 resolves to a nine-patch
        // drawable.
        dragManager!!.setDraggingItemShadowDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.material_shadow_z3
            ) as NinePatchDrawable
        )

        // swipe manager
        swipeManager = com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager()

        //adapter
        val dataProvider: ExpandableDataProvider? = activityCallbacks
        // Stays null when the activity supplies no data provider.
        var myItemAdapter: OnlineServiceAdapter? = null

        if (dataProvider != null) {
            myItemAdapter = OnlineServiceAdapter(
                this,
                view.context as AppCompatActivity,
                expandableItemManager!!,
                dataProvider)
            // Group clicks reach the activity only when their data is a GroupItem, child
            // selections go through onItemViewClick, and the remaining callbacks do nothing.
            myItemAdapter.setListener(object : OnlineServiceAdapter.OnItemActionListener {
                override fun onChildExpanded(groupPosition: Int, childPosition: Int) {
                }

                override fun onGroupContainerClicked(v: View?, data: Any?, groupPosition: Int?, childPosition: Int?) {
                    // The add action is forwarded only for group rows, so data of any other type
                    // is ignored.
                    if (data !is ExpandableDataProvider.GroupItem) {
                        return
                    }
                    (activity as ServiceListOnlineActivity?)!!.onGroupItemAddClicked(
                        v,
                        data,
                        groupPosition,
                        childPosition
                    )
                }

                override fun onGroupExpanded(groupPosition: Int) {
                }

                override fun onChildCollapsed(groupPosition: Int, childPosition: Int) {

                }

                override fun onGroupCollapsed(groupPosition: Int) {}

                override fun onChildSelectionChanged(
                    v: View?,
                    pinned: Boolean,
                    data: ServiceViewModel?,
                    isSelected: Boolean?,
                    groupPosition: Int?,
                    childPosition: Int?
                ) {
                    // A view is required because onItemViewClick looks up the clicked row from it.
                    if (v == null) return
                    onItemViewClick(v, pinned, data, isSelected, groupPosition, childPosition)
                }

                override fun onChildCountClicked(
                    v: View,
                    textView: TextView,
                    data: ServiceViewModel,
                    groupPosition: Int,
                    childPosition: Int
                ) {

                }

                override fun onGroupTitleClicked(
                    v: View?,
                    data: Any?,
                    groupPosition: Int?,
                    childPosition: Int?
                ) {
                    // Same GroupItem filter as the container click, but this routes to the
                    // activity's header handler instead of the add handler.
                    if (data !is ExpandableDataProvider.GroupItem) {
                        return
                    }
                    LogUtils.Companion.log("OnlineServiceFragment : onGroupItemClicked")
                    (activity as ServiceListOnlineActivity?)!!.onGroupHeaderClicked(
                        v,
                        data,
                        groupPosition,
                        childPosition
                    )
                }
            })
        }
        expandableAdapter = myItemAdapter
        // The expandable layer is innermost, then the drag layer, then the swipe layer. releaseAll
        // in onDestroyView unwinds this same chain.
        wrappedAdapter =
            if (myItemAdapter != null) expandableItemManager!!.createWrappedAdapter(myItemAdapter) else null // wrap for expanding
        wrappedAdapter =
            dragManager!!.createWrappedAdapter(wrappedAdapter!!) // wrap for dragging
        wrappedAdapter =
            swipeManager!!.createWrappedAdapter(wrappedAdapter!!) // wrap for swiping
        val animator: SimpleItemAnimator =
            com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator()
        // Turning off change animations makes notifyItemChanged from the notify helpers rebind
        // rows in place without a crossfade.
        animator.setSupportsChangeAnimations(false)

        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setAdapter(wrappedAdapter) // the *wrapped* adapter
        recyclerView?.setItemAnimator(animator)
        // Not fixed size, because the row count changes as groups expand and collapse.
        recyclerView?.setHasFixedSize(false)

        supportsViewElevation()

        // attach the managers to the list
        if (recyclerView != null) {
            // Attached only after the layout manager, wrapped adapter and animator are set on the
            // list. The touch guard is attached first and the expandable manager last.
            touchGuardManager!!.attachRecyclerView(recyclerView!!)
            swipeManager!!.attachRecyclerView(recyclerView!!)
            dragManager!!.attachRecyclerView(recyclerView!!)
            expandableItemManager!!.attachRecyclerView(recyclerView!!)
        }
    }

    private fun supportsViewElevation(): Boolean {
        // Returns true on API 21 and later.
        return isLollipopOrLater
    }

    private val isLollipopOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun hideTabContainer(isShow: Boolean) {
        // Throws if called before the view exists or if the layout lacks tab_container.
        view?.findViewById<ConstraintLayout>(R.id.tab_container)!!.visibility = View.GONE
    }

    fun setViewMode(viewMode: ServiceSelectMode) {
        LogUtils.Companion.log("OnlineServiceFragment : viewMode : " + viewMode.toString())

        // Both the outer wrapper and the raw adapter are told to rebind, so itemCount below
        // reflects the current data.
        wrappedAdapter?.notifyDataSetChanged()
        expandableAdapter?.notifyDataSetChanged()

        // itemCount is the wrapped adapter's flat row count, so zero means no group headers at
        // all. A null wrapper falls to the else branch and hides the empty layout.
        if (wrappedAdapter != null && wrappedAdapter!!.itemCount == 0) {
            view?.findViewById<ConstraintLayout>(R.id.empty_layout)?.visibility = View.VISIBLE
            val tv_tryagain = R.id.empty_text
            TextStyler(null, null, view?.findViewById<TextView>(tv_tryagain)!!)

            TextStyler(null, null, view?.findViewById<TextView>(tv_tryagain)!!)
            // The retry button asks the activity to reload the menu board from the server; after
            // loading it can call setViewMode again to re-evaluate the empty state.
            view?.findViewById<TextView>(R.id.btn_retry)?.setSafeOnClickListener {
                (activity as ServiceListOnlineActivity?)!!.loadMenuBoardFromServer()
            }
        } else {
            view?.findViewById<ConstraintLayout>(R.id.empty_layout)?.visibility = View.GONE
        }
    }

}

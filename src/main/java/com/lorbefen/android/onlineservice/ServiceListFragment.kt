/*
 * Shows the service groups of the hosting ServiceListReorderActivity as an expandable, draggable,
 * swipeable RecyclerView, with a TabLayout that jumps between groups. onViewCreated wraps a
 * ServiceAdapter in the expandable, drag and swipe managers' adapters and attaches the managers,
 * and onDestroyView releases them all again. Row taps and count taps from the adapter are mapped
 * to group/child positions and handed back to the activity, except in the two reorder modes.
 * refreshTabs needs the view and adapter to exist. It rebuilds the tabs from the same data,
 * computes each group's first flat row as if every group were expanded, then expands all groups so
 * that holds. setViewMode switches the mode and shows an empty-state panel when the list has no
 * rows.
 */
package com.lorbefen.android.onlineservice

import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.tabscroll.TabScrollLinker
import com.lorbefen.android.ui.activity.ServiceListReorderActivity
import com.lorbefen.android.utils.DimenUtils
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.tabs.TabLayout
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager

/**
 * Registered as the expandable manager's expand and collapse listener in onViewCreated; only
 * expands reported as user-initiated trigger a scroll.
 */
class ServiceListFragment : Fragment(), RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {

    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * The unwrapped ServiceAdapter; refreshTabs, setViewMode and the notify methods signal changes
     * on it directly.
     */
    private var expandableAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Outermost adapter of the chain that the RecyclerView displays; its itemCount decides the
     * empty state in setViewMode.
     */
    private var wrappedAdapter: RecyclerView.Adapter<*>? = null
    private var expandableManager: RecyclerViewExpandableItemManager? = null
    private var dragManager: com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager? = null
    private var swipeManager: com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager? = null
    private var touchManager: com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager? = null
    /**
     * In the two reorder modes onItemViewClick ignores taps, and in the two online-select modes
     * the tab container is hidden.
     */
    private var viewMode : ServiceSelectMode = ServiceSelectMode.EDIT_SERVICE

    // The tab offsets count every child row, so after a tab pick all groups are expanded again,
    // as refreshTabs leaves them.
    private fun applyDefaults() {
        expandableManager?.expandAll()
    }

    /**
     * Scrolls so a group the user just expanded comes into view below a small margin.
     */
    private fun applyGroupOffset(groupPosition: Int) {
        val context = requireActivity()
        val groupHeight = context.resources.getDimensionPixelSize(R.dimen.list_item_height)
        // The margin is 16 dp in pixels, or zero for the first group so it sits flush at the top;
        // with density 2.0 it is 32 px.
        val groupOffset = if (groupPosition == 0) 0 else (requireActivity().resources.let { it.displayMetrics.density * 16 }).toInt()
        // Passes list_item_height as the item height and the same margin for top and bottom.
        expandableManager!!.scrollToGroup(groupPosition, groupHeight, groupOffset, groupOffset)
    }

    /**
     * Read from the host activity on each access; the cast fails if the fragment is detached or
     * hosted elsewhere, and a null provider means no adapter is built in onViewCreated.
     */
    private val serviceGroups: ExpandableDataProvider?
        get() = (activity as ServiceListReorderActivity).dataProvider2

    /**
     * @param v   Clicked view
     */
    private fun onItemViewClick(
        v: View,
        pinned: Boolean,
        data: Any?,
        isSelected: Boolean?,
        groupPosition: Int?,
        childPosition: Int?
    ) {
        LogUtils.Logger.log(
            "ExpandableDragableSwipeableExampleFragment : onItemViewClick : pinned : $pinned : isSelected: $isSelected"
        )

        // In both reorder modes a tap is dropped and nothing reaches the activity.
        if(viewMode == ServiceSelectMode.EDIT_SERVICE_REORDER || viewMode == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER){ return }



        val h = recyclerView!!

        // The position comes from the tapped view, so it matches the current expand state rather
        // than the positions the adapter passed in.
        val flatPosition = h.getChildAdapterPosition(v)
        // The view has no current adapter position, so there is nothing to map.
        if (flatPosition == RecyclerView.NO_POSITION) {
            return
        }

        // Map the flat adapter position to group/child positions
        val packedPosition = expandableManager!!.getExpandablePosition(flatPosition)
        val group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition)
        val child = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition)


        // A child index of -1 marks a group header row; any other value is a child inside that
        // group.
        if (child == -1) {
            (activity as ServiceListReorderActivity).onGroupItemClicked(group)
        } else {
            (activity as ServiceListReorderActivity).onChildItemClicked(group, child, data, isSelected)

        }
    }

    private fun supportsElevation(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Rebuilds tabs and their scroll targets from the current provider; call again whenever groups
     * or child counts change.
     */
    fun refreshTabs() {

        // Rebinds every row before the offsets are recomputed.
        expandableAdapter!!.notifyDataSetChanged()

        val indexOffsetList = ArrayList<Int>()
        val groupList = ArrayList<ExpandableDataProvider.GroupItem>()

        var indexOffset = 0
        // The leading 0 is the first group's header row, so the list ends with one more entry than
        // there are pairs.
        indexOffsetList.add(indexOffset)

        val groups = serviceGroups?.groups
        if (groups != null) {
            for (pair in groups) {
                // A null pair or null child list counts as zero children.
                val childCount = pair?.second?.size ?: 0
                val group = pair?.first
                LogUtils.Logger.log("SalonServiceFragment : notifyAllChanged() :Group:#$indexOffset ${group?.serviceType?.name} -> childCount : $childCount ")

                // Starting flat index of the next group
                val serviceCount = if (indexOffsetList.isEmpty()) {
                    0
                } else {
                    // Next start is previous start plus this group's children plus its header;
                    // groups with 3 and 2 children give offsets [0, 4, 7].
                    indexOffsetList.last() + childCount + 1
                }
                indexOffsetList.add(serviceCount )


                LogUtils.Logger.log("SalonServiceFragment : notifyAllChanged() : offset : $serviceCount ")
                // A null group gets no tab but has still added an offset.
                if (group != null) {
                    groupList.add(group)
                }

            }
        }

        LogUtils.Logger.log("SalonServiceFragment : groupList: ${groupList.size} -> indexOffsetList: ${indexOffsetList.size}")

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        TabBuilder.populateTabs(tabLayout, groupList)



        // A new linker is attached on each call, using the offsets built above.
        TabScrollLinker(
            requireView().findViewById(R.id.tabLayout),
            recyclerView!!,
            indexOffsetList,
            { applyDefaults() }
        ).attach()
        val spacing = DimenUtils.dpToPx(2,requireContext())

        // Child 0 of a TabLayout is the strip that holds one view per tab; each tab view gets 2 dp
        // margins on both sides.
        val tabStrip = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup

        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            val tab = tabStrip.getChildAt(i)

            val lp = tab.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(spacing, 0, spacing, 0)
            tab.requestLayout()
        }



        // Expands every group so the offsets, which count every child row, match the rows actually
        // shown.
        expandableManager!!.expandAll()

        // In both online-select modes the tab bar is built and then hidden.
        if(viewMode == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER || viewMode == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE){
            val tabContainer = requireView().findViewById<ConstraintLayout>(R.id.tab_container)
            tabContainer.visibility = View.GONE
            return
        }
    }

    /**
     * Translates a group/child pair to its current flat row and rebinds only that row.
     */
    fun notifyChildChanged(groupPosition: Int, childPosition: Int) {

        // convert (group, child) -> packed position
        val packed = RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition)

        // convert packed -> current flat adapter position
        val flatPos = expandableManager!!.getFlatPosition(packed)

        expandableAdapter!!.notifyItemChanged(flatPos)
    }

    /**
     * Same as notifyChildChanged, but for a group's header row.
     */
    fun notifyGroupChanged(groupPosition: Int) {
        val packed = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition)
        val flatPos = expandableManager!!.getFlatPosition(packed)
        expandableAdapter!!.notifyItemChanged(flatPos)
    }

    /**
     * Must be called while the view exists, since requireView throws before onCreateView and after
     * onDestroyView.
     */
    fun setViewMode(viewMode: ServiceSelectMode){
        LogUtils.Logger.log("ExpandableDraggableSwipeableExampleFragment : viewMode : $viewMode")
        this.viewMode = viewMode
        if(viewMode == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER) {
            requireView().findViewById<ConstraintLayout>(R.id.tab_container).visibility = View.GONE
        }
        // Both adapters are notified so every row rebinds under the new mode.
        wrappedAdapter?.notifyDataSetChanged()
        expandableAdapter?.notifyDataSetChanged()

        val adapter = wrappedAdapter

        // With a null adapter (no data provider) the empty panel is left as it was.
        if (adapter != null && adapter.itemCount == 0) {
            view?.findViewById<ConstraintLayout>(R.id.no_item_layout)?.visibility = View.VISIBLE

            requireView().findViewById<ImageView>(R.id.ivEmptyIcon).setImageDrawable(
                (requireView().findViewById<ConstraintLayout>(R.id.no_item_layout).context as AppCompatActivity).getDrawable(
                    R.drawable.ic_empty_box
                )
            )

            requireView().findViewById<TextView>(R.id.empty_text).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.empty_text).text = getString(R.string.desc_No_service)
            requireView().findViewById<TextView>(R.id.bt_reload_text).text = getString(R.string.btn_Add_service)

            TextStyler(null, null, requireView().findViewById<TextView>(R.id.empty_text))

            // The add button opens the activity's service picker.
            requireView().findViewById<TextView>(R.id.bt_reload_text)?.setSafeOnClickListener {
                (activity as ServiceListReorderActivity).openServicePicker()
            }
        } else {
            view?.findViewById<ConstraintLayout>(R.id.no_item_layout)?.visibility = View.GONE
        }

    }


    override fun onGroupExpand(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        if (fromUser) {
            applyGroupOffset(groupPosition)
        }
    }

    /**
     * Collapse only logs; no scrolling or state change.
     */
    override fun onGroupCollapse(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        LogUtils.Logger.log(
            "ExpandableDraggableSwipeableExampleFragment : onGroupCollapse : position:" + "$groupPosition fromUser:" + "$fromUser"
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.fragment_services_recyclerview, container, false)
        return view
    }

    /**
     * Releases the managers first, then detaches the adapter, and last releases the whole wrapper
     * chain through the outermost adapter. Nulling every field means the next onViewCreated builds
     * everything fresh.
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

        if (touchManager != null) {
            touchManager!!.release()
            touchManager = null
        }

        if (expandableManager != null) {
            expandableManager!!.release()
            expandableManager = null
        }

        // Clearing animator and adapter stops the RecyclerView from holding the wrappers that are
        // released next.
        if (recyclerView != null) {
            recyclerView!!.itemAnimator = null
            recyclerView!!.adapter = null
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

        // save current state to support screen rotation, etc...
        if (expandableManager != null) {
                // Stored under the key onViewCreated reads, so which groups are expanded survives
                // recreation such as rotation.
                outState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    expandableManager!!.getSavedState()
                )

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = requireView().findViewById(R.id.recycler_view)
        layoutManager =
            LinearLayoutManager(requireContext())
        // This literal equals SAVED_STATE_EXPANDABLE_ITEM_MANAGER; on first creation it is null
        // and the manager starts with its default state.
        val savedState = savedInstanceState?.getParcelable<Parcelable?>("RecyclerViewExpandableItemManager")

        // Setup expandable feature and RecyclerView
        expandableManager = RecyclerViewExpandableItemManager(savedState)
        expandableManager?.setOnGroupExpandListener(this)
        expandableManager?.setOnGroupCollapseListener(this)


        // touch guard manager
        touchManager =
            com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager()
        // Vertical scroll touches are intercepted while an item animation is running.
        touchManager?.setInterceptVerticalScrollingWhileAnimationRunning(true)
        touchManager?.setEnabled(true)


        // drag & drop manager
        dragManager = com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager()
        // The cast throws if material_shadow_z3 does not load as a nine-patch.
        dragManager!!.setDraggingItemShadowDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.material_shadow_z3) as NinePatchDrawable
        )
        // swipe manager
        swipeManager =
            com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager()

        //adapter
        val myItemAdapter: ServiceAdapter? =(serviceGroups?.let { ServiceAdapter(
            this,
            view.context as AppCompatActivity,
            expandableManager!!,
            it
        ) })
        // Only item taps and count taps are forwarded; the pin and reset callbacks do nothing.
        myItemAdapter?.setEventListener(object : ServiceAdapter.ServiceEventListener {
            override fun onChildReset(
                groupPosition: Int,
                childPosition: Int,
            ) {
            }

            override fun onGroupPinned(position: Int) {
            }

            override fun onGroupUnpinned(position: Int) {
            }

            override fun onItemClicked(
                view: View,
                pinned: Boolean,
                model: ServiceViewModel?,
                isSelected: Boolean?,
                groupPosition: Int?,
                childPosition: Int?
            ) {
                view?.let { onItemViewClick(it, pinned, model, isSelected, groupPosition, childPosition) }
            }

            override fun onChildPinned(
                toGroup: Int,
                toChild: Int,
            ) {
            }

            override fun onCountClicked(
                anchor: View,
                textView: TextView,
                data: ServiceViewModel?,
                count: Int?,
                groupPosition: Int,
                childPosition: Int
            ) {
                // Count taps go to the activity's picker with the anchor view, the text view to
                // update and the current count.
                LogUtils.Logger.log("Fragment : Click : group : $groupPosition child : $childPosition")
                (activity as ServiceListReorderActivity).showCountPicker(anchor,textView,data, count)
            }
        })
        // Kept unwrapped so rows can be notified directly.
        expandableAdapter = myItemAdapter
        // Wrapping order is expandable innermost, then drag, then swipe outermost; the
        // RecyclerView gets the outermost, and releaseAll in onDestroyView unwinds the chain.
        wrappedAdapter = myItemAdapter?.let { adapter ->
            expandableManager!!.createWrappedAdapter(
                adapter
            )
        }
        wrappedAdapter = dragManager!!.createWrappedAdapter(
            wrappedAdapter!!
        )
        wrappedAdapter = swipeManager!!.createWrappedAdapter(
            wrappedAdapter!!
        )

        val animator = com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator()
        // Durations are in milliseconds; with change animations off, notifyItemChanged rebinds a
        // row without a change animation.
        animator.setSupportsChangeAnimations(false)
        animator.setMoveDuration( 300)
        animator.setChangeDuration( 500)
        animator.setRemoveDuration( 40)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = wrappedAdapter
        recyclerView?.itemAnimator = animator
        recyclerView?.setHasFixedSize(false)

        supportsElevation()

        // Attach order: touch guard, swipe, drag, expandable
        recyclerView?.let {
            // Managers attach only after the wrapped adapter, layout manager and animator are set
            // on the list.
            touchManager!!.attachRecyclerView(it)
            swipeManager!!.attachRecyclerView(it)
            dragManager!!.attachRecyclerView(it)
            expandableManager!!.attachRecyclerView(it)
        }

    }
    /**
     * Replaces all tabs with one tab per group, in list order.
     */
    object TabBuilder {
        fun populateTabs(tabLayout: TabLayout, tabItems: List<ExpandableDataProvider.GroupItem>) {
            tabLayout.removeAllTabs()

            for (item in tabItems) {
                val tab = tabLayout.newTab()
                // Uses the name for the current locale code, falling back to the plain name when
                // the map has no entry for it.
                tab.setText(item.serviceType.localized_name[DimenUtils.getLocaleCode()] ?: item.serviceType.name)
                tabLayout.addTab(tab)
            }
        }
    }

    companion object {
        /**
         * Bundle key for the expandable manager's saved state.
         */
        private const val SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager"
    }
}

// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout fragment_home_full (view receivers).
package kotlinx.android.synthetic.main.fragment_home_full.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorbefen.android.R
import com.robinhood.ticker.TickerView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * View.findViewById checks the receiver itself first and then its descendants, so these properties
 * work on a freshly inflated root before it is attached. Called on a view whose subtree lacks the
 * id, they throw NullPointerException.
 */
val View.all_customer_card_desc: TextView get() = findViewById(R.id.all_customer_card_desc)
val View.all_customer_card_title: TextView get() = findViewById(R.id.all_customer_card_title)
/**
 * The four back images are four separate ids and four separate lookups; there is no indexed way to
 * reach them.
 */
val View.card_back_image_1: ImageView get() = findViewById(R.id.card_back_image_1)
val View.card_back_image_2: ImageView get() = findViewById(R.id.card_back_image_2)
val View.card_back_image_3: ImageView get() = findViewById(R.id.card_back_image_3)
val View.card_back_image_4: ImageView get() = findViewById(R.id.card_back_image_4)
val View.card_front_image: ImageView get() = findViewById(R.id.card_front_image)
val View.card_layout: ConstraintLayout get() = findViewById(R.id.card_layout)
val View.card_stack_layout: ConstraintLayout get() = findViewById(R.id.card_stack_layout)
val View.customer_import_layout: ConstraintLayout get() = findViewById(R.id.customer_import_layout)
/**
 * customer_number must be a TickerView or a subclass, or the read throws ClassCastException.
 */
val View.customer_number: TickerView get() = findViewById(R.id.customer_number)
/**
 * employee_name_layout is typed TextView, so the view with this id must be a TextView or a
 * subclass.
 */
val View.employee_name_layout: TextView get() = findViewById(R.id.employee_name_layout)
/**
 * Uses the same id as Fragment.fund_layout_horizontal in the parent package. This one starts from
 * whichever View it is called on.
 */
val View.fund_layout_horizontal: ConstraintLayout get() = findViewById(R.id.fund_layout_horizontal)
val View.header_layout_featured: ConstraintLayout get() = findViewById(R.id.header_layout_featured)
val View.home_coordinator: CoordinatorLayout get() = findViewById(R.id.home_coordinator)
val View.home_scroll_view: NestedScrollView get() = findViewById(R.id.home_scroll_view)
val View.myMessage_hint_desc: TextView get() = findViewById(R.id.myMessage_hint_desc)
val View.myMessage_hint_title: TextView get() = findViewById(R.id.myMessage_hint_title)
val View.myMessage_recycler: RecyclerView get() = findViewById(R.id.myMessage_recycler)
val View.myMessage_size_toggle: ImageView get() = findViewById(R.id.myMessage_size_toggle)
val View.myMessage_title: TextView get() = findViewById(R.id.myMessage_title)
val View.myMessage_title_help: ImageView get() = findViewById(R.id.myMessage_title_help)
/**
 * Typed as plain View, so any view class with this id passes the cast.
 */
val View.notiBtn_click: View get() = findViewById(R.id.notiBtn_click)
val View.presetMessage_loading_layout: ConstraintLayout get() = findViewById(R.id.presetMessage_loading_layout)
val View.presetMessage_recycler: RecyclerView get() = findViewById(R.id.presetMessage_recycler)
val View.profile_image_customer_1: CircleImageView get() = findViewById(R.id.profile_image_customer_1)
val View.profile_image_customer_2: CircleImageView get() = findViewById(R.id.profile_image_customer_2)
val View.profile_image_customer_3: CircleImageView get() = findViewById(R.id.profile_image_customer_3)
val View.profile_image_employee: CircleImageView get() = findViewById(R.id.profile_image_employee)
/**
 * The three progress bars are separate ids; changing the visibility of one leaves the others as
 * they were.
 */
val View.progressbar_middle: ProgressBar get() = findViewById(R.id.progressbar_middle)
val View.progressBarMyMessage: ProgressBar get() = findViewById(R.id.progressBarMyMessage)
val View.progressBarNotice: ProgressBar get() = findViewById(R.id.progressBarNotice)
val View.salon_name: TextView get() = findViewById(R.id.salon_name)
val View.systemMessages_title: TextView get() = findViewById(R.id.systemMessages_title)
val View.systemMessages_title_help: ImageView get() = findViewById(R.id.systemMessages_title_help)
val View.toolbar_expanded_top: ConstraintLayout get() = findViewById(R.id.toolbar_expanded_top)
/**
 * Typed as plain View, so the id may sit on any view class.
 */
val View.top_spacer: View get() = findViewById(R.id.top_spacer)
/**
 * The view must be the card-slider library's CardSliderViewPager or a subclass. A plain ViewPager
 * fails the cast.
 */
val View.viewPager: com.github.islamkhsh.CardSliderViewPager get() = findViewById(R.id.viewPager)
val View.welcome_title_container: ConstraintLayout get() = findViewById(R.id.welcome_title_container)

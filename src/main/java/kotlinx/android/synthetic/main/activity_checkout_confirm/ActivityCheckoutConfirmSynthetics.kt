// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_checkout_confirm.
package kotlinx.android.synthetic.main.activity_checkout_confirm

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.zagum.expandicon.ExpandIconView
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Same-named properties such as backBtn, settingBtn, toolbarTitle and touch_outside are also
 * declared in the other layout packages here. Importing two of these packages with wildcards makes
 * those names ambiguous, so import from the one whose layout the activity set.
 */
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
val Activity.cardPrice: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.cardPrice)
val Activity.cardType: TextView get() = findViewById(R.id.cardType)
/**
 * cash and creditCard are each looked up on their own. The getter returns only the view and holds
 * no checked state, so read isChecked from the view itself each time.
 */
val Activity.cash: RadioButton get() = findViewById(R.id.cash)
val Activity.checkout_btn_container: ConstraintLayout get() = findViewById(R.id.checkout_btn_container)
val Activity.checkout_method_container: ConstraintLayout get() = findViewById(R.id.checkout_method_container)
val Activity.creditCard: RadioButton get() = findViewById(R.id.creditCard)
val Activity.customerName: TextView get() = findViewById(R.id.customerName)
val Activity.customerProfile: CircleImageView get() = findViewById(R.id.customerProfile)
val Activity.discount_title: TextView get() = findViewById(R.id.discount_title)
val Activity.discountPrice: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.discountPrice)
/**
 * The lookup goes through the activity's window only, so a view inflated into a dialog's own
 * window, or not yet attached, is not found and the getter's null check throws.
 */
val Activity.doneButtonLayout: ConstraintLayout get() = findViewById(R.id.doneButtonLayout)
val Activity.goDirectEdit: TextView get() = findViewById(R.id.goDirectEdit)
val Activity.myFund: TextView get() = findViewById(R.id.myFund)
val Activity.myFundTxt: TextView get() = findViewById(R.id.myFundTxt)
val Activity.nestedScrollContainer: NestedScrollView get() = findViewById(R.id.nestedScrollContainer)
val Activity.plusFundText: TextView get() = findViewById(R.id.plusFundText)
/**
 * Returns the same RecyclerView object on each read while the content view is unchanged, so an
 * adapter set through one read is seen through the next. After another setContentView, the getter
 * finds the new view.
 */
val Activity.prepaidList: RecyclerView get() = findViewById(R.id.prepaidList)
val Activity.Progress: ConstraintLayout get() = findViewById(R.id.Progress)
val Activity.qReceiptIcon: ExpandIconView get() = findViewById(R.id.qReceiptIcon)
val Activity.refund_container: ConstraintLayout get() = findViewById(R.id.refund_container)
val Activity.refund_use_container: ConstraintLayout get() = findViewById(R.id.refund_use_container)
val Activity.reserve_title: TextView get() = findViewById(R.id.reserve_title)
val Activity.resultPriceTxt: TextView get() = findViewById(R.id.resultPriceTxt)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.sub_final_container: ConstraintLayout get() = findViewById(R.id.sub_final_container)
val Activity.sub_final_price: TextView get() = findViewById(R.id.sub_final_price)
val Activity.sub_final_title: TextView get() = findViewById(R.id.sub_final_title)
val Activity.sum_all_title: TextView get() = findViewById(R.id.sum_all_title)
val Activity.ticketList: RecyclerView get() = findViewById(R.id.ticketList)
val Activity.tip_use_container: ConstraintLayout get() = findViewById(R.id.tip_use_container)
val Activity.tipPaidType: TextView get() = findViewById(R.id.tipPaidType)
/**
 * tipPrice, cardPrice, discountPrice and useFundPrice are separate lookups of the same class. Each
 * name is bound only to its own id, so swapping ids in the layout swaps what each getter returns
 * without any compile error.
 */
val Activity.tipPrice: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.tipPrice)
val Activity.toolBar_checkout_confirm: ConstraintLayout get() = findViewById(R.id.toolBar_checkout_confirm)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
/**
 * Declared as plain View, so the cast always passes for whatever view carries this id, and only a
 * missing id makes the read fail.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)
val Activity.useAllFund: TextView get() = findViewById(R.id.useAllFund)
val Activity.useFundPrice: com.lorbefen.android.utils.CurrencyEditText get() = findViewById(R.id.useFundPrice)
val Activity.useFundTxt: TextView get() = findViewById(R.id.useFundTxt)
val Activity.userInfo: ConstraintLayout get() = findViewById(R.id.userInfo)

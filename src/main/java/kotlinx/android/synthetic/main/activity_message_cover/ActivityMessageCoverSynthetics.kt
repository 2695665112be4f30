// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_message_cover.
package kotlinx.android.synthetic.main.activity_message_cover

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.textfield.TextInputEditText
import com.lorbefen.android.R

val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
/**
 * RoundedRelativeLayout, EmojiconEditText and EmojiconTextView are app classes named by full
 * package, and the layout entries must match those classes for the casts at read time to pass.
 */
val Activity.bg_overlay: com.lorbefen.android.utils.RoundedRelativeLayout get() = findViewById(R.id.bg_overlay)
val Activity.bottom_sheet: FrameLayout get() = findViewById(R.id.bottom_sheet)
val Activity.color_picker_container: ConstraintLayout get() = findViewById(R.id.color_picker_container)
val Activity.colorIcon: ImageView get() = findViewById(R.id.colorIcon)
val Activity.completeLayout: ConstraintLayout get() = findViewById(R.id.completeLayout)
/**
 * cover_title is read as TextInputEditText, so text typed into it is read from the returned view
 * each time, and the getter keeps no copy.
 */
val Activity.cover_title: TextInputEditText get() = findViewById(R.id.cover_title)
val Activity.emoji_picker_container: ConstraintLayout get() = findViewById(R.id.emoji_picker_container)
val Activity.emoji_transparent_btn: ImageView get() = findViewById(R.id.emoji_transparent_btn)
val Activity.emojiText: com.lorbefen.android.emojiPicker.Helper.EmojiconEditText get() = findViewById(R.id.emojiText)
val Activity.expand: ExpandIconView get() = findViewById(R.id.expand)
val Activity.item_emoji: com.lorbefen.android.emojiPicker.Helper.EmojiconTextView get() = findViewById(R.id.item_emoji)
val Activity.item_title: TextView get() = findViewById(R.id.item_title)
/**
 * ll and nsScroll are both NestedScrollView lookups on distinct ids, and each getter returns only
 * the view with its own id.
 */
val Activity.ll: NestedScrollView get() = findViewById(R.id.ll)
val Activity.nsScroll: NestedScrollView get() = findViewById(R.id.nsScroll)
val Activity.toolbar_create_service: ConstraintLayout get() = findViewById(R.id.toolbar_create_service)
/**
 * touch_outside is typed as plain View, so only a missing id, not the view's class, can make this
 * read fail.
 */
val Activity.touch_outside: View get() = findViewById(R.id.touch_outside)

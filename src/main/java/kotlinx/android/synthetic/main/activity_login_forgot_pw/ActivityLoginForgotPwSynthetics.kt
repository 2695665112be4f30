// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_login_forgot_pw.
package kotlinx.android.synthetic.main.activity_login_forgot_pw

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lorbefen.android.R

val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
/**
 * employee_name is typed TextInputEditText, the Material subclass of EditText, so a plain EditText
 * with this id would fail the cast on read.
 */
val Activity.employee_name: TextInputEditText get() = findViewById(R.id.employee_name)
val Activity.guideline_text: TextView get() = findViewById(R.id.guideline_text)
/**
 * ID_EditText_Container_Email keeps its mixed case because the property name matches the R.id
 * name. The inferred cast needs the Material TextInputLayout class there.
 */
val Activity.ID_EditText_Container_Email: TextInputLayout get() = findViewById(R.id.ID_EditText_Container_Email)
val Activity.progressBarTotal: ConstraintLayout get() = findViewById(R.id.progressBarTotal)
val Activity.registerButton: ConstraintLayout get() = findViewById(R.id.registerButton)
val Activity.settingBtn: ImageView get() = findViewById(R.id.settingBtn)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)

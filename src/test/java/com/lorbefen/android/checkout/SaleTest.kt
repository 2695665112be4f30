package com.lorbefen.android.checkout

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.SaleAddActivity
import com.lorbefen.android.utils.CurrencyEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SaleTest : SalonTest() {
    @Test
    fun etcSaleNeedsANoteAndIsCheckedOut() {
        val day = openDay(enterSalon())
        day.findViewById<View>(R.id.add_sale_container).performClick()
        val sale = next(day) as SaleAddActivity
        sale.findViewById<CurrencyEditText>(R.id.cashPrice).setText("20000")
        sale.findViewById<View>(R.id.checkout_btn_container).performClick()
        idle(1000)
        assertEquals(sale.getString(R.string.msg_Enter_a_Sales_name), ShadowToast.getTextOfLatestToast())
        assertNull(read("salon_sales/s1"))

        sale.findViewById<TextInputEditText>(R.id.sale_name).setText("Shampoo")
        sale.findViewById<View>(R.id.checkout_btn_container).performClick()
        awaitReply { sale.isFinishing }
        assertTrue(sale.isFinishing)
        val saved = (read("salon_sales/s1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Shampoo", saved["annotation"])
        val checkout = read("salon_checkouts/s1/${saved["checkout_key"]}") as Map<*, *>
        assertEquals(20000.0, (checkout["price"] as Number).toDouble(), 0.0)
        val month = read("employee_checkout_sums/e1/month/${yearMonth()}", STAT) as Map<*, *>
        assertEquals(20000.0, (month["sale_checkout_price"] as Number).toDouble(), 0.0)
    }
}

package com.lorbefen.android.ui.adapter

/** The customer screen's name for the day-sectioned checkout list. */
typealias CheckoutListAdapter = CheckoutSectionAdapter

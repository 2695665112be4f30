package com.lorbefen.android.utils

/** The customer screen's name for the ranges the checkout lists are divided by. */
typealias CheckoutListMode = PlanType

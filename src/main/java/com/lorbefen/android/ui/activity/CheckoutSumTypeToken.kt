/*
 * Type token that lets Firebase Realtime Database read a value as a HashMap of String keys to
 * CheckoutSum objects.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.CheckoutSum
import com.google.firebase.database.GenericTypeIndicator

import java.util.HashMap

class CheckoutSumTypeToken : GenericTypeIndicator<HashMap<String, CheckoutSum>>()

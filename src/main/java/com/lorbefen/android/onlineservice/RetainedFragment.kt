/*
 * Keeps one ExampleExpandableDataProvider across configuration changes by retaining the fragment
 * instance, and hands it out as an ExpandableDataProvider to callers.
 */
package com.lorbefen.android.onlineservice

import android.os.Bundle
import androidx.fragment.app.Fragment

class RetainedFragment : Fragment() {

    private var cache: HashMap<*, *>? = null
    private var viewModel: ExampleExpandableDataProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the provider created below through activity recreation.
        retainInstance = true
        viewModel = ExampleExpandableDataProvider()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }

    fun getDataProvider(): ExpandableDataProvider? {
        return viewModel
    }
}

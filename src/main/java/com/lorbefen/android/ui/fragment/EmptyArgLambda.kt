/*
 * A function object that takes a PleaseAnim and does nothing with it.
 */
package com.lorbefen.android.ui.fragment

private object EmptyArgLambda : (com.github.florent37.kotlin.pleaseanimate.PleaseAnim) -> Unit {
    override fun invoke(argument: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
    }
}

/*
 * A function object that receives a PleaseAnim and does nothing when invoked.
 */
package com.lorbefen.android.ui.fragment

private object EmptyReceiverLambda : (com.github.florent37.kotlin.pleaseanimate.PleaseAnim) -> Unit {
    override fun invoke(receiver: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
    }
}

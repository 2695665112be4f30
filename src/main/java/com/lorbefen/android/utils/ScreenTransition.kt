/*
 * Reacts to the YouTube player's full-screen toggles by switching the layout between two
 * ConstraintSets, with animated view moves and status-bar colour changes. Exiting full screen
 * saves the view's current translation, shows the player's controls and pins the view under the
 * status bar. It then applies startConstraints and a black status bar. Entering full screen
 * applies endConstraints, animates back to the saved translation, rounds the view's corners and
 * turns the status bar white.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.utils.ViewUtils.animateStatusBarColor
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.animation.AnticipateOvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.github.florent37.kotlin.pleaseanimate.please

class ScreenTransition(
    private val view:View,
    private val layout:ConstraintLayout,
    private val playerView:YouTubePlayerView,
    private val window:Window,
    private val startConstraints:androidx.constraintlayout.widget.ConstraintSet,
    private val viewVisibilityHolder:ViewVisibilityHolder,
    private val endConstraints:androidx.constraintlayout.widget.ConstraintSet):com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener{

    /**
     * Translation saved on each exit and restored on enter; both stay 0 until the first exit.
     */
    var startTranslationX = 0f
        private set
    var startTranslationY = 0f
        private set

    override public fun onYouTubePlayerEnterFullScreen(){
        viewVisibilityHolder.showViews()
        // Lets the constraint change below animate instead of jumping.
        androidx.transition.TransitionManager.beginDelayedTransition(layout)
        endConstraints.applyTo(layout)
        var animator = please(500L, AnticipateOvershootInterpolator()) {
            animate(view).toBe{
                translationX(startTranslationX, startTranslationX)
                translationY(startTranslationY, startTranslationY)
            }
        }
        animator.start()
        animator.thenCouldYou { animate(view).toBe{  } }.withEndAction {
            view.translationX = startTranslationX
            view.translationY = startTranslationY
            // The corner radius animates from 0 to 16 dp converted to pixels.
            animateCornerRadius(view, 0f, dpToPx(16, view.context).toFloat())
            val color = view.context.getColorCompat(R.color.backgroundWhite)
            animateStatusBarColor((view.context as Activity).window, null, color, 300)
        }
    }

    override fun onYouTubePlayerExitFullScreen(){
        startTranslationX = view.translationX
        startTranslationY = view.translationY
        androidx.transition.TransitionManager.beginDelayedTransition(layout)
        // Every player control is switched on before the view moves.
        playerView.playerUiController.showUi(true)
        playerView.playerUiController.showPlayPauseButton(true)
        playerView.playerUiController.showFullscreenButton(true)
        playerView.playerUiController.showVideoTitle(true)
        playerView.playerUiController.showYouTubeButton(true)
        playerView.playerUiController.showSeekBar(true)
        playerView.playerUiController.showCurrentTime(true)
        val statusBarInset = getStatusBarInset(window)
        val animator = please(500L, AnticipateOvershootInterpolator()) {
            animate(view).toBe{
                leftOfItsParent(0f)
                rightOfItsParent(0f)
                // The top offset is the status-bar inset passed through pxToDp.
                topOfItsParent(pxToDp(layout.context, statusBarInset).toFloat())
            }
        }
        // Start constraints are applied only after the 500 ms move finishes.
        animator.withEndAction { startConstraints.applyTo(layout)
            animateStatusBarColor((view.context as Activity).window, null, Color.BLACK, 300) }
        animator.start()
    }
}

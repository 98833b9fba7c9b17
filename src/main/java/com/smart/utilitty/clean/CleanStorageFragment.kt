/*
 * Drives the storage-clean animation through InjectableDialogFragment's hooks. When progress
 * completes, the vortex starts spinning and grows to full size; once that grow ends, the ads, apk,
 * dir and log icons each fly into the vortex centre while shrinking, and the base progress
 * animation is started. When cleaning finishes, the vortex shrinks, and the base finish animation
 * plays after that shrink ends. The remaining overrides supply the storage-specific layouts,
 * strings and icon.
 */
package com.smart.utilitty.clean

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.random.Random

class CleanStorageFragment : InjectableDialogFragment() {

    override fun setupContent() {
        // No extra content needed for storage
    }

    /**
     * Uses forced non-null lookups, so it may only run while the view exists and contains
     * iv_vortex; otherwise it throws a NullPointerException.
     */
    override fun onProgressComplete() {
        // Start spinning vortex after loading completes
        val vortex = view?.findViewById<View>(R.id.iv_vortex)!!

        // The spin is kept as currentAnimator, while the scale-up below is started separately and
        // only listened to.
        currentAnimator =
            start(createSpin(vortex))

        // Scale up and animate items
        val vortex1 = view?.findViewById<View>(R.id.iv_vortex)!!
        // Items start moving only after the vortex reaches full size. Android also calls
        // onAnimationEnd after a cancel, so they move then too, unless the fragment's view is gone
        // by then.
        start(scaleTo(vortex1, 1f))
            .addListener(object :
                Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (view == null) return
                    // Move each item into the vortex
                    animateToVortex(this@CleanStorageFragment, view?.findViewById<View>(R.id.iv_clean_ads)!!)
                    animateToVortex(this@CleanStorageFragment, view?.findViewById<View>(R.id.iv_clean_apk)!!)
                    animateToVortex(this@CleanStorageFragment, view?.findViewById<View>(R.id.iv_clean_dir)!!)
                    animateToVortex(this@CleanStorageFragment, view?.findViewById<View>(R.id.iv_clean_log)!!)

                    // Runs right after the four item animations are launched, not after they end,
                    // because animateToVortex starts its set and returns at once.
                    startAnimations(this@CleanStorageFragment)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    override fun onCleanFinished() {
        // Shrink vortex and finish animations
        val vortex = view?.findViewById<View>(R.id.iv_vortex)!!
        // finishAnimations is reached only through this listener, so the finish animation waits
        // for the shrink to end.
        start(shrinkView(vortex))
            .addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    finishAnimations(this@CleanStorageFragment)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    companion object {

        private fun startAnimations(fragment: CleanStorageFragment) {
            fragment.startProgressAnimation()
        }

        private fun finishAnimations(fragment: CleanStorageFragment) {
            fragment.playFinishAnimation()
        }

        /**
         * Builds and starts a one-off set for a single item: it glides to the vortex pivot while
         * scaleAnimator runs from 1f to 0f, all over the same random duration.
         */
        private fun animateToVortex(fragment: CleanStorageFragment, view: View) {
            // Get vortex view and calculate center position
            val vortex = fragment.view?.findViewById<View>(R.id.iv_vortex)!!
            // The target is the vortex pivot in parent coordinates: with the default centre pivot,
            // a 200px vortex at x=100 gives centerX=200. View.X is the item's left edge, so that
            // edge, not the item's centre, travels to the target.
            val centerX = vortex.x + (vortex.pivotX)
            val centerY = vortex.y + (vortex.pivotY)
            // Random.nextLong(3000, 6000) picks a value from 3000 to 5999 ms, with the upper bound
            // excluded, so the items land at staggered times.
            val animate = 3000L.let { Random.nextLong(it, 6000L) }
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                *arrayOf(
                    AnimatorSet().apply {
                        // One interpolator instance is shared by the X and Y animators so both
                        // axes ease identically; the scale animator gets its own.
                        val interpolator: TimeInterpolator = DecelerateInterpolator()
                        playTogether(
                            ObjectAnimator.ofFloat(
                                view,
                                View.X,
                                view.x,
                                centerX
                            ).apply {
                                duration = animate
                                this.interpolator = interpolator
                            },
                            ObjectAnimator.ofFloat(
                                view,
                                View.Y,
                                view.y,
                                centerY
                            ).apply {
                                duration = animate
                                this.interpolator = interpolator
                            }
                        )
                    },
                    scaleAnimator(view, 1f, 0f, animate, DecelerateInterpolator())
                )
            )
            animatorSet.start()
        }
    }

    // For generic progress
    override fun onProgress(progress: Float) {
        // Not used for storage clean
    }
    override fun getContentLayoutRes(): Int = R.layout.layout_clean_storage
    override fun getOverlayLayoutRes(): Int = R.layout.layout_clean_anim_storage
    override fun getButtonTextRes(): Int = R.string.btn_start_clean_storage
    override fun getIconRes(): Int = R.drawable.allfiles
    override fun getTitleRes(): Int = R.string.clean_subtitle_storage
    override fun getSubtitleRes(): Int = R.string.clean_anim_subtitle_storage

}

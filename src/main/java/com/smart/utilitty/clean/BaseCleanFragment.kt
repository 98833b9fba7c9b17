/*
 * A base fragment for cleaning screens that inflates a subclass's content and overlay layouts into
 * a shared container, then fills the preview texts and icon from the subclass's resource getters.
 * When the view is created, a preview panel slides up from below the screen. Tapping start slides
 * the panel back down, reveals the size container and calls onProgressComplete.
 * startProgressAnimation then drives a six-second progress bar that reports to onProgress and ends
 * in onCleanFinished, and playFinishAnimation fades the bar out and shows the close button. The
 * inProgress flag spans this sequence and blocks back navigation, and onDestroy cancels the scope
 * and animators.
 */
package com.smart.utilitty.clean

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Subclasses supply the layouts, texts and progress callbacks. screenMetrics must be assigned
 * before onViewCreated, because the posted preview slide reads it.
 */
abstract class BaseCleanFragment : BaseFragment(), CoroutineScope {

    /**
     * Set when start is tapped and cleared only when the finish fade-out ends; while true,
     * onBackPressed leaves the fragment in place.
     */
    private var inProgress = false
    /**
     * Kept so onDestroy can cancel the progress run.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * Holds only the most recently spawned animator, so only that one is cancelled in onDestroy.
     */
    protected var currentAnimator: Animator? = null
    
    /**
     * Coroutines launched through this fragment run on the main dispatcher and are all cancelled
     * in onDestroy.
     */
    private val scope = MainScope()
    override val coroutineContext get() = scope.coroutineContext
    /**
     * Final, so every subclass shares the container whose view ids are looked up below.
     */
    final override fun getLayoutId() = R.layout.fragment_clean_container
    
    @Inject
    lateinit var screenMetrics: ScreenMetrics
    protected lateinit var contentView: View

    abstract fun getOverlayLayoutRes(): Int
    abstract fun getContentLayoutRes(): Int
    abstract fun getIconRes(): Int
    abstract fun getTitleRes(): Int
    abstract fun getSubtitleRes(): Int
    abstract fun getButtonTextRes(): Int
    
    abstract fun setupContent()
    abstract fun onProgressComplete()
    abstract fun onProgress(progress: Float)
    abstract fun onCleanFinished()

    /**
     * The same text goes to both the toolbar and the result heading; this needs the view to exist
     * already.
     */
    fun setTitle(title: String) {
        requireView().findViewById<TextView>(R.id.toolbar_title).text = title
        requireView().findViewById<TextView>(R.id.result_title).text = title
    }

    /**
     * Starts the animator and keeps it as currentAnimator, which is cancelled with the fragment.
     */
    fun spawn(animator: Animator): Animator = start(animator).also { currentAnimator = it }

    /**
     * Must run after onViewCreated, because every update looks the progress bar up through
     * requireView.
     */
    fun startProgressAnimation() {
        val progressLayout = requireView().findViewById<View>(R.id.clean_progress)
        progressLayout.fadeIn().start()

        // Counts from 0 to 100 over 6000 ms, easing in and out, so progress moves slowest near
        // both ends.
        progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = 6000

            interpolator = AccelerateDecelerateInterpolator()

            addUpdateListener { animator ->
                val progress = animator.animatedValue as Int
                requireView().findViewById<ProgressBar>(R.id.clean_progress).progress = progress
                // Subclasses receive a fraction: for example, 50 becomes 0.5f and 100 becomes
                // 1.0f.
                onProgress(progress / 100f)
            }

            addListener(object : Animator.AnimatorListener {
                // Animator.cancel() also fires onAnimationEnd; the cancel in onDestroy comes after
                // the view is gone, and then there is nothing left to finish.
                override fun onAnimationEnd(animation: Animator) {
                    if (view != null) onCleanFinished()
                }
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        progressAnimator?.start()
    }

    fun playFinishAnimation() {
        // The vortex may finish shrinking after the fragment's view is gone.
        if (view == null) return
        val progressLayout = requireView().findViewById<View>(R.id.clean_progress)
        progressLayout.fadeOut().started().addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (view == null) return
                requireView().findViewById<View>(R.id.btn_close).fadeIn().start()
                // 120 dp converted to pixels and rounded, e.g. 120 × 2.75 = 330f, used as the
                // container's final absolute Y.
                val endStartValue = requireContext().resources.displayMetrics.density.times(120).roundToInt().toFloat()
                requireView().findViewById<View>(R.id.clean_size_container).animateProperty(
                    View.Y,
                    requireView().findViewById<LinearLayout>(R.id.clean_size_container).y,
                    endStartValue
                ).start()
                // Back navigation is allowed again only after this point.
                inProgress = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

    }

    /**
     * Cancelling progressAnimator here fires its onAnimationEnd, which the view check in that
     * listener turns into a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineContext.cancel()
        currentAnimator?.cancel()
        progressAnimator?.cancel()
    }

    /**
     * The order matters: the containers are filled first, so setupContent can find the subclass
     * views in contentView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Inflating with attachToRoot false applies the FrameLayout's layout params; the view is
        // then added explicitly.
        contentView = layoutInflater.inflate(
            getContentLayoutRes(),
            requireView().findViewById<FrameLayout>(R.id.content_container),
            false
        )
        requireView().findViewById<FrameLayout>(R.id.content_container).addView(contentView)

        val overlayView = layoutInflater.inflate(
            getOverlayLayoutRes(),
            requireView().findViewById<FrameLayout>(R.id.overlay_container),
            false
        )
        requireView().findViewById<FrameLayout>(R.id.overlay_container).addView(overlayView)

        setupContent()

        requireView().findViewById<ImageView>(R.id.clean_icon).setImageResource(getIconRes())
        requireView().findViewById<Button>(R.id.btn_start).setText(getButtonTextRes())
        requireView().findViewById<TextView>(R.id.preview_title).setText(getTitleRes())
        requireView().findViewById<TextView>(R.id.preview_subtitle).setText(getSubtitleRes())

        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
            inProgress = true
            // The start button's reveal runs only after the preview has finished sliding away.
            val revealAction = { revealSizeContainer() }
            // Posting defers the slide until the pending layout pass is done.
            requireView().findViewById<ConstraintLayout>(R.id.preview_container).post {
                animatePreviewContainerIn(revealAction)
            }
        }

        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener { onBackPressed() }
        
        // This also waits for layout, so screenMetrics must already be injected when this runs.
        requireView().findViewById<ConstraintLayout>(R.id.preview_container).post {
            animatePreviewContainerOut()
        }
    }

    /**
     * This runs only when the preview slide-out ends while the view still exists.
     */
    private fun revealSizeContainer() {
        requireView().findViewById<FrameLayout>(R.id.overlay_container).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.clean_size_container).fadeIn().start()
        onProgressComplete()
    }

    /**
     * Moves the panel down by the full screen height, then sets it to GONE so it no longer takes
     * space or touches, before running endAction.
     */
    private fun animatePreviewContainerIn(endAction: () -> Unit) {
        val displaySize = screenMetrics.getScreenBounds()
        val startY = 0f
        val endY = displaySize.height().toFloat()
        
        requireView().findViewById<View>(R.id.preview_container)
            .animateProperty(View.TRANSLATION_Y, startY, endY, DecelerateInterpolator())
            .started()
            .addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    if (view == null) return
                    requireView().findViewById<ConstraintLayout>(R.id.preview_container).visibility = View.GONE
                    endAction()
                }
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    /**
     * The panel starts one screen height below its place and decelerates up to translationY 0.
     */
    private fun animatePreviewContainerOut() {
        val displaySize = screenMetrics.getScreenBounds()
        val startY = displaySize.height().toFloat()
        val endY = 0f
        requireView().findViewById<ConstraintLayout>(R.id.preview_container).translationY = startY
        requireView().findViewById<View>(R.id.preview_container)
            .animateProperty(View.TRANSLATION_Y, startY, endY, AccelerateInterpolator())
            .apply { start() }
    }

    /**
     * Always returns true, so back is consumed even when nothing happens. commitAllowingStateLoss
     * keeps the removal from throwing after state has been saved.
     */
    final override fun onBackPressed(): Boolean {
        if (!inProgress) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
        return true
    }
}

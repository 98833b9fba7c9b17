/*
 * Builds the animators used by the clean screens. fadeIn and fadeOut add a visibility listener to
 * the shared alpha animator from animateProperty. scaleTo and shrinkView drive both scale axes
 * through one AnimatorSet, and createSpin repeats a full turn without end. Only started() and
 * start() actually run anything.
 */
package com.smart.utilitty.clean

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.util.Property
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator

/**
 * Animators of the clean screens. Each is returned unstarted unless its name says otherwise, so
 * that the caller starts it or listens to it.
 */
private const val PROPERTY_DURATION = 500L
private const val SCALE_DURATION = 1000L
private const val SPIN_DURATION = 1000L

fun View.animateProperty(
    property: Property<View, Float>,
    from: Float,
    to: Float,
    interpolator: TimeInterpolator = LinearInterpolator()
): Animator = ObjectAnimator.ofFloat(this, property, from, to).apply {
    // Every property animation lasts 500 ms, whatever its range.
    duration = PROPERTY_DURATION
    this.interpolator = interpolator
}

/**
 * Shows the view, then raises its alpha from 0 to 1.
 */
fun View.fadeIn(): Animator = animateProperty(View.ALPHA, 0f, 1f).apply {
    // Visibility changes on start, not at build time, so a fadeIn that is built but never started
    // leaves the view as it was.
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            visibility = View.VISIBLE
        }
    })
}

/**
 * Lowers the view's alpha to 0, then hides it.
 */
fun View.fadeOut(): Animator = animateProperty(View.ALPHA, alpha, 0f).apply {
    // Starts from the view's current alpha rather than 1, so a half-faded view goes down without a
    // jump. INVISIBLE keeps the view's space in the layout, unlike GONE.
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            visibility = View.INVISIBLE
        }
    })
}

/**
 * Starts this animator and returns it.
 */
fun Animator.started(): Animator = apply { start() }

/**
 * Same as started(), as a top-level function for callers that pass the animator in.
 */
fun start(animator: Animator): Animator = animator.started()

/**
 * Turns the view round and round until it is cancelled.
 */
fun createSpin(view: View): Animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f).apply {
    duration = SPIN_DURATION
    // With INFINITE repeats each 1000 ms turn restarts at 0 degrees. The animator never ends on
    // its own; only cancel or end stops it.
    repeatCount = ValueAnimator.INFINITE
    interpolator = LinearInterpolator()
}

/**
 * AnimatorSet passes its own duration and interpolator to each child, so X and Y scale stay equal
 * for the whole run.
 */
fun scaleAnimator(
    view: View,
    from: Float,
    to: Float,
    duration: Long,
    interpolator: TimeInterpolator
): Animator = AnimatorSet().apply {
    playTogether(
        ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to)
    )
    this.duration = duration
    this.interpolator = interpolator
}

/**
 * Scales the view from its current scale to the given one.
 */
fun scaleTo(view: View, scale: Float): Animator =
    scaleAnimator(view, view.scaleX, scale, SCALE_DURATION, AccelerateDecelerateInterpolator())

/**
 * Goes through scaleTo, so it shrinks from the scale the view has when the animator is built, for
 * example 1 to 0 over 1000 ms, eased at both ends. The view stays laid out, drawn at zero size.
 */
fun shrinkView(view: View): Animator = scaleTo(view, 0f)

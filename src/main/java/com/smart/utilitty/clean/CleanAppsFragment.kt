/*
 * Drives a cleaning screen for one storage category by loading app entries, listing their icons
 * and showing their total size as the title, or their count for Battery. When progress completes,
 * it either clears the cache through the injected interactor or kills the background processes of
 * installed third-party apps, then spins a vortex and shows each listed app's icon in turn. The
 * progress title scales the total from setupContent, so it stays at zero until the load finishes.
 * On finish, the vortex shrinks and the finish animation follows.
 */
package com.smart.utilitty.clean

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.format.Formatter
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import kotlinx.coroutines.launch

internal class CleanAppsFragment : InjectableFragment() {

    companion object {
        private const val APP_LIST_DIRECTION = LinearLayoutManager.HORIZONTAL
    }

    @Inject
    lateinit var interactor: SignatureChecker

    @LayoutRes
    override fun getOverlayLayoutRes(): Int = R.layout.layout_clean_anim_apps

    @LayoutRes
    override fun getContentLayoutRes(): Int = R.layout.layout_clean_apps

    /**
     * Selects the texts, icon, title format and cleaning step below; any category other than
     * Cache, Ram and Battery maps to -1 in the resource getters.
     */
    var action: StorageCategory by ArgumentDelegate()

    @StringRes
    override fun getButtonTextRes(): Int {
        return when (action) {
            StorageCategory.Cache -> R.string.btn_start_clean_cache
            StorageCategory.Ram -> R.string.btn_start_clean_ram
            StorageCategory.Battery -> R.string.btn_start_clean_battery
            else -> -1
        }
    }

    @DrawableRes
    override fun getIconRes(): Int {
        return when (action) {
            StorageCategory.Cache -> R.drawable.cache
            StorageCategory.Ram -> R.drawable.ram
            StorageCategory.Battery -> R.drawable.battery
            else -> -1
        }
    }

    @StringRes
    override fun getTitleRes(): Int {
        return when (action) {
            StorageCategory.Cache -> R.string.clean_subtitle_cache
            StorageCategory.Ram -> R.string.clean_subtitle_ram
            StorageCategory.Battery -> R.string.clean_subtitle_battery
            else -> -1
        }
    }

    @StringRes
    override fun getSubtitleRes(): Int {
        return when (action) {
            StorageCategory.Cache -> R.string.clean_anim_subtitle_cache
            StorageCategory.Ram -> R.string.clean_anim_subtitle_ram
            StorageCategory.Battery -> R.string.clean_anim_subtitle_battery
            else -> -1
        }
    }

    private lateinit var appsList: RecyclerView

    private lateinit var animAppIconView: ImageView

    private val adapter = AppIconAdapter()

    /**
     * Holds the sum of entry sizes in bytes, or the number of apps for Battery, and is set once
     * the load in setupContent completes.
     */
    private var totalSize = 0L

    private var animator: Animator? = null

    /**
     * Holds the last index shown in animAppIconView, so repeated animation frames with the same
     * value don't reset the drawable.
     */
    private var lastPosition = -1

    private fun updateAnimIcon(animator: ValueAnimator) {
        val position = animator.animatedValue as Int
        if (lastPosition == position) {
            return
        }
        // The animator runs from 0 to itemCount inclusive, so its last value is one past the end;
        // with 5 apps the value 5 is skipped and the fifth icon stays.
        if (position < adapter.itemCount) {
            lastPosition = position
            animAppIconView.setImageDrawable(adapter.apps[position].icon)
        }
    }

    override fun onProgress(progress: Float) {
        // Progress is taken as a fraction of the total: 200 MB at 0.25 shows 50 MB, and 40 apps at
        // 0.5 shows 20 for Battery, with any fraction dropped by toLong.
        val value = (totalSize * progress).toLong()
        val title = when (action) {
            StorageCategory.Battery -> value.toString()
            else -> Formatter.formatFileSize(requireContext(), value)
        }
        setTitle(title)
    }

    override fun setupContent() {
        animAppIconView = requireView().findViewById(R.id.iv_app_icon)
        appsList = contentView.findViewById(R.id.apps_list)
        val lm = LinearLayoutManager(requireContext(), APP_LIST_DIRECTION, false).apply {
            isSmoothScrollbarEnabled = true
        }
        appsList.layoutManager = lm
        appsList.adapter = adapter

        // Replaces the adapter's list in place and refreshes it as a whole, since the adapter only
        // reads its apps list by position.
        launch {
            val apps = interactor.loadApps()
            adapter.apps.clear()
            adapter.apps.addAll(apps)
            adapter.notifyDataSetChanged()

            val title: String
            when (action) {
                StorageCategory.Battery -> {
                    totalSize = apps.size.toLong()
                    title = totalSize.toString()
                }
                else -> {
                    // For example, entries of 10 MB and 30 MB give 40 MB, which formatFileSize
                    // turns into a readable size string.
                    totalSize = apps.fold(0L) { size, info -> size + info.size }
                    title = Formatter.formatFileSize(requireContext(), totalSize)
                }
            }
            setTitle(title)
        }
    }

    override fun onProgressComplete() {
        when (action) {
            // Only Cache goes through the interactor; Ram, Battery and any other category kill
            // background processes instead.
            StorageCategory.Cache -> launch {
                interactor.cleanCache()
            }
            else -> {
                val manager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                requireContext().packageManager.getInstalledApplications(0)
                    .filter {
                        // Keeps this app's own package from being killed.
                        it.packageName != requireContext().packageName
                    }
                    .filter {
                        // останавливаем только сторонние приложения
                        it.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0
                    }
                    .filter {
                        // Packages with this prefix are left running as well.
                        !it.packageName.startsWith("com.facebook")
                    }
                    .forEach {
                        manager.killBackgroundProcesses(it.packageName)
                    }
            }
        }

        val vortex: View = view?.findViewById<View>(R.id.iv_vortex)!!
        spawn(createSpin(vortex))
        startProgressAnimation()

        val duration = 5900L
        // Steps through every listed app's index over the duration, easing in and out, and feeds
        // each value to updateAnimIcon.
        animator = ValueAnimator.ofInt(0, adapter.itemCount).apply {
            setDuration(duration)
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { updateAnimIcon(it) }
        }
        animator?.run { start() }
    }

    override fun onCleanFinished() {
        animAppIconView.fadeOut().start()
        // Cancels currentAnimator before the vortex switches to its shrink animation.
        currentAnimator?.cancel()
        val vortex: View = view?.findViewById<View>(R.id.iv_vortex)!!
        spawn(shrinkView(vortex)).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {
                }

                // Chains the finish animation to the end of the shrink.
                override fun onAnimationEnd(animator: Animator) {
                    playFinishAnimation()
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the icon animator so its update listener no longer writes into animAppIconView
        // after the fragment is destroyed.
        animator?.cancel()
    }
}

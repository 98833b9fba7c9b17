/*
 * Main screen that shows per-category storage sizes, device memory figures and a list of clean
 * actions, and drives the storage permission flow. It serves as the CleanerView for a
 * MainPresenter that Moxy builds from an injected provider; the presenter's viewState calls the
 * overrides here, which write into views found by id. The click handlers live in the companion and
 * take the fragment as a parameter; they read sizes and the layout mode from the presenter and its
 * interactor, then send UI changes back through viewState. The grant button asks for read
 * permission under code 608, whose result either starts a scan or requests all-files access; a
 * result under 609 starts the scan once all-files access is held.
 */
package com.smart.utilitty.clean

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellalin.smartcleaner.presentation.MainPresenter
import javax.inject.Inject
import javax.inject.Provider
import moxy.ktx.moxyPresenter

/**
 * @Description -The main fragment of the app.
 */
class MainFragment : InjectableSheetFragment(), CleanerView {

    private val layoutRes: Int =
        R.layout.fragment_main

    override fun getLayoutId(): Int {
        return layoutRes
    }

    /**
     * The presenter factory below reads this provider, so injection has to happen before the
     * presenter is first created.
     */
    @Inject
    lateinit var presenterProvider: Provider<MainPresenter>
    private val presenter by moxyPresenter { presenterProvider.get() }

    /**
     * A single adapter per fragment instance. It is attached to the list only in
     * hideNoPermissionAccess, and the view callbacks change its sizes and viewType in place.
     */
    private val adapter: CleanActionAdapter

    init {
        adapter = CleanActionAdapter()
    }


    private fun bindCardClick(
        card: View,
        type: StorageScanner.MediaType
    ) {
        // Routes the click to the companion handler and passes this fragment, so the handler can
        // reach its views and presenter.
        card.setOnClickListener { view -> onCategoryClick(this, type, view) }
    }

    private fun openScreen(fr: BaseCleanFragment, tag: String) {
        // Uses add rather than replace, so this fragment stays beneath the new screen in
        // R.id.container; commitAllowingStateLoss lets the transaction go through even after state
        // has been saved.
        parentFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .add(R.id.container, fr, tag)
            .commitAllowingStateLoss()
    }

    override fun navigateToCleanStorage() {
        openScreen(CleanStorageFragment(), "storage")
    }

    override fun navigateToCleanApps(action: StorageCategory) {
        openScreen(CleanAppsFragment()
            .also { it.action = action }, "apps")
    }

    /**
     * A viewType of 0 gives a single-column list, and any other value gives a two-column grid. A
     * new layout manager is set on every call, but the adapter is redrawn only when its viewType
     * actually changes.
     */
    override fun changeActionsViewType(viewType: Int, iconRes: Int) {
        view!!.findViewById<RecyclerView>(R.id.actions_list).layoutManager = if (viewType == 0) {
            LinearLayoutManager(requireContext())
        } else {
            GridLayoutManager(requireContext(), 2)
        }
        if (adapter.viewType != viewType) {
            adapter.viewType = viewType
            adapter.notifyDataSetChanged()
        }
        view!!.findViewById<ImageView>(R.id.layout_toggle).setImageResource(iconRes)
    }

    override fun showSelectedFileSize(selected: Long, total: Long) {
        // The percentage is selected over total, truncated: 300 MB of 1000 MB shows 30. If total
        // is 0, the float division gives NaN when selected is also 0, which shows 0, and infinity
        // otherwise.
        view!!.findViewById<TextView>(R.id.selected_percent).text =
            (100f * selected / total).toInt().toString()
        // The selected amount uses the short size format and the total uses the full format,
        // joined by a slash.
        view!!.findViewById<TextView>(R.id.selected_size).text =
            Formatter.formatShortFileSize(requireContext(), selected) +
                "/" + Formatter.formatFileSize(requireContext(), total)
    }

    override fun onContentSizeChanged(type: StorageScanner.MediaType, size: Long) {
        val s = Formatter.formatFileSize(requireContext(), size)
        var sizeView: View? = null
        // Documents writes its label directly and returns; every other type picks its label here
        // and shares the cast below.
        when (type) {
            StorageScanner.MediaType.AllFiles -> sizeView = view?.findViewById(R.id.size_all_files)
            StorageScanner.MediaType.Photo -> sizeView = view?.findViewById(R.id.size_photo)
            StorageScanner.MediaType.Audio -> sizeView = view?.findViewById(R.id.size_audio)
            StorageScanner.MediaType.Video -> sizeView = view?.findViewById(R.id.size_video)
            StorageScanner.MediaType.Documents -> {
                view!!.findViewById<TextView>(R.id.size_documents).text = s
                return
            }
        }
        (sizeView as TextView).text = s
    }

    /**
     * Adapter slots 0, 1 and 3 receive the storage, RAM and battery texts; slot 2 is left
     * unchanged. The storage text also replaces the selected_size label.
     */
    override fun onDeviceMemoryLoaded(storage: String, ram: String, battery: String) {
        adapter.sizes[0] = storage
        adapter.sizes[1] = ram
        adapter.sizes[3] = battery
        adapter.notifyDataSetChanged()
        view!!.findViewById<TextView>(R.id.selected_size).text = storage
    }

    override fun showNoPermissionAccess() {
        view!!.findViewById<View>(R.id.no_access_panel).visibility = View.VISIBLE
    }

    override fun hideNoPermissionAccess() {
        view!!.findViewById<View>(R.id.no_access_panel).visibility = View.GONE
        // The adapter is attached only here, so the action list stays empty until access has been
        // confirmed through this callback.
        view!!.findViewById<RecyclerView>(R.id.actions_list).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Under code 609 the scan starts only if all-files access is now held; otherwise nothing
        // happens. Other codes go to super.
        if (requestCode == 609) {
            val interactor = presenter.interactor
            if (StoragePermission.hasAllFilesAccess()) {
                interactor.startScan()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Code 608 matches the read request made in onStoragePermissionClick. Once read permission
        // is held, the scan starts if all-files access is already granted, and otherwise all-files
        // access is requested. If read permission was refused, nothing further happens.
        if (requestCode == 608) {
            val interactor = presenter.interactor
            if (interactor.permissionManager.hasReadPermission()) {
                if (StoragePermission.hasAllFilesAccess()) {
                    interactor.startScan()
                } else {
                    interactor.permissionManager.requestAllFilesAccess()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun setupRecyclerView(fr: MainFragment) {
        fr.view!!.findViewById<RecyclerView>(R.id.actions_list).layoutManager =
            LinearLayoutManager(fr.requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted so it runs after the current layout pass. It always installs a linear manager, so
        // any grid set before it runs is replaced.
        this.view!!.findViewById<ScrollView>(R.id.main_scroll).post {
            setupRecyclerView(this)
        }
        view.findViewById<Button>(R.id.grant_access).setOnClickListener {
            onStoragePermissionClick(
                this,
                it
            )
        }
        view.findViewById<ImageView>(R.id.layout_toggle)
            .setOnClickListener { onLayoutToggleClick(this, it) }
        // Space opens the storage screen, and every other category opens the apps screen with that
        // category. Both go through the presenter's viewState, which calls navigateToCleanStorage
        // or navigateToCleanApps back on this fragment.
        adapter.onActionClick = { action: StorageCategory ->
            when (action) {
                StorageCategory.Space -> presenterOf(this).viewState.navigateToCleanStorage()
                else -> presenterOf(this).viewState.navigateToCleanApps(action)
            }
        }
        // The all-files card starts out selected, so onCategoryClick ignores taps on it until
        // another card has been chosen.
        view.findViewById<LinearLayout>(R.id.card_all_files).isSelected = true
        bindCardClick(requireView().findViewById(R.id.card_all_files), StorageScanner.MediaType.AllFiles)
        bindCardClick(requireView().findViewById(R.id.card_audio), StorageScanner.MediaType.Audio)
        bindCardClick(
            requireView().findViewById(R.id.card_documents),
            StorageScanner.MediaType.Documents
        )
        bindCardClick(requireView().findViewById(R.id.card_photo), StorageScanner.MediaType.Photo)
        bindCardClick(requireView().findViewById(R.id.card_video), StorageScanner.MediaType.Video)
    }

    companion object {
        /**
         * Lets the companion handlers reach the private presenter delegate through a fragment
         * instance.
         */
        private fun presenterOf(fr: MainFragment): MainPresenter {
            return fr.presenter
        }

        private fun onCategoryClick(
            frg: MainFragment,
            type: StorageScanner.MediaType,
            btn: View
        ) {
            // Tapping the card that is already selected does nothing, so the sizes are not
            // recomputed.
            if (btn.isSelected) {
                return
            }
            // Clears all five cards before marking the tapped one, which keeps exactly one card
            // selected.
            frg.view!!.findViewById<LinearLayout>(R.id.card_all_files).isSelected = false
            frg.view!!.findViewById<LinearLayout>(R.id.card_audio).isSelected = false
            frg.view!!.findViewById<LinearLayout>(R.id.card_documents).isSelected = false
            frg.view!!.findViewById<LinearLayout>(R.id.card_photo).isSelected = false
            frg.view!!.findViewById<LinearLayout>(R.id.card_video).isSelected = false
            btn.isSelected = true
            val presenter = presenterOf(frg)
            val interactor: StorageScanner = presenter.interactor
            val selectedSize: Long = when (type) {
                // currentStats must already be loaded when the all-files card is tapped, otherwise
                // the !! throws.
                StorageScanner.MediaType.AllFiles -> interactor.currentStats!!.bytesUsed
                StorageScanner.MediaType.Audio -> interactor.audioSize
                StorageScanner.MediaType.Video -> interactor.videoSize
                StorageScanner.MediaType.Photo -> interactor.photoSize
                StorageScanner.MediaType.Documents -> interactor.documentSize
            }
            // The total is always currentSize, whichever category is chosen: 2 GB of audio against
            // 64 GB gives 3 percent.
            val deviceMemory: Long = interactor.currentSize
            presenter.viewState.showSelectedFileSize(selectedSize, deviceMemory)
        }

        private fun onStoragePermissionClick(frg: MainFragment, btn: View) {
            val interactor = presenterOf(frg).interactor
            // Read permission is requested first, and only when it is held does a tap go on to
            // request all-files access. When both are held, the tap does nothing.
            if (!interactor.permissionManager.hasReadPermission()) {
                interactor.permissionManager.fragment.requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    608
                )
            } else if (!StoragePermission.hasAllFilesAccess()) {
                interactor.permissionManager.requestAllFilesAccess()
            }
        }

        private fun onLayoutToggleClick(frg: MainFragment, btn: View) {
            val presenter = presenterOf(frg)
            val viewType: Int
            val iconRes: Int
            // actionsViewType alternates between 0 and 1 on the presenter. From 0 it switches to the
            // grid and shows the list icon; the icon always shows the layout the next tap returns
            // to.
            if (presenter.actionsViewType == 0) {
                presenter.actionsViewType = 1
                viewType = 1
                iconRes = R.drawable.list
            } else {
                presenter.actionsViewType = 0
                viewType = 0
                iconRes = R.drawable.tile
            }
            // The presenter's mode is stored before the view is told to change, so the stored mode
            // and the shown layout stay in step.
            presenter.viewState.changeActionsViewType(viewType, iconRes)
        }
    }
}

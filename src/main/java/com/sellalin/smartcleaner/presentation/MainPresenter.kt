/*
 * Collects storage, RAM and battery figures for the view when it first attaches, then either
 * starts a storage scan or shows the missing-permission state. Scan events come back through a
 * private listener that turns them into Moxy view commands on CleanerView. The listener must be
 * set on the interactor before startScan. The interactor's coroutine context is cancelled when the
 * presenter is destroyed.
 */
package com.sellalin.smartcleaner.presentation

import android.content.Context
import android.os.BatteryManager
import com.smart.utilitty.clean.CleanerView
import com.smart.utilitty.clean.DeviceInfo
import com.smart.utilitty.clean.ScanListener
import com.smart.utilitty.clean.StoragePermission
import com.smart.utilitty.clean.StorageScanner
import com.smart.utilitty.clean.bytesToGigabytes
import com.smart.utilitty.clean.formatOneDecimal
import kotlinx.coroutines.cancel
import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class MainPresenter(val interactor: StorageScanner) : MvpPresenter<CleanerView>() {
    private val statsObserver = StatsObserverAdapter()
    var actionsViewType = 0

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the context cancels its Job, so scan work running in that context stops once
        // the presenter is gone.
        interactor.coroutineContext.cancel()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Set before startScan so that events raised during the scan reach the view.
        interactor.callback = statsObserver
        interactor.currentStats = DeviceInfo.getStorageInfo()
        interactor.lastStats = interactor.deviceInfo.getMemoryInfo()

        val storageInfo = DeviceInfo.getStorageInfo()

        // 1. Форматируем отрезок памяти устройства
        val totalStorage =
            storageInfo.bytesTotal.bytesToGigabytes().formatOneDecimal() + "GB"
        val storageUsage =
            storageInfo.bytesUsed.bytesToGigabytes().formatOneDecimal()
        // Only the total carries the unit: formatted values 12.3 and 64.0 give "12.3 / 64.0GB".
        val storageSpace = "$storageUsage / $totalStorage"

        // 2. Получаем данные об ОЗУ устройства
        val totalRamInfo = interactor.deviceInfo.getMemoryInfo()
        val totalRamOfDevice =
            totalRamInfo.bytesTotal.bytesToGigabytes().formatOneDecimal() + "GB"
        val usedRamData = totalRamInfo.bytesUsed.bytesToGigabytes().formatOneDecimal()
        val ram = "$usedRamData / $totalRamOfDevice"

        // 3. Получаем данные об заряде аккумулятора
        val manager =
            interactor.deviceInfo.context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Capacity is an integer percentage from 0 to 100. onDeviceStatsLoaded appends the "%" sign.
        val currentChargeLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        statsObserver.onDeviceStatsLoaded(
            storageSpace,
            ram,
            currentChargeLevel
        ) // Передаем отфоматированные данные для отрисовки на экран

        // Scanning needs both the read permission and all-files access. If either one is missing,
        // the no-permission view is shown instead.
        if (interactor.permissionManager.hasReadPermission() && StoragePermission.hasAllFilesAccess()) {
            interactor.startScan()
        } else {
            statsObserver.onAccessMissing()
        }
    }

    /**
     * Bridges scanner callbacks to Moxy's viewState, so the view gets its commands through the
     * view state rather than directly.
     */
    private inner class StatsObserverAdapter : ScanListener {
        override fun onAccessMissing() {
            viewState.showNoPermissionAccess()
        }

        override fun onItemFound(type: StorageScanner.MediaType, size: Long) {
            viewState.onContentSizeChanged(type, size)
            // Every media type updates its own size. The AllFiles total also refreshes the
            // selected-size display against the interactor's currentSize.
            if (type == StorageScanner.MediaType.AllFiles) {
                viewState.showSelectedFileSize(size, interactor.currentSize)
            }
        }

        override fun onDeviceStatsLoaded(storage: String, ram: String, batteryCharge: Int) {
            viewState.onDeviceMemoryLoaded(storage, ram, "$batteryCharge%")
        }

        override fun onScanStarted() {
            viewState.hideNoPermissionAccess()
        }
    }
}

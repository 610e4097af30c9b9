/*
 * Debug screen for trying pattern updates, full manual scans and realtime scans by hand. onCreate
 * inflates the layout first, then builds one controller per section from the same binding and bus
 * Job. It then subscribes each controller to its event types on the event bus and wires its
 * buttons, and onDestroy releases the Job.
 */
package com.pelsavio.tmmssuite.debug.scantest

import android.os.Bundle
import com.pelsavio.tmmssuite.tracker.BaseActivity
import databinding.ActivityScanTestBinding
import app.coroutine.EventBusHolder
import patternevent.PatternUpdateEvent
import events.RealtimeScanEvent
import kotlinx.coroutines.Job
import realtime.RealtimeScanController
import app.scan7.ScanManager
import app.scan7.ScanSettings
import scancontrol.FullScanController
import scancontrol.RadioCheckListener
import app.pkg2.ScanProgressEvent
import app.pkg2.ScanStatusChangeEvent
import app.scan3.ScanRecordManager
import com.pelsavio.socialprivacyscanner.update.UpdateManager
import updatetest.UpdateController

class ScanTestActivity : BaseActivity() {
    /**
     * Passed to every controller and released in onDestroy.
     */
    val busJob = Job()
    lateinit var binding: ActivityScanTestBinding

    lateinit var patternUpdate: UpdateController
    lateinit var fullManualScan: FullScanController
    lateinit var realtimeScan: RealtimeScanController
    val scanMode = ScanRecordManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityScanTestBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // Check the radio button that matches the current protection level
        when (ScanSettings.getProtectionLevel().ordinal) {
            0 -> binding.rdGroupMethod.check(binding.rdMthDefer.id)
            1 -> binding.rdGroupMethod.check(binding.rdMthDelete.id)
            2 -> binding.rdGroupMethod.check(binding.rdMthAll.id)
        }
        binding.rdGroupMethod.setOnCheckedChangeListener(
            RadioCheckListener(
                this
            )
        )

        // The sections below read these lateinit fields, so they must be assigned before any
        // subscription is made.
        patternUpdate = UpdateController(this, binding, busJob)
        fullManualScan = FullScanController(this, binding, busJob)
        realtimeScan = RealtimeScanController(binding, busJob)

        // Pattern update section
        val updater = patternUpdate
        EventBusHolder.getBus().subscribe(updater.busJob, eventClass = PatternUpdateEvent::class.java) {
            updater.onPatternUpdateEvent(it)
        }
        val isUpdating = UpdateManager.isUpdating()
        val updateBinding = updater.binding
        // A running update wins over a running scan, so if both are active the text reports the
        // update.
        if (isUpdating) {
            updateBinding.tvUpdateStatus.text = "Another update is running, please wait"
        } else if (ScanManager.isScanning()) {
            updateBinding.tvUpdateStatus.text = "Another scan is running, please wait"
        } else {
            updateBinding.tvUpdateStatus.text = "Ready"
        }
        updateBinding.btnUpdate.setOnClickListener { updater.startUpdate() }

        // Full manual scan section
        val scanner = fullManualScan
        EventBusHolder.getBus().subscribe(scanner.busJob, eventClass = ScanProgressEvent::class.java) {
            scanner.onScanProgress(it)
        }
        // Progress and status changes are separate event types, both subscribed on the scanner's
        // job.
        EventBusHolder.getBus().subscribe(scanner.busJob, eventClass = ScanStatusChangeEvent::class.java) {
            scanner.onScanStatusChange(it)
        }
        val scanBinding = scanner.binding
        // The box is set before its listener is attached, so restoring the saved value does not
        // call onScanOptionChanged.
        scanBinding.cbScanOption.isChecked = ScanSettings.isScanOptionEnabled()
        scanBinding.cbScanOption.setOnCheckedChangeListener { _, isChecked ->
            scanner.onScanOptionChanged(isChecked)
        }
        scanBinding.btnFullScan.setOnClickListener { scanner.startScan() }

        // Realtime scan section
        val realtime = realtimeScan
        EventBusHolder.getBus().subscribe(realtime.busJob, eventClass = RealtimeScanEvent::class.java) {
            realtime.onRealtimeScanEvent(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the Job handed to the three controllers, after the superclass teardown.
        EventBusHolder.release(busJob)
    }

}

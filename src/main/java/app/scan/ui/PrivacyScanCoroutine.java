/*
 * Coroutine body that saves the scan level and brings the SD card scan flag in the UI state in
 * line with storage permission. create builds a fresh instance bound to the same fragment, invoke
 * runs create and then invokeSuspend, and the body finishes in one call without suspending.
 */
package app.scan.ui;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.log.AppGlobals;
import app.permission.util.SystemUtils;
import app.scan3.ScanRecordManager;
import app.scan7.ScanSettings;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class PrivacyScanCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ScanSettingsFragment2 viewModel;

    public PrivacyScanCoroutine(ScanSettingsFragment2 viewModel, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new PrivacyScanCoroutine(viewModel, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((PrivacyScanCoroutine) create((CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows any failure carried by the resume value before doing any work.
        ResultKt.throwOnFailure(result);
        ScanSettingsViewModel vm = viewModel.getViewModel();
        vm.persistLevel();
        boolean storageGranted = SystemUtils.hasStorageAccess(AppGlobals.appContext);
        ScanRecordManager repository = vm.repository;
        // Without storage access the saved SD card setting is switched off, so the state built
        // below also reports it off.
        if (!storageGranted) {
            repository.setSdCardScanEnabled(false);
        }
        MutableStateFlow state;
        Object value;
        boolean sdCardEnabled;
        // Reads the current state and retries compareAndSet until no other writer replaced it in
        // between; sdCardEnabled is true only when storage is granted and the saved SD card
        // setting is on.
        do {
            state = vm.getMutableState();
            value = state.getValue();
            sdCardEnabled = false;
            if (storageGranted) {
                repository.getClass();
                sdCardEnabled = ScanSettings.isSdCardScan();
            }
        } while (!state.compareAndSet(value, UiState.copy(
                (UiState) value,
                0, false, false, 0, false, sdCardEnabled, 0,
                false, 0, 0, false, 2015)));
        return Unit.INSTANCE;
    }
}

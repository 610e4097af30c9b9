/*
 * Future-based loader that ties one load to a Context and turns a raw response stream into a
 * relayed pipeline. The constructor registers the loader in a per-Context weak map kept by the
 * holder's registry, unless the context is gone or the load has already finished. onCompleted
 * receives the raw result. An error, or a failure inside handleResponse, is wrapped in a
 * BackgroundTask and sent either to the holder's Handler or to the registry dispatcher.
 * handleResponse wraps the stream in a RelayHandler, attaches buffers, and chains follow-up tasks
 * that end back at this loader through ActionConfig. cancelCleanup closes whichever stream is
 * current.
 */
package image.loader;

import app.devicescan.SimStateListener;
import app.net.frame.ResponseBuffer;
import app.net.frame.RelayHandler;
import app.net.frame.SslEngineInput;
import app.net.frame.TaskDispatcher;
import app.certificate.CertCheckCallback;
import app.layout.state.BackgroundTask;
import app.receiver.DispatchWrapper;
import app.tasks4.ClosingTask;
import app.tasks4.TaskChainContinuation;
import app.util.SimUtils;
import work.ActionConfig;

import android.content.Context;
import android.os.Handler;

import future.CancelableCallback;
import future.ResultFuture;

import request.ContextHolder;
import request.RequestConfig;

public final class ContextAwareLoader extends ResultFuture implements CancelableCallback {
    /**
     * Holder and owner reference the same LoadHolder; owner is the one used for error routing.
     */
    public final LoadHolder holder;
    public final SimUtils dataSource;
    public RequestConfig requestConfig;
    /**
     * Starts as the raw stream and becomes the RelayHandler proxy in handleResponse; cancelCleanup
     * closes whichever is current.
     */
    public SslEngineInput responseStream;
    public final LoadHolder owner;
    public final ContextAwareLoader self;

    public ContextAwareLoader(LoadHolder loadHolder, SimUtils simUtils) {
        this.holder = loadHolder;
        this.dataSource = simUtils;
        this.owner = loadHolder;
        LoadRegistry loadRegistry = loadHolder.registry;
        // The context is held weakly, so it can already be null, in which case the loader is not
        // registered.
        Context context = (Context) loadHolder.contextRef.get();
        // getClass here only forces a NullPointerException if the registry is null, before it is
        // used.
        loadRegistry.getClass();
        if (context != null && !done && !isCancelled()) {
            ContextWeakMap map;
            // The registry lock makes the get-or-create of a context's map atomic, so two loaders
            // never create separate maps for one context. The put into the map runs after the lock
            // is released.
            synchronized (loadRegistry) {
                map = (ContextWeakMap) loadRegistry.contextMaps.get(context);
                if (map == null) {
                    ContextWeakMap contextWeakMap = new ContextWeakMap();
                    loadRegistry.contextMaps.put(context, contextWeakMap);
                    map = contextWeakMap;
                }
            }
            // Uses the map as a set of loaders; WeakHashMap keys are weak, so the entry disappears
            // once the loader is no longer strongly reachable.
            map.put(this, Boolean.TRUE);
        }
        this.self = this;
    }

    @Override
    public final void cancelCleanup() {
        SslEngineInput sslEngineInput = this.responseStream;
        if (sslEngineInput != null) {
            sslEngineInput.close();
        }
    }

    @Override
    public final void onCompleted(Exception exc, Object obj) {
        // Results that arrive after cancellation are dropped without any error dispatch.
        if (isCancelled()) {
            return;
        }
        if (exc != null) {
            LoadHolder loadHolder = this.owner;
            loadHolder.getClass();
            BackgroundTask backgroundTask = new BackgroundTask(loadHolder, this, exc, null);
            Handler handler = loadHolder.handler;
            // Without a Handler the error task goes to the registry's shared dispatcher; with one
            // it is posted to that Handler's thread.
            if (handler == null) {
                ((TaskDispatcher) loadHolder.registry.core.dispatcher).dispatch(backgroundTask);
                return;
            } else {
                TaskDispatcher.post(handler, backgroundTask);
                return;
            }
        }
        try {
            handleResponse(obj);
        } catch (Exception e) {
            LoadHolder loadHolder2 = this.owner;
            loadHolder2.getClass();
            BackgroundTask backgroundTask2 = new BackgroundTask(loadHolder2, this, e, null);
            Handler handler2 = loadHolder2.handler;
            if (handler2 == null) {
                ((TaskDispatcher) loadHolder2.registry.core.dispatcher).dispatch(backgroundTask2);
            } else {
                TaskDispatcher.post(handler2, backgroundTask2);
            }
        }
    }

    public final void handleResponse(Object obj) {
        LoadResult result = (LoadResult) obj;
        this.responseStream = result.stream;
        this.owner.getClass();
        SslEngineInput stream = this.responseStream;
        RelayHandler proxy;
        // An existing RelayHandler is reused rather than wrapped a second time.
        if (!(stream instanceof RelayHandler)) {
            proxy = new RelayHandler();
            proxy.setUpstream(stream);
        } else {
            proxy = (RelayHandler) stream;
        }
        // The proxy replaces the raw stream, so cancelCleanup closes the proxy.
        this.responseStream = proxy;
        long j = result.timestamp;
        // The result's timestamp goes to the completion callback attached to the proxy session.
        CertCheckCallback completedCallback = new CertCheckCallback(this, j);
        proxy.session = completedCallback;
        SimUtils simUtils = this.dataSource;
        // The proxy's request id keys the continuation that runs when the closing task completes.
        String key = proxy.getRequestId();
        ResponseBuffer proxyResponseBody = new ResponseBuffer();
        ResultFuture proxyCallback = new ClosingTask(proxy);
        proxy.reader = new ContextHolder(proxyResponseBody, 3);
        proxy.writer = new DispatchWrapper(12, proxyCallback, proxyResponseBody, false);
        TaskChainContinuation continuation = new TaskChainContinuation(simUtils, key);
        // The chain runs the closing task, then the SIM-state listener, and finally ActionConfig
        // wrapping this loader.
        proxyCallback.then(new SimStateListener(continuation, 15)).setCallback(new ActionConfig(this));
    }
}

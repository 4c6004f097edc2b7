/*
 * Sends telemetry payloads through the shared ApiManager. The static API descriptor pairs a client
 * key with a TelemetryClientBuilder and is built once for all instances. enqueue wraps the payload
 * in an ActivityResultHandler of kind 0 as the request action, may attach a timing listener to the
 * task, then posts the request to the manager's handler. The task is returned for the caller to
 * observe.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;

import apicalls.ApiKey;
import apicalls.ApiManager;
import apicalls.Client;
import apicalls.Dispatcher;
import apicalls.HandlerExecutor;
import apicalls.RequestBuilder;
import apicalls.TimedRequest;

import apis.ApiClient;
import apis.ClientOptions;

import clients.ActionSheet;
import clients.ClientSettings;

import features.FeatureInfo;

import featuresets.FeatureSets;

import futures.CompletionEntry;
import futures.TaskFuture;
import futures.TaskQueue;
import futures.TaskRecord;

import handlers.ApiHandler;

import keys.ClientKey;

import shared.ApiDescriptor;

import java.util.ArrayDeque;

public final class TelemetryUploader extends ApiClient {
    public static final ApiDescriptor API;

    static {
        ClientKey clientKey = new ClientKey(27);
        TelemetryClientBuilder clientBuilder = new TelemetryClientBuilder(0);
        API = new ApiDescriptor(clientBuilder, clientKey);
    }

    public TelemetryUploader(Context context) {
        super(context, API, ClientOptions.DEFAULT);
    }

    public final TaskFuture enqueue(ActionSheet data) {
        TimedRequest timedRequest = null;
        RequestBuilder builder = new RequestBuilder((Object) null);
        FeatureInfo[] features = {FeatureSets.TELEMETRY_FEATURE};
        builder.features = features;
        builder.autoResolve = false;
        // The action holds data as its target; autoResolve false and the single telemetry feature
        // are copied into the request built next.
        builder.action = new ActivityResultHandler(0, data);
        RequestBuilder request = new RequestBuilder(builder, features, false, builder.methodKey);
        TaskRecord taskRecord = new TaskRecord();
        ApiManager apiManager = this.manager;
        apiManager.getClass();
        int methodKey = request.methodKey;
        ApiHandler handler = apiManager.handler;
        TaskFuture task = taskRecord.task;
        // Registers a timing record on the task when telemetry is tracked for this call.
        track: {
            // A methodKey of 0 skips timing, as does shouldTrack returning false, since
            // timedRequest then stays null.
            if (methodKey != 0) {
                ApiKey key = apiKey;
                if (apiManager.shouldTrack()) {
                    ClientSettings.getInstance().getClass();
                    timedRequest = new TimedRequest(apiManager, methodKey, key, System.currentTimeMillis(), SystemClock.elapsedRealtime());
                }
                if (timedRequest != null) {
                    handler.getClass();
                    HandlerExecutor executor = new HandlerExecutor(handler);
                    task.getClass();
                    CompletionEntry entry = new CompletionEntry(executor, timedRequest);
                    TaskQueue queue = task.listenerQueue;
                    synchronized (queue.lock) {
                        // The listener queue is created lazily under its lock, so the first entry
                        // allocates it.
                        if (queue.queue == null) {
                            queue.queue = new ArrayDeque<>();
                        }
                        queue.queue.add(entry);
                    }
                    // If the task is not complete, the entry waits in the queue and the block is
                    // left; if it already completed, the queue is flushed at once so the new
                    // listener still runs.
                    synchronized (task.lock) {
                        if (!task.complete) {
                            break track;
                        }
                    }
                    task.listenerQueue.flush(task);
                }
            }
        }
        Client client = new Client(request, taskRecord, exceptionMapper);
        // Message 4 carries a Dispatcher with the manager's current requestCounter value; the
        // request runs later on the handler's thread, so the task is returned before it starts.
        handler.sendMessage(handler.obtainMessage(4, new Dispatcher(client, apiManager.requestCounter.get(), this)));
        return task;
    }
}

/*
 * Runs one of nine unrelated jobs chosen by kind, casting first and second to the types that job
 * expects, so a caller must pair each kind with matching objects or run throws ClassCastException.
 * Kinds 0 to 7 have their own cases, and any other value falls to the default branch. That branch
 * parses a WebSocket message into a ServerEvent, updates the connection for the
 * connection_established and error events, and then hands every event to the connection's
 * eventHandler. Two cases, 1 and 2, skip their work once FensaTix reports a crash for their class
 * and record any new throwable instead of letting it escape.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import billing.BillingClientWrapper;

import collect.CollectionHelpers;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.j0_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pusher.client.channel.impl.ChannelManager;
import com.pusher.client.channel.impl.InternalChannel;

import connection.WebSocketConnection;

import fensatix.FensaTix;

import events.ServerEvent;

import indexing.TreeIndexer;

import json.ApiResponse;
import json.JsonParser;
import json.JsonParserBuilder;

import messaging.IntentHandler;
import messaging.ResultSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import runtime.Intrinsics;

import state.ConnectionState;

import text.Charsets;

/**
 * Runs one of several callbacks, picked by {@code kind}, on the two stored objects.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int type, Object a1, Object a2) {
        kind = type;
        first = a1;
        second = a2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Integer num = (Integer) first;
                List processedEvents = (List) second;
                Intrinsics.checkNotNullParameter(processedEvents, "$processedEvents");

                // A batch is retried only when its code is absent from acceptedCodes and present
                // in retryCodes; any other code leaves pending events and retryCount untouched.
                if (!CollectionHelpers.contains(EventRetryState.acceptedCodes, num)
                        && CollectionHelpers.contains(EventRetryState.retryCodes, num)) {

                    // After five retries the queue is dropped and the counter reset, so with
                    // retryCount 4 a failure requeues and makes it 5, and the next failure clears
                    // everything.
                    if(EventRetryState.retryCount >= 5) {
                        EventRetryState.pendingEvents().clear();
                        EventRetryState.retryCount = 0; // Reset retry count.

                    } else {
                        // Requeue the events and increase the retry count.
                        EventRetryState.pendingEvents().addAll(0, (List) processedEvents);
                        EventRetryState.retryCount++;

                    }

                }

                break;
            }
            case 1: {
                String tree = (String) first;
                TreeIndexer indexer = (TreeIndexer) second;
                String TAG = TreeIndexer.TAG;

                if (!FensaTix.isCrashed(TreeIndexer.class)) {
                    try {
                        Intrinsics.checkNotNullParameter(tree, "$tree");
                        Intrinsics.checkNotNullParameter(indexer, "this$0");

                        j0_2.a.getClass();
                        byte[] bytes = tree.getBytes(Charsets.DEFAULT);
                        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
                        String str = j0_2.u("MD5", bytes);
                        Date date = AccessToken.o;

                        AccessToken token = AccessToken.c_2.b();
                        // An MD5 digest equal to the indexer's previous digest means the same tree
                        // was already sent, so run returns without a request; a null digest never
                        // matches and the request is still sent.
                        if (str != null && Intrinsics.areEqual(str, indexer.previousDigest)) {
                            return;
                        }

                        indexer.sendIndexRequest(TreeIndexer.RequestFactory.create(tree, token, FacebookSdk.getApplicationId()), str);

                    } catch (Throwable th) {
                        FensaTix.recordCrash(TreeIndexer.class, th);
                    }
                }
                break;
            }
            case 2: {
                BillingClientWrapper wrapper = (BillingClientWrapper) first;
                final Runnable queryPurchaseHistoryRunnable = (Runnable) second;
                BillingClientWrapper.Companion companion = BillingClientWrapper.Companion;

                if (!FensaTix.isCrashed(BillingClientWrapper.class)) {
                    try {
                        Intrinsics.checkNotNullParameter(wrapper, "this$0");
                        Intrinsics.checkNotNullParameter(queryPurchaseHistoryRunnable, "$queryPurchaseHistoryRunnable");

                        // A new ArrayList copy of pendingSkus is passed, so later changes to the
                        // wrapper's set do not alter this query.
                        wrapper.querySkuDetails(new ArrayList<>(wrapper.pendingSkus), queryPurchaseHistoryRunnable);
                    } catch (Throwable th3) {
                        FensaTix.recordCrash(BillingClientWrapper.class, th3);
                    }
                }

                break;
            }
            case 3: {
                final JobService jobService = (JobInfoSchedulerService)first;
                final JobParameters jobParameters = (JobParameters)second;
                int i = JobInfoSchedulerService.d;
                // Passing false tells the JobScheduler the job is done and should not be
                // rescheduled.
                jobService.jobFinished(jobParameters, false);
                break;
            }
            case 4: {
                IntentHandler handler = (IntentHandler) first;
                final Intent intent = (Intent) second;
                // getClass() on handler throws NullPointerException for a null handler before the
                // static handle call runs.
                handler.getClass();
                IntentHandler.handle(intent);
                break;
            }
            case 5: {
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) first;
                final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) second;
                com.google.firebase.messaging.a_2 sharedStore = FirebaseMessaging.m;
                firebaseMessaging.getClass();
                try {
                    // The call's value or its Exception completes the task source, so a waiting
                    // Task finishes in either case rather than hanging.
                    taskCompletionSource.setResult(firebaseMessaging.a());
                }
                catch (Exception ex) {
                    taskCompletionSource.setException(ex);
                }
                break;
            }
            case 6: {
                ResultSource source = (ResultSource) first;
                final TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) second;
                source.getClass();
                try {
                    taskCompletionSource2.setResult(source.get());
                }
                catch (Exception ex2) {
                    taskCompletionSource2.setException(ex2);
                }
                break;
            }
            case 7: {
                ChannelManager.a((ChannelManager)first, (InternalChannel)second);
                break;
            }
            default: {
                WebSocketConnection connection = (WebSocketConnection) first;
                String s = (String) second;
                Logger logger = WebSocketConnection.LOGGER;
                connection.getClass();

                JsonParserBuilder builder = new JsonParserBuilder();
                // The parser is built with escaping off, and its ApiResponse result is wrapped as
                // a ServerEvent whose name picks the branch below.
                builder.escaping = false;
                JsonParser parser = builder.create();
                ServerEvent event = new ServerEvent((ApiResponse) parser.parse(ApiResponse.class, s));

                if (event.getName().equals("pusher:connection_established")) {
                    // The event data is itself a JSON string, so it is parsed a second time into a
                    // Map to reach its fields.
                    Map h = (Map) WebSocketConnection.PARSER.parse(Map.class, event.getData());

                    // The socket id comes with the payload of the connection_established event.
                    connection.socketId = (String) h.get("socket_id");
                    // updateState is called only on an actual change, so a repeated
                    // connection_established does not signal CONNECTED twice, while the socket id
                    // and attempt count are still refreshed.
                    if (connection.state != ConnectionState.CONNECTED) {
                        connection.updateState(ConnectionState.CONNECTED);
                    }
                    // A successful connection resets reconnectAttempts so later reconnects start
                    // counting from zero.
                    connection.reconnectAttempts = 0;
                } else if (event.getName().equals("pusher:error")) {
                    Map h = (Map) WebSocketConnection.PARSER.parse(Map.class, event.getData());
                    String e = (String) h.get("message");
                    Object codeObj = h.get("code");
                    String str = null;
                    if (codeObj != null) {
                        // The code arrives as a Double and is rounded to a long before formatting,
                        // so 4001.0 becomes "4001" rather than "4001.0"; a missing code is
                        // reported as null.
                        Double doubleVal = (Double) codeObj;
                        str = String.valueOf(Math.round(doubleVal));
                    }

                    connection.reportError(e, str, null);
                }

                // Every event, including the two handled above, is passed on to the event handler
                // after any state updates.
                connection.eventHandler.accept(event);
            }
        }
    }
}

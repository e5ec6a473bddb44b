/*
 * Runs one of several unrelated deferred actions, chosen by the integer id fixed at construction,
 * against a single target object. Each case casts that target to its own type. Callers build it
 * with a target and an id and hand it to anything that runs Runnables; run() then switches on the
 * id. Any id other than 0 to 12 falls to the default branch, which treats the target as a View.
 * The cases share no state beyond the two final fields and the loop index declared at the top of
 * run(), and a target of the wrong class fails at the cast with a ClassCastException.
 */
package app.toolbar;

import android.animation.Animator;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.core.PriceFormatter;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.j0_2;
import com.pusher.client.channel.impl.BaseChannel;

import de.tallator.bibflirt.ui.common.HeadLayer;
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout;
import de.tallator.bibflirt.ui.common.swiperefresh.RefreshEndListener;
import de.tallator.bibflirt.ui.main.NotesAdapter;
import de.tallator.bibflirt.ui.main.NotesFragment;
import de.tallator.bibflirt.ui.map.MapZoomActivity;
import de.tallator.bibflirt.utils.ViewExtensionsKt;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import k2.k_2;

import l2.a0_2;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(). Ids 0 to 12 have their own cases, and every other value,
     * negative ones included, reaches the default that re-enables a View.
     */
    public final int id;
    /**
     * Stored untyped, so a mismatch between the id and the target's class only shows up when run()
     * casts it.
     */
    public final Object target;

    /**
     * Takes the target first and the id second, the reverse of the field order. Neither argument
     * is checked here.
     */
    public DispatchRunnable(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        // Set only in case 5, when the delegate class name argument is null or empty.
        boolean missingClassName = false;
        // Loop index for case 2's table loop. It is a local, so it starts at 0 on every run.
        int i = 0;
        switch (this.id) {
            case 0:
                e_2.G((Context) this.target);
                return;
            case 1:
                Intrinsics.checkNotNull(this.target);
                Intrinsics.checkNotNullParameter(null, "this$0");
                throw null;
            case 2: {
                s1.i_2 client = (s1.i_2) this.target;
                Intrinsics.checkNotNullParameter(client, "this$0");
                s1.g_2 tracker = client.b;
                s1.g_2.c_2 observer = client.e;
                // The observer is a property that may not be set yet. An unset one aborts with
                // Kotlin's uninitialized-property exception rather than silently removing nothing.
                if (observer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("observer");
                    throw null;
                }
                tracker.getClass();
                s1.g_2.d_2 wrapper;
                // Removes the observer's wrapper from tracker.j while holding that same object as
                // the lock. A null result means the observer was not registered, and then no
                // counters are touched.
                synchronized (tracker.j) {
                    wrapper = tracker.j.c(observer);
                }
                if (wrapper != null) {
                    s1.g_2.b_2 counter = tracker.i;
                    int[] wrapperTableIds = wrapper.b;
                    // The decrement loop works on a copy of the wrapper's table ids rather than on
                    // the wrapper's own array.
                    int[] tableIds = Arrays.copyOf(wrapperTableIds, wrapperTableIds.length);
                    counter.getClass();
                    Intrinsics.checkNotNullParameter(tableIds, "tableIds");
                    int changed;
                    // Counts are decremented under the counter's own lock. The comparison reads
                    // the value before the decrement, so only a table whose count drops from 1 to
                    // 0 sets counter.d and marks a change. For ids {2, 5} with counts 3 and 1,
                    // table 2 goes to 2 with no change, while table 5 goes to 0 and sets changed.
                    synchronized (counter) {
                        int length = tableIds.length;
                        changed = 0;
                        for (; i < length; i++) {
                            int tableId = tableIds[i];
                            if (counter.a[tableId]-- == 1L) {
                                counter.d = true;
                                changed = 1;
                            }
                        }
                        kc.j_2 unit = kc.j_2.a;
                    }
                    // The follow-up call on tracker runs outside the counter lock. It runs only
                    // when some count reached zero and tracker.a.k() returns true.
                    if (changed != 0 && tracker.a.k()) {
                        tracker.e(tracker.a.g().O());
                    }
                }
                return;
            }
            case 3: {
                s1.l_2 source = (s1.l_2) this.target;
                Intrinsics.checkNotNullParameter(source, "this$0");
                source.getClass();
                throw null;
            }
            case 4:
                androidx.work.impl.background.systemalarm.c_2.b((androidx.work.impl.background.systemalarm.c_2) this.target);
                return;
            case 5:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                Intrinsics.checkNotNullParameter(constraintTrackingWorker, "this$0");
                // The whole delegation is skipped when the worker's future k already holds a
                // v2.a_2.b_2 in its field d. Otherwise each path below either completes k directly
                // or leaves it to a listener on the delegate's work.
                if (!(constraintTrackingWorker.k.d instanceof v2.a_2.b_2)) {
                    // The delegate's class name comes from the worker's input data under the
                    // ARGUMENT_CLASS_NAME key. A non-String value is treated like a missing one.
                    Object obj = constraintTrackingWorker.e.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                    String str = obj instanceof String ? (String) obj : null;
                    k_2 logger = k_2.d();
                    Intrinsics.checkNotNullExpressionValue(logger, "get()");
                    if (str == null || str.length() == 0) {
                        missingClassName = true;
                    }
                    // Without a class name nothing can be created, so the future is completed with
                    // a_3 and run() returns before the worker factory is asked.
                    if (missingClassName) {
                        logger.b(x2.a_2.a, "No worker to delegate to.");
                        v2.c_2<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        future.i(new androidx.work.c_2.a_2.a_3());
                        return;
                    }
                    // Asks the worker factory for an instance of the named class, passing the
                    // application context and the worker parameters. The result is kept in field l
                    // so that the later start uses the same delegate.
                    androidx.work.c_2 delegate = constraintTrackingWorker.e.e.a(constraintTrackingWorker.d, str, constraintTrackingWorker.h);
                    constraintTrackingWorker.l = delegate;
                    if (delegate == null) {
                        logger.a(x2.a_2.a, "No worker to delegate to.");
                        v2.c_2<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        future.i(new androidx.work.c_2.a_2.a_3());
                        return;
                    }
                    // Looks up this worker's own stored work spec by its id string through the
                    // WorkManager database. If no spec is found, the future is completed with a_3
                    // without logging.
                    a0_2 workManager = a0_2.c(constraintTrackingWorker.d);
                    Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(applicationContext)");
                    t2.t_2 workSpecDao = workManager.c.u();
                    String uuid = constraintTrackingWorker.e.a.toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "id.toString()");
                    t2.s_2 workSpec = workSpecDao.r(uuid);
                    if (workSpec == null) {
                        v2.c_2<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        String tag = x2.a_2.a;
                        future.i(new androidx.work.c_2.a_2.a_3());
                        return;
                    }
                    r2.p trackers = workManager.j;
                    Intrinsics.checkNotNullExpressionValue(trackers, "workManagerImpl.trackers");
                    // Builds a constraint tracker over the WorkManager trackers, with this worker
                    // as its callback. It is loaded with only this one work spec and then asked
                    // whether the constraints for this id hold right now.
                    p2.d_2 constraints = new p2.d_2(trackers, constraintTrackingWorker);
                    constraints.d(d.a_2.x(workSpec));
                    String uuid2 = constraintTrackingWorker.e.a.toString();
                    Intrinsics.checkNotNullExpressionValue(uuid2, "id.toString()");
                    // When the constraints are unmet, the future is completed with b_2, which the
                    // log line reports as a retry request, and the delegate is never started.
                    if (!constraints.c(uuid2)) {
                        logger.a(x2.a_2.a, "Constraints not met for delegate " + str + ". Requesting retry.");
                        v2.c_2<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        future.i(new androidx.work.c_2.a_2.b_2());
                        return;
                    }
                    logger.a(x2.a_2.a, "Constraints met for delegate " + str);
                    try {
                        androidx.work.c_2 startedDelegate = constraintTrackingWorker.l;
                        Intrinsics.checkNotNull(startedDelegate);
                        // Starts the delegate and forwards its outcome. An h1.b_2 listener, built
                        // from tag 4, this worker and the delegate's future, is attached together
                        // with the object in e.c.
                        v2.a_2 startWork = startedDelegate.d();
                        Intrinsics.checkNotNullExpressionValue(startWork, "delegate!!.startWork()");
                        startWork.b(new h1.b_2(4, constraintTrackingWorker, startWork), constraintTrackingWorker.e.c);
                    } catch (Throwable th) {
                        String tag = x2.a_2.a;
                        String message = androidx.viewpager2.adapter.a_2.f("Delegated worker ", str, " threw exception in startWork.");
                        if (((k_2.a_2) logger).c <= 3) {
                            Log.d(tag, message, th);
                        }
                        // Under lock i, flag j decides the outcome. When j is set, which the log
                        // calls unmet constraints, the future gets b_2 for a retry; otherwise it
                        // gets a_3.
                        synchronized (constraintTrackingWorker.i) {
                            if (constraintTrackingWorker.j) {
                                logger.a(tag, "Constraints were unmet, Retrying.");
                                v2.c_2<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                                Intrinsics.checkNotNullExpressionValue(future, "future");
                                future.i(new androidx.work.c_2.a_2.b_2());
                            } else {
                                v2.c_2<androidx.work.c_2.a_2> future = constraintTrackingWorker.k;
                                Intrinsics.checkNotNullExpressionValue(future, "future");
                                future.i(new androidx.work.c_2.a_2.a_3());
                            }
                        }
                    }
                }
                return;
            case 6:
                String appId = (String) this.target;
                b4.c_2 manager = b4.c_2.a;
                String zero = "0";
                // The whole request is skipped when q4.a_2.b reports b4.c_2 as flagged. Inside,
                // any throwable is handed to q4.a_2.a for that class instead of escaping run().
                if (!q4.a_2.b(b4.c_2.class)) {
                    try {
                        Bundle bundle = new Bundle();
                        Context applicationContext = FacebookSdk.getApplicationContext();
                        com.facebook.internal.a_2 cachedIdentifiers = com.facebook.internal.a_2.f;
                        com.facebook.internal.a_2 identifiers = com.facebook.internal.a_2.a_3.a(applicationContext);
                        // extinfo is a JSON array of five strings in fixed order: device model, an
                        // identifier from the SDK's identifiers object, a literal 0, a 1 or 0 from
                        // g4.e_2.c(), and language_country.
                        JSONArray jSONArray = new JSONArray();
                        String model = Build.MODEL;
                        if (model == null) {
                            model = "";
                        }
                        jSONArray.put(model);
                        // identifiers.a() is called twice. The entry is an empty string when
                        // identifiers is null or a() returns null.
                        jSONArray.put((identifiers == null ? null : identifiers.a()) != null ? identifiers.a() : "");
                        jSONArray.put("0");
                        jSONArray.put(g4.e_2.c() ? "1" : zero);
                        j0_2 utility = j0_2.a;
                        Locale locale = null;
                        // Reading the locale from the application configuration may fail or yield
                        // null, and then the JVM default locale is used. German for Germany gives
                        // de_DE.
                        try {
                            locale = FacebookSdk.getApplicationContext().getResources().getConfiguration().locale;
                        } catch (Exception ignored) {
                        }
                        if (locale == null) {
                            locale = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                        }
                        jSONArray.put(locale.getLanguage() + "_" + locale.getCountry());
                        String extInfo = jSONArray.toString();
                        Intrinsics.checkNotNullExpressionValue(extInfo, "extInfoArray.toString()");
                        bundle.putString("device_session_id", b4.c_2.a());
                        bundle.putString("extinfo", extInfo);
                        String graphValue = GraphRequest.k;
                        // The Graph path is the app id followed by /app_indexing_session,
                        // formatted with Locale.US, so an app id of 123 gives
                        // 123/app_indexing_session.
                        String format = String.format(Locale.US, "%s/app_indexing_session", Arrays.copyOf(new Object[]{appId}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
                        // Runs the request on this thread through c() and reads its JSON body d,
                        // which may be null.
                        JSONObject jSONObject = GraphRequest.c_2.j(format, bundle, null).c().d;
                        AtomicBoolean atomicBoolean = b4.c_2.g;
                        // A missing body and a missing key both count as disabled. When disabled,
                        // b4.c_2.e is cleared; when enabled, the indexer in b4.c_2.d has c()
                        // called if it is present.
                        atomicBoolean.set(jSONObject == null ? false : jSONObject.optBoolean("is_app_indexing_enabled", false));
                        if (!atomicBoolean.get()) {
                            b4.c_2.e = null;
                        } else {
                            b4.g_2 indexer = b4.c_2.d;
                            if (indexer != null) {
                                indexer.c();
                            }
                        }
                        // h is reset only after a request that did not throw. The catch path
                        // returns with h unchanged.
                        b4.c_2.h = false;
                        return;
                    } catch (Throwable th2) {
                        q4.a_2.a(b4.c_2.class, th2);
                        return;
                    }
                } else {
                    return;
                }
            case 7:
                x7.e_2 task = (x7.e_2) this.target;
                Object lock = x7.e_2.m;
                task.b(false);
                return;
            case 8:
                BaseChannel.c((BaseChannel) this.target);
                return;
            case 9:
                ((HeadLayer) this.target).hide();
                return;
            case 10:
                CustomSwipeRefreshLayout customSwipeRefreshLayout = (CustomSwipeRefreshLayout) this.target;
                int animateDuration = CustomSwipeRefreshLayout.ANIMATE_DURATION;
                Intrinsics.checkNotNullParameter(customSwipeRefreshLayout, "this$0");
                // Marks the layout as returning to start before animating, and records the
                // target's current top as the start offset.
                customSwipeRefreshLayout.returningToStart = true;
                View view = customSwipeRefreshLayout.target;
                Intrinsics.checkNotNull(view);
                int top = view.getTop();
                RefreshEndListener endListener = customSwipeRefreshLayout.endListener;
                customSwipeRefreshLayout.fromOffset = top;
                // The same Animation object is reused on every run, so it is reset and given its
                // duration, end listener and interpolator again before each start.
                customSwipeRefreshLayout.animation.reset();
                customSwipeRefreshLayout.animation.setDuration(customSwipeRefreshLayout.duration);
                customSwipeRefreshLayout.animation.setAnimationListener(endListener);
                customSwipeRefreshLayout.animation.setInterpolator(customSwipeRefreshLayout.interpolator);
                View view2 = customSwipeRefreshLayout.target;
                Intrinsics.checkNotNull(view2);
                view2.startAnimation(customSwipeRefreshLayout.animation);
                return;
            case 11:
                NotesFragment notesFragment = (NotesFragment) this.target;
                NotesFragment.Companion companion = NotesFragment.Companion;
                Intrinsics.checkNotNullParameter(notesFragment, "this$0");
                // Pushes the fragment's current location into the adapter and redraws all rows. A
                // null adapter or location throws Kotlin's NullPointerException, which the catch
                // below does not handle. Only an IllegalStateException is logged through Timber
                // and swallowed.
                try {
                    NotesAdapter notesAdapter = notesFragment.adapter;
                    Intrinsics.checkNotNull(notesAdapter);
                    Location location = notesFragment.location;
                    Intrinsics.checkNotNull(location);
                    notesAdapter.location = location;
                    notesAdapter.notifyDataSetChanged();
                    return;
                } catch (IllegalStateException e) {
                    Object[] args = new Object[0];
                    Timber.e(e, null, Arrays.copyOf(args, 0));
                    return;
                }
            case 12:
                MapZoomActivity mapZoomActivity = (MapZoomActivity) this.target;
                int defaultZoom = MapZoomActivity.DEFAULT_ZOOM;
                Intrinsics.checkNotNullParameter(mapZoomActivity, "this$0");
                // Makes the root visible (0 is View.VISIBLE) before the reveal starts.
                mapZoomActivity.getBinding().root.setVisibility(0);
                PriceFormatter.instance.getClass();
                // The end radius is the larger screen side, so on a 1080 by 2340 pixel screen it
                // is 2340. The circle grows from 24dp to that radius over 500 ms, centred on the
                // stored click origin.
                float max = Math.max(PriceFormatter.getScreenHeight(), PriceFormatter.getScreenWidth());
                int clickX = mapZoomActivity.clickOriginX;
                int clickY = mapZoomActivity.clickOriginY;
                float dpToPx = ViewExtensionsKt.dpToPx(24);
                Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(mapZoomActivity.getBinding().root, clickX, clickY, dpToPx, max);
                createCircularReveal.setDuration(500L);
                createCircularReveal.start();
                return;
            default:
                // Every id outside 0 to 12 lands here. It re-enables the target View, which must
                // not be null.
                View view3 = (View) this.target;
                Intrinsics.checkNotNullParameter(view3, "$this_onClick");
                view3.setEnabled(true);
                return;
        }
    }
}

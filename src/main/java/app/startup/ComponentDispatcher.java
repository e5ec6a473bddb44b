/*
 * Implements several framework callback interfaces in one class. variant changes the behaviour
 * only in apply, onCompleted, create and onConfigureTab, and the other methods ignore it. apply
 * turns database cursors into a single number or a list of transport contexts, extract reports the
 * device form factor, and create builds transport or heartbeat components from a dependency
 * container. onCompleted starts purchase tracking or ANR detection once a feature check reports
 * enabled, and execute purges ad and area items from the local Realm database. variant is the only
 * field, so one instance can be reused across calls.
 */
package app.startup;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import anr.ANRDetector;
import anr.ANRHandler;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import androidx.arch.core.util.Function;

import fensatix.FensaTixHandler;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

import iap.InAppPurchaseManager;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.time.Duration;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.reflect.KProperty;

import messaging.FcmBroadcastProcessor;

import com.google.android.material.slider.LabelFormatter;

/**
 * Shared callback implementation; {@code variant} selects the behaviour where several share one method.
 */
public final class ComponentDispatcher implements ComponentFactory, Function, FeatureManager.Callback, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor<Context>, Continuation, ActivityResultCallback, Realm.Transaction, TabLayoutMediator.TabConfigurationStrategy, LabelFormatter {
    public final int variant;

    public ComponentDispatcher(int variant) {
        this.variant = variant;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.variant) {
            case 3:
                Cursor cursor = (Cursor) obj;
                Encoding encoding = Encoding.of("proto");
                // Only the first column of the first row is read, as a long; an empty result gives
                // 0 rather than null.
                return Long.valueOf(cursor.moveToNext() ? cursor.getLong(0) : 0);
            default:
                Cursor cursor2 = (Cursor) obj;
                Encoding encoding2 = Encoding.of("proto");
                ArrayList arrayList = new ArrayList();
                // moveToNext starts before the first row, so the loop visits each row once;
                // columns 1 to 3 hold the backend name, the priority code and the optional extras.
                while (cursor2.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    builder.setBackendName(cursor2.getString(1));
                    builder.setPriority(PriorityMapping.valueOf(cursor2.getInt(2)));
                    String string2 = cursor2.getString(3);
                    // A null extras column stays null instead of being decoded; any other value is
                    // decoded as default Base64.
                    builder.setExtras(string2 == null ? null : Base64.decode(string2, 0));
                    arrayList.add(builder.build());
                }
                return arrayList;
        }
    }

    @Override
    public String extract(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // The checks run in order, so a device reporting both television and watch features is
        // classed "tv"; the embedded check is made only from API 26, and a device matching none
        // gets an empty string.
        return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv"
                : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch"
                : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto"
                : sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded"
                : "";
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        KProperty<Object>[] delegatedProperties = ChatFragment.delegatedProperties;
        // -1 is Activity.RESULT_OK; a cancelled or any other result shows nothing.
        if (result.getResultCode() == -1) {
            app.core.CommonExtensionsKt.showToast(R.string.fragment_conversation_paid_chat_boosted, android.widget.Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCompleted(boolean enabled) {
        switch (this.variant) {
            case 1:
                // Nothing happens while the feature is disabled. Once a class is marked as
                // crashing, FensaTixHandler skips it, and any throwable from enabling or
                // tracking goes to the handler instead of the caller.
                if (enabled) {
                    InAppPurchaseManager instance = InAppPurchaseManager.INSTANCE;
                    if (!FensaTixHandler.isObjectCrashing(InAppPurchaseManager.class)) {
                        try {
                            InAppPurchaseManager.enabled.set(true);
                            InAppPurchaseManager.startTracking();
                        } catch (Throwable e) {
                            FensaTixHandler.handleThrowable(InAppPurchaseManager.class, e);
                        }
                    }
                }
                return;
            default:
                // Enabling runs under the ANRHandler class lock, so concurrent callbacks cannot
                // interleave; a failure at any step goes to FensaTixHandler for ANRHandler instead
                // of reaching the caller.
                if (enabled) {
                    AtomicBoolean handlerEnabled = ANRHandler.enabled;
                    Class<ANRHandler> handlerClass = ANRHandler.class;
                    synchronized (handlerClass) {
                        if (!FensaTixHandler.isObjectCrashing(handlerClass)) {
                            try {
                                // Only the first call starts the detector.
                                if (!ANRHandler.enabled.getAndSet(true)) {
                                    // Pending ANR reports are sent only when automatic app-event
                                    // logging is on; the detector is started either way.
                                    if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                                        ANRHandler.sendANRReports();
                                    }
                                    int uid = ANRDetector.myUid;
                                    if (!FensaTixHandler.isObjectCrashing(ANRDetector.class)) {
                                        try {
                                            // The detector runnable runs at once and then every
                                            // 500 ms; if scheduling fails, the error is recorded
                                            // against ANRDetector, and the enabled flag set above
                                            // stays true.
                                            ANRDetector.scheduledExecutorService.scheduleAtFixedRate(ANRDetector.anrDetectorRunnable, 0L, 500, TimeUnit.MILLISECONDS);
                                        } catch (Throwable e) {
                                            FensaTixHandler.handleThrowable(ANRDetector.class, e);
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                FensaTixHandler.handleThrowable(handlerClass, e);
                            }
                        }
                    }
                }
                return;
        }
    }

    @Override
    public Object create(ComponentContainer container) {
        switch (this.variant) {
            case 0:
                // Variant 0 builds the transport factory. Any other variant builds the heartbeat
                // controller from the container's context, the app's persistence key, the set of
                // heartbeat consumers and a provider for the user-agent publisher.
                return TransportRegistrar.createTransportFactory(container);
            default:
                return new DefaultHeartBeatController(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class));
        }
    }

    @Override
    public String getFormattedValue(float value) {
        KProperty<Object>[] delegatedProperties = SettingsFragment.delegatedProperties;
        // The value is rounded first, so 54.4 shows "54" while 54.6 and anything above show "55+".
        int rounded = MathKt.roundToInt(value);
        return rounded >= 55 ? rounded + "+" : String.valueOf(rounded);
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        switch (this.variant) {
            case 9:
                KProperty<Object>[] delegatedProperties = OtherProfileFragment.delegatedProperties;
                return;
            default:
                int initialTab = DiscoveryPreferencesActivity.INITIAL_TAB;
                return;
        }
    }

    @Override
    public void execute(Realm realm) {
        Duration duration = MainViewModel.DEFAULT_DURATION;
        Intrinsics.checkNotNullExpressionValue(realm, "it");
        // Deletes every item whose type is one of the four listed ad types, then every item
        // flagged dejavu.area; both run inside the Realm transaction that calls execute, so they
        // commit together.
        RealmQuery query = realm.where(ModelHyperItemBase.class);
        query.in("type",
                new String[]{"fb_native_ad_dejavu", "fb_native_ad_notes", "spotted_dejavu_ad", "spotted_notes_ad"});
        query.findAll().deleteAllFromRealm();
        RealmQuery query1 = realm.where(ModelHyperItemBase.class);
        query1.equalTo("dejavu.area", Boolean.TRUE);
        query1.findAll().deleteAllFromRealm();
    }

    @Override
    public Object then(Task task) {
        Object lock = FcmBroadcastProcessor.lock;
        // The finished task is ignored, and the same integer is returned every time.
        return 403;
    }
}

/*
 * Second shared callback object where an int kind selects the behaviour, so single constant
 * instances act as a slider label formatter, a database-open timeout handler, a target-SDK reader,
 * feature-enable callbacks and a Realm transaction. That transaction deletes stored hyperlocal
 * items of type fb_native_ad_dejavu. Only formatValue and d branch on kind; the other methods
 * behave the same for every instance.
 */
package app.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.FacebookSdk;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import app.fensatix.FensaTix;
import app.dialog.HeightSeekerDialog;
import app.dispatch.SqlEventStore;
import app.features.FeatureActivator;
import app.math.NumberUtils;
import app.platform.VersionComponent;
import app.slider.ValueLabelFormatter;
import app.transport.PayloadEncoding;

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;

import io.realm.RealmQuery;

import kotlin.jvm.internal.Intrinsics;

public final class DelegatingCallbacks implements com.facebook.internal.m_2.a_2, SqlEventStore.SqlFunction, VersionComponent.VersionReader, ValueLabelFormatter, io.realm.Realm.Transaction {
    public final int kind;

    public static final DelegatingCallbacks SDK_SETTINGS = new DelegatingCallbacks(0);

    public static final DelegatingCallbacks APP_VERSION = new DelegatingCallbacks(1);

    public static final DelegatingCallbacks FORMATTER = new DelegatingCallbacks(3);

    public static final DelegatingCallbacks TARGET_SDK = new DelegatingCallbacks(4);

    public static final DelegatingCallbacks REALM_CLEANUP = new DelegatingCallbacks(5);

    public static final DelegatingCallbacks DATE_FORMAT = new DelegatingCallbacks(6);

    public DelegatingCallbacks(int i) {
        this.kind = i;
    }

    @Override
    public String formatValue(float value) {
        // Kind 4 prints the rounded value as it is. Every other kind sends values that round to 55
        // or more through a_2.b with a "+", so 54.6 rounds to 55 and takes that path, while 30.2
        // gives "30".
        if (this.kind != 4) {
            int defaultPage = DiscoveryPreferencesActivity.DEFAULT_PAGE;
            int rounded = NumberUtils.roundToInt(value);
            if (rounded >= 55) {
                return com.google.android.gms.common.internal.a_2.b(rounded, "+");
            }
            return String.valueOf(rounded);
        }
        HeightSeekerDialog.Companion companion = HeightSeekerDialog.Companion;
        return String.valueOf(NumberUtils.roundToInt(value));
    }

    @Override
    public Object apply(Object value) {
        PayloadEncoding encoding = SqlEventStore.DEFAULT_ENCODING;
        // Always throws, with the incoming value as the cause of the timeout; a non-Throwable
        // argument fails the cast instead.
        throw new SynchronizationException("Timed out while trying to open db.", (Throwable) value);
    }

    @Override
    public String read(Object context) {
        ApplicationInfo activityInfo = ((Context) context).getApplicationInfo();
        // Unlike minSdkVersion, targetSdkVersion needs no API-level check; a null info gives an
        // empty string.
        return activityInfo != null ? String.valueOf(activityInfo.targetSdkVersion) : "";
    }

    @Override
    public void d(boolean enabled) {
        // Kind 0 forwards the flag to FacebookSdk.g; every other kind activates FeatureActivator,
        // but only when the flag is true.
        switch (this.kind) {
            case 0:
                FacebookSdk.g(enabled);
                return;
            default:
                if (enabled) {
                    FeatureActivator activator = FeatureActivator.INSTANCE;
                    // While FensaTix flags FeatureActivator as crashing, nothing happens; a throw
                    // from activation goes to FensaTix.
                    if (!FensaTix.isCrashing(FeatureActivator.class)) {
                        try {
                            // The flag is set before activate() runs, so it stays true even if
                            // activate throws into the catch below.
                            FeatureActivator.enabled = true;
                            activator.activate();
                            return;
                        } catch (Throwable throwable) {
                            FensaTix.handleThrowable(throwable, FeatureActivator.class);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    @Override
    public void execute(io.realm.Realm realm) {
        Intrinsics.checkNotNullExpressionValue(realm, "realm");
        realm.checkIfValid();
        RealmQuery<ModelHyperItemBase> query = new RealmQuery<>(realm, ModelHyperItemBase.class);
        // Only items whose type field equals fb_native_ad_dejavu are removed, and all other
        // ModelHyperItemBase rows stay.
        query.equalTo("type", "fb_native_ad_dejavu");
        query.findAll().deleteAllFromRealm();
    }
}

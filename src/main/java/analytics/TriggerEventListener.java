/*
 * Forwards measurement events with code 2 to the EventTriggers listener, but only those whose name
 * is in the registration's eventNames set; the bundle holds one "events" entry, and origin, params
 * and timestamp are ignored.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzgo;

import java.util.HashSet;

public final class TriggerEventListener implements AppMeasurementSdk.OnEventListener {
  public final EventTriggers registration;

  @Override
  public final void onEvent(String origin, String name, Bundle params, long timestamp) {
    // The set is read on every event, so names added later take effect without registering again.
    if (!registration.eventNames.contains(name)) {
      return;
    }
    Bundle bun = new Bundle();
    HashSet reservedNames = BlockUserFetch.names;
    String mappedName = zzgo.zza(name);
    bun.putString("events", mappedName != null ? mappedName : name);
    registration.listener.onMessageTriggered(2, bun);
  }

  public TriggerEventListener(final EventTriggers registration) {
    this.registration = registration;
  }
}

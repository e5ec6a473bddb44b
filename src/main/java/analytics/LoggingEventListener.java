/*
 * Receives every measurement event the SDK reports and forwards it with code 3 to the listener
 * held by LoggingRegistration, as a bundle of name, timestamp and the original params. Events with
 * a null origin, or with a name in BlockUserFetch.names, are dropped.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class LoggingEventListener implements AppMeasurementSdk.OnEventListener {
  public final LoggingRegistration registration;

  @Override
  public final void onEvent(final String origin, final String name, final Bundle params, final long timestamp) {
    if (origin == null) {
      return;
    }
    if (BlockUserFetch.names.contains(name)) {
      return;
    }
    final Bundle bundle = new Bundle();
    bundle.putString("name", name);
    bundle.putLong("timestampInMillis", timestamp);
    bundle.putBundle("params", params);
    registration.listener.onMessageTriggered(3, bundle);
  }

  public LoggingEventListener(final LoggingRegistration registration) {
    this.registration = registration;
  }
}

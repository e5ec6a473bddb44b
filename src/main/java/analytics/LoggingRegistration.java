/*
 * Stores the listener before registering a LoggingEventListener with the SDK, since that listener
 * reads it back on every event.
 */
package analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class LoggingRegistration {
  public final f7.a_2.b_2 listener;

  public LoggingRegistration(final AppMeasurementSdk appMeasurementSdk, final f7.a_2.b_2 listener) {
    super();
    this.listener = listener;
    appMeasurementSdk.registerOnMeasurementEventListener(new LoggingEventListener(this));
  }
}

package analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

public final class EventTriggers {
  public final HashSet eventNames;
  public final f7.a_2.b_2 listener;

  public EventTriggers(final AppMeasurementSdk appMeasurementSdk, final f7.a_2.b_2 listener) {
    super();
    this.listener = listener;
    // Starts empty, so TriggerEventListener forwards nothing until names are added. Assigned before
    // the listener is registered, as the SDK may deliver an event at once.
    this.eventNames = new HashSet();
    // Register event listener
    appMeasurementSdk.registerOnMeasurementEventListener(new TriggerEventListener(this));
  }

}

/*
 * Immutable value pairing a clock with a map of config values keyed by ConfigKey, with equality,
 * hashing and text form built from both fields.
 */
package app.scheduling;

import app.config.ConfigKey;
import app.time.Clock;

import java.util.Map;

public final class SchedulerConfig extends BaseSchedulerConfig {
  public final Clock clock;
  public final Map<ConfigKey, BaseSchedulerConfig.ConfigValue> values;

  public SchedulerConfig(
      Clock clock,
      Map<ConfigKey, BaseSchedulerConfig.ConfigValue> values) {
    // Both fields are rejected when null, so equals and hashCode can dereference them without
    // checks.
    if (clock == null) {
      throw new NullPointerException("Null clock");
    }
    this.clock = clock;
    if (values == null) {
      throw new NullPointerException("Null values");
    }
    this.values = values;
  }

  @Override
  public Clock getClock() {
    return clock;
  }

  @Override
  public Map<ConfigKey, BaseSchedulerConfig.ConfigValue> getValues() {
    return values;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any BaseSchedulerConfig through its getters, so a different subclass with
    // equal clock and values counts as equal.
    if (o instanceof BaseSchedulerConfig) {
      BaseSchedulerConfig that = (BaseSchedulerConfig) o;
      return (this.clock.equals(that.getClock()))
           && (this.values.equals(that.getValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the clock hash and then the values hash by multiplying by 1000003 and XOR-ing, so
    // field order affects the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= clock.hashCode();
    h$ *= 1000003;
    h$ ^= values.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "SchedulerConfig{"
        + "clock=" + clock + ", "
        + "values=" + values
        + "}";
  }
}

/*
 * Immutable value object for one logging upload request. It holds two clock readings, client info,
 * an optional numeric and named log source, the list of log events and a QoS tier. Equality is
 * checked against any LogRequestBase through its getters, so other implementations of that base
 * with equal fields compare equal. hashCode mixes every field with the multiplier 1000003, and
 * toString renders all seven fields.
 */
package torneza;

import util.StringFormatter;

import java.util.List;

public final class LogRequest extends LogRequestBase {
   public final long requestTimeMs;
   public final long requestUptimeMs;
   public final ClientInfo clientInfo;
   /**
    * Boxed so that a request can carry no numeric source; equals, hashCode and toString all handle
    * it being null.
    */
   public final Integer logSource;
   public final String logSourceName;
   public final List<LogEvent> logEvents;
   public final QosTier qosTier;

   public LogRequest(long requestTimeMs, long requestUptimeMs, ClientInfo clientInfo, Integer logSource, String logSourceName, List logEvents, QosTier qosTier) {
      this.requestTimeMs = requestTimeMs;
      this.requestUptimeMs = requestUptimeMs;
      this.clientInfo = clientInfo;
      this.logSource = logSource;
      this.logSourceName = logSourceName;
      this.logEvents = logEvents;
      this.qosTier = qosTier;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         // The equality test uses the base-class getters, not the fields, so it works across
         // implementations. Each reference field is compared null-safely: two nulls match, and one
         // null against a value does not.
         if (other instanceof LogRequestBase) {
            LogRequestBase request = (LogRequestBase)other;
            if (this.requestTimeMs == request.getRequestTimeMs() && this.requestUptimeMs == request.getRequestUptimeMs() && (this.clientInfo == null ? request.getClientInfo() == null : this.clientInfo.equals(request.getClientInfo())) && (this.logSource == null ? request.getLogSource() == null : this.logSource.equals(request.getLogSource())) && (this.logSourceName == null ? request.getLogSourceName() == null : this.logSourceName.equals(request.getLogSourceName())) && (this.logEvents == null ? request.getLogEvents() == null : this.logEvents.equals(request.getLogEvents())) && (this.qosTier == null ? request.getQosTier() == null : this.qosTier.equals(request.getQosTier()))) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final ClientInfo getClientInfo() {
      return this.clientInfo;
   }

   @Override
   public final List<LogEvent> getLogEvents() {
      return this.logEvents;
   }

   @Override
   public final Integer getLogSource() {
      return this.logSource;
   }

   @Override
   public final String getLogSourceName() {
      return this.logSourceName;
   }

   @Override
   public final long getRequestTimeMs() {
      return this.requestTimeMs;
   }

   @Override
   public final long getRequestUptimeMs() {
      return this.requestUptimeMs;
   }

   @Override
   public final QosTier getQosTier() {
      return this.qosTier;
   }

   @Override
   public final int hashCode() {
      // A long is folded to an int by xoring its upper 32 bits into its lower 32 bits, as
      // Long.hashCode does. For example, a time of 1 folds to 1.
      long requestTime = this.requestTimeMs;
      long requestUptime = this.requestUptimeMs;
      // A null reference field contributes 0, which keeps hashCode consistent with equals treating
      // two nulls as equal.
      int clientInfoHash = this.clientInfo == null ? 0 : this.clientInfo.hashCode();
      int logSourceHash = this.logSource == null ? 0 : this.logSource.hashCode();
      int logSourceNameHash = this.logSourceName == null ? 0 : this.logSourceName.hashCode();
      int logEventsHash = this.logEvents == null ? 0 : this.logEvents.hashCode();
      int qosTierHash = this.qosTier == null ? 0 : this.qosTier.hashCode();
      // Fields are chained in declaration order as (h ^ 1000003) * 1000003 ^ next, letting int
      // overflow wrap. Reordering the fields changes every hash value.
      return (((((((int)(requestTime ^ requestTime >>> 32) ^ 1000003) * 1000003 ^ (int)(requestUptime ^ requestUptime >>> 32)) * 1000003 ^ clientInfoHash) * 1000003 ^ logSourceHash) * 1000003 ^ logSourceNameHash) * 1000003 ^ logEventsHash) * 1000003 ^ qosTierHash;
   }

   @Override
   public final String toString() {
      return StringFormatter.newBuilder("LogRequest{requestTimeMs=").append(this.requestTimeMs).append(", requestUptimeMs=").append(this.requestUptimeMs)
              .append(", clientInfo=").append(this.clientInfo).append(", logSource=").append(this.logSource).append(", logSourceName=").append(this.logSourceName)
              .append(", logEvents=").append(this.logEvents).append(", qosTier=").append(this.qosTier).append("}").toString();
   }

   // Always throws; not meant to be called.
   public LogRequest() {
      throw null;
   }
}

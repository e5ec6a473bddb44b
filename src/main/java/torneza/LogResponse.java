/*
 * Immutable result of a logging upload that carries how long to wait before the next request.
 * Equality is value-based against any LogResponseBase.
 */
package torneza;

import util.StringFormatter;

public final class LogResponse extends LogResponseBase {
   public final long nextRequestWaitMillis;

   public LogResponse(long nextRequestWaitMillis) {
      this.nextRequestWaitMillis = nextRequestWaitMillis;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         if (other instanceof LogResponseBase) {
            LogResponseBase response = (LogResponseBase)other;
            if (this.nextRequestWaitMillis == response.getNextRequestWaitMillis()) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final long getNextRequestWaitMillis() {
      return this.nextRequestWaitMillis;
   }

   @Override
   public final int hashCode() {
      long waitMillis = this.nextRequestWaitMillis;
      // The high half of the long is xored into the low half and then xored with 1000003. For
      // example, 5000 gives 5000 ^ 1000003 = 1003979.
      return (int)(waitMillis >>> 32 ^ waitMillis) ^ 1000003;
   }

   @Override
   public final String toString() {
      return StringFormatter.newBuilder("LogResponse{nextRequestWaitMillis=").append(this.nextRequestWaitMillis).append("}").toString();
   }
}

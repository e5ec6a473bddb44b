/*
 * Immutable pair of network type and mobile subtype describing the device's connection. Either
 * part may be null. equals, hashCode and toString all treat null as an ordinary value, and
 * equality is checked against any NetworkConnectionBase through its getters.
 */
package torneza;

import util.StringFormatter;

public final class NetworkConnectionInfo extends NetworkConnectionBase {
   public final NetworkType networkType;
   public final MobileSubtype mobileSubtype;

   public NetworkConnectionInfo(NetworkType networkType, MobileSubtype mobileSubtype) {
      this.networkType = networkType;
      this.mobileSubtype = mobileSubtype;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         if (other instanceof NetworkConnectionBase) {
            NetworkConnectionBase info = (NetworkConnectionBase)other;
            // The network types must match first. Two nulls count as equal, and a null type never
            // equals a non-null one. The subtype is then compared the same null-safe way.
            if (this.networkType == null ? info.getNetworkType() == null : this.networkType.equals(info.getNetworkType())) {
               if (this.mobileSubtype == null) {
                  if (info.getMobileSubtype() == null) {
                     return true;
                  }
               } else if (this.mobileSubtype.equals(info.getMobileSubtype())) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   @Override
   public final MobileSubtype getMobileSubtype() {
      return this.mobileSubtype;
   }

   @Override
   public final NetworkType getNetworkType() {
      return this.networkType;
   }

   @Override
   public final int hashCode() {
      int networkTypeHash;
      // A null network type hashes as 0, so two instances that equals treats as matching also get
      // equal hashes.
      if (this.networkType == null) {
         networkTypeHash = 0;
      } else {
         networkTypeHash = this.networkType.hashCode();
      }

      int mobileSubtypeHash = 0;
      if (this.mobileSubtype != null) {
         mobileSubtypeHash = this.mobileSubtype.hashCode();
      }

      // The same 1000003 mixing is used by the other value types. When both fields are null the
      // result is (0 ^ 1000003) * 1000003, computed with int overflow.
      return (networkTypeHash ^ 1000003) * 1000003 ^ mobileSubtypeHash;
   }

   @Override
   public final String toString() {
      return StringFormatter.newBuilder("NetworkConnectionInfo{networkType=").append(this.networkType).append(", mobileSubtype=").append(this.mobileSubtype).append("}")
              .toString();
   }
}

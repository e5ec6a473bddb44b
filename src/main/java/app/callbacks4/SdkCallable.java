/*
 * Callable whose call returns the result of FacebookSdk.h() unchanged.
 */
package app.callbacks4;

import com.facebook.FacebookSdk;

import java.util.concurrent.Callable;

public final class SdkCallable implements Callable {
   @Override
   public final Object call() {
      return FacebookSdk.h();
   }
}

/*
 * Runnable that casts its Graph request callback to GraphRequest.f_2 and calls a on it when run.
 */
package app.callbacks4;

import com.facebook.GraphRequest;

public final class CallbackRunnable implements Runnable {
   public final GraphRequest.Callback callback;

   public CallbackRunnable(GraphRequest.Callback callback, long current, long max) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      ((GraphRequest.f_2)this.callback).a();
   }
}

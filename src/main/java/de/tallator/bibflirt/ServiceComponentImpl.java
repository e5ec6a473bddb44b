/*
 * Service component that sets the messaging service's config and profile from the application's
 * cached providers.
 */
package de.tallator.bibflirt;

import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;

public final class ServiceComponentImpl extends ServiceComponentBase {
   public final ApplicationComponentImpl singletonCImpl;

   public ServiceComponentImpl(ApplicationComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
   }

   @Override
   public void injectMyFirebaseMessagingService(MyFirebaseMessagingService service) {
      // Config loads first; the profile call then throws if no profile is stored.
      service.config = singletonCImpl.configProvider.get();
      service.profile = singletonCImpl.userProfileProvider.get();
   }
}

package de.tallator.bibflirt;

import messaging.MyFirebaseMessagingServiceInjector;

/**
 * Service component contract; its only injector is for the Firebase messaging service.
 */
public abstract class ServiceComponentBase implements s9.a_2, MyFirebaseMessagingServiceInjector {
}

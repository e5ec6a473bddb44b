package me;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/** EventBus's SubscriberInfoIndex under the minified name EventBusIndex implements; a() is the lookup. */
public interface c_2 extends SubscriberInfoIndex {
    b_2 a(Class<?> subscriberClass);

    @Override
    default SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return a(subscriberClass);
    }
}

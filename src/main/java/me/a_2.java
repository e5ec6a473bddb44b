package me;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;

/** EventBus's SimpleSubscriberInfo under the minified name EventBusIndex uses; a is the subscriber class. */
public class a_2 extends SimpleSubscriberInfo implements b_2 {
    public final Class<?> a;

    public a_2(Class<?> subscriberClass, d_2[] methods) {
        super(subscriberClass, true, methods);
        this.a = subscriberClass;
    }
}

package me;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** EventBus's SubscriberMethodInfo under the minified name EventBusIndex uses. */
public class d_2 extends SubscriberMethodInfo {
    public d_2(String methodName, Class<?> eventType, ThreadMode threadMode, boolean sticky) {
        super(methodName, eventType, threadMode, 0, sticky);
    }

    public d_2(Class<?> eventType, String methodName) {
        super(methodName, eventType);
    }
}

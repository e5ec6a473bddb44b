package me;

import org.greenrobot.eventbus.meta.SubscriberInfo;

/** EventBus's SubscriberInfo under the minified name EventBusIndex uses. */
public interface b_2 extends SubscriberInfo {
}

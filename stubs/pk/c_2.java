// Stand-in for EventBus under the obfuscated name the payment SDK calls (a thin facade over the real
// org.greenrobot:eventbus jar): c() = getDefault, l = post, p = register, j = isRegistered, r = unregister.
package pk;

import org.greenrobot.eventbus.EventBus;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 c() {
        return INSTANCE;
    }

    public void l(Object event) {
        EventBus.getDefault().post(event);
    }

    public void p(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public boolean j(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void r(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}

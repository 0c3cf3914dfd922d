/*
 * Event bus built on one serialized PublishSubject. register scans a subscriber's declared
 * @Subscribe methods and subscribes each one to a filtered view of the stream. send pushes an
 * Event onto the stream, and unRegister disposes of that subscriber's subscriptions. The
 * per-subscriber map is guarded by the instance lock, and events sent before a method is
 * registered are not replayed.
 */
package cn.com.lorvavex.rxbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: send(code[, object]) reaches every method annotated with @Subscribe(code) on the
 * registered objects. A method without parameters takes every event of its code; a method with one
 * parameter takes the events that carry an object.
 */
public class RxBus {
    private static volatile RxBus instance;
    /**
     * toSerialized lets several threads call send at once while the subject still delivers events
     * one at a time.
     */
    private final Subject<Event> bus = PublishSubject.<Event>create().toSerialized();
    /**
     * Keyed by the subscriber object through its equals and hashCode, so registering the same
     * object a second time is ignored.
     */
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    /**
     * Double-checked locking on the volatile field makes every thread see one fully built
     * instance.
     */
    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public synchronized void register(Object subscriber) {
        if (subscriptions.containsKey(subscriber)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        // getDeclaredMethods covers only the methods declared on the subscriber's own class, not
        // inherited ones.
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            // Methods with two or more parameters are passed over without any error.
            if (subscribe == null || method.getParameterTypes().length > 1) {
                continue;
            }
            // This lets private handler methods be called by reflection.
            method.setAccessible(true);
            boolean takesObject = method.getParameterTypes().length == 1;
            // A one-parameter method only sees events sent with a non-null object. For example,
            // send(5) reaches a no-argument @Subscribe(code = 5) method but not a one-argument
            // one.
            Observable<Event> events = bus.filter(event -> event.code == subscribe.code() && (!takesObject || event.object != null));
            switch (subscribe.threadMode()) {
                case MAIN:
                    events = events.observeOn(AndroidSchedulers.mainThread());
                    break;
                case NEW_THREAD:
                    events = events.observeOn(Schedulers.newThread());
                    break;
                // Any other mode delivers on the thread that called send.
                default:
                    break;
            }
            // An exception from the handler goes down the subscription's error path. With no error
            // consumer it reaches RxJava's global error handler, and that method's subscription
            // ends.
            disposables.add(events.subscribe(event -> invoke(subscriber, method, takesObject, event)));
        }
        subscriptions.put(subscriber, disposables);
    }

    public synchronized void unRegister(Object subscriber) {
        // Removing the entry before disposing means a later register of the same object starts
        // fresh.
        CompositeDisposable disposables = subscriptions.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    public void send(int code) {
        bus.onNext(new Event(code, null));
    }

    public void send(int code, Object object) {
        bus.onNext(new Event(code, object));
    }

    private static void invoke(Object subscriber, Method method, boolean takesObject, Event event) throws IllegalAccessException {
        try {
            if (takesObject) {
                method.invoke(subscriber, event.object);
            } else {
                method.invoke(subscriber);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unwraps the handler's own exception so the error path sees it instead of the
            // reflection wrapper. A checked cause is wrapped in a RuntimeException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }

    private static class Event {
        final int code;
        final Object object;

        Event(int code, Object object) {
            this.code = code;
            this.object = object;
        }
    }
}

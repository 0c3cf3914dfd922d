package cn.com.lorvavex.rxbus;

/**
 * Selects the thread on which onBusCallBack runs for an event.
 */
public enum ThreadMode {
    /**
     * When onBusCallBack is called to take place on your event
     */
    CURRENT_THREAD,
    /**
     * When onBusCallBack is called to take place on main thread of your event
     */
    MAIN,
    /**
     * When onBusCallBack is called to take place on a new thread of your event
     */
    NEW_THREAD
}

/*
 * Tracks one current lifecycle state and drives any number of LifecycleCallback observers to it,
 * one event at a time. handleLifecycleEvent maps an event to a target state and asks each
 * observer's wrapper to sync. A wrapper remembers how far its own observer has been brought and
 * walks up or down one step per loop. An observer added late, or one that missed states, still
 * gets every intermediate callback in order.
 */
package com.elveza.android.display.lifecycle;

import android.support.annotation.MainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * LifecycleRegistry is an implementation of {@link Lifecycle} that can handle multiple observers.
 */
public class LifecycleRegistry extends Lifecycle {

    /**
     * Used only to drop a repeated event; observers are synced to currentState.
     */
    private Event currentEvent;
    private State currentState;

    /**
     * Keeps each observer together with the state it has been brought to.
     */
    private Map<LifecycleCallback, ObserverWrapper> observers = new HashMap<>();
    public LifecycleRegistry() {
        currentState = State.INITIALIZED;
    }

    /**
     * Syncs at once, so an observer added while RESUMED receives onCreate, onStart and onResume in
     * that order. Adding the same observer again replaces its wrapper with a fresh INITIALIZED
     * one, so it is replayed from onCreate.
     */
    public void addObserver(LifecycleCallback observer) {
        ObserverWrapper statefulObserver = new ObserverWrapper(observer);
        observers.put(observer, statefulObserver);
        // sync state
        statefulObserver.sync();
    }

    /**
     * Drops observers without dispatching any closing callbacks to them.
     */
    public void clearObservers() {
        observers.clear();
    }

    /**
     * Sets the current state and notifies the observers.
     * <p>
     * Note that if the {@code event} is the same event as the last call to this method,
     * calling this method has no effect.
     *
     * @param event The event that was received
     */
    @MainThread
    public void handleLifecycleEvent(Event event) {
        if (currentEvent == event) {
            return;
        }
        currentEvent = event;
        currentState = targetState(event);
        // Iterates over a copy, so observers added or cleared from inside a callback do not break
        // the loop.
        for(Map.Entry<LifecycleCallback, ObserverWrapper> entry : new ArrayList<>(observers.entrySet())) {
            entry.getValue().sync();
        }
    }


    private State targetState(Event event) {
        switch (event) {
            case ON_CREATE:
            // ON_STOP leads back to CREATED and ON_PAUSE back to STARTED, so each event names the
            // state reached after it, whether going up or down.
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
        }
        throw new IllegalArgumentException("Unexpected event value " + event);
    }

    /**
     * Returns the event that steps one state down. INITIALIZED and DESTROYED have nothing below
     * them, so sync must never call this for those states.
     */
    private Event downEvent(State state) {
        switch (state) {
            case INITIALIZED:
                throw new IllegalArgumentException();
            case CREATED:
                return Event.ON_DESTROY;
            case STARTED:
                return Event.ON_STOP;
            case RESUMED:
                return Event.ON_PAUSE;
            case DESTROYED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException("Unexpected state value " + state);
    }

    private Event upEvent(State state) {
        switch (state) {
            case INITIALIZED:
            // From DESTROYED the next step up is ON_CREATE, so a destroyed observer is created
            // again if the registry moves back up.
            case DESTROYED:
                return Event.ON_CREATE;
            case CREATED:
                return Event.ON_START;
            case STARTED:
                return Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException("Unexpected state value " + state);
    }

    private class ObserverWrapper {
        private State state;
        private LifecycleCallback observer;

        ObserverWrapper(LifecycleCallback observer) {
            this.state =  State.INITIALIZED;
            this.observer = observer;
        }

        private void sync() {
            // An observer that never started and joins a destroyed registry jumps straight to
            // DESTROYED with no callbacks, instead of being created only to be destroyed.
            if (currentState == State.DESTROYED && state == State.INITIALIZED) {
                state = State.DESTROYED;
            }
            while (state != currentState) {
                Event event = state.isAtLeast(currentState)
                        ? downEvent(state)
                        : upEvent(state);
                // The state advances before dispatch, so a callback that re-enters sync sees the
                // step as done. Example: wrapper RESUMED, current CREATED gives ON_PAUSE to
                // STARTED, then ON_STOP to CREATED.
                state = targetState(event);
                dispatch(event);
            }
        }

        private void dispatch(Event event) {
            switch (event) {
                case ON_CREATE:
                    observer.onCreate();
                    break;
                case ON_STOP:
                    observer.onStop();
                    break;
                case ON_START:
                    observer.onStart();
                    break;
                case ON_PAUSE:
                    observer.onPause();
                    break;
                case ON_RESUME:
                    observer.onResume();
                    break;
                case ON_DESTROY:
                    observer.onDestroy();
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected event value " + event);
            }
        }
    }
}

/* Stand-in for the native media engine's Java facade: beauty settings shared with the capture processors. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Holds the beauty state and pushes every change to its observers (held weakly). */
public class BRTCCoreBeautyManager {
    public interface Observer {
        void onBeautyParamsChanged(boolean enabled, float beautyLevel, float whitenessLevel);
    }

    private final Set<Observer> observers = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean enabled;
    private float beautyLevel;
    private float whitenessLevel;

    /** The observer is told the current state at once. */
    public synchronized void addObserver(Observer observer) {
        observers.add(observer);
        observer.onBeautyParamsChanged(enabled, beautyLevel, whitenessLevel);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyObservers();
    }

    public synchronized void setBeautyLevel(float level) {
        beautyLevel = level;
        notifyObservers();
    }

    public synchronized void setWhitenessLevel(float level) {
        whitenessLevel = level;
        notifyObservers();
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized float getBeautyLevel() {
        return beautyLevel;
    }

    public synchronized float getWhitenessLevel() {
        return whitenessLevel;
    }

    synchronized void reset() {
        enabled = false;
        beautyLevel = 0;
        whitenessLevel = 0;
        notifyObservers();
    }

    private void notifyObservers() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onBeautyParamsChanged(enabled, beautyLevel, whitenessLevel);
        }
    }
}

// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a source of locations and headings that a subclass feeds.
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.internal.SimpleFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A subclass feeds fixes and headings through updateLocation and updateHeading, which store the
 * latest value and call each listener on the caller's thread. startAsync runs onStart at once and
 * returns a future that onStartCompleted settles, and isStarted stays false until then. stopAsync
 * calls onStop only when started and returns a future that is already complete. The heading starts
 * as NaN and the last location as null.
 */
public abstract class LocationDataSource {
    /** A position fix. Velocity in metres per second; course in degrees; NaN when unknown. */
    public static class Location {
        private final Point position;
        private final double horizontalAccuracy;
        private final double velocity;
        private final double course;
        private final boolean lastKnown;

        public Location(Point position, double horizontalAccuracy, double velocity, double course, boolean lastKnown) {
            this.position = position;
            this.horizontalAccuracy = horizontalAccuracy;
            this.velocity = velocity;
            this.course = course;
            this.lastKnown = lastKnown;
        }

        public Location(Point position) {
            this(position, Double.NaN, Double.NaN, Double.NaN, false);
        }

        public Point getPosition() {
            return position;
        }

        public double getHorizontalAccuracy() {
            return horizontalAccuracy;
        }

        public double getVelocity() {
            return velocity;
        }

        public double getCourse() {
            return course;
        }

        public boolean isLastKnown() {
            return lastKnown;
        }
    }

    public interface LocationChangedListener {
        void locationChanged(Location location);
    }

    public interface HeadingChangedListener {
        void headingChanged(double heading);
    }

    private final List<LocationChangedListener> locationListeners = new CopyOnWriteArrayList<>();
    private final List<HeadingChangedListener> headingListeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private volatile Location location;
    private volatile double heading = Double.NaN;
    private volatile Throwable error;
    private SimpleFuture<Void> startFuture;

    protected abstract void onStart();

    protected abstract void onStop();

    /** Called by the subclass when starting has ended (null: it started). */
    protected final void onStartCompleted(Throwable failure) {
        error = failure;
        started = failure == null;
        SimpleFuture<Void> f = startFuture;
        if (f != null) {
            if (failure == null) f.set(null);
            else f.setException(failure);
        }
    }

    protected final void updateLocation(Location newLocation) {
        location = newLocation;
        for (LocationChangedListener l : locationListeners) l.locationChanged(newLocation);
    }

    protected final void updateHeading(double newHeading) {
        heading = newHeading;
        for (HeadingChangedListener l : headingListeners) l.headingChanged(newHeading);
    }

    public synchronized ListenableFuture<Void> startAsync() {
        if (started) return SimpleFuture.completed(null);
        startFuture = new SimpleFuture<>();
        SimpleFuture<Void> f = startFuture;
        onStart();
        return f;
    }

    public synchronized ListenableFuture<Void> stopAsync() {
        if (started) {
            onStop();
            started = false;
        }
        return SimpleFuture.completed(null);
    }

    public boolean isStarted() {
        return started;
    }

    public Throwable getError() {
        return error;
    }

    public Location getLastKnownLocation() {
        return location;
    }

    public double getHeading() {
        return heading;
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        locationListeners.add(listener);
    }

    public boolean removeLocationChangedListener(LocationChangedListener listener) {
        return locationListeners.remove(listener);
    }

    public void addHeadingChangedListener(HeadingChangedListener listener) {
        headingListeners.add(listener);
    }

    public boolean removeHeadingChangedListener(HeadingChangedListener listener) {
        return headingListeners.remove(listener);
    }
}

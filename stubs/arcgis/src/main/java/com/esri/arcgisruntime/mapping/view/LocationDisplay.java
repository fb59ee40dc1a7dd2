// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): shows the location of a data source on the map view and pans to it.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.internal.SimpleFuture;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import javafx.scene.image.Image;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the latest location and heading from the data source it listens to and, in any auto-pan
 * mode but OFF, recentres the map view on each new location; unlike the SDK, the navigation modes
 * neither rotate the map nor move the location off the centre.
 */
public final class LocationDisplay {
    public enum AutoPanMode { OFF, RECENTER, NAVIGATION, COMPASS_NAVIGATION }

    public static final class AutoPanModeChangedEvent {
        private final LocationDisplay source;
        private final AutoPanMode autoPanMode;

        AutoPanModeChangedEvent(LocationDisplay source, AutoPanMode autoPanMode) {
            this.source = source;
            this.autoPanMode = autoPanMode;
        }

        public LocationDisplay getSource() {
            return source;
        }

        public AutoPanMode getAutoPanMode() {
            return autoPanMode;
        }
    }

    public interface AutoPanModeChangedListener {
        void autoPanModeChanged(AutoPanModeChangedEvent event);
    }

    private final MapView mapView;
    private final List<AutoPanModeChangedListener> autoPanListeners = new CopyOnWriteArrayList<>();
    private final LocationDataSource.LocationChangedListener locationListener = this::onLocation;
    private final LocationDataSource.HeadingChangedListener headingListener = h -> heading = h;
    private volatile LocationDataSource locationDataSource;
    private volatile LocationDataSource.Location location;
    private volatile double heading = Double.NaN;
    private volatile AutoPanMode autoPanMode = AutoPanMode.OFF;
    private volatile boolean started;
    private volatile boolean showLocation = true;
    /**
     * Stored only: unlike the SDK, where recentre mode pans only once the location leaves this
     * part of the view, every new location pans here.
     */
    private float wanderExtentFactor = 0.5f;
    /**
     * Picture symbols without an image; the map view draws a fixed blue dot and ignores all six
     * symbols, unlike the SDK, which draws the location with them.
     */
    private Symbol defaultSymbol = new PictureMarkerSymbol((Image) null);
    private Symbol courseSymbol = new PictureMarkerSymbol((Image) null);
    private Symbol headingSymbol = new PictureMarkerSymbol((Image) null);
    private Symbol accuracySymbol = new PictureMarkerSymbol((Image) null);
    private Symbol acquiringSymbol = new PictureMarkerSymbol((Image) null);
    private Symbol pingAnimationSymbol = new PictureMarkerSymbol((Image) null);

    LocationDisplay(MapView mapView) {
        this.mapView = mapView;
    }

    public LocationDataSource getLocationDataSource() {
        return locationDataSource;
    }

    public void setLocationDataSource(LocationDataSource source) {
        LocationDataSource old = locationDataSource;
        if (old != null) {
            old.removeLocationChangedListener(locationListener);
            old.removeHeadingChangedListener(headingListener);
        }
        locationDataSource = source;
        if (source != null) {
            source.addLocationChangedListener(locationListener);
            source.addHeadingChangedListener(headingListener);
        }
    }

    public ListenableFuture<Void> startAsync() {
        LocationDataSource source = locationDataSource;
        if (source == null) return SimpleFuture.completed(null);
        ListenableFuture<Void> f = source.startAsync();
        f.addDoneListener(() -> started = source.isStarted());
        return f;
    }

    public void stop() {
        LocationDataSource source = locationDataSource;
        if (source != null) source.stopAsync();
        started = false;
        mapView.requestRedraw();
    }

    public boolean isStarted() {
        return started;
    }

    public LocationDataSource.Location getLocation() {
        return location;
    }

    public Point getMapLocation() {
        LocationDataSource.Location l = location;
        return l == null ? null : l.getPosition();
    }

    public double getHeading() {
        return heading;
    }

    public AutoPanMode getAutoPanMode() {
        return autoPanMode;
    }

    public void setAutoPanMode(AutoPanMode mode) {
        AutoPanMode newMode = mode == null ? AutoPanMode.OFF : mode;
        if (newMode == autoPanMode) return;
        autoPanMode = newMode;
        AutoPanModeChangedEvent event = new AutoPanModeChangedEvent(this, newMode);
        for (AutoPanModeChangedListener l : autoPanListeners) l.autoPanModeChanged(event);
        panToLocation();
    }

    public void addAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        autoPanListeners.add(listener);
    }

    public boolean removeAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        return autoPanListeners.remove(listener);
    }

    public float getWanderExtentFactor() {
        return wanderExtentFactor;
    }

    public void setWanderExtentFactor(float wanderExtentFactor) {
        this.wanderExtentFactor = wanderExtentFactor;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
        mapView.requestRedraw();
    }

    public Symbol getDefaultSymbol() {
        return defaultSymbol;
    }

    public void setDefaultSymbol(Symbol s) {
        defaultSymbol = s;
    }

    public Symbol getCourseSymbol() {
        return courseSymbol;
    }

    public void setCourseSymbol(Symbol s) {
        courseSymbol = s;
    }

    public Symbol getHeadingSymbol() {
        return headingSymbol;
    }

    public void setHeadingSymbol(Symbol s) {
        headingSymbol = s;
    }

    public Symbol getAccuracySymbol() {
        return accuracySymbol;
    }

    public void setAccuracySymbol(Symbol s) {
        accuracySymbol = s;
    }

    public Symbol getAcquiringSymbol() {
        return acquiringSymbol;
    }

    public void setAcquiringSymbol(Symbol s) {
        acquiringSymbol = s;
    }

    public Symbol getPingAnimationSymbol() {
        return pingAnimationSymbol;
    }

    public void setPingAnimationSymbol(Symbol s) {
        pingAnimationSymbol = s;
    }

    private void onLocation(LocationDataSource.Location newLocation) {
        location = newLocation;
        started = true;
        panToLocation();
        mapView.requestRedraw();
    }

    private void panToLocation() {
        LocationDataSource.Location l = location;
        if (l == null || l.getPosition() == null || autoPanMode == AutoPanMode.OFF) return;
        mapView.panTo(l.getPosition());
    }
}

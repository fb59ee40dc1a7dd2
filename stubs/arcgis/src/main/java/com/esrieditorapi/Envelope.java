// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): an axis-aligned rectangle.
package com.esrieditorapi;

public class Envelope extends Geometry {
    private double xmin = Double.NaN;
    private double ymin = Double.NaN;
    private double xmax = Double.NaN;
    private double ymax = Double.NaN;

    public Envelope() {
    }

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        setCoords(xmin, ymin, xmax, ymax);
    }

    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2, center.getY() + height / 2);
    }

    public void setCoords(double x1, double y1, double x2, double y2) {
        xmin = Math.min(x1, x2);
        ymin = Math.min(y1, y2);
        xmax = Math.max(x1, x2);
        ymax = Math.max(y1, y2);
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return isEmpty() ? 0 : xmax - xmin;
    }

    public double getHeight() {
        return isEmpty() ? 0 : ymax - ymin;
    }

    public Point getCenter() {
        return isEmpty() ? new Point() : new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
    }

    public double getCenterX() {
        return (xmin + xmax) / 2;
    }

    public double getCenterY() {
        return (ymin + ymax) / 2;
    }

    /** Grows to take in the other envelope (an empty one changes nothing). */
    public void merge(Envelope other) {
        if (other == null || other.isEmpty()) return;
        if (isEmpty()) {
            setCoords(other.xmin, other.ymin, other.xmax, other.ymax);
        } else {
            setCoords(Math.min(xmin, other.xmin), Math.min(ymin, other.ymin), Math.max(xmax, other.xmax), Math.max(ymax, other.ymax));
        }
    }

    public void merge(Point point) {
        if (point == null || point.isEmpty()) return;
        merge(new Envelope(point.getX(), point.getY(), point.getX(), point.getY()));
    }

    public boolean contains(Point point) {
        return !isEmpty() && point.getX() >= xmin && point.getX() <= xmax && point.getY() >= ymin && point.getY() <= ymax;
    }

    public boolean isIntersecting(Envelope other) {
        return !isEmpty() && !other.isEmpty() && other.xmin <= xmax && other.xmax >= xmin && other.ymin <= ymax && other.ymax >= ymin;
    }

    @Override
    public Type getType() {
        return Type.Envelope;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xmin) || Double.isNaN(ymin) || Double.isNaN(xmax) || Double.isNaN(ymax);
    }

    @Override
    public void setEmpty() {
        xmin = ymin = xmax = ymax = Double.NaN;
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setEmpty();
        if (!isEmpty()) env.setCoords(xmin, ymin, xmax, ymax);
    }

    @Override
    public Envelope copy() {
        Envelope e = new Envelope();
        if (!isEmpty()) e.setCoords(xmin, ymin, xmax, ymax);
        return e;
    }
}

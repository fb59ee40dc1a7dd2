// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): a point.
package com.esrieditorapi;

public class Point extends Geometry {
    private double x = Double.NaN;
    private double y = Double.NaN;
    private double z = Double.NaN;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point(double x, double y, double z) {
        this(x, y);
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public boolean hasZ() {
        return !Double.isNaN(z);
    }

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Type getType() {
        return Type.Point;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public void setEmpty() {
        x = y = z = Double.NaN;
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setEmpty();
        if (!isEmpty()) env.setCoords(x, y, x, y);
    }

    @Override
    public Point copy() {
        return new Point(x, y, z);
    }
}

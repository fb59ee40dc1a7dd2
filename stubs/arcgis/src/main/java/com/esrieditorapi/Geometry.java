// Stand-in for the com.esrieditorapi geometry library that the ArcGIS Maps SDK for Java callers use (not the real one): the base of geometries.
package com.esrieditorapi;

public abstract class Geometry {
    /** The kinds of geometry (Line is a single segment). */
    public enum Type {
        Unknown(0), Point(33), Line(322), Envelope(197), MultiPoint(550), Polyline(1607), Polygon(1736);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public abstract Type getType();

    public abstract boolean isEmpty();

    public abstract void setEmpty();

    /** Writes the geometry's envelope into env (empty for an empty geometry). */
    public abstract void queryEnvelope(Envelope env);

    public abstract Geometry copy();

    public int getDimension() {
        switch (getType()) {
            case Point:
            case MultiPoint:
                return 0;
            case Line:
            case Polyline:
                return 1;
            default:
                return 2;
        }
    }

    public double calculateArea2D() {
        return EditorJts.toJts(this).getArea();
    }

    public double calculateLength2D() {
        Geometry g = this instanceof Polygon ? ((Polygon) this).boundaryPolyline() : this;
        return EditorJts.toJts(g).getLength();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Geometry && ((Geometry) o).getType() == getType()
            && EditorJts.toJts(this).equalsExact(EditorJts.toJts((Geometry) o));
    }

    @Override
    public int hashCode() {
        return EditorJts.toJts(this).toText().hashCode();
    }

    @Override
    public String toString() {
        return EditorJts.toJts(this).toText();
    }
}

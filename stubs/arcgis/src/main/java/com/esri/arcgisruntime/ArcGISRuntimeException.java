// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the error type of failed operations.
package com.esri.arcgisruntime;

public class ArcGISRuntimeException extends RuntimeException {
    public ArcGISRuntimeException(String message) {
        super(message);
    }

    public ArcGISRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Sends a RouteRequest to the Java handler or the native handler, chosen by the type of its route,
 * and passes the night-mode flag on. It returns true when one of them was called and false for any
 * other type.
 */
package app.route;

import request.RouteRequest;

public class RouteDispatcher implements RouteHandler {
    private final JavaRouteHandler javaHandler;
    private final NativeRouteHandler nativeHandler;

    public RouteDispatcher(JavaRouteHandler javaHandler, NativeRouteHandler nativeHandler) {
        this.javaHandler = javaHandler;
        this.nativeHandler = nativeHandler;
    }

    @Override
    public boolean handle(RouteRequest request, boolean isNightMode) {
        // The result of the chosen handler's own handle call is not used; reaching a case is what
        // counts as handled.
        switch (request.route.getType()) {
            case JAVA:
                javaHandler.handle(request, isNightMode);
                return true;
            case NATIVE:
                nativeHandler.handle(request, isNightMode);
                return true;
            default:
                return false;
        }
    }
}

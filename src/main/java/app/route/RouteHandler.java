/*
 * Contract for handling a route request in day or night mode, returning whether it was handled.
 */
package app.route;

import request.RouteRequest;

public interface RouteHandler {

    boolean handle(RouteRequest request, boolean isNightMode);
}

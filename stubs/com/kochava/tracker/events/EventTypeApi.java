// Stand-in for the Kochava Tracker SDK's EventTypeApi (an event type). Only a parameter type of
// KochavaManager.track, whose body is empty; nothing calls it.
package com.kochava.tracker.events;

/**
 * A Kochava event type.
 */
public interface EventTypeApi {
}

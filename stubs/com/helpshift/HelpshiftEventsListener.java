// Stand-in for the Helpshift SDK X's HelpshiftEventsListener: the game's listener for support
// events. The stand-in calls onEventOccurred(Helpshift.EVENT_UNREAD_COUNT, {"count", "fromCache"}).
package com.helpshift;

import java.util.Map;

/**
 * Support events, each a name with its data.
 */
public interface HelpshiftEventsListener {
    void onEventOccurred(String eventName, Map<String, Object> data);
}

/*
 * Builds tracking events and commits them into one TrackContext looked up by a fixed id.
 * Event.create makes an event from a code and app version, and commit sends it to that context.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.track.TrackContext;
import com.heytap.nearx.track.event.TrackEvent;

public final class Tracker {

    static TrackContext getTrackContext() {
        return TrackContext.get(20246L);
    }

    public static final class Event extends TrackEvent<Event> {
        private Event(String code, String appVersion) {
            super(code, appVersion);
        }

        public static Event create(String code, String appVersion) {
            return new Event(code, appVersion);
        }

        public final void commit() {
            commit(Tracker.getTrackContext());
        }

    }
}

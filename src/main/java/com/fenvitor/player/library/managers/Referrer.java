/*
 * Parses the referrer text once, in the constructor, into the station and stream ids it names, and
 * keeps the raw text for getValue and toString; the getters only read fields set there.
 */
package com.fenvitor.player.library.managers;

import java.net.URLDecoder;

/**
 * An install referrer: the query string the store passes on install (for example
 * "utm_source=site&station_id=station1&stream_id=s1"), with the station and stream it names.
 */
public class Referrer {

    private final String value;
    private String stationId;
    private String streamId;

    public Referrer(String value) {
        this.value = value;
        // Each pair is split at its first "=" only, so "stream_id=a=b" gives "a=b". Parameters
        // without "=" are skipped, a repeated key keeps its last value, and keys are compared
        // before decoding.
        for (String parameter : value.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair.length < 2) continue;
            if (pair[0].equals("station_id")) stationId = decode(pair[1]);
            else if (pair[0].equals("stream_id")) streamId = decode(pair[1]);
        }
    }

    private static String decode(String text) {
        try {
            // A malformed escape, such as a lone "%", makes the decoder throw, and the text is
            // then kept as it came.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public String getValue() {
        return value;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    @Override
    public String toString() {
        return value;
    }
}

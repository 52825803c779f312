/*
 * Stand-in for the TopOn (AnyThink) SDK, which is an ad service: not a real ad network.
 * Reads the placements that the stand-in fills from its data file, anythink-placements.json on the classpath,
 * or from the file named by the system property "anythink.placements". Any other placement gets no fill.
 */
package com.anythink.core.api;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ATPlacementData {
    private ATPlacementData() {
    }

    /** The placement's entry when the data file lists it for that format, else null (no fill). */
    public static JSONObject find(String placementId, String format) {
        String file = System.getProperty("anythink.placements");
        try (InputStream in = file != null ? new FileInputStream(file)
                : ATPlacementData.class.getClassLoader().getResourceAsStream("anythink-placements.json")) {
            JSONObject placement = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject(placementId);
            return placement != null && format.equals(placement.optString("format")) ? placement : null;
        } catch (Exception e) {
            return null;
        }
    }
}

/* Stand-in for the media engine's renderer statistics holder. Not the real engine. */
package com.baijiayun;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EglRenderer {

    /** Render statistics of one view, filled by the renderer. */
    public static class EglRenderState {
        public int frameWidth;
        public int frameHeight;
        public long framesReceived;
        public long framesDropped;
        public long framesRendered;
        public float renderFps;
        private String[] resourceNames = new String[0];

        public EglRenderState() {
        }

        public void setResourceNames(String[] resourceNames) {
            this.resourceNames = resourceNames != null ? resourceNames : new String[0];
        }

        public String[] getResourceNames() {
            return resourceNames;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                JSONArray names = new JSONArray();
                for (String name : resourceNames) {
                    names.put(name);
                }
                json.put("resourceNames", names);
                json.put("width", frameWidth);
                json.put("height", frameHeight);
                json.put("framesReceived", framesReceived);
                json.put("framesDropped", framesDropped);
                json.put("framesRendered", framesRendered);
                json.put("renderFps", (double) renderFps);
            } catch (JSONException e) {
                // Only thrown for non-finite numbers.
            }
            return json;
        }
    }
}

// Stand-in for UT's UTHitBuilders (Alibaba UT analytics SDK, not served): builds a control-click
// hit as a map of its page, control and properties.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static class UTControlHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public UTControlHitBuilder(String pageName, String controlName) {
            hit.put("page", pageName);
            hit.put("control", controlName);
        }

        public UTControlHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                hit.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}

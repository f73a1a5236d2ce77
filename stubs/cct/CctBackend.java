/* Stand-in for the data transport library's CCT backend (not served): decorates an event with the device's metadata. */
package cct;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.TransportBackend;
import transport.EventPayload;

public final class CctBackend implements TransportBackend {
    public EventPayload decorate(EventPayload payload) {
        Map<String, String> metadata = new LinkedHashMap<>(payload.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        return new EventPayload(payload.name, metadata);
    }
}

/* Stand-in for the messaging library's intent handler, handed in by its caller. */
package messaging;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}

/* Stand-in for the WebView support library's boundary interface (Chromium's side is not rebuilt): an object that keeps one peer made on first use. */
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

public interface IsomorphicObjectBoundaryInterface {
    Object getOrCreatePeer(Callable<Object> creationCallable);
}

// Stand-in for the media router's route selector, used by the Cast framework stand-in (stubs/, see README).
package androidx.mediarouter.media;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.Collections;
import java.util.List;

/** The routes to the cast devices found; selecting one starts a session with its device. */
public final class MediaRouteSelector {
    private final List<CastDevice> routes;
    private final SessionManager sessionManager;

    public MediaRouteSelector(List<CastDevice> routes, SessionManager sessionManager) {
        this.routes = routes;
        this.sessionManager = sessionManager;
    }

    public List<CastDevice> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public void selectRoute(CastDevice route) {
        sessionManager.startSession(route);
    }
}

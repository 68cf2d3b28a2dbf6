package com.bitmovin.player.cast;

import android.content.Context;

import com.bitmovin.player.casting.data.MetadataMessage;
import com.bitmovin.player.cast.listener.SessionManagerListenerAdapter;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.util.support.PlayerUtils;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton. updateContext must be called before sending messages, showing the dialog
 * or disconnecting, because castContext and the dialog are only set there.
 */
public class BitmovinCastManager {
    /**
     * Set once under the class lock and never reset. Later initialize calls keep the first
     * configuration.
     */
    private static BitmovinCastManager instance;

    private String applicationId;
    private String messageNamespace;
    private GoogleCastReceiverVersion googleCastReceiverVersion;
    private CastContext castContext;
    /**
     * Stays NO_DEVICES_AVAILABLE until updateContext reads the actual state, so isCastAvailable is
     * false before that.
     */
    private int castState = CastState.NO_DEVICES_AVAILABLE;
    private SessionManagerListenerAdapter sessionManagerListener;
    private Cast.MessageReceivedCallback messageReceivedCallback;
    private CastStateListener castStateListener;
    /**
     * Callbacks can be added or removed while notifyMessageReceived iterates, without a
     * ConcurrentModificationException.
     */
    private List<Cast.MessageReceivedCallback> messageReceivedCallbacks;
    private Class castControllerActivityClass;
    private CastDeviceDialog castMediaRouteDialog;

    private BitmovinCastManager(String applicationId, String messageNamespace, GoogleCastReceiverVersion googleCastReceiverVersion,
                                Class castControllerActivityClass) {
        // This is the single callback registered with the session, and it fans out to
        // messageReceivedCallbacks. The listeners are built once per instance, so initCastContext
        // can remove and re-add the same objects.
        this.messageReceivedCallback = (castDevice, namespace, message) -> notifyMessageReceived(castDevice, namespace, message);
        this.castStateListener = (castState) -> setCastState(castState);
        this.sessionManagerListener = new SessionManagerListenerAdapter() {
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                // Registers the message callback on every newly started session. A session already
                // running when updateContext is called is handled there instead.
                attachMessageCallbacks(session);
            }
        };

        this.applicationId = applicationId;
        this.messageNamespace = messageNamespace;
        this.castControllerActivityClass = castControllerActivityClass;
        this.googleCastReceiverVersion = googleCastReceiverVersion;
        this.messageReceivedCallbacks = new CopyOnWriteArrayList<>();
    }

    /**
     * Initialize the BitmovinCastManager using the default receivers.
     */
    public static void initialize() {
        initialize(ExpandedControllerActivity.class);
    }

    /**
     * Initialize the BitmovinCastManager using the default receivers.
     * @param googleCastReceiverVersion version of the receiver application to use
     */
    public static void initialize(GoogleCastReceiverVersion googleCastReceiverVersion) {
        // A null application id selects the default receiver for the given version.
        initialize(null, googleCastReceiverVersion, null);
    }

    /**
     * Initialize the BitmovinCastManager.
     * @param applicationId google cast receiver application id
     * @param googleCastReceiverVersion version of the receiver application to use
     * @param messageNamespace message namespace used to communicate with the receiver (optional)
     */
    public static void initialize(String applicationId, GoogleCastReceiverVersion googleCastReceiverVersion, String messageNamespace) {
        initialize(applicationId, googleCastReceiverVersion, messageNamespace, ExpandedControllerActivity.class);
    }

    /**
     * Initialize the BitmovinCastManager using the default receivers.
     * @param castControllerActivityClass class of the activity to be launched when started from the MediaNotification
     */
    public static void initialize(Class castControllerActivityClass) {
        // A null application id and namespace select the default V2 receiver.
        initialize(null, GoogleCastReceiverVersion.V2, null, castControllerActivityClass);
    }

    /**
     * Initialize the BitmovinCastManager. Calls after the first one are ignored.
     * @param applicationId google cast receiver application id
     * @param googleCastReceiverVersion version of the receiver application to use
     * @param messageNamespace message namespace used to communicate with the receiver (optional)
     * @param castControllerActivityClass class of the activity to be launched when started from the MediaNotification
     */
    public static synchronized void initialize(String applicationId, GoogleCastReceiverVersion googleCastReceiverVersion, String messageNamespace,
                                               Class castControllerActivityClass) {
        // The first call wins. Later calls change neither the application id, the namespace, the
        // version nor the activity class.
        if (isInitialized()) {
            return;
        }

        // A custom application id keeps the caller's namespace as given, even null. In that case
        // sendMessage returns false unless a namespace is passed.
        if (applicationId == null) {
            // The version must not be null here. Only V3 has its own defaults; every other version
            // falls back to V2 and is stored as V2.
            switch (googleCastReceiverVersion) {
                case V3:
                    applicationId = "CAST_RECEIVER_APP_ID_V3";
                    messageNamespace = "urn:x-cast:com.bitmovin.player.caf";
                    break;
                default:
                    applicationId = "CAST_RECEIVER_APP_ID_V2";
                    googleCastReceiverVersion = GoogleCastReceiverVersion.V2;
                    messageNamespace = "urn:x-cast:com.bitmovin.player.cast2";
                    break;
            }
        }

        instance = new BitmovinCastManager(applicationId, messageNamespace, googleCastReceiverVersion, castControllerActivityClass);
    }

    @Deprecated
    public static void initialize(String applicationId, String castMessageNamespace) {
        initialize(applicationId, GoogleCastReceiverVersion.V2, castMessageNamespace, ExpandedControllerActivity.class);
    }

    /**
     * Initialize the BitmovinCastManager.
     * @param castApplicationID google cast built-in receiver App Id
     * @param castMessageNamespace message namespace used to communicate with the receiver
     * @param activityClass class of the activity to be launched when started from the MediaNotification
     */
    @Deprecated
    public static synchronized void initialize(String castApplicationID, String castMessageNamespace, Class activityClass) {
        initialize(castApplicationID, GoogleCastReceiverVersion.V2, castMessageNamespace, activityClass);
    }

    /**
     * Update the current context that is used by the BitmovinCastManager.
     * @param context Context that will be used to initialise / update the cast context
     *                as well as to create the device dialog.
     */
    public void updateContext(Context context) {
        // Must run before the dialog is built, because the route selector comes from castContext.
        initCastContext(context);

        // recreate the device dialog for the new context
        this.castMediaRouteDialog = new CastDeviceDialog(context);
        this.castMediaRouteDialog.setRouteSelector(castContext.getMergedSelector());

        // if a session is established register the listeners
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        // A session that started before the listener was registered may not have reached
        // onSessionStarted, so its callbacks are attached here.
        if (PlayerUtils.isCastSessionConnected(castSession)) {
            attachMessageCallbacks(castSession);
        }
    }

    /**
     * Initialise the {@link #castContext} and register appropriate listeners.
     * @param context Context to get the CastContext from.
     */
    private void initCastContext(Context context) {
        castContext = CastContext.getSharedInstance(context);

        // Removing first means repeated updateContext calls leave exactly one registration of each
        // listener.
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);

        castContext.removeCastStateListener(castStateListener);
        castContext.addCastStateListener(castStateListener);
        // The current state is read directly, so castState is correct before the first change is
        // reported.
        castState = castContext.getCastState();
    }

    /**
     * If {@link BitmovinCastManager} has been initialized and is not null.
     */
    public static boolean isInitialized() {
        return instance != null;
    }


    /**
     * Returns the instance of BitmovinCastManager, initializing it with the default receivers if needed.
     * @return BitmovinCastManager instance
     * @see #initialize
     */
    public static BitmovinCastManager getInstance() {
        // initialize is synchronized and ignores repeat calls, so concurrent first calls still
        // create only one instance.
        if (instance == null) {
            initialize();
        }

        return instance;
    }

    /**
     * Registers a callback that is notified of messages received from the receiver.
     * @param messageReceivedCallback the callback to add
     */
    public void addMessageReceivedCallback(Cast.MessageReceivedCallback messageReceivedCallback) {
        this.messageReceivedCallbacks.add(messageReceivedCallback);
    }

    /**
     * Stops casting and returns to local playback.
     */
    public void disconnect() {
        // Requires updateContext first. Passing true also stops casting on the receiver, not just
        // the local session.
        castContext.getSessionManager().endCurrentSession(true);
    }

    /**
     * Provides the google cast application id that is used to launch the receiver app.
     * @return The google cast application id
     */
    public String getApplicationId() {
        return this.applicationId;
    }

    public Class getCastControllerActivityClass() {
        return this.castControllerActivityClass;
    }

    public GoogleCastReceiverVersion getGoogleCastReceiverVersion() {
        return this.googleCastReceiverVersion;
    }

    /**
     * Provides the namespace that is used to communicate with the receiver.
     * @return The message namespace
     */
    public String getMessageNamespace() {
        return this.messageNamespace;
    }

    /**
     * Returns true if at least one cast device is available.
     */
    public boolean isCastAvailable() {
        // Reflects the last state the listener reported.
        return this.castState != CastState.NO_DEVICES_AVAILABLE;
    }

    public boolean isConnected() {
        return this.castState == CastState.CONNECTED;
    }

    public boolean isConnecting() {
        return this.castState == CastState.CONNECTING;
    }

    public void removeMessageReceivedCallback(Cast.MessageReceivedCallback messageReceivedCallback) {
        this.messageReceivedCallbacks.remove(messageReceivedCallback);
    }

    /**
     * Send a message to the receiver with the default message namespace.
     * @param message the message to send
     * @return <code>true</code> if message was send, otherwise <code>false</code>
     * @throws IllegalStateException if {@link #updateContext(Context)} was not called before sending the message.
     * @throws IllegalArgumentException if message is <code>null</code>.
     */
    public boolean sendMessage(String message) {
        return sendMessage(message, getMessageNamespace());
    }

    /**
     * Send a message to the receiver with an specific message namespace
     * @param message the message to send
     * @param namespace the namespace to use, or <code>null</code> for the default one
     * @return <code>true</code> if message was send, otherwise <code>false</code>
     * @throws IllegalStateException if {@link #updateContext(Context)} was not called before sending the message.
     * @throws IllegalArgumentException if message is <code>null</code>.
     */
    public boolean sendMessage(String message, String namespace) {
        // This check comes first, so missing setup is reported even when the message is also null.
        if (castContext == null) {
            throw new IllegalStateException("updateContext must be called before messages can be send");
        }

        if (message == null) {
            throw new IllegalArgumentException("message might not be null");
        }

        if (namespace == null) {
            namespace = getMessageNamespace();
        }

        // The fallback namespace can itself be null when a custom application id was configured
        // without one. In that case nothing is sent.
        if (namespace == null) {
            return false;
        }

        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        // No session, or a session that is not connected, gives false rather than an exception.
        if (!PlayerUtils.isCastSessionConnected(castSession)) {
            return false;
        }

        // The send is not awaited. true only means the message was handed to the session.
        castSession.sendMessage(namespace, message);
        return true;
    }

    /**
     * Sends a metadata message to the receiver that causes the given parameters to be displayed.
     * @param metadata the metadata to send
     * @return <code>true</code> if message was send, otherwise <code>false</code>
     */
    public boolean sendMetadata(Map<String, ?> metadata) {
        Object messageType;
        // V3 receivers get a string message type. Every other version gets the numeric type 2.
        switch (googleCastReceiverVersion) {
            case V3:
                messageType = "METADATA";
                break;
            default:
                messageType = 2;
                break;
        }

        MetadataMessage message = new MetadataMessage(messageType, metadata);
        String json = JsonConverter.getInstance().toJson(message);
        return sendMessage(json);
    }

    /**
     * Shows the cast device chooser dialog.
     */
    public boolean showDialog() {
        // Requires updateContext first, because the dialog is only created there.
        return this.castMediaRouteDialog.show();
    }

    private void attachMessageCallbacks(CastSession castSession) {
        try {
            // Messages on namespaces other than messageNamespace do not reach the callbacks.
            // Registration failures are printed and swallowed, so starting the session is not
            // interrupted.
            castSession.setMessageReceivedCallbacks(messageNamespace, messageReceivedCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyMessageReceived(CastDevice castDevice, String namespace, String message) {
        // Iterates a snapshot, so callbacks added or removed during delivery only apply from the
        // next message.
        for (Cast.MessageReceivedCallback callback : messageReceivedCallbacks) {
            callback.onMessageReceived(castDevice, namespace, message);
        }
    }

    private void setCastState(int castState) {
        this.castState = castState;
    }
}

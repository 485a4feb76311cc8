// Stand-in for the client of Google Play services (GoogleApiClient.Builder...build()), which this host lacks: it connects at once, on the device itself.
package standin.gms;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A client whose connect() succeeds: the registered callbacks are told onConnected on the main
 * thread, as Play services would tell them after binding.
 */
public final class LocalGoogleApiClient extends GoogleApiClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean connected;

    public LocalGoogleApiClient(ConnectionCallbacks callbacks) {
        registerConnectionCallbacks(callbacks);
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        // True for any API once connect() has run, whether or not the API was added; Play services
        // reports only the APIs the client was built with.
        return connected;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return connected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.CANCELED);
    }

    @Override
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        // This connect never fails, so the failed listeners are never told anything. A real
        // connect can fail and report a ConnectionResult to them.
        mainHandler.post(() -> {
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                if (connected) {
                    callback.onConnected(null);
                }
            }
        });
    }

    @Override
    public ConnectionResult blockingConnect() {
        connected = true;
        return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        reconnect();
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public void stopAutoManage(FragmentActivity activity) {
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // This always answers false, even before the posted onConnected runs. Play services
        // answers true until the connection completes.
        return false;
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.add(callback);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
        return callbacks.contains(callback);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return failedListeners.contains(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "LocalGoogleApiClient connected=" + connected);
    }
}

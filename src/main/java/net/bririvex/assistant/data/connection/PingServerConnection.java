/*
 * Ping socket with a two-stage failure policy. On the first failure it sends CONNECTION_UNSTABLE,
 * closes, waits a second, clears pending tasks and reopens; a second failure, or a reset, broken
 * pipe or unreachable network error, closes, suspends tasks and sends CONNECTION_LOST only once. A
 * successful open resets both flags and sends CONNECTION_STABLILIZED. Only the first stored
 * address is used.
 */
package net.bririvex.assistant.data.connection;

import android.content.SharedPreferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.bririvex.assistant.handlers.ConnectionDisruptionHandler;
import net.bririvex.assistant.tasks.TasksManager;

public class PingServerConnection extends BaseServerConnection {

    /**
     * True while the single retry is still unused; open sets it back to true on success.
     */
    private boolean fFstChanceConnectionLost = true;
    /**
     * Stops CONNECTION_LOST being sent again until a successful open clears it.
     */
    private boolean fPingConnectionStopped = false;

    private ConnectionDisruptionHandler fPingHandler;

    public PingServerConnection(final SharedPreferences preferencesRef) {
        super(preferencesRef);
    }

    @Override
    public synchronized boolean open() {
        boolean bSuccessfulOpen = false;
        try {
            setSocketHandle(new Socket());

            Socket socketHandle = getSocketHandle();
            socketHandle.setSoTimeout(SOCKET_TIMEOUT_NORMAL);
            String strIP = getArrServerIP()[0];

            InetAddress addrInetAddress;

            try {
                // With an empty address no connect is attempted and the socket stays unconnected.
                if (!strIP.equals("")) {
                    addrInetAddress = InetAddress.getByName(strIP.trim());
                    socketHandle.connect(new InetSocketAddress(addrInetAddress, getServerPort()), SOCKET_CONNECTION_TIMEOUT);
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // A timeout goes straight to the lost path, which on the first chance retries
                // through open.
                sendConnectionLostAndClose();
            } catch (SocketException e) {
                e.printStackTrace();
                // Other socket errors are sorted by their message in checkImmediateClose.
                checkImmediateClose(e.getMessage());
            }

            if (socketHandle.isConnected()) {
                bSuccessfulOpen = true;
                fPingConnectionStopped = false;
                fFstChanceConnectionLost = true;

                // tell the ping handler the connection is back
                sendPingStateMessage(ConnectionDisruptionHandler.CONNECTION_STABLILIZED);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            sendConnectionLostAndClose();
        }

        // A retry inside sendConnectionLostAndClose may have opened a new socket.
        return bSuccessfulOpen || isConnected();
    }

    @Override
    protected void checkImmediateClose(String s) {
        if (s.contains(CONN_RESET_ERR) ||
                s.contains(BROKEN_PIPE_ERR) ||
                s.contains(NETWORK_UNREACHABLE_ERR)) {
            // these errors skip the retry and stop the ping connection right away
            fFstChanceConnectionLost = false;
        }
        sendConnectionLostAndClose();
    }

    public void sendPingStateMessage(int inStateType) {
        if (fPingHandler != null)
            fPingHandler.sendEmptyMessage(inStateType);
    }

    @Override
    protected void sendConnectionLostAndClose () {
        if (fPingHandler != null) {
            //First time
            if (fFstChanceConnectionLost) {
                fFstChanceConnectionLost = false;
                sendPingStateMessage(ConnectionDisruptionHandler.CONNECTION_UNSTABLE);

                // wait a second before retrying
                close();
                try {
                    // The sleep runs on the calling thread, which holds this object's monitor when
                    // reached from open.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                TasksManager.instance.clearPendingTasks();
                open();
            } else if (!fPingConnectionStopped) {
                fPingConnectionStopped = true;
                close();
                TasksManager.instance.suspend();
                sendPingStateMessage(ConnectionDisruptionHandler.CONNECTION_LOST);
            }

        }
        else{
            // Without a handler the socket is just closed: no retry, no tasks touched, no message.
            close();
        }
    }

    public void setPingHandler(final ConnectionDisruptionHandler handler) {
        fPingHandler = handler;
    }

}

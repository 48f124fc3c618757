/*
 * Main socket connection to the server, built on BaseServerConnection. open tries each resolved
 * address in turn, stops at the first that connects and saves it as the last connection, which
 * ConnectionManager.connectWithLastConnection reads back. On socket errors checkImmediateClose
 * either reopens once or closes, suspends tasks and sends CONNECTION_LOST to the disruption
 * handler that ConnectionManager attaches.
 */
package net.bririvex.assistant.data.connection;

import android.content.SharedPreferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.bririvex.assistant.handlers.ConnectionDisruptionHandler;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.Log;

public class MainServerConnection extends BaseServerConnection {
    //Here we store the handler reference
    private ConnectionDisruptionHandler fDisruptionHandler;

    public MainServerConnection(String[] farrServerIP, int serverPort, final SharedPreferences preferencesRef) {
        super(farrServerIP,serverPort,preferencesRef);
    }

    @Override
    protected boolean open() {
        boolean bConnected = false;
        // Null entries are skipped; if every address fails or is null, open returns false.
        InetAddress[] arrInetAddress = getArrInetAddress();
        for (InetAddress inetAddress : arrInetAddress) {
            SharedPreferences.Editor editor;

            if (inetAddress != null)
                try {
                    // A fresh Socket is used for each attempt, replacing the previous handle.
                    setSocketHandle(new Socket());
                    Socket socketHandle = getSocketHandle();

                    socketHandle.setSoTimeout(SOCKET_TIMEOUT_NORMAL);
                    socketHandle.connect(new InetSocketAddress(inetAddress, getServerPort()), SOCKET_CONNECTION_TIMEOUT);

                    // The address is saved once connect returns without an exception, ahead of the
                    // isConnected check.
                    editor = getApplicationPreferences().edit();
                    editor.putString("app_last_connection_ip", inetAddress.getHostAddress());
                    editor.putInt("app_last_connection_port", getServerPort());
                    editor.apply();

                    if (socketHandle.isConnected()) {
                        bConnected = true;
                        setupPostConnection(inetAddress);
                        break;
                    }
                } catch (IOException e) {
                    // A failed address is only logged; the loop moves on to the next one.
                    e.printStackTrace();
                }
        }
        return bConnected;
    }

    /**
     * Reset, broken pipe and unreachable network end the connection and notify the handler. Any
     * other message closes and reopens once; a failed reopen counts as lost.
     */
    @Override
    protected void checkImmediateClose(String s) {

        if (!s.contains(CONN_RESET_ERR) &&
                !s.contains(BROKEN_PIPE_ERR) &&
                !s.contains(NETWORK_UNREACHABLE_ERR)) {
            // Any other error gets one close-and-reopen attempt.
            forceReopen();
        }
        else {
            sendConnectionLostAndClose();
        }
    }

    @Override
    protected void sendConnectionLostAndClose () {
        // Closes and suspends tasks before the handler gets CONNECTION_LOST. Nothing is sent when
        // no handler is set.
        close();
        TasksManager.instance.suspend();

        if (fDisruptionHandler != null) {
            Log.w("MainServerConnection", "sendConnectionLostAndClose");
            fDisruptionHandler.sendEmptyMessage(ConnectionDisruptionHandler.CONNECTION_LOST);
        }
    }

    /**
     * Only one retry: a failed reopen goes straight to the connection-lost path instead of trying
     * again.
     */
    private void forceReopen() {
        Log.w("MainServerConnection", "forceReopen");

        close();
        if (!open()) sendConnectionLostAndClose();
    }

    public void setDisruptionHandler(final ConnectionDisruptionHandler handler) {
        fDisruptionHandler = handler;
    }
}

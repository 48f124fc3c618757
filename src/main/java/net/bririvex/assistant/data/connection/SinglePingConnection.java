/*
 * One-shot connection that reads a single reply from the server. open connects to the first stored
 * address with the fast read timeout. getResult stops fUsageManager, opens the socket if it is not
 * connected and returns null for that call, or else reads lines into a MessageReceiver until end
 * of stream or a blank line, then starts fUsageManager again.
 */
package net.bririvex.assistant.data.connection;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.utils.Log;

public class SinglePingConnection extends BaseServerConnection {

    public SinglePingConnection(final SharedPreferences preferencesRef){
        super(preferencesRef);
    }

    @Override
    protected synchronized boolean open() {
        boolean bSuccessfulOpen = false;
        setSocketHandle(new Socket());
        Socket socketHandle = getSocketHandle();

        // Only the first stored address is tried.
        String strIP = getArrServerIP()[0];

        if (!strIP.isEmpty()) {
            InetAddress addrInetAddress;
            try {
                // The fast timeout bounds how long readLine in getResult waits before it throws
                // SocketTimeoutException.
                socketHandle.setSoTimeout(SOCKET_TIMEOUT_FAST);
                addrInetAddress = InetAddress.getByName(strIP.trim());
                socketHandle.connect(new InetSocketAddress(addrInetAddress, getServerPort()), SOCKET_CONNECTION_TIMEOUT);
            } catch (IOException e) {
                // Any failure leaves the socket unconnected, so open returns false.
                e.printStackTrace();
            }

            if (socketHandle.isConnected()) {
                bSuccessfulOpen = true;
            }

        }

        return bSuccessfulOpen;
    }

    @Override
    protected synchronized MessageReceiver getResult() {
        // Stopped here and restarted just before the return, on every path through this method.
        fUsageManager.stopExecution();

        MessageReceiver result = null;

        if (!isConnected()) {
            // This call returns null even when open succeeds; a later call does the read.
            open();
        } else {
            // The reader is created once and reused by later calls on the same socket.
            if (fInputReader == null)
                try {
                    fInputReader = new BufferedReader(
                            new InputStreamReader(fSocketHandle.getInputStream()));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            MessageReceiver msgr = new MessageReceiver();

            try {
                String s = fInputReader.readLine();

                // A blank line ends one reply; a null line means the stream ended.
                while (s != null && !s.equals("")) {
                    msgr.populateDict(s);

                    if (fInputReader == null) {
                        Log.e("MessageReceiver, " + currentConn, "getResult: fInputReader is NULL - will crash");
                    }

                    s = fInputReader.readLine();
                }
                result = msgr;
            } catch (SocketTimeoutException ex) {
                ex.printStackTrace();
                Log.e("SinglePingConnection", "getResult - exception caught!!!");
                //need to populate empty json here as result
                //so the wrapping class knows what happened
                msgr.populateDict("{}");
                result = msgr;

            } catch (Exception ex) {
                // Other failures leave result null, unlike a timeout, which returns an empty
                // dictionary.
                ex.printStackTrace();
                Log.e("SinglePingConnection", "getResult - exception caught!!!");
            }

        }
        fUsageManager.startExecution();
        return result;
    }
}

/*
 * Keeps one process-wide holder of the server address and of three socket connections to it: a
 * main connection, a repeating ping connection and a one-off initial ping. The connectToServer and
 * connectWithString entry points validate the input, close every existing connection, store the
 * new address through setServer and start a ConnectionInitializer for the calling activity. The
 * getters ending in _OnThread create a connection lazily and attach whichever disruption or ping
 * handler was registered earlier, so a handler set before its connection exists still reaches it.
 * Periodic pinging goes through one PingRunnable posted on the current ping handler.
 */
package net.bririvex.assistant.data.connection;

import android.content.SharedPreferences;
import android.text.TextUtils;

import net.bririvex.assistant.ConnectionEventsActivity;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.handlers.ConnectionDisruptionHandler;
import net.bririvex.assistant.handlers.ConnectionEventsHandler;
import net.bririvex.assistant.runnables.PingRunnable;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

public class ConnectionManager {

    /**
     * Outcome of the checks run before any connection attempt; only VALIDATION_PASSED means an
     * initializer was started.
     */
    public enum PRE_CONNECTION_RESULT {
        NO_CONNECTION_INFO,
        IP_NOT_VALID,
        PORT_NOT_VALID,
        ILLEGAL_STRING,
        VALIDATION_PASSED
    }

    /**
     * connectToServer uses a strict less-than test, so 1023 itself is accepted and 1022 is
     * rejected.
     */
    public static final int MIN_PORT_VALUE      = 1023;
    public static final int MAX_PORT_VALUE      = 65535;
    public static final int DEFAULT_PORT        = 8090;
    /**
     * Delay in milliseconds passed to postDelayed when startPing schedules the runnable.
     */
    public static final long PING_PERIOD        = 2000;

    private static ConnectionManager instance = null;

    /**
     * Candidate server addresses in order; MainServerConnection tries them one after another.
     */
    private String[] farrServerIP;
    private int fServerPort = DEFAULT_PORT;

    private SharedPreferences fPreferencesRef;

    private ConnectionInitializer fConnectionInitializer = null;

    private MainServerConnection     fServerMainConnection   = null;
    private PingServerConnection     fServerPingConnection   = null;
    private SinglePingConnection     fSinglePingConnection   = null;


    // current handlers
    private ConnectionDisruptionHandler fCurrentPingHandler = null;
    private ConnectionDisruptionHandler fCurrentDisruptionHandler = null;
    private PingRunnable fPingRunnable = null;

    private ConnectionManager(SharedPreferences preferencesRef) {
        this.fPreferencesRef = preferencesRef;
    }

    /**
     * Only the first call's preferences are kept; later calls return the existing instance
     * whatever they pass.
     */
    public synchronized static ConnectionManager getInstance(SharedPreferences inPreferencesRef) {
        if(instance == null)
            instance = new ConnectionManager(inPreferencesRef);

        return instance;
    }

    public synchronized void setServer(String[] inArrServerIP, int inServerPort) {
        farrServerIP = inArrServerIP;
        fServerPort  = inServerPort;

        // force creation of a new server connection:
        fServerMainConnection = null;

        // Without preferences the new address is held in memory only.
        if(fPreferencesRef == null)
            return;

        String strIP = "";
        for( String strServerIP : inArrServerIP)
            strIP += strServerIP + ";";

        // Removes the separator the loop appended after the last address.
        strIP = strIP.substring(0, strIP.length()-1);

        SharedPreferences.Editor editor = fPreferencesRef.edit();
        editor.putString("serverIP", strIP);
        editor.putInt("serverPort", fServerPort);
        editor.apply();
    }

    /**
     * Returns the cached main connection or creates one from the stored address and port; a
     * registered disruption handler is reapplied on every call, not only on creation.
     */
    public synchronized MainServerConnection getConnection_OnThread(){
        if(fServerMainConnection == null) {
            Log.i("ConnectionManager", "MainServerConnection is null, creating new one");
            fServerMainConnection = new MainServerConnection(farrServerIP, fServerPort, fPreferencesRef);
        } else {
            Log.i("ConnectionManager", "MainServerConnection is NOT null, returning existing");
        }

        if(fCurrentDisruptionHandler != null)
            fServerMainConnection.setDisruptionHandler(fCurrentDisruptionHandler);

        return fServerMainConnection;
    }

    /**
     * When graceful, the existing ping connection is rebuilt if compareIPs returns true for the
     * stored addresses; when not graceful, an existing connection is reused whatever the
     * addresses. A null connection is always created.
     */
    public synchronized PingServerConnection getPingConnection_OnThread(boolean inbGraceful) {
        boolean bIPsChanged = false;
        
        if(inbGraceful)
        {
            if (fServerPingConnection != null)
                bIPsChanged = fServerPingConnection.compareIPs(farrServerIP);
        }

        if(fServerPingConnection == null || bIPsChanged) {
            Log.i("ConnectionManager", "Creating new Ping connection");
            // The old ping connection is closed before the field is replaced, so its socket is not
            // left behind.
            closePingConnection();
            fServerPingConnection = new PingServerConnection(fPreferencesRef);
        }

        if(fCurrentPingHandler != null) {
            fServerPingConnection.setPingHandler(fCurrentPingHandler);
        } else {
            Log.i("ConnectionManager", "Ping current handler is null, not setting new one");
        }

        return fServerPingConnection;
    }

    /**
     * Unlike the other getters this never reuses: each call builds a new SinglePingConnection and
     * keeps it so closeInitialPingConnection can close it.
     */
    public synchronized SinglePingConnection getInitialPingConnection_OnThread() {
        Log.i("ConnectionManager", "Creating new Single Ping connection");
        fSinglePingConnection = new SinglePingConnection(fPreferencesRef);
        return fSinglePingConnection;
    }

    /**
     * Checks run in order: empty array, then every address must parse as IPv4 or IPv6, then the
     * port must lie in 1023 to 65535. Existing connections are touched only after all checks pass.
     */
    public PRE_CONNECTION_RESULT connectToServer(final String[] inArrIP, int inPort, final ConnectionEventsActivity inActivity) {
        if(inArrIP.length == 0) return PRE_CONNECTION_RESULT.NO_CONNECTION_INFO;
        if(!areIPsValid(inArrIP))            return PRE_CONNECTION_RESULT.IP_NOT_VALID;
        if(inPort < MIN_PORT_VALUE || inPort > MAX_PORT_VALUE) return PRE_CONNECTION_RESULT.PORT_NOT_VALID;

        // Closing before setServer shuts the connections to the old address before their
        // references are dropped.
        closeAllConnections();
        setServer(inArrIP, inPort);

        // The initializer gets the activity's events handler, app version and application object.
        // VALIDATION_PASSED is returned right after start(), so whether the connection succeeds is
        // reported through the events handler, not this return value.
        fConnectionInitializer = new ConnectionInitializer(inActivity.getConnectionEventsHandler(), fPreferencesRef,
                MiscUtils.obtainAppVersion(inActivity), (AssistantApp)inActivity.getApplication());
        fConnectionInitializer.start();

        return PRE_CONNECTION_RESULT.VALIDATION_PASSED;
    }

    /**
     * A null or empty address yields NO_CONNECTION_INFO before the array checks run.
     */
    public PRE_CONNECTION_RESULT connectToServer(final String inIP, int inPort, final ConnectionEventsActivity inActivity) {
        if(TextUtils.isEmpty(inIP))         return PRE_CONNECTION_RESULT.NO_CONNECTION_INFO;

        String[] iparr =  {inIP};
        return  connectToServer(iparr, inPort, inActivity);
    }

    public PRE_CONNECTION_RESULT connectWithString(final String inIPWithPort, final ConnectionEventsActivity inActivity)
    {
        String[] IPArray;
        int iPortID = DEFAULT_PORT;

        if (inIPWithPort.startsWith(":")) return PRE_CONNECTION_RESULT.NO_CONNECTION_INFO;

        String[] arrIPaddress =  inIPWithPort.split(":");

        switch (arrIPaddress.length) {
            case 1:
                // no port, expecting default port (no port found in URL)
                break;
            case 2:
                //Port specified in the URL
                iPortID = -1;
                break;
            default:
                return PRE_CONNECTION_RESULT.ILLEGAL_STRING;
        }

        // An empty input splits to one empty part, e.g. "" gives [""], and ends here.
        if(arrIPaddress[0].equals("")) return PRE_CONNECTION_RESULT.NO_CONNECTION_INFO;

        if(iPortID != DEFAULT_PORT){
            try {
                // Only non-numeric ports fail here; the range is checked later in connectToServer.
                iPortID = Integer.parseInt(arrIPaddress[1]);
            } catch (NumberFormatException e) {
                return PRE_CONNECTION_RESULT.PORT_NOT_VALID;
            }
        }
        // Trimming lets the user put spaces after the semicolons.
        IPArray = arrIPaddress[0].split(";");
        for(int i = 0; i < IPArray.length; i++)
            IPArray[i] = IPArray[i].trim();

        return this.connectToServer(IPArray, iPortID, inActivity);
    }

    /**
     * Reconnects to the address the main connection last reached; with nothing stored, the empty
     * default yields NO_CONNECTION_INFO.
     */
    public PRE_CONNECTION_RESULT connectWithLastConnection(final ConnectionEventsActivity inActivity) {
        String strIP = fPreferencesRef.getString("app_last_connection_ip", "");
        int iPort = fPreferencesRef.getInt("app_last_connection_port", ConnectionManager.DEFAULT_PORT);

        return connectToServer(strIP, iPort, inActivity);
    }

    /**
     * Every entry must pass. An empty array returns true, but connectToServer rejects it before
     * calling this.
     */
    private static boolean areIPsValid(String[] inArrIP){
        for (String strIP : inArrIP)
            if (!MiscUtils.isIPv4Address(strIP) && !MiscUtils.isIPv6Address(strIP)) return false;

        return true;
    }

    /**
     * Each close method nulls its field, so later getters create fresh connections.
     */
    private void closeAllConnections() {
        Log.d(this,"closeAllConnections");
        closeMainConnection();
        closeInitialPingConnection();
        closePingConnection();
    }

    public void closeMainConnection(){
        if(fServerMainConnection != null) {
            fServerMainConnection.close();
            fServerMainConnection = null;
        }
    }

    public void closeInitialPingConnection(){
        if(fSinglePingConnection != null) {
            fSinglePingConnection.close();
            fSinglePingConnection = null;
        }
    }

    public void closePingConnection(){
        if(fServerPingConnection != null) {
            fServerPingConnection.close();
            fServerPingConnection = null;
        }
    }

    /**
     * Redirects the initializer's events to another handler; no effect until connectToServer has
     * created an initializer.
     */
    public void resetConnectionEventsHandler(final ConnectionEventsHandler inHndlr) {
        if(fConnectionInitializer != null)
            fConnectionInitializer.setConnectionEventsHandler(inHndlr);
    }

    // stops a running connection initialization
    public boolean stopConnectionSequence() {
        // False when no initializer exists, otherwise whatever the initializer reports.
        if(fConnectionInitializer != null) {
            return fConnectionInitializer.stopInitialization();
        }
        return false;
    }

    /**
     * The handler is stored so ping connections and the PingRunnable created later receive it, and
     * is applied at once to a live ping connection.
     */
    public void setPingHandler(final ConnectionDisruptionHandler handler){
        Log.v(this, "SETTING PING HANDLER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", handler);
        fCurrentPingHandler = handler;
        if(fServerPingConnection != null)
            fServerPingConnection.setPingHandler(handler);
    }

    public ConnectionDisruptionHandler getPingHandler(){
        Log.v(this, "SETTING PING HANDLER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", fCurrentPingHandler);
        return fCurrentPingHandler;
    }

    /**
     * Stored for main connections created later by getConnection_OnThread and applied at once to
     * the current one.
     */
    public void setDisruptionHandler(final ConnectionDisruptionHandler inHandler){
        fCurrentDisruptionHandler = inHandler;
        if(fServerMainConnection != null) fServerMainConnection.setDisruptionHandler(inHandler);
    }

    /**
     * The runnable is built once with the current ping handler; later calls renew the handler on
     * that same object instead of replacing it.
     */
    public void initPingRunnable() {
        if (fPingRunnable == null) {
            fPingRunnable = new PingRunnable(fCurrentPingHandler, fPreferencesRef);
        } else {
            fPingRunnable.renewPingHandler();
        }
    }

    /**
     * The runnable is posted only when isfTriggered returns false, so a repeat call while it is
     * triggered schedules nothing more. A ping handler must be set first, since postDelayed is
     * called on it.
     */
    public void startPing() {
        initPingRunnable();
        if (!fPingRunnable.isfTriggered()) {
            Log.e(this, "RUNNABLE IS TRIGGERED", fPingRunnable.isfTriggered());
            fCurrentPingHandler.postDelayed(fPingRunnable, PING_PERIOD);
        }
    }

    /**
     * Needs startPing or initPingRunnable to have run first; the runnable is stopped but kept, so
     * a later startPing reuses it.
     */
    public void killPing() {
        Log.e(this,"KILLPING", fPingRunnable);
        fPingRunnable.stop();
    }
}

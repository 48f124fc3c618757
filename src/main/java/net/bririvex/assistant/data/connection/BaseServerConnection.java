package net.bririvex.assistant.data.connection;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.utils.Log;

/**
 * Base class for all connections
 * Contains important methods for opening/closing a connection, sending strings to the Bririvex application and getting results from it.
 */
public abstract class BaseServerConnection
{
  /**
   * Protected error message texts of the kind carried by socket exceptions; subclasses receive
   * such messages through checkImmediateClose.
   */
  protected static final String BROKEN_PIPE_ERR  = "EPIPE (Broken pipe)";
  protected static final String CONN_RESET_ERR   = "ECONNRESET (Connection reset by peer)";
  protected static final String NETWORK_UNREACHABLE_ERR   = "ENETUNREACH (Network is unreachable)";
  
  /**
   * 5 second timeout for socket connection
   */
  public static final int SOCKET_CONNECTION_TIMEOUT = 5000;

  /**
   * 2 second timeout for socket reply
   */
  public static final int SOCKET_TIMEOUT_NORMAL     = 2000;

  /**
   * 1 second timeout for socket reply
   */
  public static final int SOCKET_TIMEOUT_FAST       = 1000;

  /**
   * The actual socket
   */
  protected Socket fSocketHandle = null;

  /**
   * The writer class which will write strings to the output stream
   */
  protected BufferedWriter fOutputWriter = null;

  /**
   * The reader class which will read strings from the input stream
   */
  protected BufferedReader fInputReader = null;

  /**
   * Resolved addresses matching the entries of farrServerIP
   */
  private InetAddress[] farrInetAddress;

  /**
   * The current server IP addresses; after a connection is made only the first entry is set
   */
  private String [] farrServerIP;

  /**
   * Server port to connect to
   */
  private int fServerPort;

  /**
   * Application preferences used also elsewhere in the app
   */
  private SharedPreferences fApplicationPreferences;

  /**
   * true if the connection has performed any operation (connect/send/receive)
   */
  private boolean fConnectionUsed = false;

   /**
    * Closes the connection after it has not been used for a while
    */
  protected ConnectionUsageManager fUsageManager = new ConnectionUsageManager();
  /**
   * Random value used only to tag the idle-close log line in run(), so two instances can share an
   * id.
   */
  private int id = new Random().nextInt();
  /**
   * Field initializers run after Object's constructor, so instanceof sees the actual subclass; any
   * subclass other than MainServerConnection is labelled "PingServerConnection".
   */
  String currentConn = this instanceof MainServerConnection ? "MainServerConnection" : "PingServerConnection";

  /**
   * Uses the IP and port of the last connection stored in the preferences
   * @param applicationPreferences Application preferences
   */
  public BaseServerConnection(SharedPreferences applicationPreferences) {
    // Falls back to "" and port 8090 when nothing is stored. farrInetAddress stays null here until
    // setArrInetAddress is called.
    fApplicationPreferences = applicationPreferences;
    String lastupd_ip = fApplicationPreferences.getString("app_last_connection_ip", "");
    fServerPort = fApplicationPreferences.getInt("app_last_connection_port", ConnectionManager.DEFAULT_PORT);
    farrServerIP = new String[ 1 ];
    farrServerIP[0] = lastupd_ip;
  }

  /**
   * Will resolve an InetAddress for every given IP
   *
   * @param serverIP         The IPs to connect to
   * @param serverPort       The port to connect to
   * @param applicationPreferences Application preferences
   */
  public BaseServerConnection(String[] serverIP, int serverPort, SharedPreferences applicationPreferences)
  {
    farrServerIP = serverIP;
    fServerPort = serverPort;
    fApplicationPreferences = applicationPreferences;
    // Same length as serverIP. Entries after the first null IP, and entries whose host does not
    // resolve, stay null.
    farrInetAddress = new InetAddress[serverIP.length];
    // Resolve the addresses up front, stopping at the first missing entry
    for (int i = 0; i < farrServerIP.length; i++)
    {
      if(farrServerIP[i] == null) {
        break;
      }
      try
      {
        // A host name, rather than a literal IP, makes this a blocking lookup inside the
        // constructor.
        farrInetAddress[i] = InetAddress.getByName(farrServerIP[i].trim());
      }
      catch (UnknownHostException e)
      {
        farrInetAddress[i] = null;
        e.printStackTrace();
      }
    }
  }

  /**
   * Opens the connection, checks whether it is connected and closes it again
   */
  public boolean checkConnection()
  {
    // Always closes again, so a check never leaves a connection open; false when open() fails.
    boolean result = false;
    if (open())
    {
      result = isConnected();
      close();
    }

    return result;
  }

  /**
   * Returns true when the lists differ. The comparison is element by element and order-sensitive,
   * and two null arrays count as equal.
   */
  public boolean compareIPs(String[] IPs) {
    return !Arrays.equals(IPs, getArrServerIP());
  }

  /**
   * To be called when a connection is completed
   * Here we should populate the current IP list and save the last connection IP
   * @param inetAddress   The IP address of the respected connection
   */
  protected void setupPostConnection(InetAddress inetAddress)
  {
    // Needs farrInetAddress set and at least one slot long. Both arrays are emptied in place, so
    // any caller still holding the array passed to the constructor sees the change.
    fConnectionUsed = true;
    Arrays.fill(farrInetAddress, null);
    Arrays.fill(farrServerIP, null);

    farrInetAddress[0] = inetAddress;
    farrServerIP[0] = inetAddress.getHostAddress();

    // "app_last_connection_ip" and the port are what the preferences-only constructor reads back;
    // apply() writes asynchronously.
    SharedPreferences.Editor editor = getApplicationPreferences().edit();
    editor.putString("serverIP", farrServerIP[0]);
    editor.putString("app_last_connection_ip", farrServerIP[0]);
    editor.putInt("app_last_connection_port", fServerPort);
    editor.apply();
  }

  /**
   * Open a connection with server
   * @return
   * true if conn is made
   * false if failed.
   */
  protected abstract boolean open();

  /**
   * Called with the exception message after socket and read errors; does nothing by default.
   */
  protected void checkImmediateClose(String message) {
    // override when necessary
  }
  /**
   * End the connection with this method
   */
  public synchronized void close()
  {
    Log.w(this.getClass().getSimpleName(), "close executing in thread " + Thread.currentThread().getName());
    closeLocal();
    fUsageManager.stopExecution();
  }

  /**
   * Check if the connection is still alive
   * @return
   */
  public boolean isConnected()
  {
    // Socket.isConnected() stays true after close(), so isClosed() must be checked too.
    return fSocketHandle != null && fSocketHandle.isConnected() && !fSocketHandle.isClosed();
  }

  public synchronized MessageReceiver sendString(MessageBuilder message)
  {
    boolean result = false;
    // Stops the idle timer so it cannot close the socket mid-send. Every path reaches
    // startExecution below.
    fUsageManager.stopExecution();
    if (!isConnected())
    {
      // open()'s return value is ignored; isConnected() is checked again instead.
      open();
    }

    if (isConnected())
    {
      if (fOutputWriter == null) {
        try {
          // Created lazily, once per socket, with a 16386-char buffer; closeLocal resets it to
          // null.
          fOutputWriter = new BufferedWriter(new OutputStreamWriter(fSocketHandle.getOutputStream()), 16386);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      try
      {
        if (fOutputWriter == null) Log.d("MessageReceiver", "sendString: fOutputWriter is NULL - will crash");
        fOutputWriter.write(message.toString());
        // Without the flush the message may sit in the buffer while getResult waits for a reply.
        fOutputWriter.flush();
        result = true;
        fConnectionUsed = true;
      }
      catch (SocketException e) {
        e.printStackTrace();
        checkImmediateClose(e.getMessage());
      }
      catch (IOException e)
      {
        e.printStackTrace();
        sendConnectionLostAndClose();
      }
    }

    fUsageManager.startExecution();

    // If the send was succesfull, get a result back and return it
    MessageReceiver messageReceiver = null;
    // null when the connection could not be opened or the write failed.
    if (result)
      messageReceiver = getResult();

    return messageReceiver;
  }

  /**
   * Called after a send error or a read timeout; does nothing by default.
   */
  protected void sendConnectionLostAndClose() {
    // override when necessary
  }

  /**
   * Retrieves a responce from the server.
   * @return
   * NULL if the fails. MessageReceiver oject is populated with the returned strings from the server.
   */
  protected synchronized MessageReceiver getResult()
  {
    fUsageManager.stopExecution();

    MessageReceiver messageReceiver = null;
    // When not connected, this only reopens and returns null without reading anything.
    if (!isConnected())
    {
      open();
    }
    else
    {
      // initialize the inputreader if needed
      if (fInputReader == null) {
        try {
          fInputReader = new BufferedReader(new InputStreamReader(fSocketHandle.getInputStream()));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // An empty first line yields an empty receiver, not null.
      messageReceiver = new MessageReceiver();

      try
      {
        // The server will always answer a sequence of strings and will end with an empty string "\n\n"
        String reply = fInputReader.readLine();
        fConnectionUsed = true;
        // null means the stream ended; "" is the end-of-reply marker.
        while ((reply != null) && (!reply.equals("")))
        {
          messageReceiver.populateDict(reply);
          if (fInputReader == null) Log.e("MessageReceiver, " + currentConn, "getResult: fInputReader is NULL - will crash");
          reply = fInputReader.readLine();
        }
      }

      catch (SocketTimeoutException e)
      {
        Log.e(currentConn, "Timeout caught in getResult!!!");
        e.printStackTrace();
        messageReceiver = null;
        sendConnectionLostAndClose();
      }

      catch (IOException e)
      {
        e.printStackTrace();
        messageReceiver = null;
        checkImmediateClose(e.getMessage());
      }
    }

    fUsageManager.startExecution();

    return messageReceiver;
  }

  /**
   * A failed final flush of the writer does not stop the other closes. fSocketHandle is not
   * nulled, so isConnected() then relies on isClosed().
   */
  private void closeLocal() {
    try
    {
      if (fOutputWriter != null) {
        try {
          this.fOutputWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        fOutputWriter = null;
        Log.d(currentConn, "Closed OutputWriter");
      }
      else
      {
        Log.d(currentConn, "OutputWriter is null");
      }

      if (fInputReader != null) {
        this.fInputReader.close();
        fInputReader = null;
        Log.d(currentConn, "Closed InputReader");
      }
      else
      {
        Log.d(currentConn, "InputReader is null");
      }

      if (fSocketHandle == null) return;

      this.fSocketHandle.close();
      Log.d(currentConn, "Closed Socket");
    }

    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public InetAddress[] getArrInetAddress() {
    return farrInetAddress;
  }

  public void setArrInetAddress(InetAddress[] inetAddress) { farrInetAddress = inetAddress; }

  public Socket getSocketHandle() {
    return fSocketHandle;
  }

  public void setSocketHandle(Socket socketHandle) { fSocketHandle = socketHandle; }

  public String[] getArrServerIP() {
    return farrServerIP;
  }

  public void setArrServerIP(String[] serverIP) { farrServerIP = serverIP; }

  public int getServerPort() {
    return fServerPort;
  }

  public void setServerPort(int serverPort) {
    fServerPort = serverPort;
  }

  public SharedPreferences getApplicationPreferences() {
    return fApplicationPreferences;
  }

  public void setApplicationPreferences(SharedPreferences applicationPreferences) {
    fApplicationPreferences = applicationPreferences;
  }

  public boolean isConnectionUsed() {
    return fConnectionUsed;
  }

  public void setConnectionUsed(boolean connectionUsed) {
    fConnectionUsed = connectionUsed;
  }

  /**
   * A mechanism to trigger the Timer to check the status of the connection. A connection left unused
   * for a whole period (30 seconds) is closed. Execution is stopped during essential operations
   * to prevent the connection from closing.
   */
  protected class ConnectionUsageManager implements Runnable {

    /**
     * One timer thread per connection instance.
     */
    private ScheduledExecutorService fCheckConnectionTimer = Executors.newSingleThreadScheduledExecutor();
    private long fTimePeriod = 30L;
    private TimeUnit fTimeUnit = TimeUnit.SECONDS;
    /**
     * Guarded by its own lock because run(), on the timer thread, also calls stopExecution().
     */
    private final ArrayList<ScheduledFuture> futures = new ArrayList<ScheduledFuture>();

    public void stopExecution() {
      synchronized (futures) {
        for (ScheduledFuture f : futures) {
          // cancel(false) lets an idle check that is already running finish.
          f.cancel(false);
        }
        futures.clear();
      }
    }

    /*
    Retries scheduling up to 3 times if the executor rejects it
     */
    public void startExecution() {
      int attemptsCounter = 0;
      while (attemptsCounter < 3) {
        try {
          synchronized (futures) {
            // First check after 30 s, then every 30 s; each call adds one future.
            futures.add(fCheckConnectionTimer.scheduleAtFixedRate(this, fTimePeriod, fTimePeriod, fTimeUnit));
          }
          return;
        } catch (RejectedExecutionException ree) {
          String errortext = "RejectedExecutionException in RestartService in " + (BaseServerConnection.this instanceof PingServerConnection ? "PingServerConnection" : "MainServerConnection") +
                  ": \n\n" + Log.getStackTraceString(ree);
          Log.w("HandledException", errortext);
          // After three rejections it gives up, and no idle timer runs.
          stopExecution();
          attemptsCounter++;
        }
      }
    }

    @Override
    public void run() {
      // A tick closes only if nothing used the connection since the previous tick. Example: after
      // an operation at t=0 the check at 30 s clears the flag, and the one at 60 s closes.
      // fSocketHandle must be non-null by the first tick. Holds the connection's lock, as sends do.
      synchronized (BaseServerConnection.this) {
        if (!fConnectionUsed && !fSocketHandle.isClosed()) {
          Log.d("ConnectionUsageManager", "closing connection in run(), BaseServerConenction id is " + Integer.toString(id));
          closeLocal();
          // Cancelling its own future stops further ticks until the next startExecution.
          stopExecution();
        }
        fConnectionUsed = false;
      }
    }
  }
}

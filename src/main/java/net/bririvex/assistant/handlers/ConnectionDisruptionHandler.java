package net.bririvex.assistant.handlers;

import android.os.Message;

import java.lang.ref.WeakReference;

import net.bririvex.assistant.IConnectionStabilityListener;
import net.bririvex.utils.Log;

/** Receives events about connection disruption and pass them to a listener. */
public class ConnectionDisruptionHandler extends PauseHandler {

  /** No message. */
  public static final int NO_MESSAGE = -1;

  /** Connection is lost. */
  public static final int CONNECTION_LOST = 0;

  /** Connection is unstable. */
  public static final int CONNECTION_UNSTABLE = 1;

  /** Connection has stabilized. */
  public static final int CONNECTION_STABLILIZED = 2;

  /**
   * Held weakly so this handler does not keep the listener alive. Once the listener is collected,
   * incoming messages are dropped.
   */
  private WeakReference<IConnectionStabilityListener> fConnectionStabilityListenerRef;


  public ConnectionDisruptionHandler(IConnectionStabilityListener listener) {
    super();
    setConnectionStabilityListener(listener);
  }


  /**
   * Sets a reference to the {@link IConnectionStabilityListener}
   * 
   * @param connectionStabilityListener the listener to notify
   */
  public final void setConnectionStabilityListener(IConnectionStabilityListener connectionStabilityListener) {
    Log.v(this, "setConnectionStabilityListener", connectionStabilityListener, this);
    fConnectionStabilityListenerRef = new WeakReference<IConnectionStabilityListener>(connectionStabilityListener);
  }


  /**
   * @return the current reference to the {@link IConnectionStabilityListener}
   */
  public IConnectionStabilityListener getConnectionStabilityListener() {
    Log.v(this, "getConnectionStabilityListener", fConnectionStabilityListenerRef.get(), this);
    return fConnectionStabilityListenerRef.get();
  }


  @Override
  public void processMessage(Message msg) {
    // The reference is read once per message, so the null check and the callback use the same
    // object.
    IConnectionStabilityListener listener = fConnectionStabilityListenerRef.get();

    if (listener == null) {
      return;
    }

    // NO_MESSAGE and any other unlisted value fall through without a callback.
    switch (msg.what) {
      case CONNECTION_LOST :
        listener.onConnectionLost();
        break;

      case CONNECTION_UNSTABLE :
        listener.onConnectionUnstable();
        break;

      case CONNECTION_STABLILIZED :
        listener.onConnectionStabilized();
        break;
    }
  }


  @Override
  protected final boolean storeMessage(Message message) {
    // Returns true for every message, with no filtering by what.
    return true;
  }
}

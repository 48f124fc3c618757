package net.bririvex.assistant.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * A main-thread handler that can be paused, e.g. while its activity is recreated. Messages that
 * arrive while paused are kept when storeMessage says so, and delivered in order on resume.
 */
public abstract class PauseHandler extends Handler {

  /** Copies of the messages kept while paused, oldest first. */
  private final ArrayList<Message> fMessageQueue = new ArrayList<>();

  private boolean fPaused;

  public PauseHandler() {
    super(Looper.getMainLooper());
  }

  /** Delivers the kept messages again, in the order they arrived. */
  public final void resume() {
    fPaused = false;
    while (!fMessageQueue.isEmpty()) {
      sendMessage(fMessageQueue.remove(0));
    }
  }

  public final void pause() {
    fPaused = true;
  }

  /** Returns true to keep a message that arrives while paused; false drops it. */
  protected abstract boolean storeMessage(Message message);

  /** Handles a message while the handler is not paused. */
  protected abstract void processMessage(Message msg);

  @Override
  public final void handleMessage(Message msg) {
    if (fPaused) {
      if (storeMessage(msg)) {
        Message copy = new Message();
        copy.copyFrom(msg);
        fMessageQueue.add(copy);
      }
    } else {
      processMessage(msg);
    }
  }
}

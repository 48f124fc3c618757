/*
 * Common base for server requests. Each task owns a MessageBuilder that is pre-filled with its
 * execute name and UI-command flag, and subclasses add their fields and send it in execute. run
 * fetches the main connection from ConnectionManager and returns false without calling execute
 * when none is available. preExecute and postExecute are hooks that do nothing by default, and
 * mergeTask refuses to merge.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.data.connection.MainServerConnection;

public abstract class BaseTask {
    protected static final String EXECUTE = "execute";
    protected static final String REQUEST_ID = "requestID";
    protected static final String CMD = "cmd";
    protected static final String UI_COMMAND = "UICommand";
    protected static final String NAME = "name";
    /**
     * Execute name also written into the builder; subclasses compare it to vary the command, as
     * AttributesTask does for "LightsList".
     */
    protected final String fExecute;
    protected static final String ERROR_CODE = "errorCode";
    protected static final String ERROR_VALUE = "errorValue";
    protected static final String SEL = "sel";
    protected static final String MODE = "mode";
    protected static final String TYPE = "type";
    protected static final String ESCAPE = "escape";
    protected boolean fIsUiCommand;
    protected final MessageBuilder fBuilder = new MessageBuilder();

    protected BaseTask(String execute, boolean uiCommand) {
        fBuilder.addJsonPair(EXECUTE, execute);
        fExecute = execute;
        setIsUiCommand(uiCommand);
    }

    public boolean run() {
        MainServerConnection connection = ConnectionManager.getInstance(null).getConnection_OnThread();
        if (connection == null)
            return false;

        return execute(connection);
    }

    /**
     * Keeps the builder's UICommand pair and fIsUiCommand in step; subclasses call it from execute
     * before sending to change the flag given in the constructor.
     */
    protected void setIsUiCommand(boolean isUiCommand) {
        fBuilder.addJsonPair(UI_COMMAND, isUiCommand);
        fIsUiCommand = isUiCommand;
    }

    protected abstract boolean execute(BaseServerConnection connection);

    protected void preExecute() {
    }

    protected void postExecute(boolean result) {
    }

    /**
     * Default returns false, so a task is never combined with another unless a subclass overrides
     * this.
     */
    public boolean mergeTask(BaseTask task) {
        return false;
    }
}

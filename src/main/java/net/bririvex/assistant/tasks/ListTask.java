/*
 * BaseTask that requests a named list from the server over the given connection and hands the
 * parsed parts to an IResultListListener. execute adds a fresh requestID, a cmd and any fields
 * from the addAdditionalFields hook to the inherited builder. It then reads the active name, the
 * all/changed/deleted name arrays and an empty flag from a reply whose requestID matches.
 * postExecute passes these fields to the listener whatever execute returned.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.definitions.base.IResultListListener;

public class ListTask extends BaseTask {

    // commands 
    //Commands = 1
    public final static int kCommand_List = 1;

    protected final static String LIST        = "list";
    protected final static String LST         = "lst";
    protected final static String RLST        = "rlst";
    protected final static String CLS_NMS     = "clsNms";
    protected final static String ALL_NMS     = "allNms";
    protected final static String CHG_NMS     = "chgNms";
    protected final static String DEL_NMS     = "delNms";
    protected final static String ACT         = "act";
    protected final static String EMPTY       = "empty";


    protected int fCommand;
    protected boolean fOnlyUpdateList;
    /**
     * Starts as "" and is reset to "" when the reply has no "act", so the listener never receives
     * a null active name.
     */
    protected String fActive = "";

    protected IResultListListener fListener;
    protected ArrayList<String>        fArrAll;
    protected ArrayList<String>        fArrChg;
    protected ArrayList<String>        fArrDel;

    /**
     * Set from the reply's "empty" flag and false when that flag is missing.
     */
    protected boolean           fArrAllEmpty;

    protected ListTask(String execute, boolean onlyUpdateList, IResultListListener theListener, boolean uiCommand, int theCommand) {
        super(execute, uiCommand);
        fCommand = theCommand;
        fOnlyUpdateList = onlyUpdateList;
        fListener = theListener;
        
        fArrAll = null;
        fArrChg = null;
        fArrDel = null;
    }
    
    protected ListTask(String execute, boolean onlyUpdateList, IResultListListener theListener, int theCommand) {
        this(execute, onlyUpdateList, theListener, false, theCommand);
    }

    @Override
    public boolean execute(BaseServerConnection connection) {
        boolean result = false;
        
        String requestID = TasksManager.Tools.generateRequestID();
        fBuilder.addJsonPair("requestID", requestID);

        switch (fCommand) {
            case kCommand_List: {
                if(fOnlyUpdateList){
                    fBuilder.addJsonPair("cmd", RLST);
                }else{
                    // An update-only request sends "rlst". A full request sends "list" for the
                    // "ClassesList" target and "lst" for every other target.
                    fBuilder.addJsonPair("cmd", fExecute.equals("ClassesList")? LIST: LST);
                }
                addAdditionalFields(fBuilder);

                MessageReceiver jsonResult = connection.sendString(fBuilder);

                if (jsonResult != null && !jsonResult.isJsonNull()) {
                    if (requestID.equals(jsonResult.getValue("requestID"))){
                        String actVal = (String)jsonResult.getValue(ACT);
                        fActive = actVal;
                        if(actVal == null){
                            fActive = "";
                        }
                        // "ClassesList" replies put all names under "clsNms"; other targets use
                        // "allNms".
                        fArrAll = (ArrayList)jsonResult.getTArrayValue(fExecute.equals("ClassesList")? CLS_NMS : ALL_NMS );
                        fArrChg = (ArrayList)jsonResult.getTArrayValue(CHG_NMS);
                        fArrDel = (ArrayList)jsonResult.getTArrayValue(DEL_NMS);

                        Boolean emptyVal = (Boolean)jsonResult.getValue(EMPTY);
                        fArrAllEmpty = emptyVal != null? emptyVal.booleanValue(): false;

                        // Success needs only the all-names array; the changed and deleted arrays
                        // may be null.
                        if(fArrAll != null){
                            result = true;
                        }
                    }//if requestID
                }//if json result is valid 
             }
        default:
             break;
        }
        return result;
    }

    @Override
    public void postExecute(boolean result) {
        // On failure the listener still gets called, with whatever fields were left null or
        // default.
        switch(fCommand){
            case kCommand_List: {
                fListener.onGetListTaskResult(fOnlyUpdateList, fActive, fArrAll, fArrChg, fArrDel, fArrAllEmpty);
           }
        }
    }

    /**
     * Hook for subclasses to add request fields after cmd is set; by default it adds nothing.
     */
    protected void addAdditionalFields(MessageBuilder builder) {}
    

}

package net.bririvex.assistant.data;

/**
 * AssistantApp implements this and keeps the prefix for getHelpUrlPrefix.
 */
public interface IHelpUrlComposer
{
    /**
     * A method used to send the Help URL prefix
     *
     * @param the_HelpUrlPrefix
     *         The Help URL Prefix
     */
    void onHelpUrlPrefixReceived(String the_HelpUrlPrefix);
}

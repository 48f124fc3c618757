/*
 * Lets dialog code register a dialog's tag with its hosting component.
 */
package net.bririvex.assistant;

public interface IDialogManipulator {
    void addDialogTag(String iDlgTag);
}

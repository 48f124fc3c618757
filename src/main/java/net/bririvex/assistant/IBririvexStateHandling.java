/*
 * Two callbacks reporting that Bririvex has become busy or idle.
 */
package net.bririvex.assistant;

public interface IBririvexStateHandling {
    void onBririvexBusy();

    void onBririvexNotBusy();
}

/*
 * Mutable holder for the pressed control index, shared between the preview view and its owner.
 */
package common;

/** What the controls preview shows pressed: the index of the touched control, or -1. */
public class StateHolder {

    public int pressed = -1;
}

/*
 * Single-method callback used to signal connection or data-ready events.
 */
package selsavo.pogojr;

interface MyCallback {
    void callbackCall();
}

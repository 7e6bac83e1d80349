/*
 * Stand-in for the DSBridge library, which no reachable registry serves: the answer to one call
 * from the page.
 */
package com.nortator.webview.dsbridge;

public interface CompletionHandler<T> {
    void complete(T value);
}

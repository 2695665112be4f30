// Stand-in for AgentWeb (com.just.agentweb, not served by the registries here): builds a plain WebView in
// the given parent and loads the page; the lifecycle calls are passed on to the WebView.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}

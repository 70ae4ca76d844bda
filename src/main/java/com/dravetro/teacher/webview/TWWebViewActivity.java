package com.dravetro.teacher.webview;

/**
 * 睿智课堂: its pages open as NewWebViewActivity's do.
 */
public class TWWebViewActivity extends NewWebViewActivity {
}

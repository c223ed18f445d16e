/*
 * Lets callers ask an implementing activity for a keyword string.
 */
package com.dravilio.app.activity;

public interface IKeywordFromActivity {
    public String getKeyword();
}

package com.jalrelix.android.bean.pull;

import java.util.Map;

/**
 * Alert asked for by a web page: word is the text, buttons maps each label to the script it runs,
 * in the page's order.
 */
public class WebBean {
    private String word;
    private Map<String, String> buttons;

    public String getWord() {
        return word;
    }

    public Map<String, String> getButtons() {
        return buttons;
    }
}

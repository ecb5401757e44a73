package com.torvanix.core.adapter;

public class AdapterConst {
    /** Keys and results of adapter log lines. */
    public interface LogKey {
        /**
         * SHOW, CLICK and CLOSE are keys; SUCCESS and FAIL are results.
         */
        String SHOW = "show";
        String CLICK = "click";
        String CLOSE = "close";
        String SUCCESS = "success";
        String FAIL = "fail";
    }
}

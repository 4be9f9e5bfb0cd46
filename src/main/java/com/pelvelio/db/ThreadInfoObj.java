/*
 * Collects per-thread errors and key/value info in two public collections; clear empties both and
 * then drops the references.
 */
package com.pelvelio.db;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreadInfoObj {
    public ArrayList<ErrorObj> threadErrorList = new ArrayList<ErrorObj>();
    public HashMap<String, String> threadInfoMap = new HashMap<String, String>();
    /**
     * After this call, both fields are null, so any further use, including a second clear, throws
     * NullPointerException.
     */
    public void clear(){
        threadErrorList.clear();
        threadErrorList = null;
        threadInfoMap.clear();
        threadInfoMap = null;
    }
}

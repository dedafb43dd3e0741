// Stand-in for the Umeng push SDK (com.umeng.message), which is not on Maven Central: a pushed
// message, of which the app reads only the extra key/value pairs.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra = new HashMap<>();
}

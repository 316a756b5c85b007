// Stand-in for Umeng's push message, made by the host's side from the push's JSON.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

/**
 * Reads only title, text, ticker and extra; the real class reads more.
 */
public class UMessage {
  public String title;
  public String text;
  public String ticker;
  public Map<String, String> extra;

  public UMessage(JSONObject json) {
    title = json.optString("title");
    text = json.optString("text");
    ticker = json.optString("ticker");
    JSONObject extras = json.optJSONObject("extra");
    if (extras != null) {
      extra = new HashMap<>();
      for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
        String key = keys.next();
        extra.put(key, extras.optString(key));
      }
    }
  }
}

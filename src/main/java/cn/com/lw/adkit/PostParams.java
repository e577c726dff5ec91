/*
 * Builds a form body as key=value& pairs appended to a starting string, then encodes it as UTF-8;
 * keys and values go in exactly as given. Starting from "" and adding (a,1) then (b,2) gives
 * a=1&b=2&. With a null start and no pairs, toBytes returns null.
 */
package cn.com.lw.adkit;

import org.apache.http.util.EncodingUtils;

public class PostParams {
  private String content = null;

  public PostParams(String base) {
    content = base;
  }

  public void appendParam(String key, String value) {
    String segment = new StringBuilder().append(key).append("=").append(value).append("&").toString();
    if (this.content != null) {
      this.content = this.content + segment;
    } else {
      this.content = segment;
    }
  }

  public byte[] toBytes() {
    if (content != null) {
      return EncodingUtils.getBytes(content, "utf-8");
    }
    return null;
  }
}

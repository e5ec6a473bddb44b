/*
 * Form-encoded authorization body: buildBody writes socket_id, then channel_name when it is set,
 * then each extra param; prepare and finish do nothing.
 */
package pusher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class PusherFormAuthBody extends PusherAuthBody {
  public Map<String, String> params;

  public PusherFormAuthBody(final Map<String, String> params) {
    super();
    this.params = new HashMap();
    this.params = params;
  }

  @Override
  public final void prepare() {
  }

  @Override
  public final void finish() {
  }

  @Override
  public final String buildBody() {
    final StringBuilder bodyBuilder = new StringBuilder();

    try {
      bodyBuilder.append("socket_id=").append(URLEncoder.encode(socketId, "UTF-8"));

      if (channelName != null) {
        bodyBuilder.append("&channel_name=").append(URLEncoder.encode(channelName, "UTF-8"));
      }

      for (final String key : params.keySet()) {
        // Keys are written unchanged and only values are URL-encoded, in the map's iteration
        // order; socket id 1.2, no channel and params {a: "x y"} give socket_id=1.2&a=x+y.
        bodyBuilder.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
      }

    } catch (final UnsupportedEncodingException e) {
      // UTF-8 is always supported, so this cannot happen
    }

    return bodyBuilder.toString();
  }
}

/*
 * Authorizes a channel by POSTing a form body to a fixed endpoint and returning the response text.
 * a fills the shared PusherAuthBody with the channel name and socket id, builds the body and sends
 * it with form headers plus any caller-set headers. Any response other than 200 or 201, and any
 * I/O error, becomes an AuthorizationFailureException.
 */
package pusher;

import com.pusher.client.AuthorizationFailureException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public final class HttpAuthorizer implements y8.a_2 {
  public final URL endpoint;
  public HashMap headers = new HashMap();
  public PusherAuthBody body;

  public HttpAuthorizer(final String endpoint, final PusherFormAuthBody body) {
    super();

    try {
      this.endpoint = new URL(endpoint);
      this.body = body;
    } catch (final MalformedURLException e) {
      // An unparsable endpoint fails here at construction, not on the first authorization.
      throw new IllegalArgumentException(
          "Could not parse channel authorization end point into a valid URL", e);
    }
  }

  @Override
  public final String a(final String channelName, final String socketId) {
    body.channelName = channelName;
    body.socketId = socketId;
    try {
      final String body = this.body.buildBody();
      final HashMap fieldMap = new HashMap();
      this.body.finish();
      fieldMap.put("Content-Type", "application/x-www-form-urlencoded");
      this.body.prepare();
      fieldMap.put("charset", "UTF-8");
      final HttpURLConnection conn;
      if (endpoint.getProtocol().equals("https")) {
        conn = (HttpsURLConnection) endpoint.openConnection();
      } else {
        conn = (HttpURLConnection) endpoint.openConnection();
      }
      conn.setDoOutput(true);
      conn.setDoInput(true);
      ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
      ((HttpURLConnection) conn).setRequestMethod("POST");
      // Caller headers are merged after the defaults, so they can replace Content-Type or charset,
      // but Content-Length is put after them and always matches the body.
      fieldMap.putAll(headers);
      // For example, "socket_id=123.456&channel_name=private-foo" gives "42"; the URL-encoded body
      // is ASCII, so this count matches the bytes writeBytes sends.
      fieldMap.put("Content-Length", "" + body.getBytes().length);
      for (final String key : (Set<String>) fieldMap.keySet()) {
        conn.setRequestProperty(key, (String)fieldMap.get(key));
      }
      conn.setUseCaches(false);
      final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
      dos.writeBytes(body);
      dos.flush();
      dos.close();
      final InputStream is = conn.getInputStream();
      final BufferedReader rd = new BufferedReader(new InputStreamReader(is));
      final StringBuilder sb = new StringBuilder();
      String line;
      while ((line = rd.readLine()) != null) {
        sb.append(line);
      }
      rd.close();

      final int code = ((HttpURLConnection) conn).getResponseCode();

      // Lines are joined without separators, so a multi-line reply comes back as a single line.
      if ((code == HttpURLConnection.HTTP_OK) || (code == 201)) {

        return sb.toString();
      } else {
        throw new AuthorizationFailureException(sb.toString());
      }

    } catch (final IOException e) {

      throw new AuthorizationFailureException(e);
    }
  }
}

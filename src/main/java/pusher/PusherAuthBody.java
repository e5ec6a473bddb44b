package pusher;

/**
 * Request body for channel authorization; subclasses build the encoded body that
 * {@link HttpAuthorizer} posts to the authorization endpoint.
 */
public abstract class PusherAuthBody {


  /**
   * HttpAuthorizer sets both fields before every buildBody call.
   */
  public String socketId;
  public String channelName;


  public abstract void prepare();

  public abstract void finish();

  public abstract String buildBody();
}

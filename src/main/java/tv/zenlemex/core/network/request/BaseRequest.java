package tv.zenlemex.core.network.request;

/** Base of the app's request bodies. */
public class BaseRequest {
}

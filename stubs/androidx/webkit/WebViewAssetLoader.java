/*
 * Working replacement for androidx.webkit's WebViewAssetLoader, which no registry here serves,
 * with only the members that MainActivity calls. It answers an https request on its domain
 * whose path starts with a registered prefix; anything else gets null.
 */
package androidx.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WebViewAssetLoader {

  public interface PathHandler {
    WebResourceResponse handle(String path);
  }

  /** Serves the path from the app's assets; a file that is not there gives a response with no data. */
  public static final class AssetsPathHandler implements PathHandler {
    private final Context context;

    public AssetsPathHandler(Context context) {
      this.context = context;
    }

    @Override
    public WebResourceResponse handle(String path) {
      try {
        return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, context.getAssets().open(path));
      } catch (IOException e) {
        return new WebResourceResponse(null, null, null);
      }
    }
  }

  public static final class Builder {
    private String domain;
    private final Map<String, PathHandler> handlers = new LinkedHashMap<>();

    public Builder setDomain(String domain) {
      this.domain = domain;
      return this;
    }

    public Builder addPathHandler(String path, PathHandler handler) {
      handlers.put(path, handler);
      return this;
    }

    public WebViewAssetLoader build() {
      return new WebViewAssetLoader(domain, handlers);
    }
  }

  private final String domain;
  private final Map<String, PathHandler> handlers;

  private WebViewAssetLoader(String domain, Map<String, PathHandler> handlers) {
    this.domain = domain;
    this.handlers = handlers;
  }

  public WebResourceResponse shouldInterceptRequest(Uri url) {
    String path = url.getPath();
    if (!"https".equals(url.getScheme()) || !domain.equals(url.getHost())) {
      return null;
    }
    for (Map.Entry<String, PathHandler> entry : handlers.entrySet()) {
      if (path.startsWith(entry.getKey())) {
        return entry.getValue().handle(path.substring(entry.getKey().length()));
      }
    }
    return null;
  }
}

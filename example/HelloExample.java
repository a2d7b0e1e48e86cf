/*
 * Serves "hello" plus the request path on the port in args[1], with a tracer that gzips each batch
 * of spans and posts it over plain HTTP to the collector resolved from args[0]. Every trace is
 * sampled, and each span's service name is replaced with "hello".
 */
import com.twitter.finagle.Http;
import com.twitter.finagle.Resolver;
import com.twitter.finagle.Service;
import com.twitter.finagle.http.Request;
import com.twitter.finagle.http.Response;
import com.twitter.util.Await;
import com.twitter.util.Future;
import zipkin2.finagle.http.HttpZipkinTracer;

/** Serves "hello" traced by HttpZipkinTracer. Arguments: the collector's address and a port. */
public final class HelloExample {
  public static void main(String[] args) throws Exception {
    HttpZipkinTracer.Config config = HttpZipkinTracer.Config.builder()
        .localServiceName("hello")
        .initialSampleRate(1.0f)
        .host(Resolver.eval(args[0]))
        .hostHeader("zipkin")
        .tlsEnabled(false)
        .tlsValidationEnabled(false)
        .compressionEnabled(true)
        .path("/api/v1/spans")
        .build();
    Service<Request, Response> hello = new Service<Request, Response>() {
      @Override public Future<Response> apply(Request request) {
        Response response = Response.apply();
        // A request for /world is answered with "hello /world" and a newline.
        response.setContentString("hello " + request.path() + "\n");
        return Future.value(response);
      }
    };
    // Blocks main until the server closes.
    Await.ready(Http.server().withTracer(HttpZipkinTracer.create(config)).serve(":" + args[1], hello));
  }
}

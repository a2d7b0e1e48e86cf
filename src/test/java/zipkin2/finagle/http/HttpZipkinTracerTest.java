/*
 * Runs a collector and a traced server on ephemeral localhost ports, sends one request to the
 * server, and then waits for the tracer's post to reach the collector. Spans arrive some time
 * after the response, so the test polls instead of asserting at once.
 */
package zipkin2.finagle.http;

import static org.junit.Assert.assertTrue;

import com.twitter.finagle.Http;
import com.twitter.finagle.ListeningServer;
import com.twitter.finagle.Resolver;
import com.twitter.finagle.Service;
import com.twitter.finagle.http.Request;
import com.twitter.finagle.http.Response;
import com.twitter.util.Await;
import com.twitter.util.Future;
import java.net.InetSocketAddress;
import org.junit.Test;
import zipkin2.collector.ZipkinCollector;

public class HttpZipkinTracerTest {
  static int port(ListeningServer server) {
    // Works for servers bound to port 0 by reading the port the system picked.
    return ((InetSocketAddress) server.boundAddress()).getPort();
  }

  @Test public void tracedRequestReachesTheCollectorAsSpans() throws Exception {
    ZipkinCollector collector = new ZipkinCollector();
    ListeningServer collectorServer = Http.serve("localhost:0", collector);
    // A rate of 1.0 makes sure the single request is sampled; the path, Host header and service
    // name set here are what the assertion looks for.
    HttpZipkinTracer.Config config = HttpZipkinTracer.Config.builder()
        .localServiceName("traced")
        .initialSampleRate(1.0f)
        .host(Resolver.eval("localhost:" + port(collectorServer)))
        .hostHeader("collector.test")
        .tlsEnabled(false)
        .tlsValidationEnabled(false)
        .compressionEnabled(true)
        .path("/spans")
        .build();
    ListeningServer server = Http.server().withTracer(HttpZipkinTracer.create(config))
        .serve("localhost:0", Service.mk((Request request) -> Future.value(Response.apply())));

    Await.result(Http.newService("localhost:" + port(server)).apply(Request.apply("/")));

    // Waits up to ten seconds, checking every 50 ms.
    long deadline = System.currentTimeMillis() + 10_000;
    while (collector.received.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    assertTrue(collector.received.toString(), !collector.received.isEmpty()
        && collector.received.get(0).startsWith("/spans collector.test traced "));
    Await.ready(server.close());
    Await.ready(collectorServer.close());
  }
}

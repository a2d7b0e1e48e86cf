/*
 * Stand-in for a Zipkin collector, a server that this project does not ship. It takes spans posted
 * as a Thrift list (gzipped or not) on any path, prints a line for each and answers 202 Accepted.
 */
package zipkin2.collector;

import com.twitter.finagle.Http;
import com.twitter.finagle.Service;
import com.twitter.finagle.http.Request;
import com.twitter.finagle.http.Response;
import com.twitter.finagle.http.Status;
import com.twitter.finagle.thrift.thrift.Span;
import com.twitter.util.Await;
import com.twitter.util.Future;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

public final class ZipkinCollector extends Service<Request, Response> {
  /** Serves the collector on the port given as the only argument. */
  public static void main(String[] args) throws Exception {
    Await.ready(Http.serve(":" + args[0], new ZipkinCollector()));
  }

  /** One line per span received: path, Host header, service name, span name and trace id. */
  public final List<String> received = new CopyOnWriteArrayList<>();

  @Override public Future<Response> apply(Request request) {
    try {
      InputStream in = request.getInputStream();
      if ("gzip".equals(request.headerMap().getOrNull("Content-Encoding"))) {
        in = new GZIPInputStream(in);
      }
      TProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(in));
      TList list = protocol.readListBegin();
      for (int i = 0; i < list.size; i++) {
        Span span = new Span();
        span.read(protocol);
        String service = span.getAnnotations().isEmpty()
            ? span.getBinary_annotations().get(0).getHost().getService_name()
            : span.getAnnotations().get(0).getHost().getService_name();
        String line = String.join(" ", request.path(), request.headerMap().getOrNull("Host"),
            service, span.getName(), Long.toHexString(span.getTrace_id()));
        received.add(line);
        System.out.println(line);
      }
      return Future.value(Response.apply(Status.Accepted()));
    } catch (Exception e) {
      return Future.exception(e);
    }
  }
}

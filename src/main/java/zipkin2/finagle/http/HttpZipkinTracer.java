package zipkin2.finagle.http;

import com.twitter.finagle.Http;
import com.twitter.finagle.Name;
import com.twitter.finagle.Service;
import com.twitter.finagle.http.Method;
import com.twitter.finagle.http.Request;
import com.twitter.finagle.http.Response;
import com.twitter.finagle.tracing.Tracer;
import com.twitter.finagle.util.DefaultTimer;
import com.twitter.finagle.zipkin.core.RawZipkinTracer;
import com.twitter.finagle.zipkin.core.SamplingTracer;
import com.twitter.finagle.zipkin.core.Span;
import com.twitter.util.Future;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;
import scala.Option;
import scala.collection.Iterator;
import scala.collection.Seq;
import scala.runtime.BoxedUnit;

import zipkin2.internal.Nullable;

/** Turns Finagle's trace records into spans and posts them to a Zipkin collector over HTTP. */
public final class HttpZipkinTracer extends RawZipkinTracer {

  /** Returns a tracer for {@code Http.server().withTracer(...)} or a client, sampling at the
   * config's initial rate. */
  public static Tracer create(Config config) {
    return new SamplingTracer(new HttpZipkinTracer(config), config.initialSampleRate());
  }

  final Config config;
  final Service<Request, Response> client;

  HttpZipkinTracer(Config config) {
    super(DefaultTimer.getInstance());
    this.config = config;
    Http.Client http = Http.client();
    if (config.tlsEnabled()) {
      http = config.tlsValidationEnabled()
          ? http.withTls(config.hostHeader())
          : http.withTlsWithoutValidation();
    }
    client = http.newService(config.host(), "zipkin-tracer");
  }

  /** Posts the spans as a Thrift list, in one request. */
  @Override public Future<BoxedUnit> sendSpans(Seq<Span> spans) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (OutputStream out = config.compressionEnabled() ? new GZIPOutputStream(body) : body) {
      TProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(out));
      protocol.writeListBegin(new TList(TType.STRUCT, spans.size()));
      for (Iterator<Span> i = spans.iterator(); i.hasNext(); ) {
        Span span = i.next();
        if (config.localServiceName() != null) {
          span = span.copy(span.traceId(), Option.apply(config.localServiceName()), span._name(),
              span.annotations(), span.bAnnotations(), span.endpoint(), span.created());
        }
        span.toThrift().write(protocol);
      }
      protocol.writeListEnd();
    } catch (Exception e) {
      return Future.exception(e);
    }
    Request request = Request.apply(Method.Post(), config.path());
    request.host(config.hostHeader());
    request.headerMap().set("Content-Type", "application/x-thrift");
    if (config.compressionEnabled()) request.headerMap().set("Content-Encoding", "gzip");
    request.write(body.toByteArray());
    return client.apply(request).unit();
  }

  /** Where and how spans are sent. Create one with {@link #builder()}. */
  public abstract static class Config {
    /** Returns a builder with no property set: {@link Builder#build()} names any left unset. */
    public static Builder builder() {
      return new AutoValue_HttpZipkinTracer_Config.Builder();
    }

    /** The service name of every span sent, or null to keep the name that Finagle recorded. */
    @Nullable
    public abstract String localServiceName();

    /** The fraction of traces sampled at first, from 0.0 to 1.0. */
    public abstract float initialSampleRate();

    /** The Zipkin collector that spans are posted to. */
    abstract Name host();

    /** The Host header of each post. */
    abstract String hostHeader();

    abstract boolean tlsEnabled();

    /** Whether the collector's certificate is checked when TLS is enabled. */
    abstract boolean tlsValidationEnabled();

    /** Whether each post's body is gzipped. */
    abstract boolean compressionEnabled();

    /** The path spans are posted to, such as "/api/v1/spans". */
    abstract String path();

    public abstract Builder toBuilder();

    public abstract static class Builder {
      public abstract Builder localServiceName(@Nullable String localServiceName);

      public abstract Builder initialSampleRate(float initialSampleRate);

      public abstract Builder host(Name host);

      public abstract Builder hostHeader(String hostHeader);

      public abstract Builder tlsEnabled(boolean tlsEnabled);

      public abstract Builder tlsValidationEnabled(boolean tlsValidationEnabled);

      public abstract Builder compressionEnabled(boolean compressionEnabled);

      public abstract Builder path(String path);

      public abstract Config build();
    }
  }
}

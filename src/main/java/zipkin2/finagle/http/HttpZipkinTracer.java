package zipkin2.finagle.http;

import com.twitter.finagle.Name;

import zipkin2.internal.Nullable;

public final class HttpZipkinTracer {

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

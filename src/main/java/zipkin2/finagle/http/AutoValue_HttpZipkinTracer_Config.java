/*
 * Holds an immutable set of settings for an HTTP span-reporting tracer, plus a mutable builder
 * that assembles them. The builder collects each value through chained setters, rejects null for
 * host, hostHeader and path at once, and records with a bit mask which primitive settings were
 * assigned. build() refuses to construct the value until every required setting is present. The
 * value exposes read-only accessors, compares and hashes all eight fields, and toBuilder() copies
 * it back into a builder so a variant can be made without touching the original.
 */
package zipkin2.finagle.http;

import com.twitter.finagle.Name;

import zipkin2.internal.Nullable;

final class AutoValue_HttpZipkinTracer_Config extends HttpZipkinTracer.Config {

  /**
   * localServiceName is the only field that may be null, so equals and hashCode branch on null for
   * it alone.
   */
  private final @Nullable String localServiceName;
  private final float initialSampleRate;
  private final Name host;
  private final String hostHeader;
  private final boolean tlsEnabled;
  private final boolean tlsValidationEnabled;
  private final boolean compressionEnabled;
  private final String path;

  /**
   * Only Builder.build calls this constructor, so the builder's checks are what guarantee that
   * host, hostHeader and path are non-null here.
   */
  private AutoValue_HttpZipkinTracer_Config(
      @Nullable String localServiceName,
      float initialSampleRate,
      Name host,
      String hostHeader,
      boolean tlsEnabled,
      boolean tlsValidationEnabled,
      boolean compressionEnabled,
      String path) {
    this.localServiceName = localServiceName;
    this.initialSampleRate = initialSampleRate;
    this.host = host;
    this.hostHeader = hostHeader;
    this.tlsEnabled = tlsEnabled;
    this.tlsValidationEnabled = tlsValidationEnabled;
    this.compressionEnabled = compressionEnabled;
    this.path = path;
  }

  @Override
  @Nullable
  public String localServiceName() {
    return localServiceName;
  }

  @Override
  public float initialSampleRate() {
    return initialSampleRate;
  }

  @Override
  Name host() {
    return host;
  }

  @Override
  String hostHeader() {
    return hostHeader;
  }

  @Override
  boolean tlsEnabled() {
    return tlsEnabled;
  }

  @Override
  boolean tlsValidationEnabled() {
    return tlsValidationEnabled;
  }

  @Override
  boolean compressionEnabled() {
    return compressionEnabled;
  }

  @Override
  String path() {
    return path;
  }

  @Override
  public String toString() {
    return "Config{"
        + "localServiceName=" + localServiceName + ", "
        + "initialSampleRate=" + initialSampleRate + ", "
        + "host=" + host + ", "
        + "hostHeader=" + hostHeader + ", "
        + "tlsEnabled=" + tlsEnabled + ", "
        + "tlsValidationEnabled=" + tlsValidationEnabled + ", "
        + "compressionEnabled=" + compressionEnabled + ", "
        + "path=" + path
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Config implementation is accepted, and its values are read through its accessors rather
    // than its fields.
    if (o instanceof HttpZipkinTracer.Config) {
      HttpZipkinTracer.Config that = (HttpZipkinTracer.Config) o;
      // The float is compared by its bit pattern, so NaN equals NaN and 0.0f differs from -0.0f;
      // this keeps equals consistent with hashCode.
      return (localServiceName == null ? that.localServiceName() == null : localServiceName.equals(that.localServiceName()))
          && (Float.floatToIntBits(initialSampleRate) == Float.floatToIntBits(that.initialSampleRate()))
          && (host.equals(that.host()))
          && (hostHeader.equals(that.hostHeader()))
          && (tlsEnabled == that.tlsEnabled())
          && (tlsValidationEnabled == that.tlsValidationEnabled())
          && (compressionEnabled == that.compressionEnabled())
          && (path.equals(that.path()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running hash by 1000003 and then XOR-ing in the
    // field's hash, so field order affects the result. A null name contributes 0, and booleans
    // contribute 1231 or 1237.
    int h = 1;
    h *= 1000003;
    h ^= (localServiceName == null) ? 0 : localServiceName.hashCode();
    h *= 1000003;
    h ^= Float.floatToIntBits(initialSampleRate);
    h *= 1000003;
    h ^= host.hashCode();
    h *= 1000003;
    h ^= hostHeader.hashCode();
    h *= 1000003;
    h ^= tlsEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= tlsValidationEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= compressionEnabled ? 1231 : 1237;
    h *= 1000003;
    h ^= path.hashCode();
    return h;
  }

  @Override
  public HttpZipkinTracer.Config.Builder toBuilder() {
    // The values are copied into a fresh builder, so changing the builder leaves this instance
    // unchanged.
    return new AutoValue_HttpZipkinTracer_Config.Builder(this);
  }

  /**
   * References start as null and are checked in build; primitives cannot be null, so the set mask
   * tracks them instead.
   */
  static final class Builder extends HttpZipkinTracer.Config.Builder {
    private @Nullable String localServiceName;
    private float initialSampleRate;
    private Name host;
    private String hostHeader;
    private boolean tlsEnabled;
    private boolean tlsValidationEnabled;
    private boolean compressionEnabled;
    private String path;
    // bit flags marking which primitive properties have been set
    private byte set;
    /**
     * A new builder has set = 0 and null references, so all seven required settings must be
     * supplied before build succeeds.
     */
    Builder() {
    }
    Builder(HttpZipkinTracer.Config source) {
      this.localServiceName = source.localServiceName();
      this.initialSampleRate = source.initialSampleRate();
      this.host = source.host();
      this.hostHeader = source.hostHeader();
      this.tlsEnabled = source.tlsEnabled();
      this.tlsValidationEnabled = source.tlsValidationEnabled();
      this.compressionEnabled = source.compressionEnabled();
      this.path = source.path();
      // 15 is 1|2|4|8: all four primitives count as assigned because they were copied from a
      // complete Config.
      set = 15;
    }
    @Override
    public HttpZipkinTracer.Config.Builder localServiceName(String localServiceName) {
      // There is no null check: a null or never-set name is allowed and passes through to the
      // built Config.
      this.localServiceName = localServiceName;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder initialSampleRate(float initialSampleRate) {
      this.initialSampleRate = initialSampleRate;
      // The bits are 1 for initialSampleRate, 2 for tlsEnabled, 4 for tlsValidationEnabled and 8
      // for compressionEnabled. Assigning 0.0f or false still sets the bit.
      set |= 1;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder host(Name host) {
      // A null host fails here at the call, not later in build.
      if (host == null) {
        throw new NullPointerException("Null host");
      }
      this.host = host;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder hostHeader(String hostHeader) {
      if (hostHeader == null) {
        throw new NullPointerException("Null hostHeader");
      }
      this.hostHeader = hostHeader;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder tlsEnabled(boolean tlsEnabled) {
      this.tlsEnabled = tlsEnabled;
      set |= 2;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder tlsValidationEnabled(boolean tlsValidationEnabled) {
      this.tlsValidationEnabled = tlsValidationEnabled;
      set |= 4;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder compressionEnabled(boolean compressionEnabled) {
      this.compressionEnabled = compressionEnabled;
      set |= 8;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config.Builder path(String path) {
      if (path == null) {
        throw new NullPointerException("Null path");
      }
      this.path = path;
      return this;
    }
    @Override
    public HttpZipkinTracer.Config build() {
      // For example, if only initialSampleRate and tlsEnabled were set, set is 3 (1|2), so this
      // branch runs even when every reference is present.
      if (set != 15
          || host == null
          || hostHeader == null
          || path == null) {
        StringBuilder missing = new StringBuilder();
        if ((set & 1) == 0) {
          missing.append(" initialSampleRate");
        }
        if (host == null) {
          missing.append(" host");
        }
        if (hostHeader == null) {
          missing.append(" hostHeader");
        }
        if ((set & 2) == 0) {
          missing.append(" tlsEnabled");
        }
        if ((set & 4) == 0) {
          missing.append(" tlsValidationEnabled");
        }
        if ((set & 8) == 0) {
          missing.append(" compressionEnabled");
        }
        if (path == null) {
          missing.append(" path");
        }
        // Each missing name is appended with a leading space, giving for example "Missing required
        // properties: tlsValidationEnabled compressionEnabled".
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_HttpZipkinTracer_Config(
          this.localServiceName,
          this.initialSampleRate,
          this.host,
          this.hostHeader,
          this.tlsEnabled,
          this.tlsValidationEnabled,
          this.compressionEnabled,
          this.path);
    }
  }

}

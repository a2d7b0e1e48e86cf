/*
 * Checks the Config builder: build names each required property left unset, in declaration order,
 * and toBuilder carries every value over, so only an explicitly changed property differs.
 */
package zipkin2.finagle.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.twitter.finagle.Resolver;
import org.junit.Test;

public class HttpZipkinTracerConfigTest {
  /**
   * Sets only the first three properties. JUnit makes a new instance for each test, so one test's
   * setters never reach the other.
   */
  HttpZipkinTracer.Config.Builder builder = HttpZipkinTracer.Config.builder()
      .localServiceName("web")
      .initialSampleRate(0.5f)
      .host(Resolver.eval("localhost:9411"));

  @Test public void buildNamesEveryPropertyLeftUnset() {
    IllegalStateException e = assertThrows(IllegalStateException.class, builder::build);
    assertEquals("Missing required properties: hostHeader tlsEnabled tlsValidationEnabled"
        + " compressionEnabled path", e.getMessage());
  }

  @Test public void toBuilderCopiesEveryProperty() {
    HttpZipkinTracer.Config config = builder.hostHeader("zipkin").tlsEnabled(true)
        .tlsValidationEnabled(false).compressionEnabled(true).path("/api/v1/spans").build();
    HttpZipkinTracer.Config copy = config.toBuilder().build();
    assertEquals(config, copy);
    assertEquals(config.hashCode(), copy.hashCode());

    HttpZipkinTracer.Config changed = config.toBuilder().path("/spans").build();
    // Changing path alone alters only that entry of toString.
    assertEquals(config.toString().replace("path=/api/v1/spans", "path=/spans"),
        changed.toString());
  }
}

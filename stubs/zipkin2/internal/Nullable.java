/*
 * Stand-in for the Nullable annotation of the Zipkin library, which this project does not depend
 * on. It only marks a value that may be null; nothing reads it.
 */
package zipkin2.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}

package b.b;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the obfuscated Retrofit annotation {@code @Path}: replaces {name} in the URL template; b = encoded (kept as-is), read by {@link b.ServiceProxy}. */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface s {
    String a();

    boolean b() default false;
}

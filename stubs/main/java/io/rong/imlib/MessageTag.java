/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib), whose native core cannot load here.
 * Written from this app's callers: only the members they use.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a message content type on the wire; flag says how the store keeps it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Kept in the store only as a status: not persisted, not counted. */
    int STATUS = 16;
    /** Persisted in the store. */
    int ISPERSISTED = 1;
    /** Persisted and counted as unread. */
    int ISCOUNTED = 3;

    String value();

    int flag() default ISCOUNTED;
}

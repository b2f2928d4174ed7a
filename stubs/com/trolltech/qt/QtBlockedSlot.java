/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that is not a slot. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface QtBlockedSlot {
}

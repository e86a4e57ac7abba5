/*
 * Stand-in for xUtils 2 db NoAutoIncrement annotation: the id is saved as given, not generated.
 * DbUtils here never generates ids. Written from the project's callers.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}

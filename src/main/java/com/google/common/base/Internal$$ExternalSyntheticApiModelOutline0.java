/*
 * Static helpers that each forward one call to java.util: applying a Function, wrapping a
 * primitive in an Optional, or closing a stream.
 */
package com.google.common.base;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.BaseStream;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static Object m(java.util.function.Function function, Object obj) {
        return function.apply(obj);
    }

    /**
     * The overload is picked by argument type: m(2.0) gives OptionalDouble, m(2) OptionalInt,
     * m(2L) OptionalLong, always non-empty.
     */
    public static OptionalDouble m(double d) {
        return OptionalDouble.of(d);
    }

    public static OptionalInt m(int i) {
        return OptionalInt.of(i);
    }

    public static OptionalLong m(long j) {
        return OptionalLong.of(j);
    }

    /**
     * Returns at once without doing anything.
     */
    public static void m() {
    }

    public static void m(BaseStream baseStream) {
        baseStream.close();
    }
}

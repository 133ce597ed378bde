/*
 * Checks that each overload of Internal$$ExternalSyntheticApiModelOutline0.m gives what the
 * matching java.util call gives: applying a function, an Optional of a double, int or long, and
 * closing a stream.
 */
package com.google.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.Test;

public class ExternalSyntheticApiModelOutline0Test {

  @Test
  public void forwardsEachCall() {
    Function<Object, Object> twice = o -> o + "" + o;
    assertEquals("abab", Internal$$ExternalSyntheticApiModelOutline0.m(twice, "ab"));
    assertEquals(OptionalDouble.of(2.5), Internal$$ExternalSyntheticApiModelOutline0.m(2.5));
    assertEquals(OptionalInt.of(2), Internal$$ExternalSyntheticApiModelOutline0.m(2));
    assertEquals(OptionalLong.of(2L), Internal$$ExternalSyntheticApiModelOutline0.m(2L));
    AtomicBoolean closed = new AtomicBoolean();
    // The close handler sets the flag, so the assertion below passes only if m closed the stream.
    Internal$$ExternalSyntheticApiModelOutline0.m(Stream.of(1).onClose(() -> closed.set(true)));
    assertTrue(closed.get());
  }
}

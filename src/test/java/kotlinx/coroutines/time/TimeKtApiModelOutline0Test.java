/*
 * Checks that the static helpers of TimeKtApiModelOutline0Kt behave exactly like the JDK calls
 * they wrap, covering suppliers, ClassValue caching, StringJoiner, StampedLock views and array
 * streams.
 */
package kotlinx.coroutines.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

import org.junit.Test;

public class TimeKtApiModelOutline0Test {

  @Test
  public void forwardsEachCall() {
    assertEquals("made", TimeKtApiModelOutline0Kt.callSupplier(() -> "made"));

    AtomicInteger computed = new AtomicInteger();
    ClassValue<Object> cache = new ClassValue<Object>() {
      @Override
      protected Object computeValue(Class<?> type) {
        computed.incrementAndGet();
        return new Object();
      }
    };
    // Both lookups return the same object and computeValue runs once, since ClassValue caches per
    // class.
    assertSame(TimeKtApiModelOutline0Kt.getCtorFromCache(cache, String.class), TimeKtApiModelOutline0Kt.getCtorFromCache(cache, String.class));
    assertEquals(1, computed.get());

    StringJoiner joiner = TimeKtApiModelOutline0Kt.newJoiner(",", "[", "]").add("a");
    StringJoiner other = TimeKtApiModelOutline0Kt.newJoiner("-", "<", ">").add("b").add("c");
    // merge adds b-c as one element, without other's brackets, and returns the first joiner,
    // giving [a,b-c].
    assertSame(joiner, TimeKtApiModelOutline0Kt.mergeJoiners(joiner, other));
    assertEquals("[a,b-c]", TimeKtApiModelOutline0Kt.joinerToString(joiner));

    StampedLock lock = TimeKtApiModelOutline0Kt.newStampedLock();
    Lock read = TimeKtApiModelOutline0Kt.readLockOf(lock);
    read.lock();
    assertTrue(lock.isReadLocked());
    read.unlock();
    Lock write = TimeKtApiModelOutline0Kt.writeLockOf(lock);
    write.lock();
    assertTrue(lock.isWriteLocked());
    write.unlock();

    assertArrayEquals(new Object[] {"x", 1}, TimeKtApiModelOutline0Kt.streamOf(new Object[] {"x", 1}).toArray());
    // An empty array gives an empty stream rather than an error.
    assertEquals(0, TimeKtApiModelOutline0Kt.streamOf(new Object[0]).count());
  }
}

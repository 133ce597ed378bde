/*
 * Exposes single JDK calls (supplier, ClassValue lookup, StringJoiner, CompletableFuture,
 * StampedLock views, Stream) as top-level functions that pass their arguments straight through;
 * they share no state and need no call order.
 */
package kotlinx.coroutines.time

import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock
import java.util.function.Supplier
import java.util.stream.Stream

public fun callSupplier(supplier: Supplier<*>): Any? {
  return supplier.get()
}

/**
 * ClassValue computes the value for c on first lookup, then returns that same stored value.
 */
public fun getCtorFromCache(cache: ClassValue<*>, c: Class<*>): Any? {
  return cache[c]
}

public fun joinerToString(joiner: StringJoiner): String {
  return joiner.toString()
}

public fun newJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
  return StringJoiner(delimiter, prefix, suffix)
}

/**
 * Appends other's content without its prefix and suffix, and returns joiner itself.
 */
public fun mergeJoiners(joiner: StringJoiner, other: StringJoiner): StringJoiner {
  return joiner.merge(other)
}

public fun newCompletableFuture(): CompletableFuture<Any?> {
  return CompletableFuture<Any?>()
}

public fun readLockOf(lock: StampedLock): Lock {
  return lock.asReadLock()
}

public fun newStampedLock(): StampedLock {
  return StampedLock()
}

/**
 * Each array element becomes one stream element; an empty array gives an empty stream.
 */
public fun streamOf(os: Array<out Any?>): Stream<Any?> {
  return Stream.of(*os)
}

// Intentionally does nothing.
public fun noOp() {
}

public fun writeLockOf(lock: StampedLock): Lock {
  return lock.asWriteLock()
}

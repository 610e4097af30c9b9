/*
 * javaRandom returns the calling thread's ThreadLocalRandom, giving each thread its own generator.
 */
package randomsource

import randombase.PlatformRandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : PlatformRandomBase(0) {
    constructor(i: Int) : this()

    override fun javaRandom(): Random {
        return ThreadLocalRandom.current()
    }
}

package crypto

/**
 * AES key schedule state built by CommonUtils.expandAesKey: the round count and one 4-word row of
 * round keys per round, with the S-box word substitution and round constants it uses.
 */
class AesKey {
    var rounds: Int = 0
    var roundKeys: Array<IntArray>? = null

    companion object {
        /** Round constants x^(i) in GF(2^8), i = 0..29. */
        @JvmField
        val rcon: IntArray = IntArray(30).also {
            var r = 1
            for (i in it.indices) {
                it[i] = r
                r = mul2(r)
            }
        }

        /** The AES S-box: multiplicative inverse in GF(2^8) followed by the affine transform. */
        private val sbox: IntArray = IntArray(256).also {
            for (x in 0 until 256) {
                var inv = 0
                if (x != 0) {
                    for (y in 1 until 256) {
                        if (mul(x, y) == 1) {
                            inv = y
                            break
                        }
                    }
                }
                var s = inv
                for (shift in 1..4) s = s xor (((inv shl shift) or (inv ushr (8 - shift))) and 0xFF)
                it[x] = s xor 0x63
            }
        }

        private fun mul2(a: Int): Int = ((a shl 1) xor (if (a and 0x80 != 0) 0x1B else 0)) and 0xFF

        private fun mul(a: Int, b: Int): Int {
            var x = a
            var y = b
            var p = 0
            while (y != 0) {
                if (y and 1 != 0) p = p xor x
                x = mul2(x)
                y = y ushr 1
            }
            return p
        }

        /** Rotates the word right by shift bits. */
        @JvmStatic
        fun rotateWord(word: Int, shift: Int): Int = (word ushr shift) or (word shl (32 - shift))

        /** Applies the S-box to each of the word's four bytes. */
        @JvmStatic
        fun subWord(word: Int): Int = sbox[word and 0xFF] or (sbox[(word ushr 8) and 0xFF] shl 8) or
            (sbox[(word ushr 16) and 0xFF] shl 16) or (sbox[(word ushr 24) and 0xFF] shl 24)
    }
}

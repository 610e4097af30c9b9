package app.stats

import com.tencent.mmkv.MMKV

/** Running totals of scanned targets, viruses and privacy risks, kept across scans. */
object ScanStats {
    @JvmField
    val mmkv: MMKV = MMKV.mmkvWithID("scan_kv_stats")
}

package list.snap

/**
 * Told by GravitySnapHelper which adapter position the list snapped to.
 */
interface SnapListener {
    fun onSnapped(position: Int) {
    }
}

package graphics

import android.graphics.Path
import androidx.core.graphics.PathParser

/** One command of SVG path data: its letter ([type]) and numbers ([params]). */
class PathSegment {
    @JvmField
    var type: Char = ' '

    @JvmField
    var params: FloatArray = FloatArray(0)

    companion object {
        /** Adds the segments to [path], drawn the way a vector drawable draws its path data. */
        @JvmStatic
        fun drawTo(segments: Array<PathSegment>, path: Path) {
            val data = StringBuilder()
            for (segment in segments) {
                data.append(segment.type)
                segment.params.joinTo(data, ",")
                data.append(' ')
            }
            PathParser.nodesToPath(PathParser.createNodesFromPathData(data.toString()), path)
        }
    }
}

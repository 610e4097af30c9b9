package renderer;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The report chart's value axis. The chart draws its own value labels, so this renderer keeps the
 * library's axis line and grid; mode is the report's axis mode (1 for the bar reports).
 */
public class ReportYAxisRenderer extends YAxisRenderer {
    public Context context;
    public final int mode;

    public ReportYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, int mode) {
        super(viewPortHandler, yAxis, trans);
        this.mode = mode;
    }
}

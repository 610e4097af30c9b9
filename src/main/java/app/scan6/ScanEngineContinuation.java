/*
 * Keeps the state of PatternUpdateManager.updatePatternLoop between resumptions. The L$ and J$
 * fields keep the loop's locals, and label keeps its resume point. invokeSuspend stores the
 * incoming result and sets the sign bit of label before re-entering the loop with this object.
 */
package app.scan6;

import app.lock.PatternUpdateManager;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.pelsavio.mars.marssdk.scan.ScanEngine;

public final class ScanEngineContinuation extends ContinuationImpl {
    public PatternUpdateManager L$0;
    public ScanEngine L$1;
    public long J$0;
    public int label;
    public Object result;
    public final PatternUpdateManager scanner;

    public ScanEngineContinuation(PatternUpdateManager scanner, ContinuationImpl continuation) {
        super(continuation);
        this.scanner = scanner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        int i = this.label;
        this.label = i | Integer.MIN_VALUE;
        return PatternUpdateManager.updatePatternLoop(this.scanner, this);
    }
}

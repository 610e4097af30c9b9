package callblock;

/** The license now includes call blocking. */
public class CallBlockEnabledEvent {
}

package landedor;

/** A new support chat message arrived. */
public class MessageEvent {
}

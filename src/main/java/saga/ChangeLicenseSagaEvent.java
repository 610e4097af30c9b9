package saga;

/** Posted on the default EventBus when the account's license changes plan; the main screen rebuilds its cards. */
public final class ChangeLicenseSagaEvent {
}

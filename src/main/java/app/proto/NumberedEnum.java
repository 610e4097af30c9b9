package app.proto;

/** An enum whose constants carry an explicit wire number. */
public interface NumberedEnum {
    int getNumber();
}

package helper;

/** Type of MainActivity's firstViewHelper / secondViewHelper slots; nothing sets or reads them yet. */
public class ViewHelper {
}

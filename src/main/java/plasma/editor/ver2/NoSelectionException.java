package plasma.editor.ver2;

/**
 * No selection exception.
 * This means that operation was called when there is no selected point, object,
 * property, etc.
 */
public class NoSelectionException extends RuntimeException {
}

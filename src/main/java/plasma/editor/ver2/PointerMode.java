package plasma.editor.ver2;

/**
 * Plain policy values; this enum carries no data or behaviour.
 */
public enum PointerMode {
    ALWAYS, ON_CONFLICT, NEVER
}

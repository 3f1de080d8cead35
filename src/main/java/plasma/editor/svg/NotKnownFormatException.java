/*
 * Unchecked exception with no message; SVGDocument throws it when sb:version is absent.
 */
package plasma.editor.svg;

public class NotKnownFormatException extends RuntimeException {
	
}

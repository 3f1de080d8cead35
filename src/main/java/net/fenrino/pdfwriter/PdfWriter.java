/*
 * Holds only an empty main method, so running the class does nothing.
 */
package net.fenrino.pdfwriter;

public class PdfWriter {

	public static void main(String[] args) {
	}

}

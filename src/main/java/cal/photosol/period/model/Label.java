/*
 * Wraps a single text string readable only through a getter.
 */
package cal.photosol.period.model;

public class Label {
	private String text;

	public String getText() {
		return text;
	}
}

/*
 * Holds one day's record. The two temperature fields stay in step because each temperature setter
 * also computes the other scale. id stays null until the record has a database row, which is how
 * saveDay picks insert or update.
 */
package cal.photosol.period.model;

public class DayParameters {
	private Long id;
	private Long timestamp;
	private float celsius;
	private float fahrenheit;
	private int icon;
	private String note;
	
	public Long getId() {
		return id;
	}
	
	public void setCelsius(float celsius) {
		this.celsius = celsius;
		// 9/5f is float division (1.8); for example 36.6 gives 32 + 1.8 * 36.6 = 97.88.
		this.fahrenheit = 32 + 9/5f*celsius;
	}
	
	public void setTemperature(float temperature, String unit) {
		// Case-sensitive: only "F" selects Fahrenheit; "f", null or any other unit is taken as
		// Celsius.
		if ("F".equals(unit)) {
			setFahrenheit(temperature);
		} else {
			setCelsius(temperature);
		}
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public Long getTimestamp() {
		return timestamp;
	}
	
	public void setFahrenheit(float fahrenheit) {
		this.fahrenheit = fahrenheit;
		// For example 98.6 gives 5/9 * 66.6 = 37.0.
		this.celsius = 5/9f*(fahrenheit - 32);
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public float getCelsius() {
		return celsius;
	}

	public int getIcon() {
		return icon;
	}

	public String getNote() {
		return note;
	}

	public float getFahrenheit() {
		return fahrenheit;
	}
	
	public String toString() {
		return "DayParameters [id=" + id + ", timestamp=" + timestamp + ", C temperature="
				+ celsius + ", F temperature=" + fahrenheit + ", icon=" + icon + ", note="
				+ note + "]";
	}
}

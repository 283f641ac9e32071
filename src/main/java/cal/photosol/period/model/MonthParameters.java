/*
 * Holds one month's cycle data: month and year identify the record, firstMenstruationDay is a
 * millisecond timestamp and periodLength a count. id is null for a record not yet stored, and
 * saveMonth inserts in that case and updates otherwise.
 */
package cal.photosol.period.model;

public class MonthParameters {

	private Long id;	
	private int month;
	private int year;
	private long firstMenstruationDay;
	private int periodLength;
	
	public Long getId() {
		return id;
	}
	
	public void setMonth(int month) {
		this.month = month;
	}
	
	/**
	 * Millisecond value; saveMonth normalizes a copy through DateUtils before writing, leaving
	 * this field as set.
	 */
	public void setFirstMenstruationDay(long firstMenstruationDay) {
		this.firstMenstruationDay = firstMenstruationDay;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public int getMonth() {
		return month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setPeriodLength(int periodLength) {
		this.periodLength = periodLength;
	}

	public int getYear() {
		return year;
	}

	public long getFirstMenstruationDay() {
		return firstMenstruationDay;
	}
	
	public int getPeriodLength() {
		return periodLength;
	}

	public String toString() {
		return "MonthParameters [id=" + id + ", month=" + month + ", year="
				+ year + ", firstMenstruationDay=" + firstMenstruationDay
				+ ", periodLength=" + periodLength + "]";
	}
}

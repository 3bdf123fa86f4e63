package com.dornevan.components.taskmanagement.dos;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.dal.IChoosableListItems;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date ranges the task list can be filtered by (on the start and due dates). Ids are ordered for
 * the filter dialog: 0 means any date, then a header row per group (day 1, week 5, month 9, year
 * 13) followed by the previous, the current and the next period of that group. Names come from
 * the date_filter_type_desc resource array, indexed by id.
 *
 * Ranges are computed at call time from the device calendar and returned in epoch seconds, the
 * unit of the task date columns. A header row stands for the current period of its group.
 */
public final class DateFilterType implements IChoosableListItems {

	public static final int ANY_DATE = 0;
	public static final int DAY = 1;
	public static final int YESTERDAY = 2;
	public static final int TODAY = 3;
	public static final int TOMORROW = 4;
	public static final int WEEK = 5;
	public static final int LAST_WEEK = 6;
	public static final int THIS_WEEK = 7;
	public static final int NEXT_WEEK = 8;
	public static final int MONTH = 9;
	public static final int LAST_MONTH = 10;
	public static final int THIS_MONTH = 11;
	public static final int NEXT_MONTH = 12;
	public static final int YEAR = 13;
	public static final int LAST_YEAR = 14;
	public static final int THIS_YEAR = 15;
	public static final int NEXT_YEAR = 16;

	private static final int COUNT = 17;
	/**
	 * Rows per group: the header followed by previous, current and next.
	 */
	private static final int GROUP_SIZE = 4;

	private static String[] descriptions;

	private final int id;
	private final String name;
	private boolean choosed;

	private DateFilterType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Returns a new instance for the id, or null for an id outside 0..16.
	 */
	public static DateFilterType from(int id) {
		if (id < 0 || id >= COUNT)
			return null;
		String[] names = getDescriptions();
		return new DateFilterType(id, id < names.length ? names[id] : String.valueOf(id));
	}

	/**
	 * All types in id order, as new unchosen instances.
	 */
	public static List<DateFilterType> values() {
		List<DateFilterType> result = new ArrayList<DateFilterType>(COUNT);
		for (int i = 0; i < COUNT; i++)
			result.add(from(i));
		return result;
	}

	private static synchronized String[] getDescriptions() {
		if (descriptions == null)
			descriptions = ApplicationContextWrapper.getAppContext().getResources().getStringArray(R.array.date_filter_type_desc);
		return descriptions;
	}

	/**
	 * First second of the range, in epoch seconds. 0 for ANY_DATE.
	 */
	public long getStartDate() {
		if (id == ANY_DATE)
			return 0L;
		return periodStart(Calendar.getInstance()).getTimeInMillis() / 1000L;
	}

	/**
	 * Last second of the range, in epoch seconds. Long.MAX_VALUE for ANY_DATE.
	 */
	public long getFinishDate() {
		if (id == ANY_DATE)
			return Long.MAX_VALUE;
		Calendar end = periodStart(Calendar.getInstance());
		end.add(getCalendarField(), 1);
		return end.getTimeInMillis() / 1000L - 1L;
	}

	/**
	 * Calendar field of the group: DATE, WEEK_OF_YEAR, MONTH or YEAR.
	 */
	private int getCalendarField() {
		switch ((id - 1) / GROUP_SIZE) {
			case 0:
				return Calendar.DATE;
			case 1:
				return Calendar.WEEK_OF_YEAR;
			case 2:
				return Calendar.MONTH;
			default:
				return Calendar.YEAR;
		}
	}

	/**
	 * -1 for the previous period, 0 for the current one (and the header), 1 for the next.
	 */
	private int getOffset() {
		int posInGroup = (id - 1) % GROUP_SIZE;
		return posInGroup == 0 ? 0 : posInGroup - 2;
	}

	/**
	 * Moves now to the start of the period this type stands for.
	 */
	private Calendar periodStart(Calendar now) {
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		int field = getCalendarField();
		if (field == Calendar.WEEK_OF_YEAR) {
			// Back to the locale's first day of the week.
			int daysIntoWeek = (now.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek() + 7) % 7;
			now.add(Calendar.DATE, -daysIntoWeek);
		} else if (field == Calendar.MONTH) {
			now.set(Calendar.DAY_OF_MONTH, 1);
		} else if (field == Calendar.YEAR) {
			now.set(Calendar.DAY_OF_YEAR, 1);
		}
		now.add(field, getOffset());
		return now;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isChoosed() {
		return choosed;
	}

	@Override
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public List<Integer> getCollection() {
		return null;
	}

	@Override
	public boolean showUppercaseAsHeaders() {
		return false;
	}

	@Override
	public int getParentId() {
		return -1;
	}

	@Override
	public boolean isCollection() {
		return false;
	}

	/**
	 * Equal by id alone, so lists built by separate values() calls match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DateFilterType))
			return false;
		return id == ((DateFilterType) obj).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return String.format("%s (%d)", name, id);
	}
}

/*
 * Draws one seven-day row of a month calendar and handles presses on it. setMonth must run first:
 * it walks seven days from a start date into per-column arrays of day numbers, weekdays and flag
 * bits, which onDraw reads. Each draw recomputes the cell geometry, then colours each column by
 * its CycleCalculator state and draws the day number, a today marker and record icons from the
 * activity. Touch-down picks a column and may open that day's parameters; release and confirm keys
 * notify the listener.
 */
package cal.photosol.period.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cal.photosol.period.CalendarActivity;
import cal.photosol.period.R;
import cal.photosol.period.cycle.CycleCalculator;
import cal.photosol.period.cycle.FertilityState;
import cal.photosol.period.model.DayParameters;
import cal.photosol.period.util.DateUtils;

import java.util.Calendar;

public class CalendarView extends View {
    private static final Typeface numberTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
    private static final Typeface labelTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
    private Rect  bounds = new Rect();
    /**
     * Placeholder until setMonth loads the day-name resource; it is read only when showHeader is
     * true, which is also when that load happens.
     */
    private String[] weekdayNames = new String[10];
    private RectF headerRect = new RectF();
    private RectF cellRect = new RectF();
    /**
     * Column of the most recent touch-down, from columnForX; onDraw highlights it while
     * touchPressed holds.
     */
    private int   dayOfWeek;

    protected Paint paint = null;
    protected CalendarViewListener listener = null;

    private boolean showHeader = false;
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Calendar.DAY_OF_WEEK per column (1 is Sunday), written by setMonth only when a header is
     * shown.
     */
    private int[]  weekdayOfColumn = new int[7];
    private int[]  dayOfMonth = new int[7];
    /**
     * Per-column bits from setMonth: 1 marks today, 4 marks a day inside the displayed month.
     */
    private byte[] cellFlags = new byte[7];

    private float headerHeight = 0;
    private float gridLeft = 0;
    private float cellWidth = 0;

    /**
     * True from touch-down until touch-up or cancel.
     */
    private boolean touchPressed = false;

    /**
     * Date of column 0; setMonth steps it and then resets it, and onDraw and onTouchEvent step
     * clones, so between calls it holds column 0's date.
     */
    private Calendar weekStartDate = Calendar.getInstance();

    private CalendarActivity activity;
    private Paint bitmapPaint;
    private Matrix bitmapMatrix;
    private Bitmap heartIcon;
    private Bitmap clinicIcon;
    private Bitmap pillIcon;

    /**
     * Month read once from the activity; days outside it are left undrawn and ignore touches.
     */
    private int currentMonth;

    CycleCalculator cycleCalculator;

    /**
     * Sets the passed paint to the header label style that drawWeekdayLabel uses, so the height
     * matches: ascent plus descent, 4 px padding above and below, and 1 px for each border. The
     * paint keeps those settings afterwards.
     */
    public static float measureHeaderHeight(Paint p) {
        p.setTypeface(null);
        p.setTextSize(11);
        p.setFakeBoldText(true);

        return -p.ascent() + p.descent()
                + 4
                + 4
                + 1
                + 1;
    }

    /**
     * If the activity supplies no calculator, onDraw labels every day UNKNOWN. The three bitmaps
     * are decoded once here and reused on every draw.
     */
    public CalendarView(Context context, float headerHeight, CalendarActivity activity) {
        super(context);
        this.headerHeight = headerHeight;

        cycleCalculator = activity.getPeriodCalculator();
        this.activity = activity;

        paint = new Paint();
        setFocusable(true);
        setLayoutParams(layoutParams);

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        bitmapMatrix = new Matrix();
        heartIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hearts);
        clinicIcon = BitmapFactory.decodeResource(getResources(), R.drawable.clinic);
        pillIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pill_icon);

        currentMonth = activity.getMonth();
    }

    /**
     * Subtracts 2 px and truncates by the cell width: with cellWidth 100, x 250 gives 2.48, so
     * column 2. cellWidth is set only by updateLayout during onDraw.
     */
    private int columnForX(float x) {
        return (int) ((x - 2) / cellWidth);
    }

    /**
     * Scale fits the heart bitmap to cellWidth/2.8 and is applied to whichever bitmap is drawn
     * next. Slot 1 goes bottom-left, 2 top-left and 3 top-right, each inset by cellWidth/10. For a
     * 140 px cell the icon is 50 px wide and the inset is 14 px.
     */
    private void setIconPosition(int itemPosition) {
        float cellWidth = cellRect.right - cellRect.left;
        float iconWidth = cellWidth / 2.8f;
        float iconScale = iconWidth / heartIcon.getWidth();
        float iconHeight = heartIcon.getHeight() * iconScale;

        float iconOffset = cellWidth / 10;

        bitmapMatrix.reset();
        bitmapMatrix.setScale(iconScale, iconScale);

        if (itemPosition == 1) {
            bitmapMatrix.postTranslate(cellRect.left + iconOffset, cellRect.bottom - iconHeight - iconOffset);
        } else if (itemPosition == 2) {
            bitmapMatrix.postTranslate(cellRect.left + iconOffset, cellRect.top + iconOffset);
        } else if (itemPosition == 3) {
            bitmapMatrix.postTranslate(cellRect.right - iconWidth - iconOffset, cellRect.top + iconOffset);
        }
    }

    /**
     * headerRect must already be laid out for this column by layoutCell. The label is centred by
     * halving both the rect width and the text width.
     */
    private void drawWeekdayLabel(Canvas canvas, int index, boolean today, boolean weekend) {
        if (showHeader) {
            paint.setColor(getResources().getColor(R.color.calendarHeaderBg));
            canvas.drawRect(headerRect, paint);

            paint.setTypeface(null);
            paint.setTextSize(11);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setColor(getResources().getColor(R.color.calendarHeaderText));

            int h = (int) getTextHeight();
            // Maps DAY_OF_WEEK onto a Monday-first name array: Monday 2 → 0, Saturday 7 → 5,
            // Sunday 1 → 6.
            int n = weekdayOfColumn[index]  > 1 ? weekdayOfColumn[index] - 2 : 6;
            String s = weekdayNames[n];
            canvas.drawText(s,
                    (int) headerRect.left + (((int) headerRect.width()) >> 1) - ((int) paint.measureText(s) >> 1),
                    h + headerRect.top + 2,
                    paint);
        }
    }

    /**
     * Clicked cells and the four known states have their own colours; UNKNOWN, drawn when there
     * is no calculator, has a neutral one.
     */
    private void drawCellBackground(Canvas canvas, boolean clicked, boolean today, FertilityState fs) {
        if (clicked) {
            paint.setColor(getResources().getColor(R.color.calendarClickedCellBg));
        } else {
            // Ovulation shares the fertile colour, and the first menstrual day shares the
            // probably-not-fertile colour.
            if (FertilityState.OVULATION_DAY.equals(fs) || FertilityState.FERTILE.equals(fs)) {
                paint.setColor(getResources().getColor(R.color.calendarFertileCellBg));
            }
            else if (FertilityState.PROBABLY_NOT_FERTILE.equals(fs) || FertilityState.MENSTRUAL_FIRST_DAY.equals(fs)) {
                paint.setColor(getResources().getColor(R.color.calendarProbablyNotFertileCellBg));
            }
            else if (FertilityState.NOT_FERTILE.equals(fs)) {
                paint.setColor(getResources().getColor(R.color.calendarNotFertileCellBg));
            }
            else {
                paint.setColor(getResources().getColor(R.color.calendarUnknownCellBg));
            }
        }

        canvas.drawRect(cellRect, paint);
    }

    /**
     * Sets only the horizontal edges; top and bottom come from updateLayout. With gridLeft 0 and
     * cellWidth 100, index 2 spans 201 to 299, leaving a 2 px gap between neighbours.
     */
    private void layoutCell(RectF r, int index) {
        r.left = gridLeft + 1 + index * cellWidth;
        r.right = r.left + cellWidth - 1 - 1;
    }

    private void updateLayout() {
        // Width less gridLeft and two 1 px borders, split seven ways: a 702 px view gives 100 px
        // cells.
        cellWidth  = (getWidth() - gridLeft - 1 - 1) / 7;
        if (headerHeight != 0) {
            headerRect.top = 1;
            headerRect.left = gridLeft + 1;
            headerRect.right = getWidth() - 1;
            headerRect.bottom = headerRect.top + headerHeight - 1 - 1;
        }
        // Vertical span below the header; left and right are overwritten per column by layoutCell.
        cellRect.set(gridLeft + 1, headerHeight + 1, getWidth() - 1, getHeight() - 1);
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onCellPressed(this);
        }
    }

    /**
     * Changes the LayoutParams instance installed by the constructor; it does not itself request a
     * layout pass.
     */
    public void setLayoutSize(float width, float height) {
        this.layoutParams.width = (int)width;
        this.layoutParams.height = (int)height;
    }

    /**
     * Font is a third of the cell height, capped at 20, and one larger and bold for today. The
     * number is right-aligned 6 px from the cell edge. Since getTextHeight is -ascent + descent, y
     * comes to about bottom − descent − 4, so the text bottom sits 4 px above the cell bottom
     * before the 1 px shift.
     */
    public void drawDayNumber(Canvas canvas, int day, boolean isNotCurrentMonth,
                              boolean today, FertilityState fertilityState) {
        String n = Integer.toString(day);
        float fontSize;

        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setFakeBoldText(true);
        paint.setAlpha(255);
        paint.setUnderlineText(false);

        fontSize = (int) cellRect.height() / 3.0f;
        if (fontSize > 20) fontSize = 20;
        paint.setTextSize(fontSize);

        if (today) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setTextSize(fontSize + 1);
        }

        int x = (int) cellRect.right
                - (int) paint.measureText(n)
                - 4 - 2;
        int y = (int) cellRect.bottom
                + (int)(-paint.ascent())
                - (int) getTextHeight()
                - 4;

        if (FertilityState.PROBABLY_NOT_FERTILE.equals(fertilityState)
            || FertilityState.MENSTRUAL_FIRST_DAY.equals(fertilityState)) {
            paint.setColor(getResources().getColor(R.color.calendarProbablyNotFertileCellText));
        }
        else {
            paint.setColor(getResources().getColor(R.color.calendarCellText));
        }
        canvas.drawText(n, x, y + 1, paint);
        paint.setUnderlineText(false);

        paint.setTypeface(numberTypeface);
        if (today) {
            paint.setColor(getResources().getColor(R.color.calendarTodayIndicator));

            // Today marker: two round-capped strokes forming an L in the bottom-right corner, with
            // arms height/8 long and height/20 thick. An 80 px cell gives 10 and 4. The stroke
            // settings stay on the shared paint.
            float armLength = (int) cellRect.height() / 8.0f;
            float lineWeight = (int) cellRect.height() / 20.0f;

            paint.setColor(getResources().getColor(R.color.calendarTodayIndicator));
            paint.setStrokeWidth(lineWeight);
            paint.setStrokeCap(Paint.Cap.ROUND);

            canvas.drawLine(
                    cellRect.right - lineWeight - armLength,
                    cellRect.bottom - lineWeight,
                    cellRect.right - lineWeight,
                    cellRect.bottom - lineWeight,
                    paint
            );

            canvas.drawLine(
                    cellRect.right - lineWeight,
                    cellRect.bottom - lineWeight,
                    cellRect.right - lineWeight,
                    cellRect.bottom - lineWeight - armLength,
                    paint
            );
        }
    }

    /**
     * Copies c into weekStartDate and steps it one day at a time for seven columns, recording day
     * number, weekday and flags. Today is matched on its year, month and day fields, so the time
     * of day plays no part.
     */
    public void setMonth(boolean showHeader, Calendar c, int currentMonthIndex, Calendar today) {
        int y, m, td;
        int flags;

        this.showHeader = showHeader;
        weekStartDate.setTimeInMillis(c.getTimeInMillis());
        y = today.get(Calendar.YEAR);
        m = today.get(Calendar.MONTH);
        td = today.get(Calendar.DAY_OF_MONTH);

        if (showHeader) {
            weekdayNames = getResources().getStringArray(R.array.days);
        }

        for (int i = 0; i < 7; i++) {
            int year, month, day;
            int wd;

            year = weekStartDate.get(Calendar.YEAR);
            month = weekStartDate.get(Calendar.MONTH);
            day = weekStartDate.get(Calendar.DAY_OF_MONTH);
            wd = weekStartDate.get(Calendar.DAY_OF_WEEK);

            // bit 4: day in the displayed month, bit 1: today
            flags = (month == currentMonthIndex ? 4 : 0)
                    | (year ==  y && month == m && day == td ? 1 : 0)
            ;
            cellFlags[i] = (byte)(flags & 0xff);
            dayOfMonth[i] = day;
            if (showHeader) {
                weekdayOfColumn[i] = wd;
            }
            weekStartDate.add(Calendar.DAY_OF_YEAR, 1);
        }
        weekStartDate.setTimeInMillis(c.getTimeInMillis());
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Uses the paint's current text size, so the result depends on what the caller set last.
     */
    public float getTextHeight() {
        return   -paint.ascent() + paint.descent();
    }

    /**
     * Returns the field itself, not a copy; changing it moves the whole row.
     */
    public Calendar getWeekStartDate() {
        return weekStartDate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw, so size changes are picked up here.
        updateLayout();

        // A clone, so stepping cellDate through the week leaves weekStartDate at column 0.
        Calendar cellDate = (Calendar)weekStartDate.clone();
        DateUtils.normalize(cellDate);
        // Label size, at most 14, applied to the paint after each day number.
        float fontSize = (int) cellRect.height() / 4.0f;
        if (fontSize > 14) fontSize = 14;
        float calIconFontSize = (int) cellRect.height() / 2.5f;
        if (calIconFontSize > 20) calIconFontSize = 20;
        float weatherFontSize = (int) cellRect.height() / 6.0f;
        float numFontSize = (int) cellRect.height() / 6.0f;
        float iconSize = (int) cellRect.height() / 8.0f;

        for (int i = 0; i < 7; i++) {
            int day = dayOfMonth[i];
            // True only for the pressed column while a touch is held.
            boolean clicked = i == dayOfWeek && touchPressed;
            boolean today = (cellFlags[i] & 1) != 0;
            boolean weekend = (cellFlags[i] & 2) != 0;
            boolean inMonth = (cellFlags[i] & 4) != 0;

            // Computed for every column, including ones the month check below skips.
            FertilityState fertilityState = cycleCalculator != null
                    ? cycleCalculator.getDayState(cellDate)
                    : FertilityState.UNKNOWN
            ;

            // The header is laid out and drawn before the month check, so all seven labels appear
            // even over skipped days.
            layoutCell(headerRect, i);
            drawWeekdayLabel(canvas, i, today, weekend);

            // Compares with the month read at construction, not the setMonth flag. cellDate still
            // advances, so later columns keep their dates.
            if (cellDate.get(Calendar.MONTH) != currentMonth) {
                cellDate.add(Calendar.DATE, 1);
                continue;
            }

            layoutCell(cellRect, i);
            drawCellBackground(canvas, clicked, today, fertilityState);
            drawDayNumber(canvas, day, inMonth, today, fertilityState);
            paint.setTextSize(fontSize);
            paint.setTypeface(labelTypeface);

            // Records are looked up by cellDate's normalized timestamp. Icon bits are 1 heart, 2
            // pill and 4 clinic, and each drawn icon takes the next slot: icon 6 puts the pill
            // bottom-left and the clinic top-left.
            if (activity.getDayRecords().containsKey(cellDate.getTimeInMillis())) {
                int iconPosition = 1;
                DayParameters dayParams = activity.getDayRecords().get(cellDate.getTimeInMillis());
                if (dayParams.getIcon() > 0) {
                    if ((dayParams.getIcon() & 1) != 0) {
                        setIconPosition(iconPosition);
                        canvas.drawBitmap(heartIcon, bitmapMatrix, bitmapPaint);
                        iconPosition++;
                    }
                    if ((dayParams.getIcon() & (1 << 1)) != 0) {
                        setIconPosition(iconPosition);
                        canvas.drawBitmap(pillIcon, bitmapMatrix, bitmapPaint);
                        iconPosition++;
                    }
                    if ((dayParams.getIcon() & (1 << 2)) != 0) {
                        setIconPosition(iconPosition);
                        canvas.drawBitmap(clinicIcon, bitmapMatrix, bitmapPaint);
                    }
                }
            }

            cellDate.add(Calendar.DATE, 1);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Confirm keys notify the listener but leave the superclass's return value unchanged.
        boolean rc = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            notifyListener();
        }
        return rc;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rc = false;

        // Touch-down highlights the column and opens its parameters only when that date lies in
        // currentMonth. In a row that starts four days before a month ends, column 4 falls in the
        // next month, so nothing opens.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPressed = true;
            invalidate();

            // getX is relative to this view, wherever the row is laid out.
            dayOfWeek = columnForX(event.getX());
            rc = true;

            Calendar c = (Calendar)weekStartDate.clone();
            c.add(Calendar.DATE, dayOfWeek);
            if (c.get(Calendar.MONTH) == currentMonth) {
                activity.openDayParameters(c.getTimeInMillis());
            }
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchPressed = false;
            invalidate();
            rc = true;
        }

        // Release notifies the listener for any column, including days outside the month. Actions
        // other than down, up and cancel return false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPressed = false;
            invalidate();
            rc = true;

            notifyListener();
        }
        return rc;
    }
}

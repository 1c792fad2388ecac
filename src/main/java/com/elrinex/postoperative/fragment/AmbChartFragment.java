/*
 * Plots a patient's measurement plan as a chart of high, low and pulse readings against time since
 * the plan start, with night shading, two reference lines and tappable medication markers. If the
 * plan already holds both readings and pills the chart is filled at once; otherwise load() is
 * called, doInBackground sends two synchronous requests, and endProgress shows either the chart or
 * the failure view depending on the plan's two flags. AMBChartView pairs the drawing surface with
 * a four-toggle legend whose state lands in the shared bottom array, which the drawing steps read.
 * ScrollChart lays out 26 one-hour columns and 11 rows of 30 units, sizes itself on its first wide
 * draw, and keeps each draw's point positions for touch handling.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.data.BloodPressureData;
import com.elrinex.postoperative.data.EatedPill;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.ScreenUtil;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.postoperative.widget.ChartView;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Lint's ValidFragment check is silenced because plan and patient arrive through this two-argument
 * constructor rather than through fragment arguments.
 */
@SuppressLint("ValidFragment")
public class AmbChartFragment extends BaseFragment {
	/**
	 * Read both by the fragment and directly by ScrollChart, which takes the chart's time origin
	 * from plan.getStartLongTime().
	 */
	private MeasurePlanData plan;
	private AMBChartView mChartView;
	private Patient mPatient;
	/**
	 * Scaled marker icons (normal and pressed), built once by drawPill from the column width at
	 * that moment and reused on every later draw.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap_p;

	public AmbChartFragment(MeasurePlanData plan, Patient patient) {
		mStatus = NEED_LOAD;
		this.plan = plan;
		this.mPatient = patient;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Paired with the call in onDestroy that passes 1, so this orientation setting lasts only
		// while the fragment is alive.
		ScreenUtil.setOrientation(getActivity(), 0);
		mChartView = new AMBChartView(getActivity());
		// Both flags must be set before the patient object can supply this plan's readings and
		// pills; if either is missing, the data is fetched first.
		if (plan.ismIsGetBps() && plan.ismIsGetPills()) {
			mChartView.setPlan(plan);
		} else {
			load();
		}
		return mChartView;
	}

	@Override
	protected void doInBackground() {
		// Begin and end strings must match this pattern; the parsed times bound both requests.
		long stime = TimeUtils.getTimeByTimeStr(plan.getmBegin(),
				"yyyy-MM-dd HH:mm:ss");
		long etime = TimeUtils.getTimeByTimeStr(plan.getmEnd(),
				"yyyy-MM-dd HH:mm:ss");
		// Reading request parameters in order: patient id, plan id, start time, end time.
		long[] params = { mPatient.getmId(), plan.getmId(), stime, etime };
		HttpContent content = new HttpContent("measureplan_bp_list", params);
		// Sent with a null callback; success is later judged only by the plan's flags in
		// endProgress.
		SendTaskManager.getInstance().sendSyncTask(content, null);
		// The medication request puts the plan id last, unlike the reading request above.
		long[] params_2 = { mPatient.getmId(), stime, etime, plan.getmId() };
		HttpContent content_2 = new HttpContent("measureplan_medication_list",
				params_2);
		SendTaskManager.getInstance().sendSyncTask(content_2, null);
	}

	@Override
	public void endProgress(Object status) {
		super.endProgress(status);
		// Same two-flag test as in onChildCreateView, so the chart appears only when both readings
		// and pills were obtained.
		if (plan.ismIsGetPills() && plan.ismIsGetBps()) {
			mRootView.setVisibility(View.VISIBLE);
			mLoadFailed.setVisibility(View.GONE);
			mChartView.setPlan(plan);
		} else {
			mRootView.setVisibility(View.GONE);
			mLoadFailed.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the orientation that onChildCreateView changed.
		ScreenUtil.setOrientation(getActivity(), 1);
	}

	/**
	 * Container that stacks the scrolling chart over a legend and turns legend toggles into the
	 * shared bottom flags.
	 */
	private class AMBChartView extends ChartView implements
			ChartView.BottomViewChangeListener {
		private MeasurePlanData mPlan;
		/**
		 * Per-series hide flags, indexed like the legend: 0 high, 1 low, 2 pulse, 3 reference
		 * lines; true means the item is not drawn.
		 */
		private boolean[] bottom = { false, false, false, false };
		private List<BloodPressureData> datas;
		private List<EatedPill> pills;

		private AMBChartView(Context context) {
			super(context);
			this.chartView = new ScrollChart(getContext());
			// Colour and label arrays are in the same order as the bottom flags, so a legend
			// item's id indexes that array directly.
			this.bottomView = new ChartView.ChartBottomView(getContext(),
					new int[] { R.color.high_color, R.color.low_color,
							R.color.beat_color, R.color.nibp_standard_line_color },
					new int[] { R.string.ssy_text_line,
							R.string.szy_text_line, R.string.beat_text_line,
							R.string.dabiao_text_line });
			this.bottomView.setBottomViewChangeListener(this);
			// Height weights 10 and 1 give the chart about ten elevenths of the space and the
			// legend the rest.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			params.topMargin = DisplayUtil.dip2px(getContext(), 10);
			params.weight = 10;
			addView(this.chartView, params);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			params2.weight = 1;
			params2.bottomMargin = DisplayUtil.dip2px(getContext(), 10);
			addView(this.bottomView, params2);
		}

		/**
		 * Fills readings and pills from the patient for this plan; onDraw draws nothing until
		 * mPlan is set here.
		 */
		public void setPlan(MeasurePlanData plan) {
			this.mPlan = plan;
			datas = mPatient.getDatasByPlanId(plan.getmId());
			List<MedicationPlan> plans = mPatient.getPlansByPlan(plan);
			pills = EatedPill.createPills(plans);
			this.chartView.invalidate();
		}

		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}

		@Override
		public void change(View view) {
			// holder.id must be 0 to 3 to index bottom; the chart is redrawn so the toggle takes
			// effect at once.
			ChartView.ChartBottomView.ViewHolder holder = (ChartView.ChartBottomView.ViewHolder) view.getTag();
			bottom[holder.id] = holder.status;
			this.chartView.invalidate();
		}

		final class ScrollChart extends View {
			private Paint gridPaint;
			private Paint linePaint;
			private Paint nightPaint;
			private Paint scalePaint;
			private Paint ssyPaint;
			private Paint szyPaint;
			private Paint beatPaint;
			private Paint titlePaint;
			private Paint rectPaint;
			private Paint redPaint;
			/**
			 * Size of one column (one hour) and one row (30 value units), set in initalize.
			 */
			private float everyWidth, everyHeight;
			private float height, width;
			/**
			 * 26 columns: column 0 holds the value scale, and columns 1 to 25 cover 25 hours from
			 * the plan start.
			 */
			private final int POINT_COUNT = 26;
			/**
			 * 11 rows; the value axis runs from 0 at the bottom margin to 300 at the top margin.
			 */
			private final int Y_COUNT = 11;
			/**
			 * Screen positions from the last draw, reversed against the reading list: index k
			 * holds reading size-1-k.
			 */
			private PointF[] ssyLocations;
			private PointF[] szyLocations;
			private PointF[] beatLocations;
			/**
			 * Top-left corners of the drawn pill icons, used for hit testing in isTouchEvent.
			 */
			private PointF[] pillLocations;
			private float oldX;// 触摸的旧坐标
			private float Y_MARGIN;
			private int currentNumber = 0;// 当前滚动的位置
			/**
			 * Index into the reversed location arrays of the highlighted reading; onDraw clamps it
			 * to the list bounds.
			 */
			private int currentLineNumber = 3;
			private boolean isTouchChart = false;
			private boolean isTouchLine = false;
			/**
			 * Index of the pill whose icon is pressed, or -1 for none.
			 */
			private int mCurrentPill = -1;
			private PopupWindow mWindow;
			/**
			 * Number of readings in the last draw; drawValueLine walks the location arrays only
			 * this far.
			 */
			private int currentPointCount = 0;

			public ScrollChart(Context context) {
				super(context);
			}

			/**
			 * Captures the view size and derives the grid: a 1040 by 440 px view gives 40 px
			 * columns, 40 px rows and a 20 px margin above and below.
			 */
			private void initalize() {
				height = this.getHeight();
				width = this.getWidth();
				everyWidth = width / POINT_COUNT;
				everyHeight = height / Y_COUNT;
				Y_MARGIN = everyHeight * 0.5f;
				gridPaint = new Paint();
				gridPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.amb_grid_color));
				gridPaint.setStrokeWidth(1);
				linePaint = new Paint();
				linePaint.setColor(PostoperativeApplication.getColorRes(R.color.history_selector));
				linePaint.setStrokeWidth(2);
				linePaint.setStyle(Style.FILL);
				linePaint.setStrokeJoin(Join.BEVEL);
				scalePaint = new Paint();
				scalePaint.setColor(Color.BLACK);
				scalePaint.setAntiAlias(true);
				setScaleTextSize();
				ssyPaint = new Paint();
				ssyPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.high_color));
				ssyPaint.setAntiAlias(true);
				ssyPaint.setStrokeWidth(2);
				szyPaint = new Paint();
				szyPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.low_color));
				szyPaint.setAntiAlias(true);
				szyPaint.setStrokeWidth(2);
				beatPaint = new Paint();
				beatPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.beat_color));
				beatPaint.setAntiAlias(true);
				beatPaint.setStrokeWidth(2);
				titlePaint = new Paint();
				titlePaint.setColor(PostoperativeApplication
						.getColorRes(R.color.google_black));
				titlePaint.setAntiAlias(true);
				titlePaint.setTextSize(everyWidth / 2);
				titlePaint.setTextAlign(Align.LEFT);
				nightPaint = new Paint();
				nightPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.amb_night_grid_color));
				rectPaint = new Paint();
				rectPaint.setAntiAlias(true);
				rectPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.chart_rect_s_a_s));

				redPaint = new Paint();
				redPaint.setColor(PostoperativeApplication
						.getColorRes(R.color.nibp_standard_line_color));
				redPaint.setAntiAlias(true);
				redPaint.setStrokeWidth(2);
				redPaint.setTextSize(20);
				// Starting drag reference; each ACTION_DOWN overwrites it.
				oldX = everyWidth;
			}

			/**
			 * Shrinks the scale text from 20 one step at a time until "00:00" fits in 90% of a
			 * column, so the hour labels never overlap.
			 */
			private void setScaleTextSize() {
				this.scalePaint.setTextSize(20);
				int textSize = 20;
				while (this.scalePaint.measureText("00:00") > everyWidth * 0.9f) {
					this.scalePaint.setTextSize(--textSize);
				}
			}

			/**
			 * Draws only while the view is wider than tall, so initalize takes its sizes from a
			 * wide layout.
			 */
			protected void onDraw(Canvas canvas) {
				if (this.getWidth() > this.getHeight()) {

					// width starts at 0, so setup runs once on the first wide draw; sizes are not
					// recalculated later.
					if (width < 1.0f) {
						initalize();
					}
					// Drawing order: background, night shading, grid, scales, pills, readings,
					// then the fill between the high and low lines on top.
					if (mPlan != null) {
						canvas.drawColor(PostoperativeApplication
								.getColorRes(R.color.google_white));
						drawNightBack(canvas);
						drawGrid(canvas, POINT_COUNT - 1);// 绘制网格
						drawScale(canvas);// 绘制尺子
						drawPill(canvas);
						if (currentNumber < 0) {
							currentNumber = 0;
						}
						int end = 0;
						if (datas.size() > currentNumber + POINT_COUNT) {
							end = currentNumber + POINT_COUNT;
						} else {
							end = datas.size();
						}
						if (currentNumber >= datas.size() - POINT_COUNT) {
							currentNumber = datas.size() - POINT_COUNT >= 0 ? datas
									.size() - POINT_COUNT
									: 0;
						}
						List<BloodPressureData> temps = datas.subList(0,
								datas.size());
						// With an empty list the index ends up outside 0..size-1, and the guard in
						// drawValueLine then skips the highlight and title.
						if (currentLineNumber < 0) {
							currentLineNumber = 0;
						} else if (currentLineNumber >= temps.size()) {
							currentLineNumber = temps.size() - 1;
						}
						currentPointCount = temps.size();
						drawValue(canvas, temps);
						// The area between the high and low curves is filled only when both curves
						// are visible, since the fill uses their stored points.
						if (!bottom[0] && !bottom[1]) {
							drawSAS(canvas);
						}
					}
				}
			}

			// 夜间时段（22:00 - 6:59）的背景，每半小时一格
			private void drawNightBack(Canvas canvas) {
				// Half-hour steps start from the plan start, rounded to :00 or :30. Starting at
				// 20:00, shading begins at step 4 (22:00) and ends at step 22 (07:00), covering x
				// from 3 to 12 columns.
				long stime = plan.getStartLongTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(stime);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute;
				// Minutes of 28 or more count as the half hour, matching the rounding in
				// drawScale.
				if (calendar.get(Calendar.MINUTE) >= 28) {
					minute = 30;
				} else {
					minute = 0;
				}
				int j = 0;
				int start = -1;
				Rect rect = new Rect();
				rect.top = (int) (Y_MARGIN + 5);
				rect.bottom = (int) (everyHeight * Y_COUNT - Y_MARGIN - 5);
				// The update runs after each step, so j is 50 when the loop exits and a stretch
				// still open reaches 26 columns, the full width.
				for (int i = 0; i < 50; i++, minute = (minute + 30) % 60, hour = minute == 0 ? hour + 1
						: hour, j = i) {
					hour = hour % 24;
					if (hour <= 6 || hour >= 22) {
						if (start == -1) {
							start = i;
						}
					} else {
						if (start != -1) {
							rect.left = (int) (everyWidth + start * everyWidth
									/ 2);
							rect.right = (int) (everyWidth + everyWidth * i / 2);
							canvas.drawRect(rect, nightPaint);
							start = -1;
						}

					}
				}
				// Closes a night stretch that is still open at the end of the 25 hours.
				if (start != -1) {
					rect.left = (int) (everyWidth + start * everyWidth / 2);
					rect.right = (int) (everyWidth + everyWidth * j / 2);
					canvas.drawRect(rect, nightPaint);
				}
			}

			/**
			 * Places each pill at its hour-and-minute offset from the plan start, drawing a
			 * vertical line through the plot and its icon just above the line's top.
			 */
			private void drawPill(Canvas canvas) {
				pillLocations = new PointF[pills.size()];
				// Pixels per millisecond, so one column is one hour.
				float eachTime = everyWidth / (60 * 60 * 1000f);
				long stime = plan.getStartLongTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(stime);
				int currentH = calendar.get(Calendar.HOUR_OF_DAY);
				int currentM = calendar.get(Calendar.MINUTE);
				for (int i = 0; i < pills.size(); i++) {
					EatedPill pill = pills.get(i);
					// Pill time is taken as "HH:mm": the first two characters are the hour and the
					// rest after the colon are the minutes.
					int hour = Integer.parseInt(pill.getmTime().substring(0, 2));
					int minute = Integer.parseInt(pill.getmTime().substring(
							3, pill.getmTime().length()));
					// A clock time earlier than the start time is moved to the next day: with a
					// 21:40 start, 08:00 becomes hour 32, an offset of 10 h 20 min, about 10.33
					// columns right of the origin.
					hour = hour < currentH ? hour + 24 : hour;
					hour = hour == currentH ? (minute < currentM ? hour + 24
							: hour) : hour;
					long time = (hour - currentH) * (60 * 60 * 1000L)
							+ (minute - currentM) * (60 * 1000L);
					float x = (time * eachTime);
					canvas.drawLine(everyWidth + x, (everyHeight + Y_MARGIN)
							+ 5, everyWidth + time * eachTime, everyHeight
							* Y_COUNT - Y_MARGIN, linePaint);
					// Both icons are scaled to a square of about 0.83 column widths.
					if (bitmap == null) {
						Bitmap b_temp = BitmapFactory.decodeResource(
								getResources(), R.drawable.dose);
						Bitmap b_temp_p = BitmapFactory.decodeResource(
								getResources(), R.drawable.dose_p);
						bitmap = ThumbnailUtils
								.extractThumbnail(
										b_temp,
										(int) (everyWidth / 1.2f),
										(int) (everyWidth / 1.2f));
						bitmap_p = ThumbnailUtils
								.extractThumbnail(
										b_temp_p,
										(int) (everyWidth / 1.2f),
										(int) (everyWidth / 1.2f));
					}
					// Stores the icon's top-left corner (centred on the line) for hit testing and
					// the popup position.
					PointF tempPoint = new PointF();
					tempPoint.x = time * eachTime + everyWidth - bitmap.getWidth()
							/ 2;
					tempPoint.y = everyHeight + Y_MARGIN + 5 - bitmap.getHeight();
					pillLocations[i] = tempPoint;
					if (mCurrentPill == i) {
						canvas.drawBitmap(bitmap_p, time * eachTime
								+ everyWidth - bitmap.getWidth() / 2,
								everyHeight + Y_MARGIN + 5
										- bitmap.getHeight(), null);
					} else {
						canvas.drawBitmap(bitmap, time * eachTime + everyWidth
								- bitmap.getWidth() / 2, everyHeight + Y_MARGIN
								+ 5 - bitmap.getHeight(), null);
					}
				}
			}

			/**
			 * Draws vertical lines at columns 1 to numbers and horizontal lines at each row plus
			 * the margin; the red reference lines are drawn unless bottom[3] is set.
			 */
			private void drawGrid(Canvas canvas, int numbers) {
				for (int i = 1; i <= numbers; i++) {
					canvas.drawLine(everyWidth * i, Y_MARGIN, everyWidth * i,
							everyHeight * Y_COUNT - Y_MARGIN, gridPaint);
				}
				int standardLineNumber = 7;
				for (int i = 0; i <= Y_COUNT; i++) {
					// Row 7 lies 3 rows above the zero line, the value 90 on the 30-per-row scale.
					if (i == standardLineNumber && !bottom[3]) {
						canvas.drawLine(everyWidth, i * everyHeight + Y_MARGIN,
								everyWidth * numbers, i * everyHeight
										+ Y_MARGIN, redPaint);
					} else {
						canvas.drawLine(everyWidth, i * everyHeight + Y_MARGIN,
								everyWidth * numbers, i * everyHeight
										+ Y_MARGIN, gridPaint);
					}
				}
				// This line is 4.7 rows above zero, about 141 units, and drawScale labels it 140.
				if (!bottom[3]) {
					canvas.drawLine(everyWidth, 5.3f * everyHeight + Y_MARGIN,
							everyWidth * numbers, 5.3f * everyHeight + Y_MARGIN,
							redPaint);
				}
			}

			/**
			 * 绘制当前选中测量点的时间与数值
			 */
			private void drawTitleValue(Canvas canvas, BloodPressureData data) {
				String title0 = PostoperativeApplication.getStringRes(R.string.time_text_line) + ":";
				String title1 = PostoperativeApplication.getStringRes(R.string.ssy_text_line) + ":";
				String title2 = PostoperativeApplication.getStringRes(R.string.szy_text_line) + ":";
				String title3 = PostoperativeApplication.getStringRes(R.string.beat_text_line) + ":";

				// The measure time must be at least 19 characters, enough for a "yyyy-MM-dd
				// HH:mm:ss" value.
				String measureTime = data.getmMeasureTime().substring(0, 19);

				String result = title0 + measureTime + title1 + data.getmHeigh()
						+ title2 + data.getmLow() + title3 + data.getmPulse();
				canvas.drawText(result, everyWidth,
						DisplayUtil.getTextHeight(titlePaint, Y_MARGIN),
						titlePaint);
			}

			/**
			 * Walks the list from its end so the location arrays come out reversed, then connects
			 * the points and marks the highlighted one.
			 */
			private void drawValue(Canvas canvas,
					List<BloodPressureData> datas) {
				ssyLocations = new PointF[datas.size()];
				szyLocations = new PointF[datas.size()];
				beatLocations = new PointF[datas.size()];
				BloodPressureData data = null;
				int ssy;
				int szy;
				int beat;
				long stime = plan.getStartLongTime();
				for (int i = datas.size() - 1; i >= 0; i--) {
					data = datas.get(i);
					ssy = data.getmHeigh();
					szy = data.getmLow();
					beat = data.getmPulse();
					ssyLocations[datas.size() - 1 - i] = drawValue(canvas, ssy,
							data.getStartLongTime() - stime, TYPE.SSY);// 绘制收缩压
					szyLocations[datas.size() - 1 - i] = drawValue(canvas, szy,
							data.getStartLongTime() - stime, TYPE.SZY);// 绘制舒张压
					beatLocations[datas.size() - 1 - i] = drawValue(canvas,
							beat, data.getStartLongTime() - stime, TYPE.BEAT);// 脉搏
				}
				drawValueLine(canvas, datas);
			}

			/**
			 * Maps a value and a time offset to a point and draws its dot; for a hidden series
			 * nothing is drawn and the point stays at (0,0). With 40 px rows, value 120 gives y =
			 * 440 - 20 - 160 = 260.
			 */
			private PointF drawValue(Canvas canvas, int value, long time,
					TYPE type) {
				PointF result = new PointF();
				float eachTime = everyWidth / (60 * 60 * 1000f);
				switch (type) {
				case BEAT:
					if (!bottom[2]) {
						result.y = everyHeight * Y_COUNT - Y_MARGIN
								- (float) value * everyHeight / 30;
						result.x = everyWidth + time * eachTime;
						canvas.drawCircle(result.x, result.y, everyHeight / 7,
								beatPaint);
					}
					break;
				case SSY:
					if (!bottom[0]) {
						result.y = everyHeight * Y_COUNT - Y_MARGIN
								- (float) value * everyHeight / 30;
						result.x = everyWidth + time * eachTime;
						canvas.drawCircle(result.x, result.y, everyHeight / 7,
								ssyPaint);
					}
					break;
				case SZY:
					if (!bottom[1]) {
						result.y = everyHeight * Y_COUNT - Y_MARGIN
								- (float) value * everyHeight / 30;
						result.x = everyWidth + time * eachTime;
						canvas.drawCircle(result.x, result.y, everyHeight / 7,
								szyPaint);
					}
					break;
				default:
					break;
				}
				return result;
			}

			private void drawLine(Canvas canvas, int number) {
				Path path = new Path();
				path.moveTo((number + 1) * everyWidth, everyHeight * Y_COUNT
						- Y_MARGIN);
				path.lineTo(
						(float) ((number + 1) * everyWidth - everyWidth
								* Math.cos(Math.PI / 3)),
						(float) (everyHeight * Y_COUNT + Y_MARGIN
								* Math.sin(Math.PI / 6) - Y_MARGIN));
				path.lineTo(
						(float) ((number + 1) * everyWidth + everyWidth
								* Math.cos(Math.PI / 3)),
						(float) (everyHeight * Y_COUNT + Y_MARGIN
								* Math.sin(Math.PI / 6) - Y_MARGIN));
				path.lineTo((number + 1) * everyWidth, everyHeight * Y_COUNT
						- Y_MARGIN);
				path.close();
				canvas.drawPath(path, linePaint);
				canvas.drawLine((number + 1) * everyWidth, Y_MARGIN,
						(number + 1) * everyWidth, everyHeight * Y_COUNT
								- Y_MARGIN, linePaint);
			}

			/**
			 * Value labels at multiples of 30 sit on the grid lines; label 90 and the extra 140
			 * use the red paint unless the reference lines are hidden.
			 */
			private void drawScale(Canvas canvas) {
				scalePaint.setTextAlign(Align.LEFT);
				int standardLineNumber = 3;
				for (int i = 0; i < Y_COUNT; i++) {
					String show = (i * 30) + "";
					if (i == standardLineNumber && !bottom[3]) {
						int textWidth = ChartView
								.getTextWidth(redPaint, show) + 5;
						canvas.drawText(show, everyWidth - textWidth,
								(Y_COUNT - i - 1) * everyHeight + Y_MARGIN
										+ redPaint.getTextSize() / 2, redPaint);
					} else {
						int textWidth = ChartView.getTextWidth(scalePaint, show);
						canvas.drawText(show, everyWidth - textWidth - 5,
								(Y_COUNT - i - 1) * everyHeight + Y_MARGIN
										+ scalePaint.getTextSize() / 2,
								scalePaint);
					}
				}
				if (!bottom[3]) {
					int textWidth = ChartView.getTextWidth(redPaint, "140") + 5;
					canvas.drawText("140", everyWidth - textWidth, 5.3f
							* everyHeight + Y_MARGIN + redPaint.getTextSize()
							/ 2, redPaint);
				}
				long stime = plan.getStartLongTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(stime);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				scalePaint.setTextAlign(Align.CENTER);
				// Hour labels for columns 1 to 25: the minute is rounded once and then kept, so a
				// 21:40 start gives "21:30", "22:30" and so on, and an 08:10 start gives "08",
				// "09".
				for (int i = 1; i < POINT_COUNT; i++) {
					hour = hour % 24;
					minute = minute >= 28 ? 30 : 0;
					String time = (hour < 10 ? "0" + hour : hour + "")
							+ (minute == 30 ? (":" + (minute < 10 ? "0" + minute
									: minute)) : "");
					canvas.drawText(time, i * everyWidth,
							DisplayUtil.getTextHeight(scalePaint,
									2 * (everyHeight * Y_COUNT - Y_MARGIN / 2)), scalePaint);
					hour++;
				}
			}

			/**
			 * Uses the location arrays filled earlier in the same draw; the highlight ring and the
			 * title follow currentLineNumber.
			 */
			private void drawValueLine(Canvas canvas,
					List<BloodPressureData> datas) {
				for (int i = 0; i < currentPointCount - 1; i++) {
					if (!bottom[0]) {
						canvas.drawLine(ssyLocations[i].x, ssyLocations[i].y,
								ssyLocations[i + 1].x, ssyLocations[i + 1].y,
								ssyPaint);
					}
					if (!bottom[1]) {
						canvas.drawLine(szyLocations[i].x, szyLocations[i].y,
								szyLocations[i + 1].x, szyLocations[i + 1].y,
								szyPaint);
					}
					if (!bottom[2]) {
						canvas.drawLine(beatLocations[i].x, beatLocations[i].y,
								beatLocations[i + 1].x, beatLocations[i + 1].y,
								beatPaint);
					}
				}
				if (currentLineNumber >= 0 && currentLineNumber <= currentPointCount - 1) {
					if (!bottom[0]) {
						canvas.drawCircle(ssyLocations[currentLineNumber].x,
								ssyLocations[currentLineNumber].y, everyWidth
										/ (float) 7, linePaint);
					}
					if (!bottom[1]) {
						canvas.drawCircle(szyLocations[currentLineNumber].x,
								szyLocations[currentLineNumber].y, everyWidth
										/ (float) 7, linePaint);
					}
					if (!bottom[2]) {
						canvas.drawCircle(beatLocations[currentLineNumber].x,
								beatLocations[currentLineNumber].y, everyWidth
										/ (float) 7, linePaint);
					}
					// Converts the reversed array index back to a list index, so the title shows
					// the reading that is ringed.
					drawTitleValue(canvas, datas.get(datas.size() - 1
							- currentLineNumber));
				}
			}

			/**
			 * Classifies a touch: inside the plot area, on the strip under the highlighted column,
			 * or on a pill icon. A pill hit cancels the other two. It relies on pillLocations from
			 * a previous draw.
			 */
			private void isTouchEvent(MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				mCurrentPill = -1;
				if (x >= everyWidth && x <= width && y >= Y_MARGIN
						&& y <= everyHeight * Y_COUNT - Y_MARGIN) {
					isTouchChart = true;
				}
				// The strip below the zero line within two thirds of a column of the highlighted
				// column turns linePaint red until ACTION_UP restores it.
				if (x >= (currentLineNumber + 1) * everyWidth - everyWidth * 2
						/ (float) 3
						&& x <= (currentLineNumber + 1) * everyWidth
								+ everyWidth * 2 / (float) 3
						&& y >= everyHeight * Y_COUNT - Y_MARGIN
						&& y <= everyHeight * Y_COUNT) {
					linePaint.setColor(Color.RED);
					isTouchLine = true;
					invalidate();
				}
				for (int i = 0; i < pillLocations.length; i++) {
					PointF temp = pillLocations[i];
					if (x >= temp.x && x <= temp.x + bitmap.getWidth()
							&& y >= temp.y && y <= temp.y + bitmap.getHeight()) {
						mCurrentPill = i;
						isTouchLine = false;
						isTouchChart = false;
						break;
					}
				}
			}

			/**
			 * Builds one closed shape from the last high point back to the first, then along the
			 * low points, and fills it as the band between the two curves.
			 */
			private void drawSAS(Canvas canvas) {
				if (ssyLocations.length == 0) {
					return;
				}
				Path path = new Path();
				path.moveTo(ssyLocations[ssyLocations.length - 1].x,
						ssyLocations[ssyLocations.length - 1].y);
				for (int i = ssyLocations.length - 1; i >= 0; i--) {
					path.lineTo(ssyLocations[i].x, ssyLocations[i].y);
				}
				for (int i = 0; i < szyLocations.length; i++) {
					path.lineTo(szyLocations[i].x, szyLocations[i].y);
				}
				path.lineTo(ssyLocations[ssyLocations.length - 1].x, ssyLocations[ssyLocations.length - 1].y);
				path.close();
				canvas.drawPath(path, rectPaint);
			}

			/**
			 * Anchors the popup at the pressed icon's right edge and vertical middle, listing one
			 * line for each dose key.
			 */
			private void showPillWindow() {
				if (mCurrentPill != -1) {
					int[] location = new int[2];
					this.getLocationOnScreen(location);
					int x = (int) (pillLocations[mCurrentPill].x + bitmap
							.getWidth());
					int y = (int) (pillLocations[mCurrentPill].y + bitmap
							.getHeight() / 2.0f);
					LinearLayout layout = new LinearLayout(getContext());
					mWindow = new PopupWindow(layout);
					mWindow.setTouchable(false);
					layout.setOrientation(LinearLayout.VERTICAL);
					int padding = DisplayUtil.dip2px(getContext(), 5);
					float width = 0;
					float height = 0;
					EatedPill pill = pills.get(mCurrentPill);
					Set<String> keys = pill.getmDoses().keySet();
					for (String key : keys) {
						TextView v = new TextView(getContext());
						v.setTextSize(15);
						v.setSingleLine();
						v.setGravity(Gravity.CENTER);
						// Only the part of each dose value before the first comma is shown.
						String doses[] = pill.getmDoses().get(key).split(",");
						String temp = PostoperativeApplication.getStringRes(R.string.s_medication_details, key, doses[0]);
						v.setText(temp);
						layout.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						float tempWidth = v.getPaint().measureText(
								v.getText().toString());
						if (tempWidth > width) {
							width = tempWidth;
						}
						height = v.getLineHeight();
					}
					mWindow.setWidth((int) (padding * 4 + width));
					// The height uses the last line's height times 1.5 for each key, plus padding
					// above and below.
					mWindow.setHeight((int) (height * 1.5f * keys.size() + padding * 2));
					mWindow.setOutsideTouchable(true);
					mWindow.setFocusable(true);
					layout.setGravity(Gravity.CENTER);
					// If the popup would not fit to the right of the anchor, it is placed to the
					// left of the icon and uses the other background.
					if (mWindow.getWidth() >= getWidth() - x) {
						mWindow.showAtLocation(this, Gravity.START
								| Gravity.TOP, x - mWindow.getWidth()
								- bitmap.getWidth(), location[1] + y);
						layout.setBackgroundResource(R.drawable.repones_me_p);
					} else {
						layout.setBackgroundResource(R.drawable.repones_other_p);
						mWindow.showAtLocation(this, Gravity.START
								| Gravity.TOP, x, location[1] + y);
					}
				}
			}

			/**
			 * Dragging left or right moves the highlighted reading; a tap that starts and ends on
			 * a pill icon opens its dose popup.
			 */
			public boolean onTouchEvent(final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A touch while the popup is open only closes it; returning false on
					// ACTION_DOWN means the rest of that gesture is not delivered here.
					if (mWindow != null) {
						mWindow.dismiss();
						mWindow = null;
						mCurrentPill = -1;
						invalidate();
						return false;
					}
					isTouchEvent(event);
					oldX = event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float tempOld = event.getX();
					if (isTouchChart) {
						// Each half column of drag steps the highlight by one and resets the
						// reference point: with 40 px columns, a 60 px drag moves it three
						// readings.
						if (tempOld - oldX >= everyWidth / 2f) {
							currentLineNumber++;
							oldX = tempOld;
							invalidate();
						}
						if (tempOld - oldX <= -everyWidth / 2f) {

							currentLineNumber--;
							oldX = tempOld;
							invalidate();
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// isTouchEvent clears the selection first, so the popup opens only if the
					// finger is lifted over a pill icon.
					if (mCurrentPill != -1) {
						isTouchEvent(event);
					}
					if (mCurrentPill != -1) {
						showPillWindow();
					}
					// Every gesture ends with the flags cleared and linePaint set back to its
					// normal colour.
					isTouchChart = false;
					isTouchLine = false;
					linePaint.setColor(PostoperativeApplication
							.getColorRes(R.color.history_selector));
					invalidate();
				}
				return true;
			}

		}

	}
}

/*
 * Binds rows of a Cursor to list item views. getItem moves the one shared cursor to the requested
 * row and returns it, so getView, getItemId and indexLetter all leave it repositioned. Values read
 * from it hold only until the next move. A row view is filled by pairing columns with view ids in
 * rsids, each value optionally passed through a Covertor, then by a RowViewInitor if one is set.
 * indexLetter finds where a letter's rows start and caches the result in letterIndexMap.
 */
package com.elrinex.postoperative.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CursorAdapter extends BaseAdapter {
	private final String tag = "CursorAdapter";

	private Context context;

	private Cursor cursor;

	private int resource;
	private RowViewInitor rowViewInitor;
	private ViewInflater viewInflater;

	private String[] columns;
	private int[] rsids = null;
	/**
	 * A constructor given null keeps this default.
	 */
	private String idColumn = "_id";

	private Covertor covertor;

	/**********************************************************************************************/
	private ListView listView;
	private String letterIndexName = "";
	/**
	 * Maps each letter to a row position, including -1 for misses; entries stay until
	 * setLetterIndexMap replaces the map.
	 */
	private Map<String, Integer> letterIndexMap = new HashMap<String, Integer>(10);

	public interface IndexLetterCallback {
		boolean isIndexLetterStart(Cursor indexCursor);
	};

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param resource
	 * @param cursor
	 * @param rowViewInitor
	 */
	public CursorAdapter(Context context, int resource, Cursor cursor, RowViewInitor rowViewInitor) {
		// columns and rsids stay null here, so getView skips column binding and leaves the row to
		// rowViewInitor.
		this.context = context;
		this.cursor = cursor;
		this.resource = resource;
		this.rowViewInitor = rowViewInitor;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param resource
	 * @param cursor
	 * @param columns
	 *            cursor的字段，要用rsids所以要用columns
	 * @param rsids
	 *            resource的列表
	 * @param idColumn
	 *            获得item的id
	 */
	public CursorAdapter(Context context, int resource, Cursor cursor, String[] columns, int[] rsids,
			String idColumn) {
		this.context = context;
		this.cursor = cursor;
		this.resource = resource;
		this.columns = columns;
		this.rsids = rsids;
		if (idColumn != null) {
			this.idColumn = idColumn;
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param resource
	 * @param cursor
	 * @param columns
	 *            cursor的字段，要用rsids所以要用columns
	 * @param rsids
	 *            resource的列表
	 * @param idColumn
	 *            获得item的id
	 */
	public CursorAdapter(Context context, int resource, Cursor cursor, String[] columns, int[] rsids,
			String idColumn, Covertor covertor) {
		this.context = context;
		this.cursor = cursor;
		this.resource = resource;
		this.columns = columns;
		this.rsids = rsids;
		if (idColumn != null) {
			this.idColumn = idColumn;
		}
		this.covertor = covertor;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ListView getListView() {
		return this.listView;
	}

	@Override
	public int getCount() {
		return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// Returns the cursor itself rather than a row copy. It returns null when the cursor is
			// missing or closed, or when moveToPosition fails for a position outside 0..count-1.
			if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
				o = cursor;
			} else {
				o = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		try {
			if (cursor == null || cursor.isClosed()) {
				return 0;
			}
			// Without this column the position is the id, e.g. position 3 gives 3; a missing or
			// closed cursor gives 0.
			int idColumnIndex = cursor.getColumnIndex(idColumn);
			if (idColumnIndex > -1) {
				cursor.moveToPosition(position);
				return cursor.getLong(idColumnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This local shadows the field and is null when the row can't be reached, so the view
		// comes back unfilled.
		Cursor cursor = (Cursor) getItem(position);
		if (convertView == null) {
			convertView = View.inflate(context, resource, null);
		}

		if (cursor == null || cursor.isClosed()) {
			return convertView;
		}

		if (columns != null && rsids != null) {
			// The holder lives under this tag key, so view lookups and column indexes run once per
			// inflated view and are reused on recycling; this assumes the columns don't change.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.string.cursor_adapter_tag_id);
			if (viewHolder == null) {
				viewHolder = new ViewHolder(columns.length);
				// 设置了，findViewById ，cursor.getColumnIndex 都是一定了所以在这里优化了
				for (int i = 0; i < columns.length && i < rsids.length; i++) {
					// Pairs run to the shorter array: with 3 columns and 2 ids, only two are bound
					// and columnIndex[2] is never set.
					View v = convertView.findViewById(rsids[i]);
					viewHolder.viewList.add(v);
					viewHolder.columnIndex[i] = cursor.getColumnIndex(columns[i]);
				}
				convertView.setTag(R.string.cursor_adapter_tag_id, viewHolder);
			}
			// viewHolder init end
			for (int i = 0; i < columns.length && i < rsids.length; i++) {
				// Errors are caught per column, so one failure leaves the rest of the row filled.
				try {
					View v = viewHolder.viewList.get(i);
					String value = cursor.getString(viewHolder.columnIndex[i]);
					if (covertor != null) {
						value = covertor.covert(columns[i], value);
					}
					if (v instanceof TextView) {
						((TextView) v).setText(value);
					} else if (v instanceof Button) {
						((Button) v).setText(value);
					}else if (v instanceof EditText) {
						((EditText) v).setText(value);
					}
				} catch (Exception e) {
					Log.d(tag, e.getMessage());
				}
			}

		}
		// Runs after column binding, so the callback can overwrite any text set above.
		if (rowViewInitor != null) {
			try {
				rowViewInitor.initView(convertView, cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		private int column = 0;;
		public List<View> viewList = new ArrayList<View>();
		public int[] columnIndex = null;

		public ViewHolder(int column) {
			this.column = column;
			columnIndex = new int[column];
		}
	}

	/**
	 * 根据字母索引获得第一个匹配位置 加入索引中
	 * 
	 * @param letter
	 *            索引字母
	 * @return 索引位置
	 */
	public int indexLetter(String letter, IndexLetterCallback indexLetterCallback) {
		// "#" always maps to row 0, with no lookup or cache entry.
		if ("#".equals(letter)) {
			return 0;
		}
		// 索引已经存在
		if (letterIndexMap.containsKey(letter)) {
			return letterIndexMap.get(letter);
		}

		if (StringUtils.isNotBlank(letterIndexName)) {
			final int count = getCount();
			int columnIndex = cursor.getColumnIndex(letterIndexName);
			if (columnIndex > -1) {
				// A callback means a forward search. Rows are skipped until the callback accepts
				// one, then the first row from there whose index column starts with letter,
				// ignoring case, is returned. If no row is accepted, the result is -1.
				if (indexLetterCallback != null) {
					// 从前到后查询
					// 定位索引开始位置
					int startIndex;
					for (startIndex = 0; startIndex < count; startIndex++) {
						Cursor indexCursor = (Cursor) getItem(startIndex);
						if (indexCursor == null) {
							break;
						}
						if (indexLetterCallback.isIndexLetterStart(indexCursor)) {
							break;
						}
					}
					if (startIndex < count) {
						for (int i = startIndex; i < count; i++) {
							Cursor indexCursor = (Cursor) getItem(i);
							if (indexCursor == null) {
								continue;
							}
							String letterString = indexCursor.getString(columnIndex);
							if (StringUtils.isNotBlank(letterString)) {
								String subStr = letterString.substring(0, 1);
								if (letter.equalsIgnoreCase(subStr)) {// 索引
									letterIndexMap.put(letter, new Integer(i));
									return i;
								}
							}
						}
					}
				} else {
					// 从后到前
					int index = count - 1;
					// Without a callback the scan goes up from the last row. Matches set isFinded
					// and blank rows are skipped. The first non-matching row above a match returns
					// the row below it. For A,B,B,C,B and letter B, the scan stops at C in row 3
					// and returns 4, the start of the last run of B.
					boolean isFinded = false;
					for (int i = index; i >= 0; i--) {
						Cursor indexCursor = (Cursor) getItem(i);
						if (indexCursor == null) {
							continue;
						}

						String letterString = indexCursor.getString(columnIndex);
						if (StringUtils.isNotBlank(letterString)) {
							String subStr = letterString.substring(0, 1);
							if (letter.equalsIgnoreCase(subStr)) {// 索引
								isFinded = true;
							} else if (isFinded) {
								letterIndexMap.put(letter, new Integer(i + 1));
								return i + 1;
							}
						}
					}
					// The run reaches the first row.
					if (isFinded) {
						letterIndexMap.put(letter, new Integer(0));
						return 0;
					}
				}
			}
		}

		// Misses are cached, so a letter that is absent now stays -1 until the map is replaced.
		letterIndexMap.put(letter, new Integer(-1));
		return -1;
	}

	/**
	 * 关闭Cursor
	 */
	public void closeCursor() {
		// The field is kept after closing, and getCount then reports 0.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setCursor(Cursor cursor) {
		// The old cursor is not closed, the list is not notified, and letterIndexMap keeps the old
		// positions.
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public RowViewInitor getRowViewInitor() {
		return rowViewInitor;
	}

	public void setRowViewInitor(RowViewInitor rowViewInitor) {
		this.rowViewInitor = rowViewInitor;
	}

	public void setViewInflater(ViewInflater viewInflater) {
		this.viewInflater = viewInflater;
	}

	public void setLetterIndexMap(Map<String, Integer> letterIndexMap) {
		this.letterIndexMap = letterIndexMap;
	}

	/**
	 * 设置索引列名称
	 * 
	 * @param letterIndexName
	 *            列名称
	 */
	public void setLetterIndexName(String letterIndexName) {
		this.letterIndexName = letterIndexName;
	}
}

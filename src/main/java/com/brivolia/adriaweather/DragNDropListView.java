/*
 * Handles touches that start on a row's drag knob itself and passes every other gesture to the
 * plain list. ACTION_DOWN records the start position, the row's view and the start point in fields
 * that the later events of the same gesture read. ACTION_MOVE shifts the row with the finger. UP
 * or CANCEL puts the row back; on UP alone it then reports either a removal or a drop. The three
 * listeners are optional, and any that are unset are skipped.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are dragged by their drag knob: a row dropped on another row moves there, and a
 * row dragged sideways by more than half the list's width is removed.
 */
public class DragNDropListView extends ListView {
	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragListener dragListener;

	private boolean dragging = false;
	/**
	 * Adapter position of the row under the finger at ACTION_DOWN; read only while a drag is in
	 * progress.
	 */
	private int startPosition;
	private View dragView;
	private float startX, startY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			startPosition = pointToPosition(x, y);
			// pointToPosition returns an adapter position, but getChildAt needs an index among the
			// visible children. For example, position 12 with first visible 10 gives child 2.
			dragView = startPosition == INVALID_POSITION ? null : getChildAt(startPosition - getFirstVisiblePosition());
			dragging = dragView != null && isOnKnob(dragView, x, y);
			if (dragging) {
				startX = ev.getX();
				startY = ev.getY();
				if (dragListener != null) {
					dragListener.onStartDrag(dragView);
				}
			}
		}

		// Once ACTION_DOWN is not on a knob, every later event of that gesture goes to the normal
		// list handling.
		if (!dragging) {
			return super.onTouchEvent(ev);
		}

		if (action == MotionEvent.ACTION_MOVE) {
			// The dragged row follows the finger.
			dragView.setTranslationX(ev.getX() - startX);
			dragView.setTranslationY(ev.getY() - startY);
			if (dragListener != null) {
				// The coordinates are the truncated ints relative to this list, not the row's
				// translation.
				dragListener.onDrag(x, y, this);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			// The translation is cleared before any listener runs, so the row is back in its slot
			// when the data changes.
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			if (dragListener != null) {
				dragListener.onStopDrag(dragView);
			}

			// A cancelled gesture only resets the row; it never removes or drops.
			if (action == MotionEvent.ACTION_UP) {
				int endPosition = pointToPosition(x, y);
				// The sideways test wins over a drop, and vertical movement does not count. On a
				// 480 px list the finger must move more than 240 px left or right.
				if (Math.abs(ev.getX() - startX) > getWidth() / 2) {
					if (removeListener != null) {
						removeListener.onRemove(startPosition);
					}
				} else if (endPosition != INVALID_POSITION && dropListener != null) {
					dropListener.onDrop(startPosition, endPosition);
				}
			}
		}

		// Consuming every event of a drag keeps the list from scrolling or clicking under it.
		return true;
	}

	/**
	 * The knob's drawing rect starts in the knob's own coordinates and is shifted into this list's
	 * coordinates, the same space as the touch point. A row with no knob never starts a drag.
	 */
	private boolean isOnKnob(View row, int x, int y) {
		View knob = row.findViewById(R.id.drag_knob);
		if (knob == null) {
			return false;
		}

		Rect rect = new Rect();
		knob.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(knob, rect);
		return rect.contains(x, y);
	}
}

/*
 * Binds task records to list rows and drives paged loading. When the row for the last loaded item
 * is drawn, the owning TasksListFragment is asked for the next page, starting at the current item
 * count. Each inflated row keeps a ViewHolder in its tag, so view lookups and font setup happen
 * once per row view. An isFull flag, set by setFull and reset by clear, stops the last row from
 * asking for more once the fragment has received an empty page.
 */
package ru.ralledor.android.mytask.activites.tasks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ralledor.android.mytask.Consts;
import ru.ralledor.android.mytask.Fonts;
import ru.ralledor.android.mytask.R;
import ru.ralledor.android.mytask.TaskStatus;
import ru.ralledor.android.mytask.database.tables.TaskModel;

public class TasksListAdapter extends ArrayAdapter<TaskModel> {

	private Context				context;
	private final TasksListFragment	tasksListFragment;
	private boolean					isFull;

	public TasksListAdapter(Context context, TasksListFragment tasksListFragment) {
		super(context, R.layout.item_task_list, R.id.textTaskTitle);
		this.context = context;
		this.tasksListFragment = tasksListFragment;
	}

	/**
	 * Appends the models in list order through the base add, one at a time; an empty list adds
	 * nothing.
	 */
	public void addAll(ArrayList<TaskModel> models) {
		for (TaskModel tag : models) {
			super.add(tag);
		}
	}

	@Override
	public void clear() {
		super.clear();
		// Resetting the flag lets a new query page again after an earlier one reached its end.
		isFull = false;
	}

	/**
	 * Marks the list as complete so the last row stops requesting pages.
	 */
	public void setFull() {
		isFull = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Read before binding so the last-row check uses the current size. With 10 items, row 9
		// requests a page at offset 10.
		final int count = super.getCount();
		if (view == null) {
			// A null parent is passed, so the row is inflated without parent layout params.
			view = LayoutInflater.from(context).inflate(R.layout.item_task_list, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textTitle = (TextView) view.findViewById(R.id.textTaskTitle);
			viewHolder.textPlace = (TextView) view.findViewById(R.id.textTaskPlace);
			viewHolder.textCost = (TextView) view.findViewById(R.id.textTaskCost);
			viewHolder.imageIcon = (ImageView) view.findViewById(R.id.imageTask);
			viewHolder.container = (ViewGroup) view.findViewById(R.id.containerTaskItem);
			viewHolder.imageIsUrgent = (ImageView) view.findViewById(R.id.imageIsUrgent);

			Fonts.setFont(context, viewHolder.textTitle, "fonts/PT_Sans-Web-Bold.ttf");
			Fonts.setFont(context, viewHolder.textPlace, "fonts/PT_Sans-Web-Regular.ttf");
			Fonts.setFont(context, viewHolder.textCost, "fonts/PT_Sans-Web-Bold.ttf");

			// Recycled views come back with this holder, so they skip the lookups and font calls
			// above.
			view.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// Reaching the last row requests the next page unless everything is loaded
		if (position == count - 1 && !isFull) {
			tasksListFragment.loadNextGroup(count);
		}
		TaskModel task = getItem(position);
		String title = task.getTitle();

		holder.textTitle.setText(title);
		holder.textPlace.setText(task.getPlace());
		holder.textCost.setText(task.getCost() + Consts.RUBLE);
		holder.imageIcon.setImageResource(task.getIconResId());

		// Both branches set the background and the title colour because a recycled row still
		// carries the previous task's styling; resource 0 removes the patterned background.
		if (task.getTaskStatus() == TaskStatus.WAITING) {
			holder.container.setBackgroundResource(R.drawable.pattern_grid_italic);
			holder.textTitle.setTextColor(Color.parseColor("#A2A2A2"));
		} else {
			holder.container.setBackgroundResource(0);
			holder.textTitle.setTextColor(Color.BLACK);
		}
		if (task.isUrgent()) {
			holder.imageIsUrgent.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
			// a task is urgent.
			holder.imageIsUrgent.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private class Zzz extends View {

		public Zzz(Context context) {
			super(context);
		}

	}

	/**
	 * Caches the row's child views so rebinding does not search the view tree.
	 */
	private static class ViewHolder {
		TextView textTitle;
		TextView textPlace;
		TextView textCost;
		ImageView imageIcon;
		ViewGroup container;
		ImageView imageIsUrgent;
	}

}

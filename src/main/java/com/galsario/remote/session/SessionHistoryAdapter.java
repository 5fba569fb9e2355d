/*
 * Lists the file tasks that FileTaskRegistry holds for one session key and type, under date
 * headings. Each row shows the date only when it differs from the row above, then a bracketed
 * time. It then shows a message chosen by task type, then by direction or operation, then by
 * status. The list is loaded at construction and replaced only by refresh, which redraws every
 * row.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.session.filetask.FileTaskImpl;
import com.galsario.remote.session.filetask.FileTaskRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SessionHistoryAdapter extends RecyclerView.Adapter<SessionHistoryAdapter.SessionHistoryViewHolder> {

	private List<FileTask> events;
	private LayoutInflater inflater;
	private Context context;
	private String sessionKey;
	private Session.SESSION_TYPE sessionType;

	public class SessionHistoryViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView descView;

		public SessionHistoryViewHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.title);
			timeView = (TextView) v.findViewById(R.id.time);
			descView = (TextView) v.findViewById(R.id.desc);
		}
	}

	public SessionHistoryAdapter(Context context, String sessionKey, Session.SESSION_TYPE sessiontype) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.sessionKey = sessionKey;
		this.sessionType = sessiontype;
		// Later registry changes appear only after refresh.
		this.events = FileTaskRegistry.getInstance().getTasks(sessionKey, sessiontype);
	}

	public void refresh() {
		events = FileTaskRegistry.getInstance().getTasks(sessionKey, sessionType);
		// Every row is rebound, because the new list can differ from the old one in size and
		// order.
		notifyDataSetChanged();
	}

	@Override
	public SessionHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.session_event_item_layout, parent, false);
		SessionHistoryViewHolder holder = new SessionHistoryViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(SessionHistoryViewHolder holder, int position) {
		FileTask t = events.get(position);

		String day = formatDate(t.getTimestamp(), "MM/dd yyyy");
		// Only adjacent rows are compared. Two tasks on the same day share one heading only if
		// they sit next to each other, and position 0 always shows its day.
		if (position > 0) {
			long prevDate = events.get(position - 1).getTimestamp();
			if (day.equals(formatDate(prevDate, "MM/dd yyyy"))) {
				// Visibility is set in every branch because holders are recycled and may still
				// carry the state of an earlier row.
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setText(day);
				holder.titleView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.titleView.setText(day);
			holder.titleView.setVisibility(View.VISIBLE);
		}
		// Rendered in brackets, for example "[09:05]".
		holder.timeView.setText("[" + formatDate(t.getTimestamp(), "HH:mm") + "]");

		// A status with no matching case does not set descView in this bind.
		switch (t.getType()) {
		case SESSION_CONNECT:

			switch (t.getStatus()) {
			case START:
				holder.descView.setText(R.string.history_file_session_start);
				break;
			case SUCCESS:
				holder.descView.setText(R.string.history_file_session_success);
				break;
			case CANCEL:
				holder.descView.setText(R.string.history_file_session_cancel);
				break;
			case FAILED:
				holder.descView.setText(R.string.history_file_session_failure);
				break;
			case STOP:
				holder.descView.setText(R.string.history_file_session_stop);
				break;
			default:
				break;
			}
			break;

		case FILE_FTC:

			// Transfer tasks are cast to FileTaskImpl to reach direction and paths. Start messages
			// use both paths, and outcomes use only the first.
			FileTaskImpl ftc = (FileTaskImpl) t;

			switch (ftc.getDirection()) {
			case FILE_UPLOAD:

				switch (t.getStatus()) {
				case START:
					holder.descView.setText(context.getString(R.string.history_file_session_upload_start, ftc.getFirstPath(), ftc.getSecondPath()));
					break;
				case SUCCESS:
					holder.descView.setText(context.getString(R.string.history_file_session_upload_success, ftc.getFirstPath()));
					break;
				case CANCEL:
					holder.descView.setText(context.getString(R.string.history_file_session_upload_cancel, ftc.getFirstPath()));
					break;
				case FAILED:
					holder.descView.setText(context.getString(R.string.history_file_session_upload_failure, ftc.getFirstPath()));
					break;
				default:
					break;
				}
				break;
			case FILE_DOWN:

				switch (t.getStatus()) {
				case START:
					holder.descView.setText(context.getString(R.string.history_file_session_down_start, ftc.getFirstPath(), ftc.getSecondPath()));
					break;
				case SUCCESS:
					holder.descView.setText(context.getString(R.string.history_file_session_down_success, ftc.getFirstPath()));
					break;
				case CANCEL:
					holder.descView.setText(context.getString(R.string.history_file_session_down_cancel, ftc.getFirstPath()));
					break;
				case FAILED:
					holder.descView.setText(context.getString(R.string.history_file_session_down_failure, ftc.getFirstPath()));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;

		case FILE_OPERATION:

			// Rename start shows the old and new names, and every other operation message uses the
			// old name alone. Operations have no CANCEL case.
			FileTaskImpl fileop = (FileTaskImpl) t;
			switch (fileop.getOperation()) {
			case RENAME:

				switch (t.getStatus()) {
				case START:
					holder.descView.setText(context.getString(R.string.history_file_session_rename, fileop.getOldName(), fileop.getNewName()));
					break;
				case SUCCESS:
					holder.descView.setText(context.getString(R.string.history_file_session_rename_success, fileop.getOldName()));
					break;
				case FAILED:
					holder.descView.setText(context.getString(R.string.history_file_session_rename_failure, fileop.getOldName()));
					break;
				default:
					break;
				}
				break;
			case NEW:

				switch (t.getStatus()) {
				case START:
					holder.descView.setText(context.getString(R.string.history_file_session_new, fileop.getOldName()));
					break;
				case SUCCESS:
					holder.descView.setText(context.getString(R.string.history_file_session_new_success, fileop.getOldName()));
					break;
				case FAILED:
					holder.descView.setText(context.getString(R.string.history_file_session_new_failure, fileop.getOldName()));
					break;
				default:
					break;
				}
				break;
			case DELETE:

				switch (t.getStatus()) {
				case START:
					holder.descView.setText(context.getString(R.string.history_file_session_delete, fileop.getOldName()));
					break;
				case SUCCESS:
					holder.descView.setText(context.getString(R.string.history_file_session_delete_success, fileop.getOldName()));
					break;
				case FAILED:
					holder.descView.setText(context.getString(R.string.history_file_session_delete_failure, fileop.getOldName()));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}

	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows.
		return events == null ? 0 : events.size();
	}

	/**
	 * A new formatter is built on each call, using the default locale and time zone, because
	 * SimpleDateFormat is not thread-safe.
	 */
	private static String formatDate(long timestamp, String format) {
		Date date = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
}
